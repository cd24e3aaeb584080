package be.ac.valtevel.bigre.pathwayinference.core.data;

import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.XmlRpcSupport;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

/**
 * Client of the aMAZE query server (Igloo): sends a query over XML-RPC (method Igloo.query) and
 * reads the result graphs of the reply.
 */
public class IglooInterface {

	/**
	 * System property holding the address of the aMAZE query server
	 */
	public static final String IGLOO_URL_PROPERTY = "igloo.url";

	public static final String IGLOO_METHOD = "Igloo.query";

	/**
	 * Sends the query to the aMAZE query server.
	 * @param query aMAZE query (GET ... HAVING ... FILL ...;)
	 * @return the first result graph of the reply
	 */
	public static GraphDataLinker getFirstIglooGraphUsingXmlRpc(String query) {

		// The property is read on each call, so the server can change between queries.
		String url = System.getProperty(IGLOO_URL_PROPERTY, "http://127.0.0.1:8080/");
		try {
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url));
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);
			// The query is the only parameter; the reply is an array of graphs.
			Object[] graphs = (Object[]) client.execute(IGLOO_METHOD, new Object[]{query});
			// Only the first graph is used. It is converted first because XmlRpcSupport reads
			// Hashtables and Vectors.
			return XmlRpcSupport.XmlRpcToGraphDataLinker((Hashtable) toHashtablesAndVectors(graphs[0]));
		} catch (MalformedURLException e) {
			// Both checked exceptions are wrapped as unchecked ones, so callers need not declare
			// them.
			throw new IllegalArgumentException("Not a URL in " + IGLOO_URL_PROPERTY + ": " + url, e);
		} catch (XmlRpcException e) {
			throw new IllegalStateException("aMAZE query server at " + url + " failed on: " + query, e);
		}
	}

	/**
	 * The XML-RPC client gives structs as Maps and arrays as Object[], XmlRpcSupport reads
	 * Hashtables and Vectors.
	 */
	private static Object toHashtablesAndVectors(Object value) {
		// The conversion recurses into nested arrays and structs. A null key or value in a struct
		// throws, since Hashtable refuses nulls.
		if (value instanceof Object[]) {
			Vector<Object> vector = new Vector<Object>();
			for (Object item : (Object[]) value)
				vector.add(toHashtablesAndVectors(item));
			return vector;
		}
		if (value instanceof Map) {
			Hashtable<Object, Object> table = new Hashtable<Object, Object>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
				table.put(entry.getKey(), toHashtablesAndVectors(entry.getValue()));
			return table;
		}
		return value;
	}
}
