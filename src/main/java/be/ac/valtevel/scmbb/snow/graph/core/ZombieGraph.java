package be.ac.valtevel.scmbb.snow.graph.core;

import java.util.Collection;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A placeholder graph whose operations are all unsupported.
 * This class implements the Singleton Pattern.
 */
public class ZombieGraph extends Graph {
    ////////////////////////////////
    //							//
    //		GLOBAL METHODS		//
    //							//
    ////////////////////////////////
    /**
     * The default constructor.
     * It won't be called elsewhere.
     */
    private ZombieGraph(){
	// The constructor is private and INSTANCE is created once at class initialisation, so this is
	// the only instance.
	super();
    }
    /**
     * The instance of the Singleton.
     */
    public static final ZombieGraph INSTANCE = new ZombieGraph();
	
    ////////////////////////////////
    //							//
    //		PUBLIC METHODS		//
    //							//
    ////////////////////////////////
    /* (non-Javadoc)
     * @see Graph#addArc(java.lang.String, Node, Node)
     */
    @Override
    public Arc addArc(String identifier, Node tail, Node head) {
	// Every mutator throws, so the single instance keeps whatever state Graph's constructor gave
	// it.
	throw new UnsupportedOperationException("Not implemented!");
    }

    /* (non-Javadoc)
     * @see Graph#addNode(java.lang.String)
     */
    @Override
    public Node addNode(String identifier) {
	throw new UnsupportedOperationException("Not implemented!");
    }

    /* (non-Javadoc)
     * @see Graph#areAdjacent(Node, Node)
     */
    @Override
    public boolean areAdjacent(Node node1, Node node2) {
	throw new UnsupportedOperationException("Not implemented!");
    }
	
	
    /* (non-Javadoc)
     * @see Graph#getArc(java.lang.String)
     */
    @Override
    public Arc getArc(String identifier) {
	throw new UnsupportedOperationException("Not implemented!");
    }

    /* (non-Javadoc)
     * @see Graph#getArcs()
     */
    @Override
    public Collection<Arc> getArcs() {
	// Throws instead of returning an empty collection, so iterating this graph fails and does not
	// see an empty graph.
	throw new UnsupportedOperationException("Not implemented!");
    }

    /* (non-Javadoc)
     * @see Graph#getArcs(Node, Node)
     */
    @Override
    public Set<Arc> getArcs(Node fromNode, Node toNode) {
	throw new UnsupportedOperationException("Not implemented!");
    }

    /* (non-Javadoc)
     * @see Graph#getDegree(Node)
     */
    @Override
    public int getDegree(Node node) {
	throw new UnsupportedOperationException("Not implemented!");
    }

    /* (non-Javadoc)
     * @see Graph#getIdentifier()
     */
    @Override
    public String getIdentifier() {
	// Even the identifier is unavailable, so graphToXmlRpc fails on this instance at its first
	// call.
	throw new UnsupportedOperationException("Not implemented!");
    }

    /* (non-Javadoc)
     * @see Graph#getInArcs(Node)
     */
    @Override
    public Set<Arc> getInArcs(Node node) {
	throw new UnsupportedOperationException("Not implemented!");
    }

    /* (non-Javadoc)
     * @see Graph#getIncidentArcs(Node)
     */
    @Override
    public Set<Arc> getIncidentArcs(Node node) {
	throw new UnsupportedOperationException("Not implemented!");
    }

    /* (non-Javadoc)
     * @see Graph#getInDegree(Node)
     */
    @Override
    public int getInDegree(Node node) {
	throw new UnsupportedOperationException("Not implemented!");
    }

    /* (non-Javadoc)
     * @see Graph#getNeighbors(Node)
     */
    @Override
    public Set<Node> getNeighbors(Node node) {
	throw new UnsupportedOperationException("Not implemented!");
    }

    /* (non-Javadoc)
     * @see Graph#getNode(java.lang.String)
     */
    @Override
    public Node getNode(String identifier) {
	throw new UnsupportedOperationException("Not implemented!");
    }

    /* (non-Javadoc)
     * @see Graph#getNodes()
     */
    @Override
    public Collection<Node> getNodes() {
	// Same as getArcs: callers cannot treat this graph as having zero nodes.
	throw new UnsupportedOperationException("Not implemented!");
    }

    /* (non-Javadoc)
     * @see Graph#getNumArcs()
     */
    @Override
    public int getNumArcs() {
	// Counts throw rather than return 0; code that checks for an empty graph by size fails here.
	throw new UnsupportedOperationException("Not implemented!");
    }

    /* (non-Javadoc)
     * @see Graph#getNumNodes()
     */
    @Override
    public int getNumNodes() {
	throw new UnsupportedOperationException("Not implemented!");
    }

    /* (non-Javadoc)
     * @see Graph#getOutArcs(Node)
     */
    @Override
    public Set<Arc> getOutArcs(Node node) {
	throw new UnsupportedOperationException("Not implemented!");
    }

    /* (non-Javadoc)
     * @see Graph#getOutDegree(Node)
     */
    @Override
    public int getOutDegree(Node node) {
	throw new UnsupportedOperationException("Not implemented!");
    }

    /* (non-Javadoc)
     * @see Graph#getPredecessors(Node)
     */
    @Override
    public Set<Node> getPredecessors(Node node) {
	throw new UnsupportedOperationException("Not implemented!");
    }

    /* (non-Javadoc)
     * @see Graph#getSuccessors(Node)
     */
    @Override
    public Set<Node> getSuccessors(Node node) {
	throw new UnsupportedOperationException("Not implemented!");
    }

    /* (non-Javadoc)
     * @see Graph#hasArc(java.lang.String)
     */
    @Override
    public boolean hasArc(String identifier) {
	throw new UnsupportedOperationException("Not implemented!");
    }

    /* (non-Javadoc)
     * @see Graph#hasIdentifier(java.lang.String)
     */
    @Override
    public boolean hasIdentifier(String identifier) {
	// Lookups throw rather than return false, so a membership test cannot be used to probe this
	// graph.
	throw new UnsupportedOperationException("Not implemented!");
    }

    /* (non-Javadoc)
     * @see Graph#hasNode(java.lang.String)
     */
    @Override
    public boolean hasNode(String identifier) {
	// Same as hasIdentifier; xmlRpcToGraph-style validation cannot run against this instance.
	throw new UnsupportedOperationException("Not implemented!");
    }

    /* (non-Javadoc)
     * @see Graph#opposite(Arc, Node)
     */
    @Override
    public Node opposite(Arc arc, Node node) {
	throw new UnsupportedOperationException("Not implemented!");
    }
	
    /* (non-Javadoc)
     * @see Graph#removeArc(Arc)
     */
    @Override
    public void removeArc(Arc arc) {
	throw new UnsupportedOperationException("Not implemented!");
    }
	
    /* (non-Javadoc)
     * @see Graph#removeNode(Node)
     */
    @Override
    public void removeNode(Node node) {
	throw new UnsupportedOperationException("Not implemented!");
    }
	
    /* (non-Javadoc)
     * @see Graph#setIdentifier(java.lang.String)
     */
    @Override
    public void setIdentifier(String identifier) {
	// Renaming is refused like every other change, which keeps the shared instance fixed.
	throw new UnsupportedOperationException("Not implemented!");
    }

    /* (non-Javadoc)
     * @see Graph#getHead(Arc)
     */
    @Override
    public Node getHead(Arc arc) {
	throw new UnsupportedOperationException("Not implemented!");
    }

    /* (non-Javadoc)
     * @see Graph#getTail(Arc)
     */
    @Override
    public Node getTail(Arc arc) {
	throw new UnsupportedOperationException("Not implemented!");
    }
	
    /* (non-Javadoc)
     * @see Graph#toElement(org.w3c.dom.Document)
     */
    @Override
    public Element toElement(Document document) {
	// DOM serialisation also throws, so this graph cannot be written out in any format shown here.
	throw new UnsupportedOperationException("Not implemented!");
    }

}
