package be.ac.garvevex.bsb.parsers.metahit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens a connection to the MetaHIT sample database (table taxon with name and genome_size).
 * Settings (system properties): metahit.db.driver (default org.postgresql.Driver), metahit.db.url
 * (default jdbc:postgresql://127.0.0.1:5432/metahit), metahit.db.user and metahit.db.password
 * (default metahit).
 */
public class MetaHITSampleDBConnector {

	public static Connection getMetaHITSampleDBConnection() throws SQLException, ClassNotFoundException {
		// Loading the driver class lets it register with DriverManager. A driver missing from the
		// class path gives ClassNotFoundException.
		Class.forName(System.getProperty("metahit.db.driver", "org.postgresql.Driver"));
		// Each call opens a new connection, which the caller must close.
		return DriverManager.getConnection(System.getProperty("metahit.db.url", "jdbc:postgresql://127.0.0.1:5432/metahit"),
				System.getProperty("metahit.db.user", "metahit"), System.getProperty("metahit.db.password", "metahit"));
	}
}
