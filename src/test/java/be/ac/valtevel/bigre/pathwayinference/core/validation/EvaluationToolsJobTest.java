/*
 * Loads a stored experiment with one kWalks result and one failed REA result, then runs
 * storeExperimentInResultFolder with dead-end rescoring. It checks the evaluation table and the
 * statistics file written into Exp_unid_<id> below the result folder.
 */
package be.ac.valtevel.bigre.pathwayinference.core.validation;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The job of EvaluationTools.main: an experiment stored in its result folder, with main's flags. */
public class EvaluationToolsJobTest {

	/**
	 * Rows under this id are replaced by load and removed after the test.
	 */
	private static final int EXP_UNID = 9201;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void deleteRows() throws Exception {
		EvaluationFixtures.delete(EXP_UNID);
	}

	@Test
	public void storesTableAndStatistics() throws Exception {
		EvaluationFixtures.load(EXP_UNID);
		File pathways = EvaluationFixtures.referenceFolder(folder.getRoot());
		String resultFolder = folder.getRoot().getPath();

		// Among the positional flags are those behind the removeDeadEnds and
		// seeds_are_true_positives=false header lines checked below. The pathway folder path is
		// passed with a trailing slash.
		EvaluationTools.storeExperimentInResultFolder(EXP_UNID, resultFolder, false, false, true, false, false, false, true, false,
				pathways.getPath() + "/", EvaluationFixtures.metabolicGraph());

		File experiment = new File(resultFolder, "Exp_unid_" + EXP_UNID);
		String table = Files.readString(new File(experiment, "PathwayinferenceEvaluation.txt").toPath());
		assertTrue(table, table.contains("# Re-scoring method: removeDeadEnds\n"));
		assertTrue(table, table.contains("# seeds_are_true_positives=false\n"));
		// dead ends C4 and R3 pruned: TP 3 (1 compound, 2 reactions), FP 1 reaction (R4), FN 0
		assertTrue(table, table.contains("\ntoy pathway.gdl\tkWalks\t1\t5\t5\t4\t4\t3\t3\t3\t3\t1\t2\t0\t0\t0\t1\t0\t1\t1.0\t0.75\t0.875\t"));
		String statistics = Files.readString(new File(experiment, "PathwayinferenceStatistics.txt").toPath());
		// The failed REA result is left out, so only the kWalks row counts: one result, geometric
		// accuracy sqrt(1.0*0.75) = 0.866, runtime 5.0.
		assertTrue(statistics, statistics.contains("# failed inferences left out=1\n"));
		assertTrue(statistics, statistics.contains("\nkWalks\tall\t1\t1.0\t0.75\t0.875\t0.8660254037844386\t5.0\n"));
	}
}
