/*
 * Runs the post-filter on a stored pathway and compares the exported flat-file text with the
 * expected graph. The pathway is read from a test resource and filtered with four seed identifiers
 * and a bound of 4. The result is written to a temporary folder by the exporter and read back as a
 * string. A last check shows the parsed input pathway still has its 15 nodes.
 */
package be.ac.valtevel.bigre.pathwayinference.core.core;

import static org.junit.Assert.assertEquals;

import be.ac.valtevel.bigre.pathwayinference.core.io.GraphFlatFileExporter;
import be.ac.valtevel.bigre.pathwayinference.core.io.GraphFlatFileImporter;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PathwayPostfiltererJobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The steps of main on the made-up pathway: chorismate reaches tyrosine and phenylalanine in 6
	 * arcs (their inner nodes go) and tryptophan in 4 (kept).
	 */
	@Test
	public void innerNodesOfSeedFreePathsLongerThanTheBoundAreDropped() throws Exception {
		GraphFlatFileImporter importer = new GraphFlatFileImporter(getClass().getResource("/pathwayinference/d/aa_res_nopostfilter.txt").getPath());
		importer.parse();
		GraphDataLinker pathway = importer.getParsedGraphDataLinker();
		// The set holds the four seed identifiers and 4 is the bound. In the expected output, the
		// 4-arc path C00251 -> R00985 -> C00108 -> R00986 -> C00078 survives whole.
		PathwayPostfilterer filter = new PathwayPostfilterer(pathway, new HashSet<String>(Arrays.asList("C00082", "C00079", "C00251", "C00078")), 4);
		filter.filter();
		File result = new File(tmp.getRoot(), "result.txt");
		new GraphFlatFileExporter(filter.getFilteredPathway()).exportToFile(result.getPath(), false);

		assertEquals("graph\taa_res_nopostfilter\n"
				+ "node\tC00078\nnode\tC00079\nnode\tC00082\nnode\tC00108\nnode\tC00251\nnode\tR00985\nnode\tR00986\n"
				+ "arc\ta11\tC00251\tR00985\narc\ta12\tR00985\tC00108\narc\ta13\tC00108\tR00986\narc\ta14\tR00986\tC00078\n",
				new String(Files.readAllBytes(result.toPath())));
		// The graph handed to the filter still has 15 nodes afterwards, so filter leaves its input
		// pathway as it was.
		assertEquals(15, pathway.getGraph().getNumNodes());
	}
}
