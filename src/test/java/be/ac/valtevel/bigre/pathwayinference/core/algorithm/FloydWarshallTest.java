/*
 * Runs FloydWarshall on a four-node sparse adjacency matrix and checks distances and paths.
 * Unreachable pairs, and a node paired with itself, must report Double.MAX_VALUE and an empty
 * path.
 */
package be.ac.valtevel.bigre.pathwayinference.core.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cern.colt.matrix.impl.SparseDoubleMatrix2D;

import java.util.Arrays;

import org.junit.Test;

public class FloydWarshallTest {

	@Test
	public void unreachablePairsAndANodeToItselfHaveNoPath() {
		// 0 -> 1 -> 2 (weights 2 and 3), 0 -> 2 (weight 7), node 3 alone
		SparseDoubleMatrix2D adjacency = new SparseDoubleMatrix2D(4, 4);
		adjacency.set(0, 1, 2);
		adjacency.set(1, 2, 3);
		adjacency.set(0, 2, 7);
		FloydWarshall fw = new FloydWarshall(adjacency);
		fw.execute();

		// The route through node 1 costs 2 + 3 = 5, which beats the direct weight of 7. getPath
		// lists the nodes from the target back to the source.
		assertEquals(5.0, fw.getDistanceMat().get(0, 2), 0);
		assertEquals(Arrays.asList(2, 1, 0), fw.getPath(0, 2));
		assertEquals(Double.MAX_VALUE, fw.getDistanceMat().get(2, 0), 0);
		assertTrue(fw.getPath(2, 0).isEmpty());
		assertEquals(Double.MAX_VALUE, fw.getDistanceMat().get(0, 3), 0);
		assertEquals(Double.MAX_VALUE, fw.getDistanceMat().get(1, 1), 0);
		assertTrue(fw.getPath(1, 1).isEmpty());
	}
}
