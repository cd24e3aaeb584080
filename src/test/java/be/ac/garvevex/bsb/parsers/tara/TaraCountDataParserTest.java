/*
 * Tests TaraCountDataParser, which writes an OTU count table that has a lineage column. It can
 * filter rows while reading, drop the lineage column from the counts and export the lineages as a
 * separate metadata table.
 */
package be.ac.garvevex.bsb.parsers.tara;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TaraCountDataParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The field is set again for each test instance, so every test reads the same resource table.
	 */
	private String input = getClass().getResource("/bsb/c2/tara-otus-lineage.txt").getPath();

	/**
	 * The helper sets only the input and output locations; each test adds its own options.
	 */
	private TaraCountDataParser parser(File out) {
		TaraCountDataParser parser = new TaraCountDataParser();
		parser.setInputLocation(input);
		parser.setOutputLocation(out.getPath());
		return parser;
	}

	/** The main's setting, no option: the table passes unchanged. */
	@Test
	public void withoutOptionsTableIsCopied() throws Exception {
		File out = new File(tmp.getRoot(), "prokaryotes_counts_TARA.txt");
		parser(out).parse();
		// With no options set, the output must match the input byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(input).toPath()), Files.readAllBytes(out.toPath()));
	}

	@Test
	public void filterKeepsLineageRemoved() throws Exception {
		File out = new File(tmp.getRoot(), "counts.txt");
		TaraCountDataParser parser = parser(out);
		parser.setRemoveLineage(true);
		parser.setFilterWhileReading(true);
		// With a minimum occurrence of 2, only OTU1 remains, being nonzero in two samples (3 and
		// 5).
		parser.setMinOcc(2);
		parser.parse();
		assertEquals("column_names\tTARA_004_DCM\tTARA_004_SUR\tTARA_007_DCM\nOTU1\t3\t0\t5\n", new String(Files.readAllBytes(out.toPath())));

		File lineages = new File(tmp.getRoot(), "lineages.txt");
		// The exported lineages include OTU2 and OTU3, which the count filter dropped. The lines
		// are compared as sets, so their order does not matter.
		parser.exportMetadata(lineages.getPath());
		List<String> lines = Files.readAllLines(lineages.toPath());
		assertEquals(new HashSet<String>(java.util.Arrays.asList("\tlineage", "OTU1\tBacteria;Proteobacteria",
				"OTU2\tBacteria;Firmicutes", "OTU3\tArchaea")), new HashSet<String>(lines));
	}

	@Test
	public void filterWithoutLineageRemovalKeepsLines() throws Exception {
		File out = new File(tmp.getRoot(), "counts.txt");
		TaraCountDataParser parser = parser(out);
		parser.setFilterWhileReading(true);
		parser.parse();
		List<String> lines = Files.readAllLines(out.toPath());
		// The three lines are the header and two OTU rows, so the default filter drops one OTU but
		// keeps OTU2, which is nonzero in only one sample.
		assertEquals(3, lines.size());
		assertEquals("OTU2\t0\t0\t1\tBacteria;Firmicutes", lines.get(2));
	}
}
