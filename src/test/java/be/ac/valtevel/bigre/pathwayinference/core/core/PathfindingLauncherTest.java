/*
 * Runs PathfindingLauncher from starts s1 and s2 to ends t1 and t2 over an unweighted graph. Each
 * result path is printed as its rank followed by the path string. The first call expects three
 * paths ordered by length. The second gives s1 and a the same exclusion group, sets MAX_LEVEL to
 * 3, and expects only the s2-b-c-t2 path.
 */
package be.ac.valtevel.bigre.pathwayinference.core.core;

import static org.junit.Assert.assertEquals;

import be.ac.valtevel.bigre.pathwayinference.core.algorithm.KleinRaviTest;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import org.junit.Test;

/** PathfindingLauncher running the REA replacement (system property rea.executable). */
public class PathfindingLauncherTest {

	private static String run(GraphDataLinker gdl, Data ksp) {
		PathfindingLauncher launcher = new PathfindingLauncher(new HashSet<String>(Arrays.asList("s1", "s2")),
				new HashSet<String>(Arrays.asList("t1", "t2")), "REA.XMLRPC");
		launcher.setMetabolicGraph(gdl);
		launcher.setKShortestParams(ksp);
		launcher.launchPathfinding();
		StringBuilder result = new StringBuilder();
		for (Data path : launcher.getResult()) {
			// The rank is glued to the path string, so 13.0 reads as rank 1 followed by 3.0, the
			// weight of the three-node path s1 a t1, one per node here.
			result.append(path.getAnnotation("g", "rank")).append(BranoTix.pathToString(path, gdl, "", false, "")).append("\n");
		}
		return result.toString();
	}

	@Test
	public void ranksTheLightestPathsFromAnyStartToAnyEndWithoutWeightsAndHonoursExclusionGroups() {
		GraphDataLinker gdl = KleinRaviTest.graph("s1-a", "a-t1", "s2-b", "b-c", "c-t2", "s2-t2x", "t2x-d", "d-e", "e-t2");
		Data ksp = Data.newData("k shortest path params");
		ksp.put("PARAM", "NB_RANK", 3);
		assertEquals("13.0\t\ts1\ta\tt1\t\n24.0\t\ts2\tb\tc\tt2\t\n35.0\t\ts2\tt2x\td\te\tt2\t\n", run(gdl, ksp));

		Data groups = Data.newData("groups");
		groups.put("a", "Exclusion.Group", "G");
		groups.put("s1", "Exclusion.Group", "G");
		gdl.addData(groups);
		ksp.put("PARAM", "Exclusion.Group.Key", "Exclusion.Group");
		ksp.put("PARAM", "MAX_LEVEL", 3);
		// With s1 and a both in group G, the s1-a-t1 path is gone, the five-node path through t2x
		// is absent too, and the four-node path becomes rank 1.
		assertEquals("14.0\t\ts2\tb\tc\tt2\t\n", run(gdl, ksp));
	}
}
