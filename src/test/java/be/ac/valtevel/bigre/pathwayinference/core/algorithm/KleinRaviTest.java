/*
 * Builds small undirected graphs and runs KleinRavi on them with unit weights and shared
 * k-shortest-path parameters. The rank 1 pathway is kept through ResultGraph filtering, and the
 * tests check which seeds it joins and how many components it has. Further cases run
 * PathwayinferencePostprocessor on KleinRavi's result with Seed_Postproc set. The graph helper is
 * also used by the kWalks and pathfinding launcher tests.
 */
package be.ac.valtevel.bigre.pathwayinference.core.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import be.ac.ucl.info.bioedge.graphutilities.algorithms.connectivity.ConnectivityWeak;
import be.ac.valtevel.bigre.pathwayinference.core.core.ResultGraph;
import be.ac.valtevel.bigre.pathwayinference.core.util.Groups;
import be.ac.valtevel.bigre.pathwayinference.core.util.WeightProvider;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** KleinRavi over the REA replacement (stubs/rea/REA, system property rea.executable). */
public class KleinRaviTest {

	/** An undirected graph (each edge two arcs) from "u-v" pairs. */
	public static GraphDataLinker graph(String... edges) {
		// Each "u-v" edge becomes the two arcs u>v and v>u, and a node is created only on first
		// mention so that shared ends are reused; node names therefore must not contain a dash.
		Graph graph = Graph.newGraph("g");
		for (String edge : edges) {
			String[] ends = edge.split("-");
			for (String end : ends) if (!graph.hasNode(end)) graph.addNode(end);
			graph.addArc(ends[0] + ">" + ends[1], graph.getNode(ends[0]), graph.getNode(ends[1]));
			graph.addArc(ends[1] + ">" + ends[0], graph.getNode(ends[1]), graph.getNode(ends[0]));
		}
		return GraphDataLinker.newGraphDataLinker(graph);
	}

	static Data kspParams() {
		Data ksp = Data.newData("k shortest path params");
		// Rank count 2, maximum weight 100, and ReferencedObject.PublicId as exclusion attribute,
		// the same key ResultGraph receives below.
		ksp.put("PARAM", "NB_RANK", 2);
		ksp.put("PARAM", "MAX_WEIGHT", 100);
		ksp.put("PARAM", "EXCLUSION_ATTRIBUTE", "ReferencedObject.PublicId");
		return ksp;
	}

	static GraphDataLinker rankOnePathway(Vector<Vector<Data>> paths, GraphDataLinker gdl) {
		// Sets an "up" value of 1.0 on rank and orders by rank, so the returned graph is built
		// from the rank 1 rows only.
		ArrayList<String> order = new ArrayList<String>(Arrays.asList("rank"));
		Data filter = Data.newData("filter data");
		filter.put("rank", "up", 1.0);
		filter.put("order", "order", order);
		ResultGraph resultGraph = new ResultGraph(paths, gdl, "ReferencedObject.PublicId");
		resultGraph.filterResultTables(filter);
		return resultGraph.getResultGraphDataLinker();
	}

	@Test
	public void joinsAllSeedGroups() {
		// seeds s1, s2, s3 around a hub h; a detour s1-p-q-s2
		GraphDataLinker gdl = graph("s1-h", "s2-h", "s3-h", "s1-p", "p-q", "q-s2");
		Groups seeds = new Groups("s1#s2#s3");
		Data weights = new WeightProvider(gdl, "Unit_Weight", "Weight").computeWeights(false, false, false);
		KleinRavi kleinRavi = new KleinRavi(gdl, seeds, kspParams(), Data.newData("configuration data"), weights);
		kleinRavi.execute();

		// Going through the hub, s1-h-s2 plus h-s3 joins all three seeds with fewer arcs than the
		// detour through p and q, so the pathway is one component of exactly 4 nodes.
		Graph pathway = rankOnePathway(kleinRavi.getResult(), gdl).getGraph();
		assertEquals(1, new ConnectivityWeak().getConnectedComponents(pathway).size());
		for (String node : new String[] {"s1", "s2", "s3", "h"}) assertTrue(node, pathway.hasNode(node));
		assertEquals(4, pathway.getNumNodes());
	}

	@Test
	public void postprocessorReconnectsTheComponents() {
		// groups {a, b}, {c}, {d}: c hangs on a (via x), d on b (via y), a and b are 4 arcs apart
		GraphDataLinker gdl = graph("a-x", "x-c", "b-y", "y-d", "a-p", "p-q", "q-r", "r-b");
		// A slash puts a and b in one group and # separates groups, so c and d each only need to
		// reach a or b.
		Groups seeds = new Groups("a/b#c#d");
		Data weights = new WeightProvider(gdl, "Unit_Weight", "Weight").computeWeights(false, false, false);
		Data config = Data.newData("configuration data");
		config.put("PARAM", "Seed_Postproc", true);
		KleinRavi kleinRavi = new KleinRavi(gdl, seeds, kspParams(), config, weights);
		kleinRavi.execute();
		// KleinRavi alone links c through x to a and d through y to b, which leaves two components
		// because a and b count as one group.
		assertEquals(2, new ConnectivityWeak().getConnectedComponents(rankOnePathway(kleinRavi.getResult(), gdl).getGraph()).size());

		PathwayinferencePostprocessor postprocessor = new PathwayinferencePostprocessor(kleinRavi.getResult(), gdl, seeds, weights,
				kspParams(), config, "PathwayInference");
		postprocessor.execute();
		// The postprocessor finds the two components and adds the a-p-q-r-b chain between them, so
		// p and r end up in a single component.
		assertTrue(postprocessor.postProcessingNecessary);
		Graph pathway = postprocessor.getSubgraph().getGraph();
		assertEquals(1, new ConnectivityWeak().getConnectedComponents(pathway).size());
		assertTrue(pathway.hasNode("p") && pathway.hasNode("r"));
	}

	/** The post-processor's subgraph is the pathway, also when it was connected already or a round finds no path. */
	@Test
	public void postprocessorKeepsThePathway() {
		Data config = Data.newData("configuration data");
		config.put("PARAM", "Seed_Postproc", true);
		// connected already: no round
		GraphDataLinker gdl = graph("s1-h", "s2-h");
		Groups seeds = new Groups("s1#s2");
		Data weights = new WeightProvider(gdl, "Unit_Weight", "Weight").computeWeights(false, false, false);
		KleinRavi kleinRavi = new KleinRavi(gdl, seeds, kspParams(), config, weights);
		kleinRavi.execute();
		PathwayinferencePostprocessor postprocessor = new PathwayinferencePostprocessor(kleinRavi.getResult(), gdl, seeds, weights,
				kspParams(), config, "PathwayInference");
		postprocessor.execute();
		// s1-h-s2 is connected from the start, so the subgraph keeps its three nodes.
		assertEquals(3, postprocessor.getSubgraph().getGraph().getNumNodes());

		// groups {a, b}, {c}, {d}: nothing joins a-x-c and b-y-d, so the round fails
		gdl = graph("a-x", "x-c", "b-y", "y-d");
		seeds = new Groups("a/b#c#d");
		weights = new WeightProvider(gdl, "Unit_Weight", "Weight").computeWeights(false, false, false);
		kleinRavi = new KleinRavi(gdl, seeds, kspParams(), config, weights);
		kleinRavi.execute();
		postprocessor = new PathwayinferencePostprocessor(kleinRavi.getResult(), gdl, seeds, weights, kspParams(), config, "PathwayInference");
		postprocessor.execute();
		// No path joins the two halves, so the round fails, yet all six nodes a, x, c, b, y and d
		// remain.
		assertEquals(6, postprocessor.getSubgraph().getGraph().getNumNodes());
	}
}
