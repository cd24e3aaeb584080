/*
 * Runs the pathway-inference evaluation end to end against a database and reads back what it
 * saved. evaluate() builds an Ant project from build.xml, sets every key-value pair from
 * properties() as an evaluation.* user property and runs the evaluate_pathwayinference target.
 * execute() sets the same pairs as attributes of a PathwayinferenceEvaluationTask and calls it
 * directly. Both paths save under an experiment id, and results() fetches those rows through
 * JDBCResultDAO for the assertions. The temporary folder serves as the Ant directory and holds the
 * converted undirected graph.
 */
package be.ac.valtevel.bigre.pathwayinference.core.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import be.ac.valtevel.bigre.pathwayinference.core.database.ConnectionHelper;
import be.ac.valtevel.bigre.pathwayinference.core.database.JDBCResultDAO;
import be.ac.valtevel.bigre.pathwayinference.core.util.DirectedToUndirectedMetabolicGraphConverter;
import be.ac.valtevel.bigre.pathwayinference.core.validation.EvaluationFixtures;
import be.ac.valtevel.bigre.pathwayinference.core.validation.Result;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.IntrospectionHelper;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The evaluate_pathwayinference target of build.xml in each seed mode on ecoli_small.gdl and the reference
 * pathway "pep to alanine.gdl" (README example), results saved (experiments 9501-9506).
 */
public class PathwayinferenceEvaluationTaskJobTest {

	/**
	 * A fresh folder for each test, which JUnit removes afterwards; properties() points
	 * antDirectory at it, and the undirected test saves its converted graph there.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void deleteExperiments() throws Exception {
		// Runs after every test, whether it passed or failed, so a rerun does not find rows saved
		// by an earlier run; each id in the range is cleared whether or not that test used it.
		for (int expUnid = 9501; expUnid <= 9506; expUnid++)
			EvaluationFixtures.delete(expUnid);
	}

	/** Runs the target as the launchers' scripts do (their properties); returns the saved results. */
	private String ecoliSmall() throws Exception {
		// Resolves the classpath fixture through toURI so the path is a decoded file name, e.g. a
		// space stays a space rather than %20, and the evaluation can open it as a file.
		return new File(getClass().getResource("/pathwayinference/d/ecoli_small.gdl").toURI()).getPath();
	}

	/**
	 * Shorthand for the directed graph: ecoli_small.gdl with graphStructure "0".
	 */
	private List<Result> evaluate(String seedNodeSelection, String algorithm, int expUnid) throws Exception {
		return evaluate(ecoliSmall(), "0", seedNodeSelection, algorithm, expUnid);
	}

	/**
	 * properties() gives flat key-value pairs, and each key gets the prefix evaluation., e.g.
	 * maxWeight with 50 becomes the user property evaluation.maxWeight=50.
	 */
	private List<Result> evaluate(String graph, String graphStructure, String seedNodeSelection, String algorithm, int expUnid) throws Exception {
		String[] properties = properties(graph, graphStructure, seedNodeSelection, algorithm, expUnid);
		// build.xml and the stub executables are looked up relative to basedir, which is the
		// current directory when the property is unset.
		String basedir = System.getProperty("basedir", ".");
		Project project = new Project();
		for (int i = 0; i < properties.length; i += 2)
			project.setUserProperty("evaluation." + properties[i], properties[i + 1]);
		// An optional BUILD_DIR from the environment is passed on as the builddir property.
		if (System.getenv("BUILD_DIR") != null) project.setUserProperty("builddir", System.getenv("BUILD_DIR"));
		// User properties are set before the build file is parsed, and Ant lets user properties
		// take precedence over property definitions in build.xml, so these values override its
		// defaults. init() must come before configureProject so that the built-in tasks are
		// defined.
		project.init();
		ProjectHelper.configureProject(project, new File(basedir, "build.xml"));
		// Blocks until the target finishes; a failure inside the target surfaces as a
		// BuildException and fails the test.
		project.executeTarget("evaluate_pathwayinference");
		// The target's outcome is checked only through what it saved under expUnid, read back from
		// the database.
		return results(expUnid);
	}

	private static List<Result> results(int expUnid) throws Exception {
		// The connection is closed when the try block ends, after getResults has built the list.
		try (Connection conn = ConnectionHelper.getConnection()) {
			return new JDBCResultDAO(conn).getResults(expUnid);
		}
	}

	/** The task as a build file of one's own may give it: terminal seeds, the omitted attributes left out. */
	private void execute(String host, int expUnid, String... omitted) throws Exception {
		// Arrays.asList is fixed-size, so it is copied into an ArrayList before the extra pairs
		// are appended.
		List<String> properties = new ArrayList<String>(Arrays.asList(properties(ecoliSmall(), "0", "Terminal", "PathwayInference", expUnid)));
		// These pairs come after those of properties(), so host, the seed range and the test count
		// are set last; changing host alone points the same call at another database.
		properties.addAll(List.of("testNumber", "2", "minSeedNodeNumber", "2", "maxSeedNodeNumber", "3", "host", host));
		Project project = new Project();
		project.init();
		PathwayinferenceEvaluationTask task = new PathwayinferenceEvaluationTask();
		task.setProject(project);
		IntrospectionHelper helper = IntrospectionHelper.getHelper(PathwayinferenceEvaluationTask.class);
		// Steps by two over the key-value pairs. Omitted keys are compared in their original case,
		// e.g. antDirectory. The remaining keys are lowercased because Ant's introspection looks
		// attributes up by lowercase name, so minSeedNodeNumber becomes minseednodenumber.
		for (int i = 0; i < properties.size(); i += 2)
			if (!Arrays.asList(omitted).contains(properties.get(i)))
				helper.setAttribute(project, task, properties.get(i).toLowerCase(), properties.get(i + 1));
		// Called with no target or build file, so only the attributes set above configure the
		// task.
		task.execute();
	}

	/**
	 * Returns an even-length array of alternating keys and values; evaluate() and execute() both
	 * walk it two by two, so one extra entry would shift every later pair.
	 */
	private String[] properties(String graph, String graphStructure, String seedNodeSelection, String algorithm, int expUnid) throws Exception {
		String pathways = new File(getClass().getResource("/pathwayinference/d/pathways").toURI()).getPath();
		String basedir = System.getProperty("basedir", ".");
		// The pathway folder, the graph and the stub locations are built at call time from
		// resources and basedir; every other value is a fixed string, with expUnid last as its
		// decimal text.
		String[] properties = {"maxWeight", "50", "maxLevel", "20", "exclusionAttribute", "ReferencedObject.PublicId", "exclusionGroups", "false",
				"inflationParam", "1", "weightPolicy", "Unit_Weight", "reaExecutableLocation", basedir + "/stubs/rea/REA",
				"kWalksAlgorithmLocation", basedir + "/stubs/kwalks", "reaGraph", "false", "kWalksGraph", "false", "standardGraph", "true",
				"upto", "true", "maxStep", "50", "limited", "true", "percentage", "0.5", "extractionMode", "0",
				"subgraphExtraction", "MyAutoExtraction", "iterations", "0", "reuseKWalksWeights", "false", "inflateAfterIteration", "false",
				"antDirectory", folder.getRoot().getPath(), "timeOut", "1", "distributedComputing", "false", "resultDirectory", "Results",
				"graphOrganisms", "toy", "graphDB", "toyGraphDB", "pathwayOrg", "toy", "pathwayDB", "toyDB", "graphAll", "true",
				"seedNodeSelection", seedNodeSelection, "graphStructure", graphStructure, "mainSideAnnotation", "none", "subreactionType", "all",
				"ubicompoundsFiltered", "false", "algorithms", algorithm, "maxRank", "1", "reactionSeedsOnly", "false", "dontCountSeeds", "true",
				"dontCountAlternativeReactions", "false", "repeatComb", "false",
				"pathwayDirectory", pathways, "graphDataLinkerLocation", graph,
				"test", "false", "verbose", "false", "saveResults", "true", "saveTempResults", "false", "resume", "false", "log", "false",
				"expUnid", String.valueOf(expUnid)};
		return properties;
	}

	/**
	 * Checks that every result belongs to the reference pathway file and collects the seed counts
	 * in the order the DAO returned them. List.toString renders sizes 2 and 3 as "[2, 3]", and an
	 * empty list as "[]".
	 */
	private static String seedNumbers(List<Result> results) {
		List<Integer> numbers = new ArrayList<Integer>();
		for (Result result : results) {
			assertEquals("pep to alanine.gdl", result.getPathwayName());
			numbers.add(result.getSeedNodeNumber());
		}
		return numbers.toString();
	}

	@Test
	public void eachSeedModeSavesItsResults() throws Exception {
		// terminal seeds phosphoenolpyruvate and alanine: KleinRavi joins them through pyruvate
		List<Result> results = evaluate("Terminal", "PathwayInference", 9501);
		assertEquals(1, results.size());
		// Both sides go into TreeSets so the comparison ignores the order in which the seeds were
		// stored.
		assertEquals(new TreeSet<String>(List.of("compound_C00041", "compound_C00074")), new TreeSet<String>(results.get(0).getSeeds()));
		assertEquals("PathwayInference", results.get(0).getAlgorithm());
		assertEquals(1, results.get(0).getTPCompounds());
		// random seeds: one set of each size from 2 to 3 (the target's defaults)
		assertEquals("[2, 3]", seedNumbers(evaluate("Random", "PathwayInference", 9502)));
		// terminal seeds, then one more node of the pathway at a time, up to the whole pathway
		assertEquals("[2, 3, 4, 5]", seedNumbers(evaluate("Terminal_Increasing", "PathwayInference", 9503)));
		// path finding from phosphoenolpyruvate to alanine
		results = evaluate("Pathfinding", "REA", 9504);
		// A single path-finding result, holding two seeds.
		assertEquals("[2]", seedNumbers(results));
		assertEquals("REA", results.get(0).getAlgorithm());
	}

	@Test
	public void undirectedGraphTakesSeedSetsHoldingReactions() throws Exception {
		// the meta launcher's undirected form: reaction_R00200> becomes R00200
		DirectedToUndirectedMetabolicGraphConverter converter = new DirectedToUndirectedMetabolicGraphConverter(
				GraphDataLinker.newGraphDataLinker(ecoliSmall()),
				"ReferencedObject.PublicId");
		// The converter gets an empty weight configuration named "weights" before convert(), and
		// the converted graph is read only after convert().
		converter.setWeightCalculationConfigData(Data.newData("weights"));
		converter.convert();
		File graph = new File(folder.getRoot(), "undirected.gdl");
		converter.getConvertedMetabolicGraph().save(graph.getPath());
		// graphStructure "1" marks the converted graph, against "0" for the directed runs; the
		// expected seed counts are the same as in the directed Terminal_Increasing run of
		// experiment 9503.
		assertEquals("[2, 3, 4, 5]", seedNumbers(evaluate(graph.getPath(), "1", "Terminal_Increasing", "PathwayInference", 9505)));
	}

	@Test
	public void taskRunsWithoutAntAndResultDirectoryAndFailsWithoutItsDatabase() throws Exception {
		// neither is needed without distributed computing
		execute("127.0.0.1", 9506, "antDirectory", "resultDirectory");
		assertEquals(1, results(9506).size());
		// no database listens there: the build fails
		try {
			execute("127.0.0.2", 9507);
			fail("the task returned without its database");
		} catch (BuildException e) {
			// The task wraps the database failure, so the cause of the BuildException must be the
			// SQLException raised by the connection.
			assertTrue(e.getCause() instanceof SQLException);
		}
	}
}
