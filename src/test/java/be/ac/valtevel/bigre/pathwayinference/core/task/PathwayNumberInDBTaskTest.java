/*
 * Checks PathwayNumberInDBTask with and without its database. The first test inserts three results
 * for experiment 9003 over two pathways, runs the task with System.out captured and expects 2 to
 * be printed. The second points the task at a host with no database and expects a BuildException
 * caused by an SQLException.
 */
package be.ac.valtevel.bigre.pathwayinference.core.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import be.ac.valtevel.bigre.pathwayinference.core.database.ConnectionHelper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.tools.ant.BuildException;
import org.junit.Test;

/** Runs against the evaluationResults database set up by db/evaluationresults/setup.sh (experiment id 9003). */
public class PathwayNumberInDBTaskTest {

	@Test
	public void printsTheNumberOfPathwaysWithResults() throws Exception {
		Connection conn = ConnectionHelper.getConnection();
		Statement stmt = conn.createStatement();
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			// Deleting first clears rows left by a run that stopped before its finally block.
			stmt.executeUpdate("DELETE FROM results WHERE exp_unid=9003");
			stmt.executeUpdate("INSERT INTO results(exp_unid,pathway,algorithm,rank) VALUES "
					+ "(9003,'a.gdl','REA',0),(9003,'a.gdl','REA',1),(9003,'b.gdl','kWalks',0)");
			PathwayNumberInDBTask task = new PathwayNumberInDBTask();
			task.setHost("127.0.0.1");
			task.setExperimentId("9003");
			// Redirected only around execute, so the buffer holds just what the task prints.
			System.setOut(new PrintStream(buffer, true));
			task.execute();
		} finally {
			// System.out and the table are restored even when the task throws.
			System.setOut(out);
			stmt.executeUpdate("DELETE FROM results WHERE exp_unid=9003");
			conn.close();
		}
		assertEquals("2\n", buffer.toString());
	}

	@Test
	public void failsTheBuildWithoutItsDatabase() {
		PathwayNumberInDBTask task = new PathwayNumberInDBTask();
		// no database listens there
		task.setHost("127.0.0.2");
		task.setExperimentId("9003");
		try {
			task.execute();
			fail("the task returned without its database");
		} catch (BuildException e) {
			// The task wraps the failed connection in a BuildException, keeping the SQLException
			// as its cause.
			assertTrue(e.getCause() instanceof SQLException);
		}
	}
}
