package be.ac.valtevel.bigre.pathwayinference.core.core;

import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * The paths of k-shortest-path queries (vectors of path Data holding, under the identifier of the
 * metabolic graph, "path", "Weight" and "rank") and the graph they cover.
 */
public class ResultGraph {

	private GraphDataLinker _metabolicGraphDataLinker;
	/** the kept paths, in order */
	private List<Data> _keptPaths;

	/**
	 * @param pathsDataVectors the paths of each query
	 * @param metabolicGraphDataLinker the graph the paths run in
	 * @param exclusionAttribute the exclusion attribute of the queries (not used: the paths already honour it)
	 */
	public ResultGraph(Vector<Vector<Data>> pathsDataVectors, GraphDataLinker metabolicGraphDataLinker, String exclusionAttribute) {
		_metabolicGraphDataLinker = metabolicGraphDataLinker;
		// All queries are flattened into one list, in query order and then path order; the query
		// boundaries are lost.
		_keptPaths = new ArrayList<Data>();
		for (Vector<Data> paths : pathsDataVectors) {
			_keptPaths.addAll(paths);
		}
	}

	/**
	 * Keeps the paths whose values stay within the upper bounds of the filter ("up" of an element,
	 * e.g. rank/up = 1.0 keeps the first path of each query) and orders them ascending on the keys
	 * listed under order/order (an ArrayList, e.g. ["rank"]).
	 * @param filterData the filter
	 */
	public void filterResultTables(Data filterData) {
		List<Data> kept = new ArrayList<Data>();
		for (Data path : _keptPaths) {
			boolean keep = true;
			// Every element of the filter is checked. Elements without "up", such as "order",
			// never drop a path.
			for (String key : filterData.getElements()) {
				// A path lacking the key counts as 0.0, so it passes any bound that is not
				// negative.
				if (filterData.hasAnnotation(key, "up") && value(path, key) > ((Number) filterData.getAnnotation(key, "up")).doubleValue()) {
					keep = false;
				}
			}
			if (keep) {
				kept.add(path);
			}
		}
		if (filterData.hasAnnotation("order", "order")) {
			List<?> keys = (List<?>) filterData.getAnnotation("order", "order");
			// stable sorts from the last key to the first: the first key is the main one
			for (int i = keys.size() - 1; i >= 0; i--) {
				// With keys ["rank", "Weight"], paths are sorted on Weight first and then on rank,
				// so paths of equal rank keep ascending Weight.
				String key = keys.get(i).toString();
				kept.sort(Comparator.comparingDouble(path -> value(path, key)));
			}
		}
		_keptPaths = kept;
	}

	private double value(Data path, String key) {
		String graphId = _metabolicGraphDataLinker.getGraph().getIdentifier();
		// Path values are stored under the graph identifier. A missing value reads as 0.0.
		return path.hasAnnotation(graphId, key) ? ((Number) path.getAnnotation(graphId, key)).doubleValue() : 0.0;
	}

	private List<String> nodes(Data path) {
		return (List<String>) path.getAnnotation(_metabolicGraphDataLinker.getGraph().getIdentifier(), "path");
	}

	/**
	 * @return the part of the metabolic graph covered by the kept paths (their nodes, and the arcs
	 *         between successive nodes), with the annotations the metabolic graph's Data hold on them
	 */
	public GraphDataLinker getResultGraphDataLinker() {
		Graph metabolic = _metabolicGraphDataLinker.getGraph();
		Graph graph = Graph.newGraph(metabolic.getIdentifier());
		for (Data path : _keptPaths) {
			List<String> nodes = nodes(path);
			for (int i = 0; i < nodes.size(); i++) {
				// A node shared by several paths is added only once.
				if (!graph.hasNode(nodes.get(i))) {
					graph.addNode(nodes.get(i));
				}
				if (i > 0) {
					// Every arc from the previous node to the next one is taken, parallel arcs
					// included; arcs pointing the other way are not.
					for (Arc arc : metabolic.getArcs(metabolic.getNode(nodes.get(i - 1)), metabolic.getNode(nodes.get(i)))) {
						if (!graph.hasArc(arc.getIdentifier())) {
							// An arc shared by several paths is added only once.
							graph.addArc(arc.getIdentifier(), graph.getNode(nodes.get(i - 1)), graph.getNode(nodes.get(i)));
						}
					}
				}
			}
		}
		GraphDataLinker result = GraphDataLinker.newGraphDataLinker(graph);
		// The annotations come from the metabolic graph's Data, not from the paths.
		BranoTix.addDataOfGraphElements(_metabolicGraphDataLinker, result);
		return result;
	}

	/**
	 * The kept paths, one per line, as BranoTix.pathToString writes them.
	 * @param attribute attribute shown for the path nodes
	 * @param fromStart write each path beginning at the start node
	 * @param start start node
	 * @param withRank begin each line with the rank of the path and a TAB
	 * @return the paths
	 */
	public String guideGraphToString(String attribute, boolean fromStart, String start, boolean withRank) {
		StringBuilder result = new StringBuilder();
		for (Data path : _keptPaths) {
			if (withRank) {
				// The rank is truncated to an int; a path without a rank prints 0.
				result.append((int) value(path, "rank")).append("\t");
			}
			result.append(BranoTix.pathToString(path, _metabolicGraphDataLinker, start, fromStart, attribute)).append("\n");
		}
		return result.toString();
	}

	/**
	 * @return the first and last node of the kept path with most nodes (the first one of them in
	 *         order); empty when there is no path
	 */
	public ArrayList<String> returnStartAndEndNodeOfLongestPath() {
		ArrayList<String> pair = new ArrayList<String>();
		List<String> longest = new ArrayList<String>();
		for (Data path : _keptPaths) {
			// The strict comparison means that, among paths of equal length, the earliest one
			// wins.
			if (nodes(path).size() > longest.size()) {
				longest = nodes(path);
			}
		}
		if (!longest.isEmpty()) {
			pair.add(longest.get(0));
			pair.add(longest.get(longest.size() - 1));
		}
		return pair;
	}
}
