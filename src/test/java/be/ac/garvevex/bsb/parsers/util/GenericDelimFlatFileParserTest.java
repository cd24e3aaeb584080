/*
 * Drives GenericDelimFlatFileParser through a small subclass that records every line it is handed
 * and returns a numbered copy of lines with at least two tab fields. Comment lines are skipped
 * without advancing the counter, and empty results are not written. Without an output location the
 * lines are still seen, but no file is created, so the folder holds only the input and the first
 * output.
 */
package be.ac.garvevex.bsb.parsers.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenericDelimFlatFileParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Keeps lines with a second field, numbered by the line counter. */
	private static class NumberingParser extends GenericDelimFlatFileParser {
		List<String> seen = new ArrayList<String>();

		NumberingParser() {
			super.init();
		}

		@Override
		public void parse() {
			super.setCommentSymbol("#");
			super.goThroughLines();
		}

		@Override
		protected String processLine(String line) {
			seen.add(getLineCounter() + ":" + line);
			// Line b has a single field, so it yields an empty string that the output omits, yet
			// the counter still advances, which is why d is numbered 2.
			if(line.split(getInputDelimiter()).length < 2){
				return "";
			}
			return getLineCounter() + getOutputDelimiter() + line + "\n";
		}
	}

	@Test
	public void linesAreCountedFromZeroCommentsSkippedEmptyResultsDropped() throws Exception {
		File in = tmp.newFile("in.txt");
		Files.write(in.toPath(), "# comment\na\t1\nb\n#c\t2\nd\t3\n".getBytes());
		File out = new File(tmp.getRoot(), "out.txt");
		NumberingParser parser = new NumberingParser();
		parser.setInputLocation(in.getPath());
		parser.setOutputLocation(out.getPath());
		parser.parse();
		assertEquals("0\ta\t1\n2\td\t3\n", new String(Files.readAllBytes(out.toPath())));

		// without output location the lines are still processed, nothing is written
		NumberingParser noOutput = new NumberingParser();
		noOutput.setInputLocation(in.getPath());
		noOutput.parse();
		assertEquals("[0:a\t1, 1:b, 2:d\t3]", noOutput.seen.toString());
		assertEquals(2, tmp.getRoot().list().length);
	}
}
