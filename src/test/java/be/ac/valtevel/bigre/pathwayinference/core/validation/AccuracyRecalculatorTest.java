package be.ac.valtevel.bigre.pathwayinference.core.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AccuracyRecalculatorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each scheme rescores the same kWalks result (seeds C1, C3) against the same graph and
	 * reference.
	 */
	private Result rescore(String scheme) {
		AccuracyRecalculator recalculator = new AccuracyRecalculator(EvaluationFixtures.result("kWalks", 0, 5, false, "C1", "C3"), scheme);
		recalculator.reactionSeedsOnly = true;
		recalculator.removeDeadEndsIteratively = true;
		recalculator.setMetabolicGraphDataLinker(EvaluationFixtures.metabolicGraph());
		recalculator.setReferencePathways(EvaluationFixtures.referenceFolder(folder.getRoot()).getPath(), false, "");
		recalculator.rescore();
		return recalculator.getResult();
	}

	/** TP, FP, FN compounds, then TP, FP, FN reactions, then the unions */
	private static void assertCounts(Result r, int... expected) {
		assertEquals(Arrays.toString(expected), Arrays.toString(new int[] {
				r.getTPCompounds(), r.getFPCompounds(), r.getFNCompounds(),
				r.getTPReactions(), r.getFPReactions(), r.getFNReactions(),
				r.getUnionCompounds(), r.getUnionReactions() }));
	}

	@Test
	public void rescoresWithEachScheme() {
		// dead ends C4, then R3 pruned; the reference loses its terminal compounds C1 and C3
		assertCounts(rescore(AccuracyRecalculator.NO_DEAD_ENDS), 1, 0, 0, 2, 1, 0, 3, 3);
		// side compound C5 added to both; seeds C1, C3 left out, their neighbours R1, R2, R4 counted
		assertCounts(rescore(AccuracyRecalculator.ALL_COMPOUNDS), 2, 1, 0, 2, 2, 0, 5, 4);
		// R2 and R4 join the same compounds: one of them is neutral
		assertCounts(rescore(AccuracyRecalculator.NEUTRAL_ALTERNATIVE_REACTIONS), 1, 1, 0, 2, 1, 0, 4, 4);
		assertCounts(rescore(AccuracyRecalculator.REACTIONS_ONLY), 1, 1, 0, 2, 2, 0, 4, 4);

		AccuracyRecalculator recalculator = new AccuracyRecalculator(EvaluationFixtures.result("kWalks", 0, 5, false, "C1", "C3"),
				AccuracyRecalculator.REACTIONS_ONLY);
		// With no graph or reference set, the stored counts are used: 2 TP reactions, 2 FP and 0
		// FN give sensitivity 1.0, PPV 2/4 = 0.5 and mean 0.75.
		recalculator.rescore();
		String line = recalculator.getResultString(new Configuration());
		assertTrue(line, line.contains("\t1.0\t0.5\t0.75\t"));
	}

	@Test
	public void failedInferenceIsMarked() {
		AccuracyRecalculator recalculator = new AccuracyRecalculator(EvaluationFixtures.result("REA", 0, 5, true, "C1", "C2", "C3"),
				AccuracyRecalculator.NO_DEAD_ENDS);
		recalculator.setMetabolicGraphDataLinker(EvaluationFixtures.metabolicGraph());
		recalculator.setReferencePathways(EvaluationFixtures.referenceFolder(folder.getRoot()).getPath(), false, "");
		recalculator.rescore();
		// A failed inference keeps -100 in every count, even with a graph and a reference.
		assertCounts(recalculator.getResult(), -100, -100, -100, -100, -100, -100, -100, -100);
		assertEquals("Dummy", recalculator.getResult().getInferredPathway());
	}
}
