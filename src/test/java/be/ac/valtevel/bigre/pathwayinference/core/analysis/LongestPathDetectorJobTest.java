/*
 * Builds a small salvage pathway of compound and reaction nodes and saves it under the relative
 * folder path named in the header. It then starts LongestPathDetector.main in a separate JVM whose
 * working directory is a fresh folder under the same temporary root. The run passes when the
 * process exits with 0 and its output ends with the ends of the longest path, ADENOSINE and URATE.
 */
package be.ac.valtevel.bigre.pathwayinference.core.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** LongestPathDetector.main on a made-up pathway at its relative path, in its own JVM. */
public class LongestPathDetectorJobTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void mainPrintsTheEndsOfTheLongestPath() throws Exception {
		Graph graph = Graph.newGraph("salvage");
		Data types = Data.newData("types");
		String[][] reactions = {{"r1", "ADENOSINE", "INOSINE"}, {"r2", "INOSINE", "HYPOXANTHINE"}, {"r3", "HYPOXANTHINE", "XANTHINE"},
				{"r4", "XANTHINE", "URATE"}, {"r5", "HYPOXANTHINE", "IMP"}};
		for (String[] r : reactions) {
			for (int i = 0; i < 3; i++) {
				if (!graph.hasNode(r[i])) graph.addNode(r[i]);
				types.force(r[i], "ObjectType", i == 0 ? "Reaction" : "Compound");
			}
			// Each reaction gets an arc from its substrate and one to its product, so compounds
			// connect only through reactions. The ADENOSINE to URATE chain passes four reactions
			// and is longer than the branch ending at IMP.
			graph.addArc(r[1] + r[0], graph.getNode(r[1]), graph.getNode(r[0]));
			graph.addArc(r[0] + r[2], graph.getNode(r[0]), graph.getNode(r[2]));
		}
		GraphDataLinker gdl = GraphDataLinker.newGraphDataLinker(graph);
		gdl.addData(types);
		File pathway = new File(folder.getRoot(), "be.ac.valtevel.scmbb.core.www/data/annotated_metabolic_pathways/BioCyc_Pathways/scer_s28_01cyc/"
				+ "salvage pathways of adenine, hypoxanthine, and their nucleosides.gdl");
		pathway.getParentFile().mkdirs();
		gdl.save(pathway.getPath());
		File work = folder.newFolder("work");

		String xml = "java.xml/com.sun.org.apache.xerces.internal.";
		// The child JVM gets this JVM's class path and rea.executable value, plus exports that
		// open internal JDK XML packages to code on the class path.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "--add-exports", xml + "dom=ALL-UNNAMED",
				"--add-exports", xml + "jaxp=ALL-UNNAMED", "--add-exports", "java.xml/com.sun.org.apache.xml.internal.serialize=ALL-UNNAMED",
				"-Drea.executable=" + System.getProperty("rea.executable"), "-cp", System.getProperty("java.class.path"),
				LongestPathDetector.class.getName()).directory(work).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		// Standard error is merged into the output, which serves as the failure message, so a
		// crash shows its log.
		assertEquals(output, 0, process.waitFor());
		assertTrue(output, output.endsWith("[ADENOSINE, URATE]\n"));
	}
}
