/*
 * Drives both evaluation launchers end to end against the database and a temporary folder. Each
 * launcher gets its own repository holding the toy metabolic graph, an ant folder with a copy of
 * build.xml, and the reference pathway folder. The tests then check the generated scripts,
 * weighted graphs, logs and stored results. After each test, experiment 9511's rows are deleted
 * and the host property is cleared.
 */
package be.ac.valtevel.bigre.pathwayinference.core.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import be.ac.valtevel.bigre.pathwayinference.core.database.ConnectionHelper;
import be.ac.valtevel.bigre.pathwayinference.core.database.JDBCResultDAO;
import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PathwayinferenceEvaluationMetaLauncher and PathwayinferenceParameterOptimizer: their scripts run
 * `ant evaluate_pathwayinference` in a folder holding build.xml, locally or through qsub (the stand-in
 * in stubs/sge, on the PATH of the tests), on the toy graph and reference pathway of EvaluationFixtures.
 */
public class EvaluationLaunchersTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void deleteResults() throws Exception {
		EvaluationFixtures.delete(9511);
		// Cleared so the host set in scriptsOfBothLaunchers does not leak into later tests.
		System.clearProperty(ConnectionHelper.HOST_PROPERTY);
	}

	/** Sets the launcher's folders up below a new folder of the given name; returns the ant folder. */
	private File setUp(EvaluationMetaLauncher launcher, String name, int expUnid) throws Exception {
		// A separate base folder per name keeps the scripts and graphs of two launchers in one
		// test apart.
		File base = folder.newFolder(name);
		File repository = new File(base, "repository"), ant = new File(base, "ant");
		repository.mkdir();
		ant.mkdir();
		// The toy metabolic graph goes into the repository under the launcher's base-graph file
		// name.
		EvaluationFixtures.metabolicGraph().save(new File(repository, PathwayinferenceEvaluationMetaLauncher.METACYC_BASE_GRAPH).getPath());
		// Without a basedir property the working directory is used, and build.xml and the stubs
		// folders are resolved against it.
		String basedir = System.getProperty("basedir", ".");
		// The generated scripts run ant in this folder, so build.xml has to be copied here.
		Files.copy(new File(basedir, "build.xml").toPath(), new File(ant, "build.xml").toPath());
		launcher.setDocumentRepository(repository.getPath());
		launcher.setAntDirectory(ant.getPath());
		launcher.setPathwaySetLocation(EvaluationFixtures.referenceFolder(base).getPath());
		// REA and kWalks are looked up in the stubs folders below basedir.
		launcher.setReaDirectory(basedir + "/stubs/rea/REA");
		launcher.setKWalksDirectory(basedir + "/stubs/kwalks");
		launcher.expUnid = expUnid;
		// Keeps the generated scripts on disk so the tests can read them back.
		launcher.keepLauncherScripts = true;
		return ant;
	}

	private static List<String> combination(String... components) {
		return new ArrayList<String>(Arrays.asList(components));
	}

	private static String read(File folder, String name) {
		return IOTools.fileContentToString(new File(folder, name).getPath());
	}

	@Test
	public void metaLauncherRunsEvaluationsLocallyAndOnTheCluster() throws Exception {
		// local, the selected combination: the converted graph, the evaluation saved under its id
		PathwayinferenceEvaluationMetaLauncher launcher = new PathwayinferenceEvaluationMetaLauncher();
		File ant = setUp(launcher, "local", 9511);
		launcher.runLocal = true;
		// The entries are algorithm, iterations, weight policy, two flags and a sixth flag. The
		// fifth entry set to true, together with Unit_Weight, names the graph file
		// Unit_Weight_directed_true.gdl read below.
		launcher.setCombinationsToDo(new HashSet<List>(Arrays.asList(combination("PathwayInference", "0", "Unit_Weight", "false", "true", "false"))));
		launcher.launchSelectedEvaluations();
		GraphDataLinker graph = GraphDataLinker.newGraphDataLinker(launcher.getDocumentRepository() + "/Unit_Weight_directed_true.gdl");
		assertEquals(1.0, graph.getDataAnnotation("C1", "Weight"));
		assertTrue(graph.hasDataAnnotation("C1", "NodeIntegerKWalks"));
		// The run's log is archived in the ant folder as evaluation_<id>.log.tgz.
		assertTrue(new File(ant, "evaluation_9511.log.tgz").isFile());
		try (Connection conn = ConnectionHelper.getConnection()) {
			List<Result> results = new JDBCResultDAO(conn).getResults(9511);
			assertEquals("toy pathway.gdl", results.get(0).getPathwayName());
			assertEquals("PathwayInference", results.get(0).getAlgorithm());
		}
		// expUnidVersusParameters.html in the repository keeps one table row per experiment id
		// with its combination.
		assertTrue(read(new File(launcher.getDocumentRepository()), "expUnidVersusParameters.html")
				.contains("<tr><td>9511</td><td>[PathwayInference, 0, Unit_Weight, false, true, false]</td></tr>"));

		// cluster, test mode (nothing saved): the first combination is submitted through qsub
		launcher = new PathwayinferenceEvaluationMetaLauncher();
		ant = setUp(launcher, "cluster", 9512);
		launcher.test = true;
		launcher.testNumber = 1;
		// In test mode with testNumber 1, one combination is launched under 9512, and expUnid
		// moves on to 9513, the id the next launch takes.
		launcher.launchEvaluations();
		// The job's output lands in evaluationLauncher_<id>.log, which is the -o target of the
		// qsub call checked in scriptsOfBothLaunchers.
		assertTrue(read(ant, "evaluationLauncher_9512.log").contains("Experiment with id 9512 finished."));
		assertTrue(new File(ant, "evaluation_9512.log.tgz").isFile());
		assertEquals(9513, launcher.expUnid);
		// a later combination on the same graph leaves the graph the submitted job reads as it is
		File graphFile = new File(launcher.getDocumentRepository(), "Unit_Weight_directed_true.gdl");
		// Setting the modification time to 0 lets the assertion below detect any rewrite of the
		// file.
		graphFile.setLastModified(0);
		launcher.setCombinationsToDo(new HashSet<List>(Arrays.asList(combination("PathwayInference", "0", "Unit_Weight", "false", "true", "false"))));
		launcher.launchSelectedEvaluations();
		assertEquals(0, graphFile.lastModified());
		assertTrue(read(ant, "evaluationLauncher_9513.log").contains("Experiment with id 9513 finished."));
	}

	@Test
	public void combinationsAndTheirSkipRules() {
		PathwayinferenceEvaluationMetaLauncher launcher = new PathwayinferenceEvaluationMetaLauncher();
		launcher.expUnid = 100;
		launcher.fillCombinationList();
		// The skip rules leave 96 combinations, keyed by id from the starting expUnid 100. That
		// moves expUnid to 196 and makes key 100 the first combination.
		assertEquals(96, launcher.getCombinations().size());
		assertEquals(196, launcher.expUnid);
		assertEquals(combination("kWalks", "0", "Unit_Weight", "false", "true", "false"), launcher.getCombinations().get(100));
		// The rules checked on every remaining combination: PathwayInference only with 0
		// iterations, the fourth entry never true when iterations are 0, and the sixth entry true
		// only for the hybrid algorithm.
		for (List combination : launcher.getCombinations().values()) {
			assertFalse(combination.get(0).equals("PathwayInference") && !combination.get(1).equals("0"));
			assertFalse(combination.get(1).equals("0") && combination.get(3).equals("true"));
			assertFalse(!combination.get(0).equals("PathwayInference_KWalks_Hybrid") && combination.get(5).equals("true"));
		}
		// a preset skip list replaces the rules
		launcher = new PathwayinferenceEvaluationMetaLauncher();
		launcher.addCombinationToSkip(combination("kWalks", "0", "Unit_Weight", "false", "true", "false"));
		launcher.fillCombinationList();
		// Compared with the 96 above, the rules no longer prune, so 215 combinations remain.
		assertEquals(215, launcher.getCombinations().size());
	}

	@Test
	public void scriptsOfBothLaunchers() throws Exception {
		// The host property has to reach the generated script as -Devaluation.host=localhost.
		System.setProperty(ConnectionHelper.HOST_PROPERTY, "localhost");
		PathwayinferenceEvaluationMetaLauncher launcher = new PathwayinferenceEvaluationMetaLauncher();
		File ant = setUp(launcher, "meta", 200);
		launcher.dryRun = true;
		// The _Inflated suffix turns into weightPolicy without it plus inflationParam=2.0.
		// Iterations 3 and the entries true and false become iterations=3,
		// inflateAfterIteration=true and a _directed_false graph file.
		launcher.setCombinationsToDo(new HashSet<List>(Arrays.asList(combination("kWalks", "3", "Differential_Connectivity_Weight_Inflated", "true", "false", "false"))));
		launcher.launchSelectedEvaluations();
		String script = read(ant, "antLauncherScript_id200.sh");
		// The grid engine job name is pi_ followed by the experiment id.
		assertTrue(script.contains("#$ -N pi_200\n"));
		// maxWeight=5000 follows the ant target directly.
		assertTrue(script.contains("\nant evaluate_pathwayinference -Devaluation.maxWeight=5000 "));
		for (String property : new String[] {"host=localhost", "amazeGraph=false", "inflationParam=2.0", "weightPolicy=Differential_Connectivity_Weight",
				"iterations=3", "inflateAfterIteration=true", "graphStructure=1", "algorithms=kWalks", "saveResults=true", "expUnid=200",
				"graphDataLinkerLocation=" + launcher.getDocumentRepository() + "/Differential_Connectivity_Weight_Inflated_directed_false.gdl"})
			assertTrue(property, script.contains(" -Devaluation." + property + " "));
		// Guards against the evaluation. prefix being added twice to a property name.
		assertFalse(script.contains("evaluation.evaluation."));
		// The submission script changes into the ant folder and submits the ant script to the long
		// queue, merging the job's error stream into the launcher log.
		assertEquals("#!/bin/bash\ncd " + ant + "\nqsub -q long -j y -l mem_total=800M -r y -o evaluationLauncher_200.log antLauncherScript_id200.sh\n",
				read(ant, "clusterSubmission_id200.sh"));
		// locally: no grid engine lines, no submission script
		launcher.runLocal = true;
		// The second launch takes the next id, 201.
		launcher.launchSelectedEvaluations();
		assertFalse(read(ant, "antLauncherScript_id201.sh").contains("#$"));
		assertFalse(new File(ant, "clusterSubmission_id201.sh").exists());

		PathwayinferenceParameterOptimizer optimizer = new PathwayinferenceParameterOptimizer();
		ant = setUp(optimizer, "optimizer", 300);
		optimizer.dryRun = true;
		// One value means one experiment, whose script is written under the set-up id 300. The
		// main test below shows one id per value.
		optimizer.setValues(new ArrayList<Double>(Arrays.asList(0.3)));
		optimizer.launchEvaluations();
		script = read(ant, "antLauncherScript_id300.sh");
		for (String property : new String[] {"host=localhost", "amazeGraph=false", "percentage=0.3", "maxStep=50", "algorithms=PathwayInference_KWalks_Hybrid",
				"graphDataLinkerLocation=" + optimizer.getDocumentRepository() + "/" + optimizer.defaultGraphName + ".gdl"})
			assertTrue(property, script.contains(" -Devaluation." + property + " "));
		// Unlike the meta launcher's local run, the optimizer here writes a submission script.
		assertTrue(new File(ant, "clusterSubmission_id300.sh").isFile());
	}

	@Test
	public void optimizerMainPrintsTheExperiments() {
		// System.out is swapped to capture main's printout and restored in finally, so later tests
		// keep the console.
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes));
		try {
			PathwayinferenceParameterOptimizer.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = bytes.toString();
		// main's default values give 22 experiments, ids 341 to 362, each printed as an id mapped
		// to a one-value list running from 0.001 up to 0.1.
		assertTrue(text.startsWith("number of experiments: 22\n{341=[0.001], 342=[0.002], "));
		assertTrue(text.contains(", 362=[0.1]}"));
	}
}
