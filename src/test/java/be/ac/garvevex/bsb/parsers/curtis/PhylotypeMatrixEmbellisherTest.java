package be.ac.garvevex.bsb.parsers.curtis;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;

public class PhylotypeMatrixEmbellisherTest {

	/**
	 * The main's settings: samples 7001-7004 give subjects 158 and 159 at two body sites; 7005
	 * (one body site), 7006 (no metadata) and 7007 (replica) are left out; all-zero rows go;
	 * sex and the private features follow the taxa.
	 */
	@Test
	public void crossBodysiteMatrix() {
		Matrix phylotypes = new Matrix();
		phylotypes.readMatrix(getClass().getResource("/bsb/c1/hmp/hmp_v35_phylotypes.txt").getPath(), false);
		PhylotypeMatrixEmbellisher embellisher = new PhylotypeMatrixEmbellisher(phylotypes);
		embellisher.setMetadataFolder(getClass().getResource("/bsb/c1/hmp").getPath());
		embellisher.configPreprocessor(0, false, false, false);
		embellisher.setCrossbodysite(true);
		embellisher.embellish();
		Matrix result = embellisher.getEmbellishedPhylotypeMatrix();

		// Only subjects with samples at two body sites stay as columns.
		assertEquals(Arrays.asList("158_1", "159_1"), Arrays.asList(result.getColNames()));
		// Eight rows remain once all-zero rows are dropped, so this count follows the fixture.
		assertEquals(8, result.getMatrix().rows());
		String streptococcus = "Bacteria;Firmicutes;Bacilli;Lactobacillales;Streptococcaceae;Streptococcus";
		// With cross body site on, a taxon row name gets a body site suffix, so the same taxon at
		// another site is a separate row.
		assertArrayEquals(new double[]{50, 40}, result.getMatrix().viewRow(result.getIndexOfRowName(streptococcus + "_Tongue-dorsum")).toArray(), 0.0);
		assertArrayEquals(new double[]{1, 0}, result.getMatrix().viewRow(result.getIndexOfRowName("sex")).toArray(), 0.0);
		assertArrayEquals(new double[]{22.5, 27}, result.getMatrix().viewRow(result.getIndexOfRowName("bmi")).toArray(), 0.0);
		// toString reports the run's counts, and exactly one fixture sample is counted as
		// suspicious.
		assertTrue(embellisher.toString().contains("# Suspicious samples=1"));
	}
}
