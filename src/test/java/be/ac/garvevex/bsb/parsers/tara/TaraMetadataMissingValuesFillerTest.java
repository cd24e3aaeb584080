package be.ac.garvevex.bsb.parsers.tara;

import static org.junit.Assert.*;

import org.junit.Test;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;

public class TaraMetadataMissingValuesFillerTest {

	/** Rows by station; NaN becomes the mean of the neighbouring stations of the layer, or the one neighbour. */
	@Test
	public void fillsFromNeighbouringStations() {
		Matrix metadata = new Matrix();
		metadata.readMatrix(getClass().getResource("/bsb/c1/TARA_metadata_processed_noredundantstrict.txt").getPath(), false);
		TaraMetadataMissingValuesFiller filler = new TaraMetadataMissingValuesFiller();
		filler.setMetadata(metadata);
		filler.fillMissingValues();
		Matrix filled = filler.getMetadata();
		// Rows come out ordered by station number, so 4_DCM is first and 30_DCM fifth.
		assertEquals("4_DCM", filled.getRowName(0));
		assertEquals("30_DCM", filled.getRowName(4));
		// 12_DCM has neighbouring stations on both sides, while 30_DCM, the last, has only one.
		assertEquals(36.5, filled.getMatrix().get(filled.getIndexOfRowName("12_DCM"), 1), 0.0);
		assertEquals(10.0, filled.getMatrix().get(filled.getIndexOfRowName("30_DCM"), 0), 0.0);
	}
}
