/*
 * Checks that MetabolicGraphFilter, with exclusion-group marking on, gives a duplicated reaction
 * pair one public id and one shared exclusion value. The k-shortest-path backtrack can then no
 * longer enter one reaction of the pair and leave through its twin. The check compares the best
 * path from A to D before and after filtering, using the same graph object.
 */
package be.ac.valtevel.bigre.pathwayinference.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import be.ac.valtevel.bigre.pathwayinference.core.test.ConstructTestGraphDataLinkersForToolCheck;
import be.ac.valtevel.bigre.pathwayinference.core.test.ConstructTestParamsDataForPathFinding;
import be.ac.valtevel.scmbb.shortestpath.core.AlgorithmLauncher;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import org.junit.Test;

public class MetabolicGraphFilterTest {

	/**
	 * Backtracks from A to D with connectivity weights and formats the first path found, whose
	 * leading number is its weight.
	 */
	private static String bestPath(GraphDataLinker gdl) {
		return BranoTix.pathToString(AlgorithmLauncher.backtrack(gdl,
				ConstructTestParamsDataForPathFinding.constructSimpleTestGraphParamsDataBacktracking(gdl.getGraph().getIdentifier(), "A", "D"),
				AlgorithmLauncher.computeConnectivityWeightsData(gdl.getGraph())).get(0), gdl, "A", true, "");
	}

	@Test
	public void problematicPairSharesItsExclusionValueSoNoPathUsesBoth() {
		GraphDataLinker gdl = ConstructTestGraphDataLinkersForToolCheck.constructTestGraphDataLinkerWithProblematicReactionPair();
		// before: the lightest path enters reaction 0 and leaves through its duplicate, reaction 1
		assertEquals("28.0\t\tA\treaction_id0>\tC00005\treaction_id1<\tX\treaction_id2>\tD\t", bestPath(gdl));

		// The filter rewrites the annotations of gdl itself, so the bestPath call at the end sees
		// the merged ids.
		MetabolicGraphFilter filter = new MetabolicGraphFilter(gdl, "ReferencedObject.PublicId");
		filter.markExclusionGroups = true;
		filter.setGroupExclusionAttribute("Exclusion.Group");
		filter.filter();

		// Both directions of both reactions now carry R00010, and their exclusion value joins the
		// two original ids with a slash. Reaction 2 lies outside the pair, so it keeps its own id
		// and gets no exclusion value.
		for (String reaction : new String[] {"reaction_id0>", "reaction_id0<", "reaction_id1>", "reaction_id1<"}) {
			assertEquals("R00010", gdl.getDataAnnotation(reaction, "ReferencedObject.PublicId"));
			assertEquals("R00010/R00011", gdl.getDataAnnotation(reaction, "Exclusion.Group"));
		}
		assertEquals("R00012", gdl.getDataAnnotation("reaction_id2>", "ReferencedObject.PublicId"));
		assertTrue(!gdl.hasDataAnnotation("reaction_id2>", "Exclusion.Group"));
		// The report doubles as the failure message and must record the renaming of R00011 to
		// R00010.
		assertTrue(filter.assembleReport(), filter.assembleReport().contains("R00011\t->\tR00010"));
		// With the shortcut through reaction 1 closed, the best path detours through reactions 3
		// and 4, and its weight rises from 28 to 29.
		assertEquals("29.0\t\tA\treaction_id0>\tC00005\treaction_id3>\tE\treaction_id4>\tD\t", bestPath(gdl));
	}
}
