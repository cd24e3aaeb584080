/*
 * Runs ConstructTestGraphsForPathFinding.main in its own JVM through JobRunner, once with the
 * display command set to a script and once to a file that does not exist. In both runs the main
 * must exit normally. In the second run it must also report that the graph is not displayed and
 * still write the hub graph's .sif file under the working folder.
 */
package be.ac.valtevel.bigre.pathwayinference.core.test;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConstructTestGraphsForPathFindingJobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Made absolute because the child JVM runs in the temporary folder, where a relative path
	 * would not resolve.
	 */
	private final File standIn = new File("stubs/cytoscape/cytoscape.sh").getAbsoluteFile();

	@Test
	public void mainHandsTheHubGraphToCytoscape() throws Exception {
		String output = JobRunner.run(tmp.getRoot(), ConstructTestGraphsForPathFinding.class.getName(),
				"-Dcytoscape.command=" + standIn);
		assertTrue(output, output.contains("test graph with hub.sif: 25 nodes, 36 interactions"));
	}

	@Test
	public void withoutCytoscapeTheFilesAreWrittenAndTheMainGoesOn() throws Exception {
		String output = JobRunner.run(tmp.getRoot(), ConstructTestGraphsForPathFinding.class.getName(),
				"-Dcytoscape.command=" + new File(tmp.getRoot(), "no-cytoscape"));
		assertTrue(output, output.contains("test is not displayed"));
		assertTrue(new File(tmp.getRoot(), "cytoscape/test/test graph with hub.sif").isFile());
	}
}
