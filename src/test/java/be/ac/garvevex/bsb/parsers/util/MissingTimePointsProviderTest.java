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
}
