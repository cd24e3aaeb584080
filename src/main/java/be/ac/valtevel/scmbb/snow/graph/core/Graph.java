package be.ac.valtevel.scmbb.snow.graph.core;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A graph is composed of a set of {@link Node nodes} and a set of {@link Arc
 * arcs}. Nodes and arcs can be added to and removed from a graph, and the
 * graph can be queried for its structure.
 */
public class Graph extends Bean {

	/**
	 * @invar _nodesTable != null
	 */
	private Hashtable<String, Node> _nodesTable;
	/**
	 * @invar _arcsTable != null
	 */
	private Hashtable<String, Arc> _arcsTable;
	/**
	 * The ID of this graph. <br>
	 * Established by {@link #init(String)}.
	 * 
	 * @invar _identifier != null
	 */
	private String _identifier;

	/**
	 * An empty constructor protected so that graphs are created through
	 * {@link #newGraph(String)} or {@link #newGraph(Element)}.
	 * 
	 * @effect This graph is initalized with empty node and arc tables.
	 */
	protected Graph() {
		_nodesTable = new Hashtable<String, Node>();
		_arcsTable = new Hashtable<String, Arc>();
	}

	/**
	 * Creates a new empty graph with the given identifier.
	 * 
	 * @pre identifier != null
	 * @post result != null
	 */
	public static Graph newGraph(String identifier) {
		assert identifier != null;
		Graph result = new Graph();
		result.init(identifier);
		assert result != null;
		return result;
	}

	/**
	 * Creates a new graph from the given graph element.
	 * 
	 * @pre element != null
	 * @post result != null
	 */
	public static Graph newGraph(Element element) {
		assert element != null;
		Graph result = new Graph();
		result.init(element);
		assert result != null;
		return result;
	}

	/**
	 * Configure this graph as a new graph with the given identifier.
	 * 
	 * @pre identifier != null
	 * @post The identifier of this graph is set to the given identifier.
	 */
	protected void init(String identifier) {
		assert identifier != null;
		setIdentifier(identifier);
		assert getIdentifier() == identifier;
	}

	/**
	 * Configure this graph with the identifier, nodes and arcs given by the
	 * given graph element.
	 * 
	 * @pre element != null
	 */
	protected void init(Element element) {
		// Nodes must all be read before any arc, because each arc looks up its tail and head
		// through getNode, which throws IllegalArgumentException for an identifier not yet added.
		// getElementsByTagName matches all descendants in document order, not only direct
		// children, so nested node or arc elements are picked up too.
		assert element != null;
		// The identifier attribute is set first, so the SET_ID_PROPERTY event fires before any
		// node or arc event.
		init(element.getAttribute(GRAPH_ID_ATTRIBUTE));
		NodeList nodeElementList = element.getElementsByTagName(NODE_ELEMENT);
		int nodeElementListLength = nodeElementList.getLength();
		for (int i = 0; i < nodeElementListLength; i++) {
			Element nodeElement = (Element) nodeElementList.item(i);
			String nodeId = nodeElement.getAttribute(NODE_ID_ATTRIBUTE);
			// addNode throws on an identifier already used by a node or an arc, so a duplicate id
			// in the element aborts loading with the nodes read so far left in place.
			addNode(nodeId);
		}
		NodeList arcElementList = element.getElementsByTagName(ARC_ELEMENT);
		int arcElementListLength = arcElementList.getLength();
		for (int i = 0; i < arcElementListLength; i++) {
			Element arcElement = (Element) arcElementList.item(i);
			String arcId = arcElement.getAttribute(ARC_ID_ATTRIBUTE);
			// The tail and head are resolved by node identifier; an arc naming an unknown node
			// throws here, before addArc is reached.
			Node tail = getNode(arcElement.getAttribute(ARC_TAIL_ATTRIBUTE));
			Node head = getNode(arcElement.getAttribute(ARC_HEAD_ATTRIBUTE));
			addArc(arcId, tail, head);
		}
	}

	/**
	 * Returns the table containing the nodes of this graph.
	 * 
	 * @post result != null;
	 */
	protected Hashtable<String, Node> getNodesTable() {
		assert _nodesTable != null;
		return _nodesTable;
	}

	/**
	 * Returns the table containing the arcs of this graph.
	 * 
	 * @post result != null
	 */
	protected Hashtable<String, Arc> getArcsTable() {
		assert _arcsTable != null;
		return _arcsTable;
	}

	/**
	 * Returns the identifier of this graph.
	 * 
	 * @post result == _identifier
	 * @post result != null
	 */
	public String getIdentifier() {
		assert _identifier != null;
		return _identifier;
	}

	/**
	 * Set the identifier of this graph to the given identifier.
	 * 
	 * @pre identifier != null
	 * @post getIdentifier() == identifier
	 */
	public void setIdentifier(String identifier) {
		assert identifier != null;
		String oldValue = _identifier;
		_identifier = identifier;
		// The previous identifier is passed as old value; on the first call from init it is null.
		firePropertyChange(SET_ID_PROPERTY, oldValue, identifier);
		assert getIdentifier() == identifier;
	}

	/**
	 * Checks whether this graph contains a node with the given identifier.
	 * 
	 * @pre identifier != null
	 */
	public boolean hasNode(String identifier) {
		assert identifier != null;
		boolean result = getNodesTable().containsKey(identifier);
		return result;

	}

	/**
	 * Checks whether this graph contains the given node (the given node must
	 * exist in this graph).
	 * 
	 * @pre node != null
	 * @post result ==> getNodesTable().contains(node)
	 * @post (node.getGraph() == this) ==> result
	 */
	public boolean hasNode(Node node) {
		assert node != null;
		// Membership is decided by the node's graph reference, not by a table lookup; the
		// assertion only cross-checks that the table agrees.
		boolean result = node.getGraph() == this;
		assert !result || getNodesTable().contains(node);
		return result;
	}

	/**
	 * Checks whether this graph contains an arc with the given identifier.
	 * 
	 * @pre identifier != null
	 */
	public boolean hasArc(String identifier) {
		assert identifier != null;
		boolean result = getArcsTable().containsKey(identifier);
		return result;
	}

	/**
	 * Checks whether this graph contains the given arc (the given arc must exist
	 * in this graph).
	 * 
	 * @pre arc != null
	 * @post result ==> getArcsTable().contains(arc)
	 * @post (arc.getGraph() == this) ==> result
	 */
	public boolean hasArc(Arc arc) {
		assert arc != null;
		// As for nodes, membership is decided by the arc's graph reference, with the table checked
		// only under assertions.
		boolean result = arc.getGraph() == this;
		assert !result || getArcsTable().contains(arc);
		return result;
	}

	/**
	 * Checks whether an graph object (i.e. a node or an arc) exists in this
	 * graph with the given identifier.
	 * 
	 * @pre identifier != null
	 * @post
	 *     getNodesTable().containsKey(identifier) or getArcsTable().containsKey(identifier)
	 */
	public boolean hasIdentifier(String identifier) {
		assert identifier != null;
		// Nodes and arcs share one identifier space: a node and an arc can never carry the same
		// identifier, which is why addNode and addArc both check here rather than only their own
		// table.
		boolean result = getNodesTable().containsKey(identifier)
				|| getArcsTable().containsKey(identifier);
		return result;
	}

	/**
	 * Inserts a new node with the given identifier into this graph.
	 * 
	 * @pre identifier != null
	 * @throws IllegalArgumentException
	 *             A node object with the given identifier already exists in
	 *             this graph.
	 * @post (getNodesTable().containsKey(identifier))
	 * @return result != null
	 */
	public Node addNode(String identifier) {
		assert identifier != null;
		if (hasIdentifier(identifier))
			throw new IllegalArgumentException("Identifier '" + identifier
					+ "' already exists in the graph.");
		Node result = Node.newNode(this, identifier);
		// The node is stored before the event fires, so listeners already see it through getNodes
		// and getNode.
		getNodesTable().put(identifier, result);
		firePropertyChange(ADD_NODE_PROPERTY, null, result);
		assert this == result.getGraph();
		assert getNodesTable().containsKey(identifier);
		assert result != null;
		return result;
	}

	/**
	 * Insert a new arc into this graph.
	 * 
	 * @pre identifier != null
	 * @pre tail.getGraph() == this
	 * @pre head.getGraph() == this;
	 * @throws IllegalArgumentException
	 *             An arc object with the same identifier already exists in the
	 *             graph. The tail or head of the new arc doesn't exist in this
	 *             graph anymore.
	 * @post getArcsTable().contains(_arcsTable.get(identifier))
	 * @return result != null
	 */
	public Arc addArc(String identifier, Node tail, Node head) {
		assert identifier != null;
		assert tail.getGraph() == this;
		assert head.getGraph() == this;
		if (hasIdentifier(identifier))
			throw new IllegalArgumentException("Identifier '" + identifier
					+ "' already exists in the graph!");
		// The assertions above only run when assertions are enabled; this check holds in every
		// run. It looks nodes up by identifier, so an endpoint that was removed from this graph is
		// rejected here.
		if (!getNodesTable().containsKey(tail.getIdentifier())
				|| !getNodesTable().containsKey(head.getIdentifier()))
			throw new IllegalArgumentException(
					"Tail or head is not present in the graph anymore!");
		assert getNodesTable().contains(tail) && getNodesTable().contains(head);
		assert tail != null;
		assert head != null;
		Arc result = Arc.newArc(this, identifier, tail, head);
		// Stored before the event fires, so listeners see the new arc in the table.
		getArcsTable().put(identifier, result);
		firePropertyChange(ADD_ARC_PROPERTY, null, result);
		assert this == result.getGraph();
		assert getArcsTable().containsKey(identifier);
		assert result != null;
		return result;
	}

	/**
	 * Returns the nodes objects contained in this graph.
	 * 
	 * @post result != null
	 */
	public Collection<Node> getNodes() {
		// The result is a read-only live view of the table: it follows later additions and
		// removals, and iterating it while nodes are added or removed is not supported by the
		// underlying Hashtable views.
		Collection<Node> result = Collections
				.unmodifiableCollection(getNodesTable().values());
		assert result != null;
		return result;
	}

	/**
	 * Returns the arcs objects contained in this graph.
	 * 
	 * @post result != null
	 */
	public Collection<Arc> getArcs() {
		// Read-only live view, like getNodes.
		Collection<Arc> result = Collections
				.unmodifiableCollection(getArcsTable().values());
		assert result != null;
		return result;
	}

	/**
	 * Returns the node object with the given identifier in this graph.
	 * 
	 * @pre identifier != null
	 * @throws IllegalArgumentException
	 *             A node with the given identifier doesn't exist in the graph.
	 * @post result != null
	 * @post result.getIdentifier().equals(identifier)
	 */
	public Node getNode(String identifier) {
		assert identifier != null;
		if (!hasNode(identifier))
			throw new IllegalArgumentException("Node '" + identifier
					+ "' doesn't exist in the graph.");
		Node result = getNodesTable().get(identifier);
		assert result != null;
		return result;
	}

	/**
	 * Returns the arc object with the given identifier in this graph.
	 * 
	 * @pre identifier != null
	 * @throws IllegalArgumentException
	 *             An arc with the given identifier doesn't exist in the graph.
	 * @post result != null
	 * @post result.getIdentifier().equals(identifier)
	 */
	public Arc getArc(String identifier) {
		assert identifier != null;
		if (!hasArc(identifier))
			throw new IllegalArgumentException("Arc '" + identifier
					+ "' doesn't exist in the graph.");
		Arc result = getArcsTable().get(identifier);
		assert result != null;
		return result;
	}

	/**
	 * Return the node object that is ahead of a the given directed arc.
	 * 
	 * @pre arc != null
	 * @throws IllegalArgumentException
	 *             The given arc doesn't exist in the graph.
	 * @post result != null
	 */
	public Node getHead(Arc arc) {
		assert arc != null;
		if (!hasArc(arc.getIdentifier()))
			throw new IllegalArgumentException("Arc " + arc.getIdentifier()
					+ " doesn't exist in the graph anymore!");
		assert arc.getGraph() == this;
		Node result = arc.getHead();
		assert result != null;
		return result;
	}

	/**
	 * Returns the node object that is behind the given directed arc.
	 * 
	 * @pre arc != null
	 * @throws IllegalArgumentException
	 *             The given arc doesn't belongs to the graph.
	 * @post result != null
	 */
	public Node getTail(Arc arc) {
		assert arc != null;
		if (!hasArc(arc.getIdentifier()))
			throw new IllegalArgumentException("Arc " + arc.getIdentifier()
					+ " doesn't exist in the graph anymore!");
		assert arc.getGraph() == this;
		Node result = arc.getTail();
		assert result != null;
		return result;
	}

	/**
	 * Returns the incoming arcs objects of the given node.
	 *
	 * @pre node != null
	 * @throws IllegalArgumentException
	 *             The given node does not belongs to the graph (anymore).
	 * @post result != null
	 */
	public Set<Arc> getInArcs(Node node) {
		assert node != null;
		if (!hasNode(node.getIdentifier()))
			throw new IllegalArgumentException("Node " + node.getIdentifier()
					+ " doesn't exist in the graph anymore!");
		assert node.getGraph() == this;
		Set<Arc> result = node.getInArcs();
		assert result != null;
		return result;
	}

	/**
	 * Returns the outgoing arcs objects of the given node.
	 * 
	 * @pre node != null
	 * @throws IllegalArgumentException
	 *             The given node does not belongs to the graph anymore.
	 * @post result != null
	 */
	public Set<Arc> getOutArcs(Node node) {
		assert node != null;
		if (!hasNode(node.getIdentifier()))
			throw new IllegalArgumentException("Node " + node.getIdentifier()
					+ " doesn't exist in the graph anymore!");
		assert node.getGraph() == this;
		Set<Arc> result = node.getOutArcs();
		assert result != null;
		return result;
	}

	/**
	 * Returns the set of all arcs objects incident to the given node.
	 * 
	 * @pre node != null
	 * @throws IllegalArgumentException
	 *             The given node does not integrates the graph anymore.
	 * @post result != null
	 */
	public Set<Arc> getIncidentArcs(Node node) {
		assert node != null;
		if (!hasNode(node.getIdentifier()))
			throw new IllegalArgumentException("Node " + node.getIdentifier()
					+ " doesn't exist in the graph anymore!");
		assert node.getGraph() == this;
		// A set is used so that an arc whose tail and head are the same node is listed once, not
		// twice.
		Set<Arc> arcs = new HashSet<Arc>();
		arcs.addAll(node.getInArcSet());
		arcs.addAll(node.getOutArcSet());
		Set<Arc> result = Collections.unmodifiableSet(arcs);
		assert result != null;
		return result;
	}

	/**
	 * Returns the node opposite to the given node through the given arc.
	 * 
	 * @pre arc != null
	 * @pre node != null
	 * @throws IllegalArgumentException
	 *             The given node does not belong to the graph anymore.
	 * @throws IllegalArgumentException
	 *             The given arc does not belong to the graph anymore.
	 * @throws IllegalArgumentException
	 *             The given node does not belongs to the given arc (both node
	 *             and arc belongs to the same graph - preconditions -, but
	 *             the arc is not incident to that node).
	 * @post result != null
	 */
	public Node opposite(Arc arc, Node node) {
		assert arc != null;
		assert node != null;
		if (!hasNode(node.getIdentifier()))
			throw new IllegalArgumentException("Node '" + node.getIdentifier()
					+ "' doesn't exist in the graph anymore!");
		if (!hasArc(arc.getIdentifier()))
			throw new IllegalArgumentException("Arc '" + arc.getIdentifier()
					+ "' doesn't exist in the graph anymore!");
		// Nodes are compared by reference, not by identifier.
		if ((arc.getHead() != node) && (arc.getTail() != node))
			throw new IllegalArgumentException("Node '" + node.getIdentifier()
					+ "' doesn't belongs to arc '" + arc.getIdentifier() + "'!");
		assert arc.getGraph() == this;
		assert node.getGraph() == this;
		Node result = null;
		// For an arc whose tail and head are the same node, the tail test matches and the node
		// itself is returned.
		if (arc.getTail() == node) {
			result = arc.getHead();
		} else {
			result = arc.getTail();
		}
		assert result != null;
		return result;
	}

	/**
	 * Checks whether two nodes are adjacent in this graph. This method is
	 * symmetric.
	 * 
	 * @pre node1 != null
	 * @pre node1.getGraph() == this
	 * @pre node2 != null
	 * @pre node2.getGraph() == this
	 */
	public boolean areAdjacent(Node node1, Node node2) {
		assert node1 != null;
		assert node1.getGraph() == this;
		assert node2 != null;
		assert node2.getGraph() == this;
		if (!hasNode(node1.getIdentifier()))
			throw new IllegalArgumentException("Node "
					+ node1.getIdentifier()
					+ " doesn't exist in the graph anymore!");
		if (!hasNode(node2.getIdentifier()))
			throw new IllegalArgumentException("Node "
					+ node2.getIdentifier()
					+ " doesn't exist in the graph anymore!");
		// To optimize, we only get neighbors of the node of minimum degree.
		Node n1 = (node1.getDegree() < node2.getDegree() ? node1 : node2);
		Node n2 = (node1 == n1 ? node2 : node1);
		return this.getNeighbors(n1).contains(n2);
	}

	/**
	 * Checks whether two nodes are successive in this graph. This method is not
	 * symmetric!
	 * 
	 * @pre node1 != null
	 * @pre node1.getGraph() == this
	 * @pre node2 != null
	 * @pre node2.getGraph() == this
	 */
	public boolean areSuccessives(Node node1, Node node2) {
		assert node1 != null;
		assert node1.getGraph() == this;
		assert node2 != null;
		assert node2.getGraph() == this;
		if (!hasNode(node1.getIdentifier()))
			throw new IllegalArgumentException("Node "
					+ node1.getIdentifier()
					+ " doesn't exist in the graph anymore!");
		if (!hasNode(node2.getIdentifier()))
			throw new IllegalArgumentException("Node "
					+ node2.getIdentifier()
					+ " doesn't exist in the graph anymore!");
		// To optimize, we get all successors or precedessors of the node of
		// minimum degree.
		boolean succ = (node1.getOutDegree() < node2.getInDegree() ? getSuccessors(
				node1).contains(node2)
				: getPredecessors(node2).contains(node1));
		return succ;
	}

	/**
	 * Returns all the arcs going from the given node towards the other given
	 * node.
	 * 
	 * @pre fromNode != null
	 * @pre toNode != null
	 * @pre fromNode.getGraph() == this
	 * @pre toNode.getGraph() == this
	 * @post result != null
	 */
	public Set<Arc> getArcs(Node fromNode, Node toNode) {
		assert fromNode != null;
		assert toNode != null;
		if (!hasNode(fromNode.getIdentifier()))
			throw new IllegalArgumentException("Node "
					+ fromNode.getIdentifier()
					+ " doesn't exist in the graph anymore!");
		if (!hasNode(toNode.getIdentifier()))
			throw new IllegalArgumentException("Node "
					+ toNode.getIdentifier()
					+ " doesn't exist in the graph anymore!");
		assert fromNode.getGraph() == this;
		assert toNode.getGraph() == this;
		// Several arcs may join the same pair of nodes, since only identifiers must differ, so all
		// of them are collected.
		Set<Arc> arcs = new HashSet<Arc>();

		for (Arc arc : fromNode.getOutArcSet()) {
			if (toNode == arc.getHead()) {
				arcs.add(arc);
			}

		}
		Set<Arc> result = Collections.unmodifiableSet(arcs);
		assert result != null;
		return result;
	}

	/**
	 * Remove the given node from this graph. <br>
	 * This method also removes all inward and outward arcs from the graph, so
	 * that the given node and all its incident arcs are isolated and they
	 * "fall" of this graph altogether.
	 * 
	 * @pre node != null
	 * @throws IllegalArgumentException
	 *             The given node is not contained in this graph.
	 * @post !getNodesTable().contains(node)
	 */
	public void removeNode(Node node) {
		assert node != null;
		// Hashtable.contains tests values, not keys, so this scans the node table for this very
		// object.
		if (!getNodesTable().contains(node))
			throw new IllegalArgumentException("Node "
					+ node.getIdentifier()
					+ " doesn't exist anymore in the graph.");
		assert this == node.getGraph();
		// All the incoming and outgoing arcs are removed from the graph.
		Set<Arc> outArcs = (Set<Arc>) node.getOutArcSet().clone();
		Set<Arc> inArcs = (Set<Arc>) node.getInArcSet().clone();
		for (Arc arc : outArcs)
			removeArc(arc);
		for (Arc arc : inArcs)
			if (getArcsTable().contains(arc)) // a loop arc was already removed as an out-arc
				removeArc(arc);
		// The node is unlinked and dropped from the table only after all its arcs are gone, so no
		// arc in the table is left pointing to a detached node.
		node.unlink();
		Node removedNode = getNodesTable().remove(node.getIdentifier());
		assert removedNode == node;
		// The event fires after the node has left the table, so listeners no longer find it there.
		firePropertyChange(REMOVE_NODE_PROPERTY, null, node);
		assert !getNodesTable().contains(node);
	}

	/**
	 * Remove the given arc from this graph. <br>
	 * This method fails if the specified arc is null or if the arc does not
	 * belong to this graph (anymore).
	 * 
	 * @pre arc != null
	 * @throws IllegalArgumentException
	 *             The given arc is not contained in this graph.
	 */
	public void removeArc(Arc arc) {
		assert arc != null;
		// Like removeNode, this scans the arc table values for this very object.
		if (!getArcsTable().contains(arc))
			throw new IllegalArgumentException("Arc " + arc.getIdentifier()
					+ " doesn't exist anymore in the graph.");
		assert this == arc.getGraph();
		// The arc is detached from both endpoint nodes before it is unlinked, while its head and
		// tail are still read from it.
		arc.getHead().removeInArc(arc);
		arc.getTail().removeOutArc(arc);
		arc.unlink();
		Arc removedArc = getArcsTable().remove(arc.getIdentifier());
		assert removedArc == arc;
		// Fired after the arc has left the table and both endpoint sets.
		firePropertyChange(REMOVE_ARC_PROPERTY, null, arc);
		assert !getArcsTable().contains(arc);
	}

	/**
	 * Returns the predecessors of the given node.
	 * 
	 * @pre node != null
	 * @throws IllegalArgumentException
	 *             The given node is not contained in this graph.
	 * @post result != null
	 */
	public Set<Node> getPredecessors(Node node) {
		assert node != null;
		if (!getNodesTable().contains(node))
			throw new IllegalArgumentException("Node "
					+ node.getIdentifier()
					+ " doesn't exist anymore in the graph.");
		assert this == node.getGraph();
		// A set, so several arcs from the same tail give that tail only once.
		Set<Node> predecessors = new HashSet<Node>();
		for (Arc a : node.getInArcSet()) {
			predecessors.add(a.getTail());
		}
		Set<Node> result = Collections.unmodifiableSet(predecessors);
		assert result != null;
		return result;
	}

	/**
	 * Returns the successors of the given node.
	 * 
	 * @pre node != null
	 * @throws IllegalArgumentException
	 *             The given node is not contained in this graph.
	 * @post result != null
	 */
	public Set<Node> getSuccessors(Node node) {
		assert node != null;
		if (!getNodesTable().contains(node))
			throw new IllegalArgumentException("Node "
					+ node.getIdentifier()
					+ " doesn't exist anymore in the graph.");
		assert this == node.getGraph();
		// A set, so several arcs to the same head give that head only once.
		Set<Node> successors = new HashSet<Node>();
		for (Arc a : node.getOutArcSet()) {
			successors.add(a.getHead());
		}
		Set<Node> result = Collections.unmodifiableSet(successors);
		assert result != null;
		return result;
	}

	/**
	 * Returns the neighbors of the given node. In the case of a directed graph,
	 * neighbors includes both predecessors and successors.
	 * 
	 * @pre node != null
	 * @throws IllegalArgumentException
	 *             The given node is not contained in this graph.
	 * @post result != null
	 */
	public Set<Node> getNeighbors(Node node) {
		assert node != null;
		if (!getNodesTable().contains(node))
			throw new IllegalArgumentException("Node "
					+ node.getIdentifier()
					+ " doesn't exist anymore in the graph.");
		assert this == node.getGraph();
		Set<Node> neighbors = new HashSet<Node>();
		// A node that is both predecessor and successor is listed once.
		neighbors.addAll(getPredecessors(node));
		neighbors.addAll(getSuccessors(node));
		Set<Node> result = Collections.unmodifiableSet(neighbors);
		assert result != null;
		return result;
	}

	/**
	 * Returns the total degree of the given node as an <code>int</code>.
	 * 
	 * @pre node != null
	 * @throws IllegalArgumentException
	 *             The given node is not contained in this graph.
	 */
	public int getDegree(Node node) {
		assert node != null;
		if (!getNodesTable().contains(node))
			throw new IllegalArgumentException("Node "
					+ node.getIdentifier()
					+ " doesn't exist anymore in the graph.");
		assert this == node.getGraph();
		return node.getDegree();
	}

	/**
	 * Returns the in-degree of a given node as an <code>int</code>.
	 * 
	 * @pre node != null
	 * @throws IllegalArgumentException
	 *             The given node is not contained in this graph.
	 */
	public int getInDegree(Node node) {
		assert node != null;
		if (!getNodesTable().contains(node))
			throw new IllegalArgumentException("Node "
					+ node.getIdentifier()
					+ " doesn't exist anymore in the graph.");
		assert this == node.getGraph();
		return node.getInDegree();
	}

	/**
	 * Returns the out-degree of the given node as an <code>int</code>.
	 * 
	 * @pre node != null
	 * @throws IllegalArgumentException
	 *             The given node is not contained in this graph.
	 */
	public int getOutDegree(Node node) {
		assert node != null;
		if (!getNodesTable().contains(node))
			throw new IllegalArgumentException("Node "
					+ node.getIdentifier()
					+ " doesn't exist anymore in the graph.");
		assert this == node.getGraph();
		return node.getOutDegree();
	}

	/**
	 * Returns the total number of nodes of this graph.
	 */
	public int getNumNodes() {
		return getNodes().size();
	}

	/**
	 * Returns the total number of arcs of this graph.
	 * 
	 * @post result >= 0
	 */
	public int getNumArcs() {
		return getArcs().size();
	}

	/**
	 * Returns a copy of this graph with new node and arc objects.
	 * 
	 * @post result != null
	 */
	public Graph copy() {
		// The copy is built through the public add methods, so it fires the usual events on the
		// new graph only. Nodes go in first because each arc is attached to the copy's own nodes,
		// found by identifier, never to the nodes of this graph.
		Graph g = Graph.newGraph(getIdentifier());
		for (Node n : getNodes()) {
			g.addNode(n.getIdentifier());
		}
		for (Arc a : getArcs()) {
			g.addArc(a.getIdentifier(),
					g
							.getNode(getTail(a)
									.getIdentifier()), g
							.getNode(getHead(a)
									.getIdentifier()));
		}
		assert g != null;
		return g;

	}

	/**
	 * Returns an element representing this graph in the given document.
	 * 
	 * @pre document != null
	 * @post result != null
	 */
	public Element toElement(Document document) {
		assert document != null;
		// The layout written here matches what init(Element) reads: one graph element with an
		// identifier attribute, node elements each with an identifier, and arc elements with
		// identifier, tail and head attributes.
		Element graphElt = document.createElement(GRAPH_ELEMENT);
		graphElt.setAttribute(GRAPH_ID_ATTRIBUTE, getIdentifier());
		// nodes
		Element nodesElt = document.createElement(NODES_ELEMENT);
		// Iteration follows the Hashtable, whose order is unspecified, so the written order of
		// nodes and arcs may differ between runs; init(Element) does not depend on that order
		// because it reads all nodes before any arc.
		Iterator iter = getNodes().iterator();
		while (iter.hasNext()) {
			Node node = (Node) iter.next();
			Element nodeElt = document.createElement(NODE_ELEMENT);
			nodeElt.setAttribute(NODE_ID_ATTRIBUTE, node.getIdentifier());
			nodesElt.appendChild(nodeElt);
		}
		graphElt.appendChild(nodesElt);
		// arcs
		Element arcsElt = document.createElement(ARCS_ELEMENT);
		Iterator iter2 = getArcs().iterator();
		while (iter2.hasNext()) {
			Arc arc = (Arc) iter2.next();
			Element arcElt = document.createElement(ARC_ELEMENT);
			arcElt.setAttribute(ARC_ID_ATTRIBUTE, arc.getIdentifier());
			arcElt.setAttribute(ARC_TAIL_ATTRIBUTE, arc.getTail()
					.getIdentifier());
			arcElt.setAttribute(ARC_HEAD_ATTRIBUTE, arc.getHead()
					.getIdentifier());
			arcsElt.appendChild(arcElt);
		}
		graphElt.appendChild(arcsElt);
		assert graphElt != null;
		return graphElt;
	}

	/**
	 * XML tag name of a graph object in a graph file.
	 */
	protected static final String GRAPH_ELEMENT = "graph";
	/**
	 * XML attribute name of the graph identifier in a graph file.
	 * 
	 * @invar GRAPH_ID_ATTRIBUTE != null
	 */
	private static final String GRAPH_ID_ATTRIBUTE = "id";
	/**
	 * Tag name of a nodes element in a graph file.
	 * 
	 * @invar NODES_ELEMENT != null
	 */
	private static final String NODES_ELEMENT = "nodes";
	/**
	 * Tag name of a node element in a graph file.
	 * 
	 * @invar NODE_ELEMENT != null
	 */
	private static final String NODE_ELEMENT = "node";
	/**
	 * Attribute name of the node identifier.
	 * 
	 * @invar NODE_ID_ATTRIBUTE != null
	 */
	private static final String NODE_ID_ATTRIBUTE = "id";
	/**
	 * Tag name of an arcs element in a graph file.
	 * 
	 * @invar ARCS_ELEMENT != null
	 */
	private static final String ARCS_ELEMENT = "arcs";
	/**
	 * Tag name of an arc element in a graph file.
	 * 
	 * @invar ARC_ELEMENT != null
	 */
	private static final String ARC_ELEMENT = "arc";
	/**
	 * Attribute name of the arc identifier.
	 * 
	 * @invar ARC_ID_ATTRIBUTE != null
	 */
	private static final String ARC_ID_ATTRIBUTE = "id";
	/**
	 * Attribute name of the identifier of the node behind the arc.
	 * 
	 * @invar ARC_TAIL_ATTRIBUTE != null
	 */
	private static final String ARC_TAIL_ATTRIBUTE = "tail";
	/**
	 * Attribute name of the identifier of the node ahead of the arc.
	 * 
	 * @invar ARC_HEAD_ATTRIBUTE != null
	 */
	private static final String ARC_HEAD_ATTRIBUTE = "head";

	/**
	 * Name used by generated events when adding a node to a graph.
	 */
	public static final String ADD_NODE_PROPERTY = "add_node_property";
	/**
	 * Name used by generated events when adding an arc to a graph.
	 */
	public static final String ADD_ARC_PROPERTY = "add_arc_property";
	/**
	 * Name used by generated events when removing a node from a graph.
	 */
	public static final String REMOVE_NODE_PROPERTY = "remove_node_property";
	/**
	 * Name used by generated events when removing an arc from a graph.
	 */
	public static final String REMOVE_ARC_PROPERTY = "remove_arc_property";
	/**
	 * Name used by generated events when setting the ID of a graph.
	 */
	public static final String SET_ID_PROPERTY = "set_id_property";

}
