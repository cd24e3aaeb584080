package be.ac.valtevel.bigre.pathwayinference.core.algorithm;

import static org.junit.Assert.assertEquals;

import be.ac.valtevel.bigre.pathwayinference.core.util.Groups;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import com.sun.net.httpserver.HttpServer;

import java.util.Set;
import java.util.TreeSet;

import kwalks.KWalksServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * kWalks relevances on s1 - m - s2 with a dead end m - z (unit weights, seed groups s1 and s2): from m a walk
 * goes on to s1, s2 or z with equal chance, so a walk between the seeds passes m 3 times on average.
 */
public class KWalksWrapperTest {

	private static HttpServer server;
	private static String url;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system choose a free port, and the URL is built from the port actually
		// bound.
		server = KWalksServer.start(0);
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/kWalks";
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	private static GraphDataLinker run(Data config) {
		Groups seeds = new Groups("s1#s2");
		KWalksWrapper wrapper = new KWalksWrapper(KleinRaviTest.graph("s1-m", "m-s2", "m-z"), seeds, config);
		wrapper.execute();
		return wrapper.getSubgraph();
	}

	private static Data config(Boolean local, String type, int steps, boolean upTo) {
		Data config = Data.newData("k walks config");
		// A null flag leaves local unset, so the default is exercised.
		if (local != null) config.put("PARAM", "local", local);
		config.put("PARAM", "kWalks.Executable", System.getProperty("kwalks.location"));
		config.put("PARAM", "Alg.Url", url);
		config.put("PARAM", "KWalksType", type);
		config.put("PARAM", "MaxStepNumber", steps);
		config.put("PARAM", "UpTo", upTo);
		config.put("PARAM", "ExtractionModus", 1);
		config.put("PARAM", "ExtractionPercentage", 0.0);
		return config;
	}

	private static double weight(GraphDataLinker subgraph, String node) {
		return (Double) subgraph.getDataAnnotation(node, "weight");
	}

	private static Set<String> nodes(GraphDataLinker subgraph) {
		Set<String> nodes = new TreeSet<String>();
		for (Node node : subgraph.getGraph().getNodes()) nodes.add(node.getIdentifier());
		return nodes;
	}

	@Test
	public void withoutTheLocalFlagTheServerIsAsked() {
		String location = System.getProperty("kwalks.location");
		// A location that does not exist makes the local program unusable, so the result can only
		// come from the server.
		System.setProperty("kwalks.location", "no such folder");
		try {
			// 6.0 is 3 passes of m for the walks from s1 to s2 plus 3 for those from s2 to s1.
			assertEquals(6.0, weight(run(config(null, "Unlimited", 0, true)), "m"), 1e-6);
		} finally {
			// Restored so that later tests in this JVM find the program again.
			System.setProperty("kwalks.location", location);
		}
	}

	@Test
	public void nodeOnTheOnlyRouteIsTheMostRelevantWithTheProgramAndTheServer() {
		// The program and the server must give the same relevances on the same graph.
		for (boolean local : new boolean[] {true, false}) {
			GraphDataLinker subgraph = run(config(local, "Unlimited", 0, true));
			assertEquals(6.0, weight(subgraph, "m"), 1e-6);
			// z, a dead end, is not among the extracted nodes.
			assertEquals("[m, s1, s2]", nodes(subgraph).toString());
		}
	}

	@Test
	public void limitedWalksCountOnlyWalksWithinOrAtTheBound() {
		// up to 2 steps: only s1 m s2 and back
		assertEquals(2.0, weight(run(config(false, "Limited", 2, true)), "m"), 1e-9);
		// exactly 4 steps: s1 m z m s2 and s1 m s1 m s2, equally likely
		Data exact = config(false, "Limited", 4, false);
		exact.replace("PARAM", "ExtractionPercentage", 1.0);
		GraphDataLinker subgraph = run(exact);
		// Both walks pass m twice, giving 2 per direction. Half of the walks pass z once, giving
		// 0.5 per direction, so z gets 1.
		assertEquals(4.0, weight(subgraph, "m"), 1e-9);
		assertEquals(1.0, weight(subgraph, "z"), 1e-9);
	}
}
