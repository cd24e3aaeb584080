/*
 * Runs the launcher with a configuration that sets only seed post-processing and checks the rank-1
 * pathway. That pathway must join the three seed groups into one weakly connected component.
 */
package be.ac.valtevel.bigre.pathwayinference.core.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import be.ac.ucl.info.bioedge.graphutilities.algorithms.connectivity.ConnectivityWeak;
import be.ac.valtevel.bigre.pathwayinference.core.algorithm.KleinRaviTest;
import be.ac.valtevel.bigre.pathwayinference.core.util.Groups;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import org.junit.Test;

public class PathwayinferenceLauncherTest {

	/** No algorithm, k shortest path params nor weights given; post-processing asked for. */
	@Test
	public void defaultsLetKleinRaviAndThePostprocessorRun() {
		// groups {a, b}, {c}, {d}: KleinRavi alone leaves a-x-c and b-y-d apart
		GraphDataLinker gdl = KleinRaviTest.graph("a-x", "x-c", "b-y", "y-d", "a-p", "p-q", "q-r", "r-b");
		Data config = Data.newData("configuration data");
		// Seed_Postproc under PARAM is the only setting given, so everything else falls to the
		// launcher's defaults.
		config.put("PARAM", "Seed_Postproc", true);
		// In the group string '#' separates groups and '/' joins members of one group, giving {a,
		// b}, {c} and {d}.
		PathwayinferenceLauncher launcher = new PathwayinferenceLauncher(new Groups("a/b#c#d"));
		launcher.setMetabolicGraphDataLinker(gdl);
		launcher.setConfigurationParams(config);
		launcher.launchPathwayinference();

		assertFalse(launcher.isInferenceFailed());
		Graph pathway = launcher.getInferredGraphDataLinkerOfGivenRank(1).getGraph();
		assertEquals(1, new ConnectivityWeak().getConnectedComponents(pathway).size());
		// 9 is every node of the input graph: a, x, c, b, y, d, p, q and r, with the a-p-q-r-b
		// chain linking the a-x-c and b-y-d parts.
		assertEquals(9, pathway.getNumNodes());
	}
}
