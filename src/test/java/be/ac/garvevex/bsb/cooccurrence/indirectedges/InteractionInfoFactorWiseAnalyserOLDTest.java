/*
 * Checks the factor-wise plotting of values read from tab-separated edge tables, using a live
 * Rserve connection taken from the RConnectionProvider singleton. The first test writes two
 * tables, plots one PDF per factor and asks R for the length of x to see how many values it
 * received. The second checks that a failure on the R side leaves the caller's connection open,
 * and that a plot returns without throwing when the shared connection is closed and the port
 * points at nothing.
 */
package be.ac.garvevex.bsb.cooccurrence.indirectedges;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import be.ac.garvevex.bsb.cooccurrence.util.RConnectionProvider;

/**
 * One histogram per factor, drawn by R through the Rserve that .ci/run starts (rserve.host/port).
 */
public class InteractionInfoFactorWiseAnalyserOLDTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void onePdfHistogramPerFactorOfItsOwnValues() throws Exception {
		File tables = tmp.newFolder("absoluteThreshold0");
		// DCM.tab starts with a '#' header and holds three NO2 rows and one SI row, while SUR.tab
		// has no header and one row of each, so NO2 has 3 + 1 = 4 edges and SI 1 + 1 = 2.
		Files.write(new File(tables, "DCM.tab").toPath(), ("#node1\tnode2\tfactor\tmi\tii\nA\tB\tNO2\t0\t0.5\nA\tC\tNO2\t0\t-0.2\n"
				+ "B\tC\tNO2\t0\t0.1\nA\tB\tSI\t0\t0.3\n").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(tables, "SUR.tab").toPath(), "A\tB\tNO2\t0\t0.4\nA\tB\tSI\t0\t0.2\n".getBytes(StandardCharsets.UTF_8));
		InteractionInfoFactorWiseAnalyserOLD analyser = new InteractionInfoFactorWiseAnalyserOLD();
		analyser.setRootFolder(tables.getPath());
		analyser.setValueToAnalyse(InteractionInfoFactorWiseAnalyserOLD.INTERACTION_INFO);
		analyser.setRConnection(RConnectionProvider.getInstance());
		String[] factors = {"NO2", "SI"};
		int[] edges = {4, 2};
		for (int index = 0; index < factors.length; index++) {
			analyser.setFactor(factors[index]);
			File pdf = new File(tmp.getRoot(), "distribution_" + factors[index] + ".pdf");
			analyser.plotValueDistributionForFactor(pdf.getPath());
			byte[] content = Files.readAllBytes(pdf.toPath());
			// A PDF file begins with the bytes %PDF.
			assertEquals("%PDF", new String(content, 0, 4, StandardCharsets.US_ASCII));
			// the values R plotted: this factor's edges only
			assertEquals(edges[index], RConnectionProvider.getInstance().eval("length(x)").asInteger());
		}
	}

	/** An R error keeps the caller's connection open; without Rserve the plot ends without a crash. */
	@Test
	public void failedPlotsLeaveTheCallersConnectionAndDoNotThrow() throws Exception {
		File tables = tmp.newFolder("tables");
		Files.write(new File(tables, "DCM.tab").toPath(), "A\tB\tNO2\t0\t0.5\nA\tC\tNO2\t0\t-0.2\n".getBytes(StandardCharsets.UTF_8));
		InteractionInfoFactorWiseAnalyserOLD analyser = new InteractionInfoFactorWiseAnalyserOLD();
		analyser.setRootFolder(tables.getPath());
		analyser.setValueToAnalyse(InteractionInfoFactorWiseAnalyserOLD.INTERACTION_INFO);
		analyser.setFactor("NO2");
		analyser.setRConnection(RConnectionProvider.getInstance());
		analyser.plotValueDistributionForFactor(new File(tmp.getRoot(), "missing/plot.pdf").getPath()); // R cannot open the PDF
		assertTrue(analyser.getRConnection().isConnected());

		InteractionInfoFactorWiseAnalyserOLD unconnected = new InteractionInfoFactorWiseAnalyserOLD();
		unconnected.setRootFolder(tables.getPath());
		unconnected.setValueToAnalyse(InteractionInfoFactorWiseAnalyserOLD.INTERACTION_INFO);
		unconnected.setFactor("NO2");
		// Closing the shared connection means the next plot has to open a new one.
		RConnectionProvider.getInstance().close();
		// Binding to port 0 takes a free port, and closing the socket at once leaves a port number
		// with no listener.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		System.setProperty("rserve.port", Integer.toString(socket.getLocalPort())); // nothing listens there
		// The test passes only if the plot returns normally; the finally block clears the JVM-wide
		// port setting so that it does not reach later connections.
		try {
			unconnected.plotValueDistributionForFactor(new File(tmp.getRoot(), "plot.pdf").getPath());
		} finally {
			System.clearProperty("rserve.port");
		}
	}
}
