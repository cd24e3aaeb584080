/*
 * Checks that MissingTimePointsProvider fills gaps in columns named time_N. Each missing number
 * between the lowest and highest present index gets a new NaN column in numeric order, and the
 * existing values move with their columns. One case reads a fixture with time_1, 2, 4 and 6. The
 * other builds a one-row matrix starting at time_0 to show that the range starts at the lowest
 * index present rather than at 1.
 */
package be.ac.garvevex.bsb.parsers.util;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;

public class MissingTimePointsProviderTest {

	/** time_1, 2, 4, 6 give six columns, NaN at 3 and 5, the last time point kept. */
	@Test
	public void addsNaNColumnsForMissingTimePoints() {
		Matrix matrix = new Matrix();
		matrix.readMatrix(getClass().getResource("/bsb/c1/M3_feces_L6_counts.txt").getPath(), false);
		MissingTimePointsProvider provider = new MissingTimePointsProvider();
		provider.setMatrix(matrix);
		provider.addMissingTimePoints();
		Matrix extended = provider.getExtendedMatrix();
		assertEquals(Arrays.asList("time_1", "time_2", "time_3", "time_4", "time_5", "time_6"), Arrays.asList(extended.getColNames()));
		assertArrayEquals(new double[]{10, 20, Double.NaN, 40, Double.NaN, 60}, extended.getMatrix().viewRow(1).toArray(), 0.0);
	}

	/** Time points starting at 0: time_0, 2, 3 give four columns, NaN at 1. */
	@Test
	public void addsMissingTimePointsFromAStartOtherThanOne() {
		Matrix matrix = new Matrix(1, 3);
		matrix.setRowName(0, "A");
		String[] names = {"time_0", "time_2", "time_3"};
		for (int col = 0; col < 3; col++) {
			matrix.setColName(col, names[col]);
			// Values 1, 2 and 3 sit under time_0, time_2 and time_3, so the expected row 1, NaN,
			// 2, 3 shows each value kept with its own time point.
			matrix.getMatrix().set(0, col, col + 1);
		}
		MissingTimePointsProvider provider = new MissingTimePointsProvider();
		provider.setMatrix(matrix);
		provider.addMissingTimePoints();
		Matrix extended = provider.getExtendedMatrix();
		assertEquals(Arrays.asList("time_0", "time_1", "time_2", "time_3"), Arrays.asList(extended.getColNames()));
		assertArrayEquals(new double[]{1, Double.NaN, 2, 3}, extended.getMatrix().viewRow(0).toArray(), 0.0);
	}
}
