package be.ac.valtevel.scmbb.shortestpath.core;

import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.Vector;

/**
 * Stand-in for the k-shortest-path library's AlgorithmLauncher (be.ac.valtevel.scmbb.shortestpath,
 * outside code that can't be had): only the members this project calls, doing the real work.
 *
 * backtrack finds the k lightest simple paths of a directed graph with node weights, from any
 * START node to any END node, by a best-first search over partial paths (A*, with the lightest
 * remaining weight to an END node as the estimate), so the paths come out lightest first.
 */
public class AlgorithmLauncher {

	/**
	 * The k lightest simple paths.
	 * <ul>
	 * <li>params, per node: START=true, END=true; per graph identifier: NB_RANK (k, default 1),
	 * EXCLUSION_ATTRIBUTE (name of a node attribute of the linker: no two nodes sharing a value
	 * of it in one path), MAX_WEIGHT (heavier paths are dropped), MIN_LEVEL and MAX_LEVEL
	 * (bounds on the number of arcs of a path).</li>
	 * <li>weights: node "Weight" (a Number) for every node a path can pass.</li>
	 * </ul>
	 * @return one Data per path, lightest first, holding under the graph identifier "path"
	 *         (Vector of node ids, start first), "Weight" (Double, sum of the node weights, start
	 *         and end included) and "rank" (Integer, from 1). Ties are broken deterministically.
	 */
	public static Vector<Data> backtrack(GraphDataLinker graphDataLinker, Data params, Data weights) {
		Graph graph = graphDataLinker.getGraph();
		String graphId = graph.getIdentifier();
		int k = intParam(params, graphId, "NB_RANK", 1);
		double maxWeight = params.hasAnnotation(graphId, "MAX_WEIGHT")
				? ((Number) params.getAnnotation(graphId, "MAX_WEIGHT")).doubleValue() : Double.POSITIVE_INFINITY;
		int minLevel = intParam(params, graphId, "MIN_LEVEL", 0);
		int maxLevel = intParam(params, graphId, "MAX_LEVEL", Integer.MAX_VALUE);
		String exclusionAttribute = params.hasAnnotation(graphId, "EXCLUSION_ATTRIBUTE")
				? (String) params.getAnnotation(graphId, "EXCLUSION_ATTRIBUTE") : null;

		Set<String> starts = new HashSet<String>();
		Set<String> ends = new HashSet<String>();
		for (String element : params.getElements()) {
			if (graph.hasNode(element)) {
				if (isTrue(params, element, "START")) starts.add(element);
				if (isTrue(params, element, "END")) ends.add(element);
			}
		}

		// remaining weight and remaining arcs from each node to the nearest END node
		Map<String, Double> rest = new HashMap<String, Double>();
		Map<String, Integer> hops = new HashMap<String, Integer>();
		estimateRest(graph, weights, ends, rest, hops);

		Vector<Data> result = new Vector<Data>();
		PriorityQueue<Partial> queue = new PriorityQueue<Partial>();
		for (String start : starts) {
			if (rest.containsKey(start)) {
				Partial p = new Partial(null, start, weight(weights, start), 0, exclusionValues(graphDataLinker, exclusionAttribute, start));
				p.estimate = p.weight + rest.get(start);
				if (p.estimate <= maxWeight && hops.get(start) <= maxLevel) queue.add(p);
			}
		}
		while (!queue.isEmpty() && result.size() < k) {
			Partial p = queue.poll();
			if (ends.contains(p.node) && p.level >= minLevel) {
				Vector<String> path = p.toPath();
				Data data = Data.newData("path " + (result.size() + 1));
				data.put(graphId, "path", path);
				data.put(graphId, "Weight", Double.valueOf(p.weight));
				data.put(graphId, "rank", Integer.valueOf(result.size() + 1));
				result.add(data);
			}
			if (p.level >= maxLevel) continue;
			for (Node next : graph.getSuccessors(graph.getNode(p.node))) {
				String id = next.getIdentifier();
				if (!rest.containsKey(id) || p.contains(id) || p.level + 1 + hops.get(id) > maxLevel) continue;
				Set<String> values = exclusionValues(graphDataLinker, exclusionAttribute, id);
				if (p.excludes(values)) continue;
				Partial child = new Partial(p, id, p.weight + weight(weights, id), p.level + 1, values);
				child.estimate = child.weight + rest.get(id);
				if (child.estimate <= maxWeight) queue.add(child);
			}
		}
		return result;
	}

	/**
	 * Connectivity weights: every node gets its degree (in- plus out-arcs) as "Weight" (Double).
	 * @param graph graph
	 * @return Data "connectivity weights"
	 */
	public static Data computeConnectivityWeightsData(Graph graph) {
		Data data = Data.newData("connectivity weights");
		for (Node node : graph.getNodes()) {
			data.put(node.getIdentifier(), "Weight", Double.valueOf(graph.getDegree(node)));
		}
		return data;
	}

	private static int intParam(Data params, String graphId, String key, int defaultValue) {
		return params.hasAnnotation(graphId, key) ? ((Number) params.getAnnotation(graphId, key)).intValue() : defaultValue;
	}

	private static boolean isTrue(Data params, String element, String key) {
		return params.hasAnnotation(element, key) && Boolean.parseBoolean(params.getAnnotation(element, key).toString());
	}

	private static double weight(Data weights, String node) {
		if (!weights.hasAnnotation(node, "Weight")) {
			throw new IllegalArgumentException("No Weight for node " + node + " in " + weights.getIdentifier());
		}
		return ((Number) weights.getAnnotation(node, "Weight")).doubleValue();
	}

	/** The values of the exclusion attribute of a node (each member of a collection value). */
	private static Set<String> exclusionValues(GraphDataLinker gdl, String attribute, String node) {
		Set<String> values = new HashSet<String>();
		if (attribute != null && gdl.hasDataAnnotation(node, attribute)) {
			Object value = gdl.getDataAnnotation(node, attribute);
			if (value instanceof Collection) {
				for (Object v : (Collection) value) values.add(v.toString());
			} else {
				values.add(value.toString());
			}
		}
		return values;
	}

	/**
	 * Reverse Dijkstra from the END nodes: rest(v) = lightest weight of the nodes after v up to an
	 * END node; hops(v) = fewest arcs from v to an END node. Nodes missing from the maps reach no END.
	 */
	private static void estimateRest(Graph graph, Data weights, Set<String> ends, Map<String, Double> rest, Map<String, Integer> hops) {
		PriorityQueue<Object[]> queue = new PriorityQueue<Object[]>((a, b) -> Double.compare((Double) a[1], (Double) b[1]));
		for (String end : ends) {
			queue.add(new Object[] {end, 0.0});
		}
		while (!queue.isEmpty()) {
			Object[] entry = queue.poll();
			String id = (String) entry[0];
			if (rest.containsKey(id)) continue;
			double d = (Double) entry[1];
			rest.put(id, d);
			double w = weight(weights, id);
			for (Node pred : graph.getPredecessors(graph.getNode(id))) {
				if (!rest.containsKey(pred.getIdentifier())) queue.add(new Object[] {pred.getIdentifier(), d + w});
			}
		}
		Deque<String> bfs = new ArrayDeque<String>(ends);
		for (String end : ends) hops.put(end, 0);
		while (!bfs.isEmpty()) {
			String id = bfs.poll();
			for (Node pred : graph.getPredecessors(graph.getNode(id))) {
				if (!hops.containsKey(pred.getIdentifier())) {
					hops.put(pred.getIdentifier(), hops.get(id) + 1);
					bfs.add(pred.getIdentifier());
				}
			}
		}
	}

	/** A partial path, linked back to its start. */
	private static class Partial implements Comparable<Partial> {
		final Partial parent;
		final String node;
		final double weight;
		final int level;
		final Set<String> values;
		double estimate;

		Partial(Partial parent, String node, double weight, int level, Set<String> values) {
			this.parent = parent;
			this.node = node;
			this.weight = weight;
			this.level = level;
			this.values = values;
		}

		boolean contains(String id) {
			for (Partial p = this; p != null; p = p.parent) {
				if (p.node.equals(id)) return true;
			}
			return false;
		}

		boolean excludes(Set<String> newValues) {
			if (newValues.isEmpty()) return false;
			for (Partial p = this; p != null; p = p.parent) {
				for (String v : p.values) {
					if (newValues.contains(v)) return true;
				}
			}
			return false;
		}

		Vector<String> toPath() {
			Vector<String> path = new Vector<String>();
			for (Partial p = this; p != null; p = p.parent) {
				path.add(0, p.node);
			}
			return path;
		}

		public int compareTo(Partial other) {
			int c = Double.compare(estimate, other.estimate);
			if (c == 0) c = Integer.compare(level, other.level);
			if (c == 0) c = toPath().toString().compareTo(other.toPath().toString());
			return c;
		}
	}
}
