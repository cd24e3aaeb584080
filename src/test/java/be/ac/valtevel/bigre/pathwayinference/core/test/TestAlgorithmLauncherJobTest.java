/*
 * Runs TestAlgorithmLauncher.main in a child JVM on the small E. coli fixture, checking that its
 * five tests pass and that the alanine case prints its first path and weight.
 */
package be.ac.valtevel.bigre.pathwayinference.core.test;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestAlgorithmLauncherJobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mainRunsEveryTestAndTheAlanineCaseFindsItsPath() throws Exception {
		// Copied under the GDLfiles name inside the child's working folder.
		JobRunner.copyFixture("ecoli_small.gdl", new File(tmp.getRoot(), "GDLfiles/ecoli_processes.gdl"));
		String output = JobRunner.run(tmp.getRoot(), TestAlgorithmLauncher.class.getName());
		assertTrue(output, output.contains("OK (5 tests)"));
		assertTrue(output, output.contains("inferred path k=1: R01215\tC00041\tR00401\t\nweight k=1: 12.0"));
	}
}
