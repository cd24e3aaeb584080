/*
 * Checks that TaraCountDataPreparer, given a count matrix read from a fixture and a minimum
 * occurrence of 2, keeps only rows OTU1 and OTU2 while all three sample columns remain.
 */
package be.ac.garvevex.bsb.parsers.tara;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;

public class TaraCountDataPreparerTest {

	@Test
	public void keepsRowsWithMinimumOccurrence() {
		Matrix counts = new Matrix();
		counts.readMatrix(getClass().getResource("/bsb/c1/prokaryotes_counts_TARA.txt").getPath(), false);
		TaraCountDataPreparer preparer = new TaraCountDataPreparer();
		preparer.setCountMatrix(counts);
		preparer.setMinOcc(2);
		preparer.prepareCountMatrix();
		assertEquals(Arrays.asList("OTU1", "OTU2"), Arrays.asList(preparer.getProcessedCountMatrix().getRowNames()));
		assertEquals(3, preparer.getProcessedCountMatrix().getMatrix().columns());
	}
}
