package be.ac.valtevel.bigre.pathwayinference.core.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Each call opens a new connection that the caller owns and must close, usually through
 * closeConnection on a DAO.
 */
public class ConnectionHelper {

	private final static String HOST = "127.0.0.1";
	private final static String PORT = "5432";
	private final static String DBNAME = "evaluationResults";

	private final static String NAME = "db_user";
	private final static String PASSWORD = "YOUR_PASSWORD";

	private final static String DRIVER = "org.postgresql.Driver";

	/** System property naming the database host of the evaluation runs (default 127.0.0.1). */
	public final static String HOST_PROPERTY = "evaluation.host";

	/**
	 * @return the database host of the evaluation runs: the system property evaluation.host, else 127.0.0.1.
	 */
	public static String getEvaluationHost() {
		return System.getProperty(HOST_PROPERTY, HOST);
	}

	/**
	 * Establishes connection to predefined database. Host, port, dbname, name and password must specified in the 
	 * header of the class.
	 * 
	 * @return Connection to database.
	 * @throws SQLException
	 * @throws ClassNotFoundException
	 */
	public static Connection getConnection() throws SQLException, ClassNotFoundException {
		// Loading the class registers the PostgreSQL driver with DriverManager. A missing driver
		// jar shows up here as ClassNotFoundException.
		Class.forName(DRIVER);
		String url = "jdbc:postgresql://" + HOST + ":" + PORT + "/" + DBNAME;
		Connection conn = DriverManager.getConnection(url, NAME,PASSWORD);
		return conn;
	}

	/**
	 * Establishes connection to custom database. Name and password are taken from the header of the class.
	 * The url must be inserted when calling the method.
	 * 
	 * @param url url of a custom database.
	 * @return Connection to custom database.
	 * @throws SQLException
	 * @throws ClassNotFoundException
	 */
	public static Connection getConnection(String url) throws SQLException,ClassNotFoundException {
		Class.forName(DRIVER);
		// The credentials always come from the class constants, whatever host the URL names.
		// Driver options such as protocolVersion must already be in the URL, because nothing is
		// appended to it.
		Connection conn = DriverManager.getConnection(url, NAME,PASSWORD);
		return conn;
	}

	/**
	 * Establishes connection to the predefined database and prints the database product and version.
	 * 
	 * @param args
	 * @throws SQLException
	 * @throws ClassNotFoundException
	 */
	public static void main(String args[]) throws SQLException, ClassNotFoundException {

		Connection conn = getConnection();
		System.out.print("Succeeded to connect to: "); 
		System.out.print(conn.getMetaData().getDatabaseProductName() + " ");
		System.out.print(conn.getMetaData().getDatabaseMajorVersion() + ".");
		System.out.print(conn.getMetaData().getDatabaseMinorVersion() + "\n");
	}
}
