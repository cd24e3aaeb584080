/*
 * Runs SpecificTaskParser's UNIFORM_SET_TASK on tab-separated tables. The header line passes
 * through unchanged, and the set field of each data line is wrapped in square brackets. The second
 * case uses a row whose last three fields are empty and expects every column kept, with the empty
 * set written as [].
 */
package be.ac.garvevex.bsb.parsers.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SpecificTaskParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void uniformSetWrapsSetColumnAfterHeader() throws Exception {
		File out = new File(tmp.getRoot(), "evaluation_ensemble_17.txt");
		SpecificTaskParser parser = new SpecificTaskParser();
		parser.setInputLocation(getClass().getResource("/bsb/c2/evaluation_ensemble.gdl.txt").getPath());
		parser.setOutputLocation(out.getPath());
		parser.setTask(SpecificTaskParser.UNIFORM_SET_TASK);
		// Zero-based index 3 is the set column in both inputs, after id, name and score.
		parser.setSetColumn(3);
		parser.parse();
		assertEquals("id\tname\tscore\tset\nn1\ta\t0.5\t[x,y]\nn2\tb\t0.7\t[z]\n", new String(Files.readAllBytes(out.toPath())));
	}

	/** Empty trailing fields, the set column among them, stay in their columns. */
	@Test
	public void uniformSetKeepsEmptyTrailingColumns() throws Exception {
		File in = tmp.newFile("in.txt");
		Files.write(in.toPath(), "id\tname\tscore\tset\tnote\nn1\ta\t\t\t\n".getBytes());
		File out = new File(tmp.getRoot(), "out.txt");
		SpecificTaskParser parser = new SpecificTaskParser();
		parser.setInputLocation(in.getPath());
		parser.setOutputLocation(out.getPath());
		parser.setTask(SpecificTaskParser.UNIFORM_SET_TASK);
		parser.setSetColumn(3);
		parser.parse();
		assertEquals("id\tname\tscore\tset\tnote\nn1\ta\t\t[]\t\n", new String(Files.readAllBytes(out.toPath())));
	}
}
