/*
 * Ant task that prints, to standard output, how many pathways have been processed for one
 * experiment in a PostgreSQL results database. It opens one connection per run and reads the count
 * through JDBCResultDAO. It closes the connection whether or not the query succeeds.
 */
package be.ac.valtevel.bigre.pathwayinference.core.task;

import be.ac.valtevel.bigre.pathwayinference.core.database.ConnectionHelper;
import be.ac.valtevel.bigre.pathwayinference.core.database.JDBCResultDAO;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class PathwayNumberInDBTask extends Task {

	private String _host;
	private int _experimentId;

	public PathwayNumberInDBTask() {
	}

	@Override
	public void execute() {

		// Only the host varies; port 5432 and the database name "evaluationResults" are fixed.
		String url = "jdbc:postgresql://" + this.getHost() + ":5432/evaluationResults";
		Connection conn = null;
		try {

			conn = ConnectionHelper.getConnection(url);
			JDBCResultDAO dao = new JDBCResultDAO(conn);
			System.out.println(dao.getProcessedPathwayNumber(this.getExperimentId()));

		} catch (SQLException e) {
			// Wrapping the exception in BuildException makes Ant fail the build with the JDBC or
			// driver-loading cause attached.
			throw new BuildException(e);
		}  catch (ClassNotFoundException e) {
			throw new BuildException(e);
		} finally {
			// The connection is closed in finally so it is released on failure too; a failure to
			// close is only printed, so it does not replace the original exception.
			if (conn != null) {
				try { conn.close(); } catch (SQLException e) { e.printStackTrace(); }
			}
		}
	}

	public void setHost(String _host) {
		this._host = _host;
	}
	public String getHost() { return _host; }

	public void setExperimentId(String _experimentId) {
		// An unset experimentId stays 0; non-numeric text throws NumberFormatException.
		this._experimentId = Integer.parseInt(_experimentId);
	}
	public int getExperimentId() { return _experimentId; }

}
