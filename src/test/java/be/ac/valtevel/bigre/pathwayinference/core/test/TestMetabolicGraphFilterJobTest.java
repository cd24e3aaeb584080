/*
 * Runs TestMetabolicGraphFilter.main in a child JVM on the beta-alanine fixture, with the REA
 * executable passed on from this JVM, and checks its output.
 */
package be.ac.valtevel.bigre.pathwayinference.core.test;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestMetabolicGraphFilterJobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mainFiltersAndInfersTheBetaAlaninePathway() throws Exception {
		JobRunner.copyFixture("beta_alanine.gdl", new File(tmp.getRoot(), "GDLfiles/standardEcoliREAGraph.gdl"));
		// rea.executable is read from this JVM's properties and passed on unchanged.
		String output = JobRunner.run(tmp.getRoot(), TestMetabolicGraphFilter.class.getName(),
				"-Drea.executable=" + System.getProperty("rea.executable"));
		assertTrue(output, output.contains("OK (2 tests)"));
		// the problematic pair R00908 / R04188 of the file is merged
		assertTrue(output, output.contains("R04188\t->\tR00908"));
		// (?s) lets .* span lines, while [^\n]* keeps C05340 and then C05341 on the same Inferred
		// pathway line.
		assertTrue(output, output.matches("(?s).*Inferred pathway: [^\n]*C05340[^\n]*C05341.*"));
	}
}
