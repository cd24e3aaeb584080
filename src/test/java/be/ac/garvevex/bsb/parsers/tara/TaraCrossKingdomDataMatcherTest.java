package be.ac.garvevex.bsb.parsers.tara;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;

public class TaraCrossKingdomDataMatcherTest {

	/** Matches the kingdom 2 fixture against the given kingdom 1 matrix. */
	private Matrix match(Matrix kingdom1) {
		// Read afresh on every call, so the tests never share a matched kingdom 2 matrix.
		Matrix kingdom2 = new Matrix();
		kingdom2.readMatrix(getClass().getResource("/bsb/c1/final_TARA_prokaryotes_genera_vs2_norm_count_matrix.txt").getPath(), false);
		TaraCrossKingdomDataMatcher matcher = new TaraCrossKingdomDataMatcher();
		matcher.setKingdom1Matrix(kingdom1);
		matcher.setKingdom2Matrix(kingdom2);
		matcher.matchCrossKingdomMatrices();
		return matcher.getKingdom2Output();
	}

	/** Kingdom 2 columns renamed (X23_DCM to 23-DCM), restricted to kingdom 1 samples, in kingdom 1 order. */
	@Test
	public void alignsKingdom2ToKingdom1() {
		Matrix kingdom1 = new Matrix();
		kingdom1.readMatrix(getClass().getResource("/bsb/c1/180_2000_DCM_eukaryotes_abundances_matched.txt").getPath(), false);
		Matrix output = match(kingdom1);
		assertEquals(Arrays.asList("23-DCM", "25-DCM", "30-DCM"), Arrays.asList(output.getColNames()));
		// Each value in the first fixture row equals its sample number, so a column moved to the
		// wrong place shows at once.
		assertArrayEquals(new double[]{23, 25, 30}, output.getMatrix().viewRow(0).toArray(), 0.0);
		assertEquals(Arrays.asList("Vibrio", "SAR11"), Arrays.asList(output.getRowNames()));
	}

	/** A kingdom 1 sample absent from kingdom 2 before the last column: its output column stays unset. */
	@Test
	public void leavesMissingSampleColumnUnset() {
		// Only the column names are used for matching, so an empty 1x3 matrix is enough.
		Matrix kingdom1 = new Matrix(1, 3);
		kingdom1.setColNames(new String[]{"23-DCM", "24-DCM", "30-DCM"});
		Matrix output = match(kingdom1);
		// 24-DCM has no kingdom 2 column, so its name stays empty and its values stay 0.
		assertEquals(Arrays.asList("23-DCM", "", "30-DCM"), Arrays.asList(output.getColNames()));
		assertArrayEquals(new double[]{23, 0, 30}, output.getMatrix().viewRow(0).toArray(), 0.0);
	}
}
