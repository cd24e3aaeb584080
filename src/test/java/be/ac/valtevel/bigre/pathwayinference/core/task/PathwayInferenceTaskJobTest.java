/*
 * Runs the pathwayinference target of build.xml through Ant's Project API on small graphs and
 * checks the saved pathway. runTarget saves the graph to the temporary folder, sets the target's
 * user properties and loads build.xml from the basedir system property or the working directory.
 * It then runs the target and reads back the inferred pathway. It asserts that a non-empty paths
 * file was written and that the pathway is one weakly connected component.
 */
package be.ac.valtevel.bigre.pathwayinference.core.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import be.ac.ucl.info.bioedge.graphutilities.algorithms.connectivity.ConnectivityWeak;
import be.ac.valtevel.bigre.pathwayinference.core.algorithm.KleinRaviTest;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.io.File;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The pathwayinference target of build.xml, with its defaults, as ant runs it. */
public class PathwayInferenceTaskJobTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Runs the target on the graph; returns the inferred pathway it saved. */
	private Graph runTarget(GraphDataLinker graph, String seeds, String algorithm) throws Exception {
		File graphFile = new File(folder.getRoot(), algorithm + ".gdl");
		graph.save(graphFile.getPath());
		File results = new File(folder.getRoot(), "results");

		Project project = new Project();
		project.setUserProperty("seeds", seeds);
		project.setUserProperty("graphlocation", graphFile.getPath());
		project.setUserProperty("algorithm", algorithm);
		project.setUserProperty("save", "true");
		project.setUserProperty("resultdirectory", results.getPath());
		// BUILD_DIR, when set in the environment, is passed on as the builddir property.
		if (System.getenv("BUILD_DIR") != null) project.setUserProperty("builddir", System.getenv("BUILD_DIR"));
		// init comes before configureProject so the project has Ant's default tasks and types when
		// build.xml is parsed.
		project.init();
		ProjectHelper.configureProject(project, new File(System.getProperty("basedir", "."), "build.xml"));
		project.executeTarget("pathwayinference");

		assertTrue(new File(results, "inferred_pathway_" + algorithm + "_paths.txt").length() > 0);
		Graph pathway = GraphDataLinker.newGraphDataLinker(new File(results, "inferred_pathway_" + algorithm + ".gdl").getPath()).getGraph();
		assertEquals(1, new ConnectivityWeak().getConnectedComponents(pathway).size());
		return pathway;
	}

	@Test
	public void antTargetInfersAndSavesThePathway() throws Exception {
		Graph pathway = runTarget(KleinRaviTest.graph("s1-h", "s2-h", "s3-h", "s1-p", "p-q", "q-s2"), "s1#s2#s3", "PathwayInference");
		// The only four-node connected subgraph holding s1, s2 and s3 is the seeds plus the hub h;
		// the route through p and q would need six.
		assertEquals(4, pathway.getNumNodes());

		// the hybrid's kWalks subgraph keeps 5 percent of the nodes: the seeds' part of a graph with a long decoy chain
		String[] edges = new String[66];
		// The route joins s1 to s2 through a, b and c and reaches s3 from b through d. The loop
		// adds a 60-edge chain from x0 to x60 that never touches it.
		String[] route = {"s1-a", "a-b", "b-c", "c-s2", "b-d", "d-s3"};
		System.arraycopy(route, 0, edges, 0, 6);
		for (int i = 0; i < 60; i++) edges[6 + i] = "x" + i + "-x" + (i + 1);
		pathway = runTarget(KleinRaviTest.graph(edges), "s1#s2#s3", "PathwayInference_KWalks_Hybrid");
		// The seven nodes are s1, a, b, c, s2, d and s3: the whole route and nothing from the
		// chain.
		assertEquals(7, pathway.getNumNodes());
	}
}
