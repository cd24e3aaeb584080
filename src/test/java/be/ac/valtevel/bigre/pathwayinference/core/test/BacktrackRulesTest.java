/*
 * Runs AlgorithmLauncher.backtrack on small hand-built graphs and checks the lightest path it
 * returns. BranoTix.pathToString formats that path as the weight followed by the node ids, each
 * ending in a tab. One test shows that nodes sharing a ReferencedObject.PublicId value cannot sit
 * on one path. The other shows that MIN_LEVEL and MAX_LEVEL bound the number of arcs.
 */
package be.ac.valtevel.bigre.pathwayinference.core.test;

import static org.junit.Assert.assertEquals;

import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.scmbb.shortestpath.core.AlgorithmLauncher;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.util.Vector;

import org.junit.Test;

/** The rules of backtrack the path-finding tests rest on: exclusion attribute and level bounds. */
public class BacktrackRulesTest {

	/**
	 * Weights come from the graph's own connectivity. Only the first, lightest path is formatted,
	 * starting from node S, so this helper fits only graphs that hold S.
	 */
	private static String first(GraphDataLinker gdl, Data params) {
		Vector<Data> result = AlgorithmLauncher.backtrack(gdl, params, AlgorithmLauncher.computeConnectivityWeightsData(gdl.getGraph()));
		return BranoTix.pathToString(result.get(0), gdl, "S", true, "");
	}

	@Test
	public void nodesSharingAnExclusionValueAreNeverInOnePath() {
		// S-a-b-T is lighter than S-c-d-e-T, but a and b are two directions of one reaction
		Graph graph = Graph.newGraph("g");
		for (String id : new String[] {"S", "a", "b", "c", "d", "e", "T"}) graph.addNode(id);
		String[][] arcs = {{"S", "a"}, {"a", "b"}, {"b", "T"}, {"S", "c"}, {"c", "d"}, {"d", "e"}, {"e", "T"}};
		for (int i = 0; i < arcs.length; i++) graph.addArc("arc" + i, graph.getNode(arcs[i][0]), graph.getNode(arcs[i][1]));
		GraphDataLinker gdl = GraphDataLinker.newGraphDataLinker(graph);
		Data params = ConstructTestParamsDataForPathFinding.constructSimpleTestGraphParamsDataBacktracking("g", "S", "T");
		// Without exclusion data the route through a and b wins at 8.0, against 10.0 for the route
		// through c, d and e.
		assertEquals("8.0\t\tS\ta\tb\tT\t", first(gdl, params));

		// Giving a and b the same exclusion value R1 forbids them on one path, so backtrack falls
		// back to the heavier route through c, d and e.
		Data exclusion = Data.newData("test data");
		exclusion.put("a", "ReferencedObject.PublicId", "R1");
		exclusion.put("b", "ReferencedObject.PublicId", "R1");
		gdl.addData(exclusion);
		assertEquals("10.0\t\tS\tc\td\te\tT\t", first(gdl, params));
	}

	@Test
	public void levelBoundsCountArcs() {
		Graph gipsi = ConstructTestGraphsForPathFinding.constructTestGraphForGipsi();
		GraphDataLinker gdl = GraphDataLinker.newGraphDataLinker(gipsi);
		Data weights = AlgorithmLauncher.computeConnectivityWeightsData(gipsi);
		Data params = ConstructTestParamsDataForPathFinding.constructSimpleTestGraphParamsDataBacktracking(gipsi.getIdentifier(), "node_id0", "node_id3");

		// Requiring at least two arcs rules out the direct arc, and the route through node_id1 is
		// found, weighing 18.0.
		params.replace(gipsi.getIdentifier(), "MIN_LEVEL", 2);
		Vector<Data> result = AlgorithmLauncher.backtrack(gdl, params, weights);
		assertEquals("18.0\t\tnode_id0\tnode_id1\tnode_id3\t", BranoTix.pathToString(result.get(0), gdl, "node_id0", true, ""));

		// Bounds of exactly one arc leave only the direct arc from node_id0 to node_id3: a single
		// result weighing 12.0.
		params.replace(gipsi.getIdentifier(), "MIN_LEVEL", 1);
		params.replace(gipsi.getIdentifier(), "MAX_LEVEL", 1);
		result = AlgorithmLauncher.backtrack(gdl, params, weights);
		assertEquals(1, result.size());
		assertEquals("12.0\t\tnode_id0\tnode_id3\t", BranoTix.pathToString(result.get(0), gdl, "node_id0", true, ""));
	}
}
