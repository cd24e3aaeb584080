package be.ac.valtevel.scmbb.shortestpath.core;

import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;

/**
 * Stand-in for REA, the k-shortest-paths program (outside code that can't be had), as
 * PathfindingLauncher runs it (through stubs/rea/REA):
 * <pre>REA graph starts ends k maxWeight minLevel maxLevel</pre>
 * graph: tab-separated lines "N node weight", "A tail head weight" ("-": the arc has no weight)
 (one line per tail and head) and "X node value" (an exclusion value of the node: no two nodes of a path share one);
 * starts, ends: one node per line; minLevel/maxLevel bound the number of arcs of a path.
 * Writes the k lightest simple paths from any start to any end, lightest first, one per line:
 * "rank TAB weight TAB node TAB node ...". A path weighs the sum of its node and arc weights.
 * The search is AlgorithmLauncher.backtrack; an arc with a weight becomes a node between its tail
 * and head carrying that weight.
 */
public class REAProgram {

	private static final String ARC_NODE = "\u0001arc\u0001";

	public static void main(String[] args) throws Exception {
		Graph graph = Graph.newGraph("REA graph");
		Data weights = Data.newData("weights");
		Data exclusion = Data.newData("exclusion");
		Data params = Data.newData("params");
		boolean arcNodes = false;
		for (String line : Files.readAllLines(Paths.get(args[0]))) {
			String[] f = line.split("\t");
			if (f[0].equals("N")) {
				graph.addNode(f[1]);
				weights.put(f[1], "Weight", Double.valueOf(f[2]));
			} else if (f[0].equals("A")) {
				if (f[3].equals("-")) {
					graph.addArc(f[1] + "->" + f[2], graph.getNode(f[1]), graph.getNode(f[2]));
				} else {
					String middle = ARC_NODE + f[1] + "->" + f[2];
					graph.addNode(middle);
					weights.put(middle, "Weight", Double.valueOf(f[3]));
					graph.addArc(f[1] + "->" + middle, graph.getNode(f[1]), graph.getNode(middle));
					graph.addArc(middle + "->" + f[2], graph.getNode(middle), graph.getNode(f[2]));
					arcNodes = true;
				}
			} else if (f[0].equals("X")) {
				if (!exclusion.hasAnnotation(f[1], "X")) exclusion.put(f[1], "X", new Vector<String>());
				((Vector<String>) exclusion.getAnnotation(f[1], "X")).add(f[2]);
			}
		}
		for (String start : Files.readAllLines(Paths.get(args[1]))) {
			if (graph.hasNode(start)) params.force(start, "START", Boolean.TRUE);
		}
		for (String end : Files.readAllLines(Paths.get(args[2]))) {
			if (graph.hasNode(end)) params.force(end, "END", Boolean.TRUE);
		}
		// with arc nodes a path has twice as many arcs
		long factor = arcNodes ? 2 : 1;
		String id = graph.getIdentifier();
		params.put(id, "NB_RANK", Integer.valueOf(args[3]));
		params.put(id, "MAX_WEIGHT", Double.valueOf(args[4]));
		params.put(id, "MIN_LEVEL", (int) Math.min(Integer.MAX_VALUE, factor * Long.parseLong(args[5])));
		params.put(id, "MAX_LEVEL", (int) Math.min(Integer.MAX_VALUE, factor * Long.parseLong(args[6])));
		params.put(id, "EXCLUSION_ATTRIBUTE", "X");
		GraphDataLinker gdl = GraphDataLinker.newGraphDataLinker(graph);
		gdl.addData(exclusion);

		StringBuilder out = new StringBuilder();
		for (Data path : AlgorithmLauncher.backtrack(gdl, params, weights)) {
			out.append(path.getAnnotation(id, "rank")).append('\t').append(path.getAnnotation(id, "Weight"));
			for (String node : (List<String>) path.getAnnotation(id, "path")) {
				if (!node.startsWith(ARC_NODE)) out.append('\t').append(node);
			}
			out.append('\n');
		}
		System.out.print(out);
	}
}
