/*
 * Checks that DidierMatrixParser rewrites a space-separated matrix as tab-separated text, and that
 * in time-series mode it adds a taxon_ header and turns each row's first value into a time_ row
 * name.
 */
package be.ac.garvevex.bsb.parsers.didier;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DidierMatrixParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs the parser on the resource file into a fresh temp file and returns the whole output, so
	 * each test compares the complete text.
	 */
	private String parse(boolean timeSeries) throws Exception {
		File out = new File(tmp.getRoot(), "a_01.dat");
		DidierMatrixParser parser = new DidierMatrixParser();
		parser.setInputLocation(getClass().getResource("/bsb/c2/didier.dat").getPath());
		parser.setTimeSeries(timeSeries);
		parser.setOutputLocation(out.getPath());
		parser.parse();
		return new String(Files.readAllBytes(out.toPath()));
	}

	@Test
	public void spacesBecomeTabs() throws Exception {
		assertEquals("0.5\t1.25\t3\n2\t0\t4.5\n", parse(false));
	}

	@Test
	public void timeSeriesGetsHeaderAndTimeRowNames() throws Exception {
		assertEquals("col_names\ttaxon_0\ttaxon_1\ntime_0.5\t1.25\t3\ntime_2\t0\t4.5\n", parse(true));
	}
}
