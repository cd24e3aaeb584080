/*
 * Exercises PathwayDisplayer in the two ways it is driven. Its main runs in a child JVM and reads
 * a pathway file from a fixed absolute folder. Its methods are called directly on evaluation rows
 * loaded once for the class, on GDL files in temporary folders and on rows inserted into the
 * metabolic database. Files placed at fixed paths go through makeFolder, which records the first
 * folder it had to create so that removeCreatedFolder can delete it after the test.
 */
package be.ac.valtevel.bigre.pathwayinference.core.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import be.ac.valtevel.bigre.pathwayinference.core.core.PathwayDisplayer;
import be.ac.valtevel.bigre.pathwayinference.core.validation.EvaluationFixtures;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PathwayDisplayer's main on a made-up BioCyc pathway at its fixed path (in its own JVM, with the
 * Cytoscape stand-in) and its jobs from code on made-up data: the evaluation rows of
 * EvaluationFixtures as experiment 9013, pathway files, and rows of the metabolic database (ids 9301);
 * all removed afterwards.
 */
public class PathwayDisplayerJobTest {

	private static final int EXP_UNID = 9013;

	/**
	 * Key under which the displayer stores a pathway taken from the database: the pathway file
	 * name, the experiment id and a trailing _1, e.g. toy pathway.gdl_9013_1.
	 */
	private static final String NAME = "toy pathway.gdl_" + EXP_UNID + "_1";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** first folder of a fixed path that this test made, removed with its content after the test */
	private File created;

	/**
	 * Loaded once for the class, so every test reading experiment 9013 shares these rows; they are
	 * deleted once after the last test.
	 */
	@BeforeClass
	public static void loadEvaluationRows() throws Exception {
		EvaluationFixtures.load(EXP_UNID);
	}

	@AfterClass
	public static void deleteEvaluationRows() throws Exception {
		EvaluationFixtures.delete(EXP_UNID);
	}

	/**
	 * Creates the folder for path with its parents and returns it. Walking up while folders are
	 * missing leaves top at the highest missing one, e.g. with /x existing and /x/a/b asked for,
	 * top is /x/a. When the folder already exists, top stays null.
	 */
	private File makeFolder(String path) {
		File folder = new File(path);
		File top = null;
		for (File parent = folder; !parent.exists(); parent = parent.getParentFile())
			top = parent;
		// Only the first folder created in a test is recorded; JUnit builds a new instance for
		// each test, so created starts out null every time.
		if (created == null)
			created = top;
		folder.mkdirs();
		return folder;
	}

	@After
	public void removeCreatedFolder() throws Exception {
		if (created != null) {
			try (Stream<Path> paths = Files.walk(created.toPath())) {
				// Reverse ordering lists each child before its parent, so contents are deleted
				// before the folders that hold them.
				paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
	}

	@Test
	public void mainShowsTheBioCycPathwayWithoutBioPoolsAndTerminalCompounds() throws Exception {
		String folder = "/Users/researcher/Documents/dev_workspace/be.ac.valtevel.scmbb.core.www/data/annotated_metabolic_pathways/BioCyc_Pathways/scer_s28_01cyc_valid_filtered/";
		String name = "superpathway of fatty acid oxidation and glyoxylate cycle 1.gdl";
		// Skipped when the file already exists, so the test never overwrites a pathway at that
		// path.
		Assume.assumeFalse(new File(folder, name).exists());
		GraphDataLinker pathway = EvaluationFixtures.pathway("glyoxylate cycle", "ACETYL-COA", "RXN-CS", "CIT", "RXN-ACO", "ISOCIT", "RXN-ICL", "GLYOX",
				"RXN-MS", "MAL", "RXN-MDH", "OXALACETIC_ACID", "RXN-CS", "|", "RXN-ICL", "SUC", "|", "ACETYL-COA", "RXN-MS", "|", "WATER", "RXN-MS");
		// WATER is marked as a bio pool in the pathway's first Data before the file is saved.
		pathway.getDatas().get(0).put("WATER", "CompoundStatus", "BioPool");
		pathway.save(new File(makeFolder(folder), name).getPath());

		// The main reads the file from its fixed folder; the display command is given as an
		// absolute path because the child runs in the temporary folder.
		String output = JobRunner.run(tmp.getRoot(), PathwayDisplayer.class.getName(),
				"-Dcytoscape.command=" + new File("stubs/cytoscape/cytoscape.sh").getAbsolutePath());
		// 13 nodes and 14 arcs less the bio pool WATER and the terminal compound SUC
		assertTrue(output, output.contains(name + ".sif: 11 nodes, 12 interactions"));
	}

	@Test
	public void pathwaysOfARankAreAddedFromTheDatabase() {
		PathwayDisplayer displayer = new PathwayDisplayer();
		// With 2 as the last argument, the entry stored under NAME is a graph named Dummy.
		displayer.addPathwaysFromDatabase(EXP_UNID, "toy pathway.gdl", 2);
		assertEquals("Dummy", displayer.getPathway(NAME).getGraph().getIdentifier());

		// both results have rank 0: the kWalks pathway, then the failed REA one
		displayer.addPathwaysFromDatabase(EXP_UNID, "toy pathway.gdl", 1);
		assertEquals(8, displayer.getPathway(NAME).getGraph().getNumNodes());
		// Removing keeps the key: getPathway then returns a graph named NAME with no nodes.
		displayer.removePathway(NAME);
		assertEquals(0, displayer.getPathway(NAME).getGraph().getNumNodes());
		assertEquals(NAME, displayer.getPathway(NAME).getGraph().getIdentifier());
	}

	@Test
	public void pathwaysOfASeedNumberAreAddedFromTheDatabase() {
		PathwayDisplayer displayer = new PathwayDisplayer();
		displayer.addPathwaysFromDatabase(EXP_UNID, "toy pathway.gdl", 1, 2);
		assertEquals(8, displayer.getPathway(NAME).getGraph().getNumNodes());
		displayer.removePathway(NAME);
		// Here removal leaves the Dummy graph under NAME, unlike the three-argument case above,
		// where an empty graph named NAME remains.
		assertEquals("Dummy", displayer.getPathway(NAME).getGraph().getIdentifier());
	}

	@Test
	public void theAccuraciesOfARankArePrinted() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// System.out is swapped for an autoflushing buffer and restored in finally, so later tests
		// print to the console even if the call throws.
		System.setOut(new PrintStream(buffer, true));
		try {
			new PathwayDisplayer().printAccuracyForGivenPathwayInDatabase(EXP_UNID, "toy pathway.gdl", 1);
		} finally {
			System.setOut(out);
		}
		// kWalks: sensitivity 3/3, PPV 3/6
		assertTrue(buffer.toString(), buffer.toString().startsWith("Number of results obtained: 2\nArithmetic accuracy: 0.75\nGeometric accuracy: 0.7071067811865476\n"));
	}

	@Test
	public void theInferredPathwaysOfAnExperimentAreReadFromItsFolder() {
		// The experiment folder lies under the displayer's fixed INFERRED_PATHWAY_PATH; the test
		// is skipped if it already exists.
		String results = PathwayDisplayer.INFERRED_PATHWAY_PATH + EXP_UNID + "/EvaluationResults/";
		Assume.assumeFalse(new File(results).exists());
		// There is one folder per pathway and algorithm: the inferred graph goes under toy
		// pathway.gdl_kWalks and the reference graph under other pathway.gdl_kWalks.
		EvaluationFixtures.inferred().save(new File(makeFolder(results + "toy pathway.gdl_kWalks"), "inferred 1.gdl").getPath());
		EvaluationFixtures.reference().save(new File(makeFolder(results + "other pathway.gdl_kWalks"), "inferred 2.gdl").getPath());

		PathwayDisplayer displayer = new PathwayDisplayer();
		displayer.addAlllPathwaysOfExperimentAndAnnotatedPathwayLocally(EXP_UNID, "toy pathway.gdl");
		assertEquals(8, displayer.getPathway("inferred 1.gdl").getGraph().getNumNodes());
		// The file saved under the other pathway's folder yields the Dummy graph, while the one
		// under the requested pathway's folder is loaded with its 8 nodes.
		assertEquals("Dummy", displayer.getPathway("inferred 2.gdl").getGraph().getIdentifier());
	}

	/**
	 * The query, made undirected, is coloured against the reference: seeds blue, nodes of the
	 * reference green, the others red.
	 */
	@Test
	public void aQueryPathwayIsColouredOnTheReference() throws Exception {
		File reference = new File(tmp.getRoot(), "toy pathway.gdl");
		EvaluationFixtures.reference().save(reference.getPath());
		File query = new File(tmp.getRoot(), "inferred.gdl");
		EvaluationFixtures.inferred().save(query.getPath());

		PathwayDisplayer displayer = new PathwayDisplayer();
		// C1 and C3 are the seeds that end up coloured blue.
		displayer.mapPathwayOnPathway(reference.getPath(), query.getPath(), new HashSet<String>(Arrays.asList("C1", "C3")));
		GraphDataLinker mapped = displayer.getPathway("inferred.gdl");
		// A TreeMap orders the node ids so that the printed map is stable.
		TreeMap<String, Object> colours = new TreeMap<String, Object>();
		for (Node node : mapped.getGraph().getNodes())
			colours.put(node.getIdentifier(), mapped.getDataAnnotation(node.getIdentifier(), "fillcolor"));
		assertEquals("{C1=blue, C2=green, C3=blue, C4=red, R1=green, R2=green, R3=red, R4=red}", colours.toString());
		// The reference is loaded as well, under its own file name.
		assertEquals(5, displayer.getPathway("toy pathway.gdl").getGraph().getNumNodes());
	}

	/** With KEGG ids, reaction R1 of the metabolic database labels node R1&gt;; R2&gt; is not there. */
	@Test
	public void extendedLabelingLabelsReactionsFromTheMetabolicDatabase() throws Exception {
		File file = new File(tmp.getRoot(), "toy pathway.gdl");
		EvaluationFixtures.reference().save(file.getPath());
		// Connects directly to the local metabolic database; every table below gets rows with id
		// 9301.
		try (Connection connection = DriverManager.getConnection("jdbc:postgresql://127.0.0.1/metabolicdb", "metabolic", "metabolic");
				Statement statement = connection.createStatement()) {
			// One executeUpdate carries several statements separated by semicolons, which the
			// PostgreSQL driver runs in turn.
			statement.executeUpdate("INSERT INTO transformation (id, type, equation) VALUES (9301, 'REACTION', 'C1 <=> C2');"
					+ " INSERT INTO transformation_xref VALUES (9301, 'KEGG', 'R1'), (9301, 'MetaCyc', 'RXN-R1');"
					+ " INSERT INTO ecnumber (id, ec_number) VALUES (9301, '9.9.9.1'); INSERT INTO ecnumber_reaction VALUES (9301, 9301)");
			// The rows are deleted in finally, whether the assertions pass or not.
			try {
				PathwayDisplayer displayer = new PathwayDisplayer();
				// Both flags are set on the fields before addPathway, which loads the file whose
				// labels are checked below.
				displayer.extendedLabeling = true;
				displayer.keggIds = true;
				displayer.addPathway(file.getPath());
				GraphDataLinker pathway = displayer.getPathway("toy pathway.gdl");
				// The label joins the KEGG id, the EC number and the equation with newlines, all
				// taken from the rows inserted above.
				assertEquals("R1\n9.9.9.1\nC1 <=> C2", pathway.getDataAnnotation("R1>", "Label"));
				// R2 has no row in the database, so R2> keeps the label the file already gives it.
				assertEquals("name of R2", pathway.getDataAnnotation("R2>", "Label"));
			} finally {
				// Rows are removed in reverse order of insertion: link rows first, then the rows
				// they refer to.
				statement.executeUpdate("DELETE FROM ecnumber_reaction WHERE reaction_id = 9301; DELETE FROM ecnumber WHERE id = 9301;"
						+ " DELETE FROM transformation_xref WHERE transformation_id = 9301; DELETE FROM transformation WHERE id = 9301");
			}
		}
	}
}
