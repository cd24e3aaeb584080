/*
 * Runs MetadataFilePurger with a filtered count table passed to the constructor and a metadata
 * file as input. It expects the output to keep only the metadata lines for otu1 and otu3, the rows
 * present in the table.
 */
package be.ac.garvevex.bsb.parsers.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MetadataFilePurgerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void keepsLinesOfMatrixRows() throws Exception {
		MetadataFilePurger purger = new MetadataFilePurger(getClass().getResource("/bsb/c1/18S_table.SUR.filtered").getPath());
		purger.setInputLocation(getClass().getResource("/bsb/c1/18S_table_metadata_blanks_removed").getPath());
		File out = new File(tmp.getRoot(), "18S_table_metadata_blanks_removed.filtered");
		purger.setOutputLocation(out.getPath());
		purger.parse();
		assertEquals(Arrays.asList("otu1\tProtist\tAlveolata", "otu3\tProtist\tStramenopiles"), Files.readAllLines(out.toPath()));
	}
}
