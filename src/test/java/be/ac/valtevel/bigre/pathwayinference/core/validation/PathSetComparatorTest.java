/*
 * Compares a reference and an inferred pathway on ReferencedObject.PublicId and checks the counts
 * under each counting option. The options are turned on one after another on the same comparator,
 * so each step keeps the earlier ones.
 */
package be.ac.valtevel.bigre.pathwayinference.core.validation;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

public class PathSetComparatorTest {

	/** reference A-R1-B-R2-C; inferred A-R1(other direction)-B-R3-D */
	private PathSetComparator comparator() {
		// The public id drops the direction marker, so R1< in the inferred pathway matches R1> in
		// the reference.
		GraphDataLinker reference = EvaluationFixtures.pathway("reference", "A", "R1>", "B", "R2>", "C");
		GraphDataLinker inferred = EvaluationFixtures.pathway("inferred", "A", "R1<", "B", "R3>", "D");
		PathSetComparator comparator = new PathSetComparator();
		comparator.setReference(reference);
		comparator.setInferredGraphDataLinker(inferred);
		comparator.setComparisonAttribute("ReferencedObject.PublicId");
		comparator.setSeedNodes(new ArrayList<String>(Arrays.asList("A", "C")));
		return comparator;
	}

	/** TP, FP, FN compounds, then TP, FP, FN reactions, then the unions */
	private void assertCounts(PathSetComparator c, int... expected) {
		c.calculateComparison();
		assertEquals(Arrays.toString(expected), Arrays.toString(new int[] {
				c.getTruePositiveCompounds(), c.getFalsePositiveCompounds(), c.getFalseNegativeCompounds(),
				c.getTruePositiveReactions(), c.getFalsePositiveReactions(), c.getFalseNegativeReactions(),
				c.getUnionCompounds(), c.getUnionReactions() }));
	}

	@Test
	public void countsCompoundsAndReactionsApartWithAndWithoutSeeds() {
		PathSetComparator c = comparator();
		// With seeds counted, the compounds are TP A and B, FP D and FN C, and the reactions are
		// TP R1, FP R3 and FN R2. The unions hold 4 compounds and 3 reactions.
		assertCounts(c, 2, 1, 1, 1, 1, 1, 4, 3);
		// 3 TP, 2 FP and 2 FN give sensitivity and precision of 0.6 each, and sqrt(0.6*0.6) = 0.6.
		assertEquals(0.6, c.getGeometricAccuracy(), 1e-9);

		c.dontCountSeeds = true;
		// Seeds A and C drop out of the compound counts, so C is no longer a false negative, yet
		// the unions stay at 4 and 3.
		assertCounts(c, 1, 1, 0, 1, 1, 1, 4, 3);
		assertEquals(new java.util.HashSet<String>(Arrays.asList("B", "R1")), c.getTruePositiveSet());

		// the seeds' neighbours R1 and R2 are counted
		c.countSeedsAndTheirNeighbors = true;
		// The counts stay as they were, because R1 and R2 are already counted among the reactions.
		assertCounts(c, 1, 1, 0, 1, 1, 1, 4, 3);

		c.reactionsOnly = true;
		// Only reactions are compared, so every compound count and the compound union fall to 0.
		assertCounts(c, 0, 0, 0, 1, 1, 1, 0, 3);
	}
}
