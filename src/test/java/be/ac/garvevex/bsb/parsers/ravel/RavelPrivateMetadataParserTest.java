/*
 * Checks that RavelPrivateMetadataParser turns a time-varying phenotype table into a tab-separated
 * matrix with row names, NaN for missing values and a medication column of 0 or 1.
 */
package be.ac.garvevex.bsb.parsers.ravel;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RavelPrivateMetadataParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void phenotypesBecomeMatrixWithMissingValuesAndMedicationFlag() throws Exception {
		File out = new File(tmp.getRoot(), "parsed-ravel-private-metadata.txt");
		RavelPrivateMetadataParser parser = new RavelPrivateMetadataParser();
		parser.setInputLocation(getClass().getResource("/bsb/c2/ravel-time-varying-phenotypes.txt").getPath());
		parser.setOutputLocation(out.getPath());
		parser.parse();
		// The whole output is compared: a header line, then one line per record, with NaN wherever
		// a phenotype value is missing.
		assertEquals("row\tSUBJID\tDAYINSTUDY\tMENSES\tTAMPONPAD\tWBC\tmedication\n"
				+ "row-2\t401\t1\t1\tNaN\t2\t0\n"
				+ "row-3\t401\t2\t0\t1\tNaN\t1\n", new String(Files.readAllBytes(out.toPath())));
	}
}
