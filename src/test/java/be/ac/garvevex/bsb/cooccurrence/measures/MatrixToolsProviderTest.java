/*
 * Tests the row filters of MatrixToolsProvider and the empty and NaN cases of StatsProvider's
 * median and mean.
 */
package be.ac.garvevex.bsb.cooccurrence.measures;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

import cern.colt.matrix.impl.DenseDoubleMatrix1D;

public class MatrixToolsProviderTest {

	private static Matrix matrix(String[] rows, double[][] values){
		// The column count comes from the first row of values; row names are set, column names are
		// not.
		Matrix matrix = new Matrix(rows.length, values[0].length);
		matrix.setRowNames(rows);
		for(int row = 0; row < rows.length; row++){
			matrix.setRow(row, values[row]);
		}
		return matrix;
	}

	/** Genus level: classified genera and feature rows stay; family names and markers go. */
	@Test
	public void taxonFilterAtGenusLevel() {
		Matrix m = matrix(new String[]{"k__Bacteria;g__Bacteroides", "Lachnospiraceae", "Other", "Ruminococcaceae;unclassified", "Clostridium_XI", "Sex"},
				new double[][]{{1}, {1}, {1}, {1}, {1}, {1}});
		// Of the six rows, the one with a g__ part, Clostridium_XI and the feature row Sex stay,
		// while Lachnospiraceae, Other and the unclassified row go.
		Matrix filtered = MatrixToolsProvider.filterTaxaInMatrix(m, "genus", Collections.singleton("Sex"));
		assertEquals(Arrays.asList("k__Bacteria;g__Bacteroides", "Clostridium_XI", "Sex"), Arrays.asList(filtered.getRowNames()));

		Matrix bodysites = matrix(new String[]{"Streptococcus_Tong", "Pasteurellaceae_Mout", "Sex"}, new double[][]{{1}, {1}, {1}});
		// With body-site suffixes the same rule keeps Streptococcus_Tong and drops
		// Pasteurellaceae_Mout.
		filtered = MatrixToolsProvider.filterBodysiteSpecTaxaInMatrix(bodysites, "genus", new HashSet<String>(Arrays.asList("Sex")));
		assertEquals(Arrays.asList("Streptococcus_Tong", "Sex"), Arrays.asList(filtered.getRowNames()));
	}

	/** Rows with only zeros and NaN are removed. */
	@Test
	public void zeroRowsRemoved() {
		Matrix m = matrix(new String[]{"a", "b", "c"}, new double[][]{{0, Double.NaN}, {0, 3}, {0, 0}});
		// a holds 0 and NaN and c holds only zeros, so only b, with its 3, is kept.
		assertArrayEquals(new String[]{"b"}, MatrixToolsProvider.removeZeroRowsFromMatrix(m).getRowNames());
	}

	/** Empty vectors give 0.0; the flag leaves NaN out. */
	@Test
	public void statsOfEmptyAndNaNVectors() {
		assertEquals(0.0, StatsProvider.getMedian(new DenseDoubleMatrix1D(0), true), 0.0);
		assertEquals(0.0, StatsProvider.getMean(new DenseDoubleMatrix1D(0), false), 0.0);
		DenseDoubleMatrix1D v = new DenseDoubleMatrix1D(new double[]{4, Double.NaN, 1, 2});
		// With the flag true the NaN is left out, leaving 4, 1 and 2, whose median is 2; with
		// false the NaN enters the mean and makes it NaN.
		assertEquals(2.0, StatsProvider.getMedian(v, true), 0.0);
		assertTrue(Double.isNaN(StatsProvider.getMean(v, false)));
	}
}
