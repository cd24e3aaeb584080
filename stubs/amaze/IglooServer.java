/*
 * Stands in for the aMAZE query server ("Igloo"), which can't be had: an XML-RPC server
 * (method Igloo.query, one query string) that holds its database as a .gdl file and answers with
 * an array holding one result graph (XmlRpcSupport's GraphDataLinker struct).
 *
 * Database: every node is an aMAZE object with its ObjectType and attributes (Label, PublicId,
 * Name, ...); an arc links two objects and is followed both ways. A path step names an attribute of
 * the object, or else the type of the linked objects, "?Type" narrowing it (BioPool is a
 * BioIntermediate, a BioIntermediate a BioParticipant, Reaction and TranscriptionalRegulation
 * are InteractionEvidence, a Polypeptide is a PhysicalEntity).
 *
 * Queries: GET Type HAVING path ~ 'pattern' [OR path ~ 'pattern']... FILL item, item...;
 * "~" is a LIKE match (% any text, _ one character). The result holds the objects of the type
 * that match, each with ObjectType and Label. A FILL item that ends in an attribute annotates the
 * object under the item's text: the value itself for an attribute of the object, else the list of
 * the values reached (nothing when none is). A FILL item that ends in objects adds them (with
 * ObjectType and Label) and an arc from the object to each, named Type.item; "<" turns the arc
 * round, named by the steps backwards (BioParticipant.BioInput.BioEvent).
 *
 * Start: bin/run amaze.IglooServer database.gdl [port, default 8080]
 */
package amaze;

import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;
import be.ac.valtevel.scmbb.snow.graph.core.XmlRpcSupport;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.xmlrpc.server.XmlRpcNoSuchHandlerException;
import org.apache.xmlrpc.webserver.WebServer;

public class IglooServer {

	public static final String METHOD = "Igloo.query";

	private static final Map<String, String> SUPER_TYPE = Map.of("BioPool", "BioIntermediate", "BioIntermediate", "BioParticipant",
			"Reaction", "InteractionEvidence", "TranscriptionalRegulation", "InteractionEvidence", "Polypeptide", "PhysicalEntity");

	private static final Pattern QUERY = Pattern.compile("\\s*GET\\s+(\\w+)\\s+HAVING\\s+(.*?)\\s+FILL\\s+(.*?)\\s*;\\s*", Pattern.DOTALL);
	private static final Pattern CONDITION = Pattern.compile("([\\w.?]+)\\s*~\\s*'([^']*)'");

	private GraphDataLinker _database;
	private WebServer _webServer;

	/**
	 * Answers on the loopback address; port 0 takes a free one (see getPort).
	 */
	public IglooServer(GraphDataLinker database, int port) throws IOException {
		_database = database;
		_webServer = new WebServer(port, InetAddress.getLoopbackAddress());
		_webServer.getXmlRpcServer().setHandlerMapping(method -> {
			if (!method.equals(METHOD))
				throw new XmlRpcNoSuchHandlerException("No such method: " + method);
			return request -> new Object[] {XmlRpcSupport.graphDataLinkerToXmlRpc(query((String) request.getParameter(0)))};
		});
		_webServer.start();
	}

	public int getPort() {
		return _webServer.getPort();
	}

	public void shutdown() {
		_webServer.shutdown();
	}

	public GraphDataLinker query(String query) {
		Matcher matcher = QUERY.matcher(query);
		if (!matcher.matches())
			throw new IllegalArgumentException("Not a query of the form GET Type HAVING ... FILL ...; : " + query);
		String type = matcher.group(1);
		Graph graph = Graph.newGraph("Igloo result");
		Data data = Data.newData("Igloo result data");
		GraphDataLinker result = GraphDataLinker.newGraphDataLinker(graph);
		result.addData(data);
		for (Node object : _database.getGraph().getNodes()) {
			if (!isA(object, type) || !matches(object, matcher.group(2)))
				continue;
			addObject(result, object);
			for (String item : matcher.group(3).split("\\s*,\\s*")) {
				boolean backwards = item.startsWith("<");
				String path = item.replaceFirst("^[<>]\\s*", "");
				String[] steps = path.split("\\.");
				Collection<Object> reached = reach(object, steps, 0);
				if (steps.length == 1 && reached.size() == 1 && !(reached.iterator().next() instanceof Node)) {
					data.force(object.getIdentifier(), path, reached.iterator().next());
				} else if (!reached.isEmpty() && !(reached.iterator().next() instanceof Node)) {
					Vector<Object> values = new Vector<Object>(reached);
					data.force(object.getIdentifier(), path, values);
				} else {
					for (Object target : reached) {
						Node other = addObject(result, (Node) target);
						Node self = graph.getNode(object.getIdentifier());
						String name = backwards ? backwards(steps) + "." + type : type + "." + path;
						Node tail = backwards ? other : self;
						Node head = backwards ? self : other;
						String arc = name + ":" + tail.getIdentifier() + "->" + head.getIdentifier();
						if (!graph.hasArc(arc))
							graph.addArc(arc, tail, head);
					}
				}
			}
		}
		return result;
	}

	/** The type names of the steps from the end back to the start, without their narrowing. */
	private static String backwards(String[] steps) {
		List<String> names = new ArrayList<String>();
		for (int i = steps.length - 1; i >= 0; i--)
			names.add(steps[i].replaceFirst("\\?.*", ""));
		return String.join(".", names);
	}

	private boolean matches(Node object, String conditions) {
		Matcher condition = CONDITION.matcher(conditions);
		while (condition.find()) {
			String like = "\\Q" + condition.group(2).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q") + "\\E";
			for (Object value : reach(object, condition.group(1).split("\\."), 0))
				if (!(value instanceof Node) && value.toString().matches("(?s)" + like))
					return true;
		}
		return false;
	}

	/** Objects (Nodes) or attribute values reached from the object along steps[i..]. */
	private Collection<Object> reach(Node object, String[] steps, int i) {
		Set<Object> reached = new LinkedHashSet<Object>();
		if (i == steps.length) {
			reached.add(object);
		} else if (_database.hasDataAnnotation(object.getIdentifier(), steps[i])) {
			Object value = _database.getDataAnnotation(object.getIdentifier(), steps[i]);
			if (value instanceof Collection)
				reached.addAll((Collection<?>) value);
			else
				reached.add(value);
		} else {
			String[] typeAndNarrowing = steps[i].split("\\?");
			for (Node neighbor : _database.getGraph().getNeighbors(object))
				if (isA(neighbor, typeAndNarrowing[0]) && isA(neighbor, typeAndNarrowing[typeAndNarrowing.length - 1]))
					reached.addAll(reach(neighbor, steps, i + 1));
		}
		return reached;
	}

	private boolean isA(Node object, String type) {
		if (!_database.hasDataAnnotation(object.getIdentifier(), "ObjectType"))
			return false;
		for (String t = (String) _database.getDataAnnotation(object.getIdentifier(), "ObjectType"); t != null; t = SUPER_TYPE.get(t))
			if (t.equals(type))
				return true;
		return false;
	}

	/** The object's node in the result, added with its ObjectType and Label when missing. */
	private Node addObject(GraphDataLinker result, Node object) {
		String id = object.getIdentifier();
		if (result.getGraph().hasNode(id))
			return result.getGraph().getNode(id);
		for (String key : new String[] {"ObjectType", "Label"})
			if (_database.hasDataAnnotation(id, key))
				result.getDatas().get(0).put(id, key, _database.getDataAnnotation(id, key));
		return result.getGraph().addNode(id);
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("Usage: " + IglooServer.class.getName() + " database.gdl [port]");
			System.exit(1);
		}
		IglooServer server = new IglooServer(GraphDataLinker.newGraphDataLinker(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("aMAZE query server stand-in answering " + METHOD + " on http://127.0.0.1:" + server.getPort() + "/ from " + args[0]);
	}
}
