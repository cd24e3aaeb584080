/*
 * Stores one experiment through each form of prepareEvaluation, all under one fresh organism name.
 * It then reads each back to check that the organism and configuration values from the fixture
 * data survive. Every id collected is deleted after the test.
 */
package be.ac.valtevel.bigre.pathwayinference.core.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import be.ac.valtevel.bigre.pathwayinference.core.database.ConnectionHelper;

/** The three forms of EvaluationPreparer.prepareEvaluation: experiment, then its configuration. */
public class EvaluationPreparerTest {

	/**
	 * Ids deleted in deleteRows. 9202 is added before the call that stores it, so it is removed
	 * even if that call fails midway.
	 */
	private final List<Integer> _ids = new ArrayList<Integer>();

	@After
	public void deleteRows() throws Exception {
		for (int id : _ids)
			EvaluationFixtures.delete(id);
	}

	@Test
	public void savesExperimentAndConfigurationInEachForm() throws Exception {
		// The nanosecond suffix makes the organism unique per run, so rows left by other runs
		// cannot pass the organism check.
		String organism = "toy-" + System.nanoTime();
		ArrayList<String> algorithms = new ArrayList<String>(Arrays.asList("kWalks"));
		_ids.add(9202);
		// The form without a connection argument returns the new experiment's id.
		_ids.add(EvaluationPreparer.prepareEvaluation(EvaluationFixtures.kShortestPathData(), EvaluationFixtures.pathwayinferenceData(),
				EvaluationFixtures.evaluationData(organism), algorithms, "", false));
		try (Connection conn = ConnectionHelper.getConnection()) {
			_ids.add(EvaluationPreparer.prepareEvaluation(EvaluationFixtures.kShortestPathData(), EvaluationFixtures.pathwayinferenceData(),
					EvaluationFixtures.evaluationData(organism), algorithms, true, conn));
			// The form taking an explicit id stores the experiment under 9202, replacing any
			// earlier one.
			EvaluationPreparer.prepareEvaluation(EvaluationFixtures.kShortestPathData(), EvaluationFixtures.pathwayinferenceData(),
					EvaluationFixtures.evaluationData(organism), algorithms, false, conn, 9202);
		}
		// The two generated ids must differ, which shows that each call creates a new experiment.
		assertNotEquals(_ids.get(1), _ids.get(2));
		for (int id : _ids) {
			assertEquals(organism, EvaluationTools.getExperiment(id).getPathwayOrg());
			Configuration conf = EvaluationTools.getConfiguration(id);
			assertEquals("ExclusionAttribute", conf.getExclusionAttribute());
			// MAX_LEVEL 10 and KWalksType Limited from the fixture data come back as getMaxL and
			// isLimited.
			assertEquals(10, conf.getMaxL());
			assertTrue(conf.isLimited());
		}
	}
}
