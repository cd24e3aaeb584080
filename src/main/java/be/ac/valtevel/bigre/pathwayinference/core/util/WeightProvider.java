package be.ac.valtevel.bigre.pathwayinference.core.util;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.logging.Logger;

/**
 * Computes node and arc weights of a graph after a weight policy.
 * <ul>
 * <li>Unit_Weight: every node weighs 1.</li>
 * <li>Differential_Connectivity_Weight: a node weighs its connectivity, so hubs are expensive to
 * pass: its degree (in- plus out-arcs) for a directed graph, its number of distinct neighbours
 * for an undirected one.</li>
 * </ul>
 * With inflators, node weights are raised to the power of the inflation parameter. Arc weights
 * are derived from the weights of their two nodes by nodeToArcConversionMethod (NodeWeightMean:
 * the mean of tail and head weight). The weights Data, identified by "weights data", holds the
 * weight of every node and every arc as a Double under the weight attribute.
 */
public class WeightProvider {

	private static final Logger LOGGER = Logger.getLogger(WeightProvider.class.getName());

	public static final String UNIT_WEIGHT = "Unit_Weight";
	public static final String DIFFERENTIAL_CONNECTIVITY_WEIGHT = "Differential_Connectivity_Weight";
	public static final String NODE_WEIGHT_MEAN = "NodeWeightMean";
	/** identifier of the weights Data */
	public static final String WEIGHTS_DATA_ID = "weights data";

	/** how arc weights are derived from node weights */
	public String nodeToArcConversionMethod = NODE_WEIGHT_MEAN;

	private GraphDataLinker _graphDataLinker;
	private String _policy;
	private String _weightAttribute;
	private Double _inflationParam = 1.0;
	private Data _weightData;

	/**
	 * @param graphDataLinker graph to weight
	 * @param policy Unit_Weight or Differential_Connectivity_Weight
	 * @param weightAttribute attribute the weights are stored under
	 */
	public WeightProvider(GraphDataLinker graphDataLinker, String policy, String weightAttribute) {
		this._graphDataLinker = graphDataLinker;
		this._policy = policy;
		this._weightAttribute = weightAttribute;
	}

	public void setInflationParam(Double inflationParam) {
		this._inflationParam = inflationParam;
	}

	/**
	 * Computes the weights.
	 * @param attractorAbsorbation not applied by these policies (a warning is logged when set)
	 * @param directed directed connectivity (degree) or undirected (distinct neighbours)
	 * @param inflators raise node weights to the power of the inflation parameter
	 * @return the weights Data
	 */
	public Data computeWeights(boolean attractorAbsorbation, boolean directed, boolean inflators) {
		// Both settings are checked before anything is computed, so an unknown one fails without
		// leaving partial weights.
		if (!this._policy.equals(UNIT_WEIGHT) && !this._policy.equals(DIFFERENTIAL_CONNECTIVITY_WEIGHT)) {
			throw new IllegalArgumentException("Unknown weight policy " + this._policy + "!");
		}
		if (!this.nodeToArcConversionMethod.equals(NODE_WEIGHT_MEAN)) {
			throw new IllegalArgumentException("Unknown node to arc weight conversion method " + this.nodeToArcConversionMethod + "!");
		}
		if (attractorAbsorbation) {
			LOGGER.warning("Attractor absorbation is not applied by weight policy " + this._policy + ".");
		}
		Graph graph = this._graphDataLinker.getGraph();
		Data weights = Data.newData(WEIGHTS_DATA_ID);
		for (Node node : graph.getNodes()) {
			double weight = 1.0;
			if (this._policy.equals(DIFFERENTIAL_CONNECTIVITY_WEIGHT)) {
				// Directed: a node with 2 in-arcs and 3 out-arcs weighs 5. Undirected: distinct
				// neighbours, so a node joined both ways to one neighbour weighs 1. With this
				// policy an isolated node weighs 0.
				weight = directed ? graph.getDegree(node) : graph.getNeighbors(node).size();
			}
			if (inflators) {
				// With parameter 2 a degree of 4 becomes 16; parameter 1 leaves weights as they
				// are.
				weight = Math.pow(weight, this._inflationParam);
			}
			weights.put(node.getIdentifier(), this._weightAttribute, Double.valueOf(weight));
		}
		// Arcs come after all nodes because an arc weight reads both node weights from the same
		// Data. Tail 4 and head 2 give 3.
		for (Arc arc : graph.getArcs()) {
			double tailWeight = (Double) weights.getAnnotation(graph.getTail(arc).getIdentifier(), this._weightAttribute);
			double headWeight = (Double) weights.getAnnotation(graph.getHead(arc).getIdentifier(), this._weightAttribute);
			weights.put(arc.getIdentifier(), this._weightAttribute, Double.valueOf((tailWeight + headWeight) / 2.0));
		}
		// Kept so getWeightData returns these weights rather than computing defaults.
		this._weightData = weights;
		return weights;
	}

	/**
	 * The weights last computed; computed (undirected, without inflation) when none were.
	 * @return the weights Data
	 */
	public Data getWeightData() {
		// Computed only on first call; a later computeWeights replaces them.
		if (this._weightData == null) {
			computeWeights(false, false, false);
		}
		return this._weightData;
	}
}
