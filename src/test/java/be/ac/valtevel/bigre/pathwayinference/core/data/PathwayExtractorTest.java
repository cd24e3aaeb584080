package be.ac.valtevel.bigre.pathwayinference.core.data;

import static org.junit.Assert.assertEquals;

import amaze.IglooServer;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PathwayExtractor against the aMAZE stand-in holding src/test/resources/pathwayinference/amaze/amaze_human.gdl:
 * two Human pathways, labelled with the species name (alanine and aspartate metabolism: R00258 with a bio pool, a reaction without
 * KEGG id and a compound without KEGG id; urea cycle v1.2) and a Yeast one.
 */
public class PathwayExtractorTest {

	private static IglooServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets a free port be picked; getPort reports the one in use.
		server = new IglooServer(GraphDataLinker.newGraphDataLinker(PathwayExtractorTest.class.getResource("/pathwayinference/amaze/amaze_human.gdl").getPath()), 0);
		// Points the Igloo client at this server. stopServer clears it so later classes do not
		// reach a stopped server.
		System.setProperty(IglooInterface.IGLOO_URL_PROPERTY, "http://127.0.0.1:" + server.getPort() + "/");
	}

	@AfterClass
	public static void stopServer() {
		System.clearProperty(IglooInterface.IGLOO_URL_PROPERTY);
		server.shutdown();
	}

	/**
	 * main writes one .gdl per Human pathway (label holding Homo sapiens) into its fixed folder, named without spaces and dots,
	 * and keeps a file that is already there. The files it writes are removed afterwards.
	 */
	@Test
	public void mainWritesOneFilePerPathwayOfTheOrganismAndKeepsExistingOnes() throws Exception {
		// HUMAN_DIRECTORY is a fixed path outside the temporary folder, so the files and folders
		// made here are removed by hand.
		File folder = new File(new PathwayExtractor("Human").HUMAN_DIRECTORY);
		File alanine = new File(folder, "Alanineandaspartatemetabolism-Homosapiens.gdl");
		File urea = new File(folder, "Ureacyclev12-Homosapiens.gdl");
		// Skipped rather than run when either output already exists, so no earlier file is
		// overwritten or deleted.
		Assume.assumeFalse(alanine.exists() || urea.exists());
		// Walks up to the highest folder that does not exist yet. Cleanup deletes folders up to it
		// and no higher.
		File created = folder;
		while (!created.getParentFile().exists())
			created = created.getParentFile();
		folder.mkdirs();
		// A file already in place, whose content main must leave alone.
		Files.write(alanine.toPath(), "kept".getBytes());
		try {
			PathwayExtractor.main(new String[0]);

			// Exactly the two Human files; the Yeast pathway gives none.
			assertEquals(new TreeSet<String>(Arrays.asList(alanine.getName(), urea.getName())), new TreeSet<String>(Arrays.asList(folder.list())));
			assertEquals("kept", new String(Files.readAllBytes(alanine.toPath())));
			GraphDataLinker pathway = GraphDataLinker.newGraphDataLinker(urea.getPath());
			assertEquals("[C00062, C00077, R00551]", identifiers(pathway.getGraph().getNodes()));
			// urea has no KEGG id: no node, no arc
			assertEquals("[C00062->R00551, R00551->C00077]", identifiers(pathway.getGraph().getArcs()));
		} finally {
			alanine.delete();
			urea.delete();
			// File.delete removes only empty folders, so a folder holding other files stays.
			for (File dir = folder; dir != null && !dir.equals(created.getParentFile()); dir = dir.getParentFile())
				dir.delete();
		}
	}

	/**
	 * Reactions and compounds under their KEGG ids: the reaction without KEGG id and the compound
	 * without KEGG id are left out (with no arc), the bio pool keeps its status, and the reaction
	 * gets the EC number, enzyme, gene and the gene's regulator.
	 */
	@Test
	public void aPathwayBecomesAGraphOfKeggIds() {
		PathwayExtractor extractor = new PathwayExtractor("Human");
		// The pathway is looked up by its full label, species included.
		GraphDataLinker pathway = extractor.constructKEGGGraph(extractor.extractPathway("Alanine and aspartate metabolism - Homo sapiens"));

		assertEquals("[C00022, C00025, C00026, C00041, R00258]", identifiers(pathway.getGraph().getNodes()));
		assertEquals("[C00026->R00258, C00041->R00258, R00258->C00022, R00258->C00025]", identifiers(pathway.getGraph().getArcs()));
		assertEquals("BioPool", pathway.getDataAnnotation("C00026", "CompoundStatus"));
		assertEquals("BioIntermediate", pathway.getDataAnnotation("C00041", "CompoundStatus"));
		assertEquals("alanine transaminase", pathway.getDataAnnotation("R00258", "Label"));
		assertEquals("[2.6.1.2]", pathway.getDataAnnotation("R00258", "ECNumber").toString());
		assertEquals("[ALT1]", pathway.getDataAnnotation("R00258", "Polypeptide").toString());
		assertEquals("[GPT]", pathway.getDataAnnotation("R00258", "Gene").toString());
		assertEquals("[HNF4A]", pathway.getDataAnnotation("R00258", "TranscriptionalRegulator").toString());
	}

	/**
	 * Sorted identifiers, so the comparison does not depend on collection order. Anything not a
	 * Node is cast to Arc.
	 */
	private static String identifiers(Collection<?> nodesOrArcs) {
		TreeSet<String> identifiers = new TreeSet<String>();
		for (Object element : nodesOrArcs)
			identifiers.add(element instanceof Node ? ((Node) element).getIdentifier() : ((Arc) element).getIdentifier());
		return identifiers.toString();
	}
}
