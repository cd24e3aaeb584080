/*
 * Builds a ResultGraph from hand-made path records and checks four things: the ends of the longest
 * path, rank filtering with ordering, the text form of the kept paths and the graph those paths
 * span.
 */
package be.ac.valtevel.bigre.pathwayinference.core.core;

import static org.junit.Assert.assertEquals;

import be.ac.valtevel.bigre.pathwayinference.core.algorithm.KleinRaviTest;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class ResultGraphTest {

	/**
	 * Each record is one Data holding, for g, the attributes path, Weight and rank, which are what
	 * the filter and the string output read.
	 */
	private static Data path(int rank, double weight, String... nodes) {
		Data data = Data.newData("path " + rank);
		data.put("g", "path", new Vector<String>(Arrays.asList(nodes)));
		data.put("g", "Weight", weight);
		data.put("g", "rank", rank);
		return data;
	}

	@Test
	public void keepsThePathsUpToTheRankInRankOrderAndTheGraphTheyCover() {
		GraphDataLinker gdl = KleinRaviTest.graph("a-b", "b-c", "c-d", "a-e", "e-d");
		Vector<Vector<Data>> paths = new Vector<Vector<Data>>();
		paths.add(new Vector<Data>(Arrays.asList(path(1, 3.0, "a", "b"), path(2, 5.0, "a", "e", "d"))));
		paths.add(new Vector<Data>(Arrays.asList(path(2, 4.0, "b", "c", "d"), path(1, 2.0, "c", "d"))));
		ResultGraph resultGraph = new ResultGraph(paths, gdl, "");
		// a-e-d and b-c-d both have three nodes, and the ends returned are those of a-e-d.
		assertEquals("[a, d]", resultGraph.returnStartAndEndNodeOfLongestPath().toString());

		Data filter = Data.newData("filter data");
		// An up bound of 1.0 on rank keeps only the rank-1 paths a-b (weight 3.0) and c-d (weight
		// 2.0). The result graph then holds only their four nodes and two arcs.
		filter.put("rank", "up", 1.0);
		filter.put("order", "order", new ArrayList<String>(Arrays.asList("rank")));
		resultGraph.filterResultTables(filter);
		assertEquals("1\t3.0\t\ta\tb\t\n1\t2.0\t\tc\td\t\n", resultGraph.guideGraphToString("", false, "", true));
		assertEquals("g: nodes [a, b, c, d] arcs [a->b, c->d]", BranoTix.graphToString(resultGraph.getResultGraphDataLinker().getGraph()));


		// A fresh ResultGraph starts the second check from the unfiltered path tables.
		resultGraph = new ResultGraph(paths, gdl, "");
		filter.replace("rank", "up", 2.0);
		// Ordering by rank then Weight gives c-d (1, 2.0), a-b (1, 3.0), b-c-d (2, 4.0), a-e-d (2,
		// 5.0), as the string below shows.
		filter.replace("order", "order", new ArrayList<String>(Arrays.asList("rank", "Weight")));
		resultGraph.filterResultTables(filter);
		assertEquals("1\t2.0\t\tc\td\t\n1\t3.0\t\ta\tb\t\n2\t4.0\t\tb\tc\td\t\n2\t5.0\t\ta\te\td\t\n",
				resultGraph.guideGraphToString("", false, "", true));
	}
}
