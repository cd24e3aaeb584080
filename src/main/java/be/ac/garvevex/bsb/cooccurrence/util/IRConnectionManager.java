package be.ac.garvevex.bsb.cooccurrence.util;

import org.rosuda.REngine.Rserve.RConnection;

/**
 * A class that works with an R connection handed in from outside.
 */
public interface IRConnectionManager {

	public void setRConnection(RConnection rConnection);

	public RConnection getRConnection();

	/**
	 * Tells callers whether a connection was handed in before they use getRConnection().
	 */
	public boolean isRConnectionSet();
}
