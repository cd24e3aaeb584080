/*
 * Runs each kWalks main in a child JVM through JobRunner on the hydroxyproline fixture, then reads
 * the .sif network it writes for display. TestKWalks2 gets this JVM's kwalks.location passed on.
 * TestLimitedKWalks is pointed at a KWalksServer started in this JVM on a free port.
 */
package be.ac.valtevel.bigre.pathwayinference.core.test;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import kwalks.KWalksServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** TestKWalks2.main (local kWalks2) and TestLimitedKWalks.main (default kWalks server) on a small graph. */
public class KWalksJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** runs the main and returns the network it displayed */
	private String runAndReadDisplay(Class<?> main, String option) throws Exception {
		// The fixture is copied under the fixed GDLfiles name inside the working folder the child
		// JVM runs in.
		JobRunner.copyFixture("hydroxyproline.gdl", new File(tmp.getRoot(), "GDLfiles/kWalksREA_MetaCyc_Differential_Connectivity_Weight_directed_true.gdl"));
		String output = JobRunner.run(tmp.getRoot(), main.getName(), option);
		// The main must report one passing test before its network is read; the first .sif file
		// listed in the pathway folder is taken.
		assertTrue(output, output.contains("OK (1 test)"));
		File[] network = new File(tmp.getRoot(), "cytoscape/hydroxyproline_degradation").listFiles((dir, name) -> name.endsWith(".sif"));
		return new String(Files.readAllBytes(network[0].toPath()));
	}

	private static void assertDegradationPathway(String network) {
		for (String node : new String[] {"HYDROXYPROLINE", "PYRROLINECARBDEHYDROG-RXN>", "4-HYDROXY-GLUTAMATE", "HYDROXYGLUTTRANSAM-RXN>", "4-HYDROXY-2-KETOGLUTARATE"})
			assertTrue(network, network.contains(node));
		// The network must hold all five nodes and nothing whose name contains NAD or MALSYN.
		assertTrue(network, !network.contains("NAD") && !network.contains("MALSYN"));
	}

	@Test
	public void kWalks2MainDisplaysTheDegradationPathway() throws Exception {
		assertDegradationPathway(runAndReadDisplay(TestKWalks2.class, "-Dkwalks.location=" + System.getProperty("kwalks.location")));
	}

	@Test
	public void limitedKWalksMainAsksTheDefaultServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from the server's address to
		// build the URL.
		HttpServer server = KWalksServer.start(0);
		try {
			assertDegradationPathway(runAndReadDisplay(TestLimitedKWalks.class,
					"-Dkwalks.server=http://127.0.0.1:" + server.getAddress().getPort() + "/kWalks"));
		} finally {
			// Stopped in finally so that a failing assertion still frees the port.
			server.stop(0);
		}
	}
}
