/*
 * Exercises the JDBC DAOs for experiments, configurations and results, and the mains of
 * ConnectionHelper, JDBCConfigurationDAO and JDBCExperimentDAO, against a live PostgreSQL
 * database. Each test gets a fresh connection from ConnectionHelper. The rows of the fixed
 * experiment ids are deleted both before and after each test, so runs do not see one another's
 * leftovers. runMain swaps System.out to capture what a main prints. result builds a Result with
 * fixed values so a round trip can be compared field by field.
 */
package be.ac.valtevel.bigre.pathwayinference.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import be.ac.valtevel.bigre.pathwayinference.core.validation.Configuration;
import be.ac.valtevel.bigre.pathwayinference.core.validation.Experiment;
import be.ac.valtevel.bigre.pathwayinference.core.validation.Result;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs against the evaluationResults database set up by db/evaluationresults/setup.sh. Uses the
 * experiment ids 4 (hard-coded in JDBCConfigurationDAO.main) and 9001-9002 and removes their rows.
 */
public class EvaluationDatabaseTest {

	/**
	 * Opened for each test in connect and closed in cleanUp.
	 */
	private Connection _conn;

	@Before
	public void connect() throws Exception {
		_conn = ConnectionHelper.getConnection();
		// Cleaning first removes rows left by an earlier run that stopped before its cleanup.
		clean();
	}

	@After
	public void cleanUp() throws Exception {
		clean();
		_conn.close();
	}

	/**
	 * Configurations also cover id 4, which configurationMainPrintsExtractionModusOfExperiment4
	 * writes for JDBCConfigurationDAO.main to read.
	 */
	private void clean() throws Exception {
		Statement stmt = _conn.createStatement();
		stmt.executeUpdate("DELETE FROM configurations WHERE exp_unid IN (4, 9001, 9002)");
		stmt.executeUpdate("DELETE FROM results WHERE exp_unid IN (9001, 9002)");
		stmt.executeUpdate("DELETE FROM experiments WHERE unid IN (9001, 9002)");
	}

	/** Runs a main and returns what it printed. */
	private static String runMain(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// The PrintStream flushes automatically, so the buffer holds everything once main returns.
		System.setOut(new PrintStream(buffer, true));
		try {
			main.run();
		} finally {
			// Restored in finally so that a failing main does not leave System.out redirected for
			// later tests.
			System.setOut(out);
		}
		return buffer.toString();
	}

	/**
	 * Builds a REA result with a long runtime, a one-line inferred pathway and two counts. A round
	 * trip therefore covers a long, a text field, integers and the seed set.
	 */
	private static Result result(String pathway, int rank, String... seeds) {
		Result res = new Result();
		res.setPathwayName(pathway);
		res.setAlgorithm("REA");
		res.setRank(rank);
		// A value above the int range, so the round trip shows runtime is kept as a long.
		res.setRuntime(1234567890123L);
		res.setSeeds(new HashSet<String>(Arrays.asList(seeds)));
		res.setInferredPathway("graph\tp");
		res.setTPCompounds(3);
		res.setFNReactions(2);
		return res;
	}

	@Test
	public void connectionHelperMainConnects() {
		String printed = runMain(() -> {
			try {
				// Wrapped because Runnable.run cannot throw a checked exception.
				ConnectionHelper.main(new String[0]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The printed text is the assertion message, so a failure shows what main printed.
		assertTrue(printed, printed.startsWith("Succeeded to connect to: PostgreSQL "));
	}

	@Test
	public void configurationMainPrintsExtractionModusOfExperiment4() throws Exception {
		Configuration conf = new Configuration();
		conf.setExtractionModus(7);
		// Id 4 is the experiment main reads, and clean removes this row again.
		new JDBCConfigurationDAO(_conn).saveConfiguration(conf, 4);

		String printed = runMain(() -> JDBCConfigurationDAO.main(new String[0]));
		// 7 is the extraction modus saved above, expected on main's first printed line.
		assertTrue(printed, printed.startsWith("7\n"));
	}

	@Test
	public void experimentMainConnectsToTheHostSetting() {
		// setProperty returns the previous value; the finally block restores it, or clears the
		// property if there was none, so later tests see the original host.
		String old = System.setProperty(ConnectionHelper.HOST_PROPERTY, "127.0.0.1");
		try {
			String printed = runMain(() -> JDBCExperimentDAO.main(new String[0]));
			assertTrue(printed, printed.contains("Connection closed."));
		} finally {
			if (old == null) System.clearProperty(ConnectionHelper.HOST_PROPERTY);
			else System.setProperty(ConnectionHelper.HOST_PROPERTY, old);
		}
	}

	@Test
	public void resultsRoundTripInSavedOrder() throws Exception {
		JDBCResultDAO dao = new JDBCResultDAO(_conn);
		// Three results for 9001 are saved in the order b, a, b, and one for 9002 checks that
		// queries stay within their experiment.
		dao.saveResult(result("b.gdl", 0, "C2", "C1"), 9001, false);
		dao.saveResult(result("a.gdl", 1, "C3"), 9001, false);
		dao.saveResult(result("b.gdl", 1, "C1", "C2"), 9001, false);
		dao.saveResult(result("c.gdl", 0, "C1"), 9002, false);

		List<Result> results = dao.getResults(9001);
		assertTrue(results instanceof ArrayList);
		assertEquals(3, results.size());
		// getResults keeps the saved order rather than sorting by pathway name.
		assertEquals("b.gdl", results.get(0).getPathwayName());
		assertEquals("a.gdl", results.get(1).getPathwayName());
		Result first = results.get(0);
		// Seeds saved as C2, C1 come back as the set {C1, C2}.
		assertEquals(new HashSet<String>(Arrays.asList("C1", "C2")), first.getSeeds());
		assertEquals(1234567890123L, first.getRuntime());
		assertEquals("graph\tp", first.getInferredPathway());
		assertEquals(3, first.getTPCompounds());
		assertEquals(2, first.getFNReactions());

		List<Result> ofB = dao.getResultsGivenExpUnidAndPathway(9001, "b.gdl");
		assertEquals(2, ofB.size());
		// Of the two b.gdl results, the second is the rank-1 one, which was saved third.
		assertEquals(1, ofB.get(1).getRank());

		assertTrue(dao.containsResult(9001, "b.gdl", new HashSet<String>(Arrays.asList("C1", "C2")), "REA"));
		// Only the exact seed set matches; the subset {C1} does not.
		assertFalse(dao.containsResult(9001, "b.gdl", new HashSet<String>(Arrays.asList("C1")), "REA"));
		assertTrue(dao.containsResult(9001, "a.gdl", "REA"));
		assertFalse(dao.containsResult(9001, "a.gdl", "kWalks"));
		// a.gdl and b.gdl are the two distinct pathways among the three results of 9001.
		assertEquals(2, dao.getProcessedPathwayNumber(9001));

		dao.deleteResults(9001);
		assertTrue(dao.getResults(9001).isEmpty());
		// Deleting 9001's results leaves 9002's single row in place.
		assertEquals(1, dao.getResults(9002).size());
	}

	@Test
	public void experimentAndConfigurationRoundTripAndDeleteTogether() throws Exception {
		Experiment exp = new Experiment();
		exp.setPathwayDB("MetaCyc");
		// Organisms and algorithms are sets, and they are compared as sets after reading back.
		exp.setGraphOrg(new HashSet<String>(Arrays.asList("sce", "eco")));
		exp.setAlgorithms(new HashSet<String>(Arrays.asList("REA", "kWalks")));
		JDBCExperimentDAO expDao = new JDBCExperimentDAO(_conn);
		expDao.saveExperimentWithGivenUnid(exp, false, 9001);

		Experiment read = expDao.getExperiment(9001);
		assertEquals("MetaCyc", read.getPathwayDB());
		assertEquals(exp.getGraphOrg(), read.getGraphOrg());
		assertEquals(exp.getAlgorithms(), read.getAlgorithms());
		assertTrue(expDao.getExperimentsGivenFields(exp).contains(9001));

		Configuration conf = new Configuration();
		conf.setSeedsTP(true);
		// The policy name and its 2.0 parameter map to an index, which the check below expects to
		// read back as 2.
		conf.setWeightPolicy(Configuration.getIndexOfWeightPolicy("Differential_Connectivity_Weight", 2.0));
		conf.setPercentage(0.05);
		JDBCConfigurationDAO confDao = new JDBCConfigurationDAO(_conn);
		confDao.saveConfiguration(conf, 9001);
		Configuration readConf = confDao.getConfiguration(9001);
		assertTrue(readConf.isSeedsTP());
		assertEquals(2, readConf.getWeightPolicy());
		assertEquals(0.05, readConf.getPercentage(), 0.0);
		// An id with no configuration row reads back with defaults, here isSeedsTP false.
		assertFalse(confDao.getConfiguration(9002).isSeedsTP());

		new JDBCResultDAO(_conn).saveResult(result("a.gdl", 0, "C1"), 9001, false);
		// After deleteExperiment the experiment reads as empty, the weight policy is back to 0 and
		// no results remain for 9001.
		expDao.deleteExperiment(9001);
		assertTrue(expDao.getExperiment(9001).isEmpty());
		assertEquals(0, confDao.getConfiguration(9001).getWeightPolicy());
		assertTrue(new JDBCResultDAO(_conn).getResults(9001).isEmpty());
	}

	@Test
	public void experimentAndConfigurationCallsCloseTheirStatements() throws Exception {
		List<Statement> prepared = new ArrayList<Statement>();
		// The proxy forwards each Connection call to the real connection and records every
		// statement returned by prepareStatement.
		Connection conn = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Connection.class},
				(proxy, method, args) -> {
					Object value = method.invoke(_conn, args);
					if (method.getName().equals("prepareStatement"))
						prepared.add((Statement) value);
					return value;
				});
		JDBCExperimentDAO expDao = new JDBCExperimentDAO(conn);
		Experiment exp = new Experiment();
		expDao.saveExperimentWithGivenUnid(exp, false, 9001);
		expDao.getExperimentsGivenFields(exp);
		expDao.getIdOfExperimentsClosestToGivenDate(new Date());
		JDBCConfigurationDAO confDao = new JDBCConfigurationDAO(conn);
		confDao.saveConfiguration(new Configuration(), 9001);
		confDao.getConfiguration(9001);
		confDao.deleteConfiguration(9001);

		// The six DAO calls above prepare eight statements in all, and each one must be closed by
		// the time they return.
		assertEquals(8, prepared.size());
		for (Statement stmt : prepared)
			assertTrue(stmt.isClosed());
	}
}
