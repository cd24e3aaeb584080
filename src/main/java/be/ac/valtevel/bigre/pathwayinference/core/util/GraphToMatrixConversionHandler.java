package be.ac.valtevel.bigre.pathwayinference.core.util;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.SparseDoubleMatrix2D;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Logger;

/**
 * Converts a graph into a weighted adjacency matrix. Every node gets an integer from 1 on; the
 * matrix row and column of a node is its integer - 1. Entry (i,j) holds the weight of the arc from
 * node i+1 to node j+1 (the lightest one if there are several), 0 meaning no arc.
 */
public class GraphToMatrixConversionHandler {

	/**
	 * Only warns; after a warning every node is numbered anew from the sorted identifiers.
	 */
	private static final Logger LOGGER = Logger.getLogger(GraphToMatrixConversionHandler.class.getName());

	/** identifier of the Data receiving the node integers written into the linker */
	public static final String NODE_INTEGER_DATA_ID = "node integers";

	private GraphDataLinker _inputGraphDataLinker;
	private Data _weightsData;
	private String _weightAttribute;
	private Hashtable<String, Integer> _node2Integer = new Hashtable<String, Integer>();
	private Hashtable<Integer, String> _integer2Node = new Hashtable<Integer, String>();

	/**
	 * @param graphDataLinker the graph
	 * @param useExistingNodeIntegers read the node integers from the nodes' nodeIntegerAttribute
	 *        (when a node lacks it, all nodes are numbered anew)
	 * @param assignNodeIntegers write the node integers into the linker under nodeIntegerAttribute
	 * @param weightsData arc weights (may be null: every arc then weighs 1)
	 * @param weightAttribute attribute of the arc weights in weightsData; an arc without it weighs 1
	 * @param nodeIntegerAttribute attribute of the node integers
	 */
	public GraphToMatrixConversionHandler(GraphDataLinker graphDataLinker, boolean useExistingNodeIntegers, boolean assignNodeIntegers,
			Data weightsData, String weightAttribute, String nodeIntegerAttribute) {
		this._inputGraphDataLinker = graphDataLinker;
		this._weightsData = weightsData;
		this._weightAttribute = weightAttribute;
		Graph graph = graphDataLinker.getGraph();
		boolean numbered = false;
		// numbered stays true only if every node has nodeIntegerAttribute. The first node without
		// it stops the loop and causes a full renumbering.
		if (useExistingNodeIntegers) {
			numbered = true;
			for (Node node : graph.getNodes()) {
				if (!graphDataLinker.hasDataAnnotation(node.getIdentifier(), nodeIntegerAttribute)) {
					LOGGER.warning("Node " + node.getIdentifier() + " has no " + nodeIntegerAttribute + ", all nodes are numbered anew.");
					numbered = false;
					break;
				}
				// The annotation must be a Number. If two nodes share an integer, integer2Node
				// keeps only the node read last.
				Integer integer = ((Number) graphDataLinker.getDataAnnotation(node.getIdentifier(), nodeIntegerAttribute)).intValue();
				this._node2Integer.put(node.getIdentifier(), integer);
				this._integer2Node.put(integer, node.getIdentifier());
			}
		}
		if (!numbered) {
			// The loop above may have filled both maps before it stopped, so they are emptied
			// before renumbering.
			this._node2Integer.clear();
			this._integer2Node.clear();
			List<String> ids = new ArrayList<String>();
			for (Node node : graph.getNodes()) {
				ids.add(node.getIdentifier());
			}
			// Sorting fixes the numbering regardless of node order. For example, nodes "b" and "a"
			// become a=1 and b=2.
			Collections.sort(ids);
			for (int i = 0; i < ids.size(); i++) {
				this._node2Integer.put(ids.get(i), i + 1);
				this._integer2Node.put(i + 1, ids.get(i));
			}
		}
		if (assignNodeIntegers) {
			if (!graphDataLinker.hasDataById(NODE_INTEGER_DATA_ID)) {
				graphDataLinker.addData(Data.newData(NODE_INTEGER_DATA_ID));
			}
			Data nodeIntegers = graphDataLinker.getDataById(NODE_INTEGER_DATA_ID);
			for (String id : this._node2Integer.keySet()) {
				// force overwrites any integer already stored for the node.
				nodeIntegers.force(id, nodeIntegerAttribute, this._node2Integer.get(id));
			}
		}
	}

	/**
	 * The weighted adjacency matrix (a SparseDoubleMatrix2D).
	 * @param symmetric true: every arc also counts in the reverse direction (undirected graph)
	 * @return the matrix, of size the highest node integer
	 */
	public DoubleMatrix2D convertToAdjacencyMatrix(boolean symmetric) {
		// The size is the highest integer, not the node count. Existing integers {1, 5} give a 5x5
		// matrix whose rows 1 to 3 stay zero. A graph without nodes gives a 0x0 matrix.
		int size = this._integer2Node.isEmpty() ? 0 : Collections.max(this._integer2Node.keySet());
		SparseDoubleMatrix2D matrix = new SparseDoubleMatrix2D(size, size);
		Graph graph = this._inputGraphDataLinker.getGraph();
		for (Arc arc : graph.getArcs()) {
			double weight = 1.0;
			if (this._weightsData != null && this._weightsData.hasAnnotation(arc.getIdentifier(), this._weightAttribute)) {
				weight = ((Number) this._weightsData.getAnnotation(arc.getIdentifier(), this._weightAttribute)).doubleValue();
			}
			// Node integers start at 1, so subtract 1 to get the zero-based row and column.
			int tail = this._node2Integer.get(graph.getTail(arc).getIdentifier()) - 1;
			int head = this._node2Integer.get(graph.getHead(arc).getIdentifier()) - 1;
			setLightest(matrix, tail, head, weight);
			if (symmetric) {
				// Both directions follow the lightest rule, so (i,j) and (j,i) end with the
				// lightest weight over both directions.
				setLightest(matrix, head, tail, weight);
			}
		}
		return matrix;
	}

	private static void setLightest(SparseDoubleMatrix2D matrix, int row, int column, double weight) {
		double old = matrix.getQuick(row, column);
		// 0 marks "no arc", so the first arc always sets the entry and a later one only if it is
		// lighter. For example, weights 3 then 2 leave 2. A weight of 0 cannot be told from no
		// arc.
		if (old == 0 || weight < old) {
			matrix.setQuick(row, column, weight);
		}
	}

	public GraphDataLinker getInputGraphDataLinker() {
		return this._inputGraphDataLinker;
	}

	public Hashtable<String, Integer> getNode2IntegerLookup() {
		return this._node2Integer;
	}

	public Hashtable<Integer, String> getInteger2NodeLookup() {
		return this._integer2Node;
	}
}
