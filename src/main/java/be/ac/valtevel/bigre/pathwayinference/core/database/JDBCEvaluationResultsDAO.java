package be.ac.valtevel.bigre.pathwayinference.core.database;

import java.sql.Connection;
import java.sql.SQLException;

public class JDBCEvaluationResultsDAO {
	
	private Connection _conn;
	
	public JDBCEvaluationResultsDAO() {
		super();
	}
	
	/**
	 * Closes connection to database.
	 */
	public void closeConnection() {
		try {
			// This closes the connection object itself, so every other DAO built on the same
			// connection loses it too.
			this.getConnection().close();
			System.out.println(JDBCEvaluationResultsDAO.class.getName()+" Connection closed.");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the connection to store in the object.
	 * 
	 * @param conn Connection which should stored in the object.
	 */
	public void setConnection(Connection conn) {
		// assert only runs with -ea. Otherwise a null connection is stored and only fails on first
		// use.
		assert conn!=null;
		this._conn = conn;
	}

	
	/**
	 * Getter for Connection attribute.
	 * 
	 * This getter is necessary so that the inheriting DAOs can get the Connection.
	 * 
	 * @return Connection attribute.
	 */
	public Connection getConnection() {
		return this._conn;
	}
	
}
