/*
 * Converts graphs, data sets and graph-data linkers to and from the nested Hashtable and Vector
 * structures used over XML-RPC, and back. Each encoder writes a fixed set of keys ("id", "nodes",
 * "arcs", "data", "graph", "datas"), and each decoder checks that the same keys are present and of
 * the right type before it builds anything. The linker conversions reuse the graph and data
 * conversions, so a linker structure nests one graph structure and an array of data structures.
 * All methods are static and share no state.
 */
package be.ac.valtevel.scmbb.snow.graph.core;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class XmlRpcSupport {
	/**
	 * @param graph
	 * @return graphHash
	 * 
	 */
	public static Hashtable<String, Serializable> graphToXmlRpc(Graph graph) {
		// Preconditions
		assert graph != null;

		// Body
		Hashtable<String, Serializable> result =new Hashtable<String, Serializable>();
		result.put("id", graph.getIdentifier());

		// Both vectors are stored in the result before they are filled; the loops below add to
		// these same objects, so the entries show up in the returned table.
		Vector<Serializable> nodes = new Vector<Serializable>();
		result.put("nodes", nodes);
		Vector<Serializable> arcs = new Vector<Serializable>();
		result.put("arcs", arcs);

		for(Iterator iterNodes=graph.getNodes().iterator(); iterNodes.hasNext(); ) {
			Node node=(Node)iterNodes.next();
			nodes.add(node.getIdentifier());
		}
		// Each arc becomes its own structure of three strings, with its endpoints given by node
		// identifier. For example, an arc "a1" from "n1" to "n2" is encoded as {id:"a1",
		// tail:"n1", head:"n2"}.
		for(Iterator iterArcs=graph.getArcs().iterator(); iterArcs.hasNext(); ) {
			Arc arc=(Arc)iterArcs.next();
			Hashtable<String,String> arcDescription = new Hashtable<String,String>();
			arcs.add(arcDescription);
			arcDescription.put("id", arc.getIdentifier());
			arcDescription.put("tail", arc.getTail().getIdentifier());
			arcDescription.put("head", arc.getHead().getIdentifier());
		}
		// Postconditions
		assert result != null;

		return result;
	}

	/**
	 * Rebuilds a Graph from the structure written by graphToXmlRpc and throws
	 * IllegalArgumentException when the structure is malformed.
	 */
	public static Graph xmlRpcToGraph(Hashtable graph) {
		// Preconditions
		assert graph != null;
		// Presence is checked before type: a missing "nodes" key and a "nodes" value that is not a
		// Vector give different messages.
		if (!graph.containsKey("id")) { throw new IllegalArgumentException("Invalid format! The Graph structure must have a id member."); }
		if (!graph.containsKey("nodes")) { throw new IllegalArgumentException("Invalid format! The Graph structure must have a nodes member."); }
		if (!graph.containsKey("arcs")) { throw new IllegalArgumentException("Invalid format! The Graph structure must have a arcs member."); }
		if (!(graph.get("id") instanceof String)) {throw new IllegalArgumentException("Invalid format! The id must be a string."); }
		if (!(graph.get("nodes") instanceof Vector)) {throw new IllegalArgumentException("Invalid format! The nodes must be an array."); }
		if (!(graph.get("arcs") instanceof Vector)) {throw new IllegalArgumentException("Invalid format! The arcs must be an array."); }

		// Body
		String graphId = (String)graph.get("id"); 
		Graph result = Graph.newGraph(graphId);

		Vector nodes=(Vector)graph.get("nodes");
		Vector arcs=(Vector)graph.get("arcs");

		for(Iterator iterNodes=nodes.iterator(); iterNodes.hasNext(); ) {
			// Node entries are cast to String without an instanceof check, so a non-string entry
			// ends in ClassCastException rather than IllegalArgumentException.
			String nodeId=(String)iterNodes.next();
			if (result.hasIdentifier(nodeId)) {
				throw new IllegalArgumentException("Invalid format! Duplicate identifiers.");

			}
			result.addNode(nodeId);
		}

		// Arcs are read only after every node has been added, because hasNode and getNode below
		// must find both endpoints. With nodes ["n1"] and arc {id:"a1", tail:"n1", head:"n2"}, the
		// arc is rejected because "n2" is unknown.
		for(Iterator iterArcs=arcs.iterator(); iterArcs.hasNext(); ) {

			Hashtable arcData=(Hashtable)iterArcs.next();
			if (!arcData.containsKey("id")) { throw new IllegalArgumentException("Invalid format! The Arc structure must have a id member."); }
			if (!arcData.containsKey("tail")) { throw new IllegalArgumentException("Invalid format! The Arc structure must have a tail member."); }
			if (!arcData.containsKey("head")) { throw new IllegalArgumentException("Invalid format! The Arc structure must have a head member."); }
			if (!(arcData.get("id") instanceof String)) {throw new IllegalArgumentException("Invalid format! The Arc id must be a string."); }
			if (!(arcData.get("tail") instanceof String)) {throw new IllegalArgumentException("Invalid format! The Arc tail must be a string."); }
			if (!(arcData.get("head") instanceof String)) {throw new IllegalArgumentException("Invalid format! The Arc head must be a string."); }

			String arcId=(String)arcData.get("id");
			String arcTail=(String)arcData.get("tail");
			String arcHead=(String)arcData.get("head");

			// The arc id is checked with hasIdentifier, the same check used for node ids above.
			if (result.hasIdentifier(arcId)) {
				throw new IllegalArgumentException("Invalid format! Duplicate identifiers.");
			}
			if (!result.hasNode(arcHead) || !result.hasNode(arcTail)) {
				throw new IllegalArgumentException("Invalid format! Unknown node identifier for the arc '"+arcId+"'");

			}
			result.addArc(arcId, result.getNode(arcTail),result.getNode(arcHead));
		}
		// Postcondition
		assert result != null;

		return result;
	}

	public static Hashtable<String, Serializable> dataToXmlRpc(Data data) {
		// Precondition
		assert data != null;
		
		// Body

		Hashtable<String,Serializable> result =new Hashtable<String, Serializable>();
		result.put("id", data.getIdentifier());

		// The element table is stored as it is returned by getElementsTable, without building a
		// new table.
		result.put("data", data.getElementsTable());
		
		// Post Condition
		assert result != null;
		return result;

	}

	/**
	 * Rebuilds a Data from the structure written by dataToXmlRpc.
	 */
	public static Data XmlRpcToData(Hashtable data) {
		// Precondition
		assert data != null;

		if (!data.containsKey("id")) { throw new IllegalArgumentException("Invalid format! The Data structure must have a id member."); }
		if (!data.containsKey("data")) { throw new IllegalArgumentException("Invalid format! The Data structure must have a data member."); }
		if (!(data.get("id") instanceof String)) {throw new IllegalArgumentException("Invalid format! The Data id must be a String."); }
		// The "data" member must be a structure, and the loop below also requires each of its
		// values to be a structure; the keys are cast to String.
		if (!(data.get("data") instanceof Hashtable)) {throw new IllegalArgumentException("Invalid format! The data must be a structure."); }
		// may be we can remove this check since something no intended will be cast.
		for (Iterator iter=((Hashtable)data.get("data")).keySet().iterator();iter.hasNext();){
			String key = (String)iter.next();
			Object value = ((Hashtable)data.get("data")).get(key);
			if (! (value instanceof Hashtable)) { throw new IllegalArgumentException("Invalid format! The data elements must be structures."); }
		}
		// Body
		String dataId = (String)data.get("id"); 
		Data result = Data.newData(dataId);
		// may be we should add some check because a caller can add some elements not wanted and break elements structure
		Hashtable<String,Map<String,Object>> dataElements = (Hashtable)data.get("data");
		// The validated table from the input is passed to setElementsTable directly, so inner maps
		// are not checked beyond being Hashtables.
		result.setElementsTable(dataElements);

		// Postcondition
		assert result != null;
		return result;
	}

	/*
	 * a sample of then graphDataLinker structure :
	 * struct GraphDataLinker = struct {
	 * 	  struct Graph graph
	 *    array[struct Data] datas
	 * }
	 * 
	 */
	public static Hashtable<String,Serializable> graphDataLinkerToXmlRpc(GraphDataLinker graphDataLinker) {
		// Precondition
		assert graphDataLinker != null;
		// Body
		Hashtable<String,Serializable> result =new Hashtable<String,Serializable>();
		// The graph is nested as its own structure, in the form produced by graphToXmlRpc, and
		// each Data goes through dataToXmlRpc in the order returned by getDatas.
		result.put("graph", graphToXmlRpc(graphDataLinker.getGraph()));
		Vector<Hashtable<String,Serializable>> datas = new Vector<Hashtable<String, Serializable>>();
		for (Iterator iter=graphDataLinker.getDatas().iterator();iter.hasNext();) {
			Data data  = (Data)iter.next();
			datas.add(dataToXmlRpc(data));
		}
		result.put("datas", datas);
		// Post Condition
		assert result != null;
		return result;
	}

	/*
	 * We use only xml rpc object like hashtable and not specific object
	 */
	public static GraphDataLinker XmlRpcToGraphDataLinker(Hashtable graphDataLinker) {
		//Precondition
		assert graphDataLinker != null;
		// The top-level keys and types are checked first, so a malformed linker is rejected before
		// any nested conversion runs.
		if (!graphDataLinker.containsKey("graph")) { throw new IllegalArgumentException("Invalid format! The GraphDataLinker structure must have a graph member."); }
		if (!graphDataLinker.containsKey("datas")) { throw new IllegalArgumentException("Invalid format! The GraphDataLinker structure must have a datas member."); }
		if (!(graphDataLinker.get("graph") instanceof Hashtable)) {throw new IllegalArgumentException("Invalid format! The graph must be a structure."); }
		if (!(graphDataLinker.get("datas") instanceof Vector)) {throw new IllegalArgumentException("Invalid format! The datas must be an array."); }


		// Body
		GraphDataLinker result = null;
		// Extract a graph object from graph member
		Graph graph = xmlRpcToGraph((Hashtable)graphDataLinker.get("graph"));
		// The linker is created from the decoded graph before any data is added; an invalid graph
		// structure throws here, and no data entry is read.
		result = GraphDataLinker.newGraphDataLinker(graph);
		Vector datas= (Vector)graphDataLinker.get("datas");
		// Extract datas from datas member
		for (Iterator iter=datas.iterator();iter.hasNext();)
		{
			// Each entry of "datas" is type-checked in turn and decoded with XmlRpcToData, so the
			// first bad entry stops the decoding with an exception and the partly built linker is
			// not returned.
			Object data = iter.next();
			if (!(data instanceof Hashtable)) { throw new IllegalArgumentException("Invalid format! Each element of datas must be n structure."); }
			result.addData(XmlRpcToData((Hashtable)data));

		}
		//Post condition
		assert result != null;
		return result;
	}
}
