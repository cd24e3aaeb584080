/*
 * Checks Result's accuracy formulas and node and reaction counts, its rule for empty results, and
 * the ResultComparator ordering. Every fixture comes from one helper with fixed counts, so the
 * expected numbers below follow from those counts alone.
 */
package be.ac.valtevel.bigre.pathwayinference.core.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class ResultTest {

	/**
	 * Builds a fixture with compounds TP 3, FP 1, FN 0 and reactions TP 1, FP 3, FN 4, so only the
	 * rank and the seed set vary between tests.
	 */
	private static Result result(int rank, String... seeds) {
		Result res = new Result();
		res.setRank(rank);
		res.setSeeds(new HashSet<String>(Arrays.asList(seeds)));
		res.setTPCompounds(3);
		res.setTPReactions(1);
		res.setFPCompounds(1);
		res.setFPReactions(3);
		res.setFNCompounds(0);
		res.setFNReactions(4);
		return res;
	}

	@Test
	public void accuracyFormulas() {
		Result res = result(0, "C1", "C2");
		// TP 4, FP 4, FN 4 over compounds and reactions; reactions alone TP 1, FP 3, FN 4
		assertEquals(0.5, res.getSensitivity(), 1e-12);
		assertEquals(0.5, res.getPPV(), 1e-12);
		assertEquals(0.5, res.getArithmeticAccuracy(), 1e-12);
		assertEquals(0.5, res.getGeometricAccuracy(), 1e-12);
		// Reactions only: sensitivity 1/(1+4) = 0.2, PPV 1/(1+3) = 0.25, arithmetic mean
		// (0.2+0.25)/2 = 0.225, geometric mean sqrt(0.2*0.25) = sqrt(0.05).
		assertEquals(0.2, res.getSensitivityReactionsOnly(), 1e-12);
		assertEquals(0.25, res.getPPVReactionsOnly(), 1e-12);
		assertEquals(0.225, res.getArithmeticAccuracyReactionsOnly(), 1e-12);
		assertEquals(Math.sqrt(0.05), res.getGeometricAccuracyReactionsOnly(), 1e-12);

		// The inferred pathway counts TP+FP: 4+4 = 8 nodes and 1+3 = 4 reactions.
		assertEquals(8, res.getNumberOfNodesInInferredPathway());
		assertEquals(4, res.getNumberOfReactionsInInferredPathway());
		// With true the annotated counts are TP+FN (8 nodes, 1+4 = 5 reactions). With false, both
		// counts are 2 higher for this two-seed fixture.
		assertEquals(8, res.getNumberOfNodesInAnnotatedPathway(true));
		assertEquals(10, res.getNumberOfNodesInAnnotatedPathway(false));
		assertEquals(5, res.getNumberOfReactionsInAnnotatedPathway(true));
		assertEquals(7, res.getNumberOfReactionsInAnnotatedPathway(false));
	}

	@Test
	public void failedOrEmptyInferencesAreEmpty() {
		// A fixture without seeds is still not empty. Setting an inferred pathway, or a negative
		// true-positive count, makes isEmpty report true.
		Result res = result(0);
		assertFalse(res.isEmpty());
		res.setInferredPathway("Dummy");
		assertTrue(res.isEmpty());
		res = result(0);
		res.setTPCompounds(-100);
		assertTrue(res.isEmpty());
	}

	@Test
	public void comparatorOrdersByRankThenSeedNumber() {
		// Sorts by rank ascending, then by seed count ascending. c and b share rank 0, and c has
		// fewer seeds, so the order is c, b, a.
		Result a = result(1, "C1");
		Result b = result(0, "C1", "C2");
		Result c = result(0, "C3");
		List<Result> results = new ArrayList<Result>(Arrays.asList(a, b, c));
		Collections.sort(results, new ResultComparator());
		assertEquals(Arrays.asList(c, b, a), results);
	}
}
