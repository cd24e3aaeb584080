/*
 * Copies the DCM_prok and SUR_prok network folders from test resources into a temporary root. It
 * then runs TaraEnvironmentalNetworksPostprocessor on that root with only DCM_prok selected and
 * reloads the saved networks from disk. The selected network must have lost arc e3, leaving two
 * arcs, and must carry status and degree annotations on its nodes. The unselected network must
 * have no status annotation.
 */
package be.ac.garvevex.bsb.parsers.tara;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

public class TaraEnvironmentalNetworksPostprocessorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Arcs of unknown type removed; status and degrees written into the selected folders' networks. */
	@Test
	public void updatesNetworksOfSelectedFolders() throws Exception {
		for(String folder : new String[]{"DCM_prok", "SUR_prok"}){
			File target = tmp.newFolder(folder);
			for(File gdl : new File(getClass().getResource("/bsb/c1/tara/" + folder).toURI()).listFiles()){
				Files.copy(gdl.toPath(), new File(target, gdl.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		TaraEnvironmentalNetworksPostprocessor postprocessor = new TaraEnvironmentalNetworksPostprocessor();
		postprocessor.setResultLocation(tmp.getRoot().getPath());
		// Only folder names in this set are processed, so SUR_prok serves as the untouched control
		// checked at the end.
		postprocessor.setSelectedSubFolders(new HashSet<String>(java.util.Arrays.asList("DCM_prok")));
		postprocessor.updateNetworks();

		GraphDataLinker network = GraphDataLinker.newGraphDataLinker(new File(tmp.getRoot(), "DCM_prok/net1.gdl").getPath());
		assertEquals(2, network.getGraph().getNumArcs());
		assertFalse(network.hasDataElement("e3"));
		assertEquals("prokaryote", network.getDataAnnotation("Vibrio", "status"));
		assertEquals("eukaryote", network.getDataAnnotation("a1b2", "status"));
		assertEquals("environmental-factor", network.getDataAnnotation("Temp", "status"));
		// Vibrio's degree of 2 splits into one positive and one negative arc, so here the positive
		// and negative degrees add up to the total.
		assertEquals(2, network.getDataAnnotation("Vibrio", "degree"));
		assertEquals(1, network.getDataAnnotation("Vibrio", "posdegree"));
		assertEquals(1, network.getDataAnnotation("Vibrio", "negdegree"));
		assertEquals(0, network.getDataAnnotation("a1b2", "unknowndegree"));

		GraphDataLinker unselected = GraphDataLinker.newGraphDataLinker(new File(tmp.getRoot(), "SUR_prok/net2.gdl").getPath());
		assertFalse(unselected.hasDataAnnotation("SAR11", "status"));
	}
}
