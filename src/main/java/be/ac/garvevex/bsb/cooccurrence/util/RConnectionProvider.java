package be.ac.garvevex.bsb.cooccurrence.util;

import org.rosuda.REngine.Rserve.RConnection;
import org.rosuda.REngine.Rserve.RserveException;

/**
 * Hands out one shared connection to Rserve, opening a new one when the shared one is closed.
 * Host and port come from the system properties rserve.host (default 127.0.0.1) and
 * rserve.port (default 6311).
 */
public class RConnectionProvider {

	private static RConnection _connection = null;

	/**
	 * Synchronized so that concurrent callers do not each open a connection.
	 */
	public static synchronized RConnection getInstance() throws RserveException {
		if(_connection == null || !_connection.isConnected()){
			// A non-numeric rserve.port throws NumberFormatException.
			_connection = new RConnection(System.getProperty("rserve.host", "127.0.0.1"), Integer.parseInt(System.getProperty("rserve.port", "6311")));
		}
		return _connection;
	}
}
