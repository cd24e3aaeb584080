/*
 * Loads the evaluation rows of experiment 245 and runs ResultProvider's main in a child JVM, which
 * writes its table into the working folder. The test checks the table's header and its two result
 * rows. The rows are deleted after the test even when it fails.
 */
package be.ac.valtevel.bigre.pathwayinference.core.test;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import be.ac.valtevel.bigre.pathwayinference.core.validation.EvaluationFixtures;

/** ResultProvider.main: the table of experiment 245 in the working folder, host from evaluation.host. */
public class ResultProviderJobTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void deleteRows() throws Exception {
		EvaluationFixtures.delete(245);
	}

	@Test
	public void writesTableOfExperiment245() throws Exception {
		EvaluationFixtures.load(245);

		// The class is named by string, and evaluation.host gives the main the database host to
		// read from.
		JobRunner.run(folder.getRoot(), "be.ac.valtevel.bigre.pathwayinference.core.validation.ResultProvider",
				"-Devaluation.host=127.0.0.1");

		String table = Files.readString(new File(folder.getRoot(), "PathwayinferenceEvaluation.txt").toPath());
		assertTrue(table, table.contains("# experiment_identifier=245\n"));
		// Rows are matched on their leading tab-separated fields only, so the later columns may
		// change without breaking the test.
		assertTrue(table, table.contains("\ntoy pathway.gdl\tkWalks\t1\t5\t"));
		assertTrue(table, table.contains("\ntoy pathway.gdl\tREA\t1\t7\t"));
	}
}
