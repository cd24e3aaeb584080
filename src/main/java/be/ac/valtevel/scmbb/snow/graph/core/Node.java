/*
 * Graph vertex holding its owning graph, its identifier and two sets of incoming and outgoing
 * arcs. newNode pairs the protected constructor with init, and the graph later adds or removes
 * arcs through addInArc, addOutArc, removeInArc and removeOutArc. Degrees are read straight off
 * the two arc sets, and the read-only views from getInArcs and getOutArcs follow every later
 * change to those sets. unlink detaches the node by swapping in ZombieGraph.INSTANCE while keeping
 * the identifier. The asserted null and state rules are checked only when the JVM runs with
 * assertions enabled.
 */
package be.ac.valtevel.scmbb.snow.graph.core;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

// ----------------------------------------------------------------------------------------------------
public class Node
// ====================================================================================================
{
    /**
     * Factory for nodes. The returned node has no arcs; the graph stores it in its node table.
     */
    protected static Node newNode(final Graph  graph,
                                  final String identifier)
    // ------------------------------------------------------------------------------------------------
    {
        // These checks run only with assertions enabled (-ea); without them a null graph or
        // identifier is stored unchecked.
        assert graph != null;
        assert identifier != null;

        // The node is created empty and then filled by init, which routes both values through the
        // asserting setters.
        final Node result = new Node();
        result.init(graph, identifier);

        assert result != null;
        return result;
    }

    // ------------------------------------------------------------------------------------------------
    protected Node()
    // ------------------------------------------------------------------------------------------------
    {
    }

    // ------------------------------------------------------------------------------------------------
    protected void init(final Graph  graph,
                        final String identifier)
    // ------------------------------------------------------------------------------------------------
    {
        assert graph != null;
        assert identifier != null;

        this.setGraph(graph);
        this.setIdentifier(identifier);

        // The == comparisons check that the very same references were stored, not merely equal
        // strings.
        assert this.getGraph() == graph;
        assert this.getIdentifier() == identifier;
    }

    // ------------------------------------------------------------------------------------------------
    protected Graph getGraph()
    // ------------------------------------------------------------------------------------------------
    {
        // Fails the assertion before init, when _graph is still null; after unlink it returns the
        // zombie graph rather than null.
        assert this._graph != null;
        return this._graph;
    }

    // ------------------------------------------------------------------------------------------------
    public String getIdentifier()
    // ------------------------------------------------------------------------------------------------
    {
        // Before init the identifier is null and the assertion fails; unlink leaves it set, so a
        // detached node still reports its identifier.
        assert this._identifier != null;
        return this._identifier;
    }

    // ------------------------------------------------------------------------------------------------
    protected Set<Arc> getInArcs()
    // ------------------------------------------------------------------------------------------------
    {
        // The view is read-only but live: it reflects arcs added or removed later, and iterating
        // it while the underlying HashSet changes can throw ConcurrentModificationException.
        return Collections.unmodifiableSet(this.getInArcSet());
    }

    // ------------------------------------------------------------------------------------------------
    protected Set<Arc> getOutArcs()
    // ------------------------------------------------------------------------------------------------
    {
        return Collections.unmodifiableSet(this.getOutArcSet());
    }

    // ------------------------------------------------------------------------------------------------
    protected HashSet<Arc> getInArcSet()
    // ------------------------------------------------------------------------------------------------
    {
        // Returns the live mutable set, unlike getInArcs; the field is initialised at
        // construction, so this assertion holds from the start.
        assert this._inArcs != null;
        return this._inArcs;
    }

    // ------------------------------------------------------------------------------------------------
    protected HashSet<Arc> getOutArcSet()
    // ------------------------------------------------------------------------------------------------
    {
        assert this._outArcs != null;
        return this._outArcs;
    }

    // ------------------------------------------------------------------------------------------------
    protected int getDegree()
    // ------------------------------------------------------------------------------------------------
    {
        // Sum of both set sizes, e.g. 2 in-arcs and 3 out-arcs give a degree of 5.
        return this.getInDegree() + this.getOutDegree();
    }

    // ------------------------------------------------------------------------------------------------
    protected int getInDegree()
    // ------------------------------------------------------------------------------------------------
    {
        return this.getInArcSet().size();
    }

    // ------------------------------------------------------------------------------------------------
    protected int getOutDegree()
    // ------------------------------------------------------------------------------------------------
    {
        return this.getOutArcSet().size();
    }

    // ------------------------------------------------------------------------------------------------
    protected void addInArc(final Arc arc)
    // ------------------------------------------------------------------------------------------------
    {
        assert arc != null;
        // An arc already present, by Arc's equals and hashCode, is not added again, so the
        // in-degree counts each distinct arc once.
        this.getInArcSet().add(arc);
        assert this.getInArcSet().contains(arc);
    }

    // ------------------------------------------------------------------------------------------------
    protected void addOutArc(final Arc arc)
    // ------------------------------------------------------------------------------------------------
    {
        assert arc != null;
        this.getOutArcSet().add(arc);
        assert this.getOutArcSet().contains(arc);
    }

    // ------------------------------------------------------------------------------------------------
    protected void removeInArc(final Arc arc)
    // ------------------------------------------------------------------------------------------------
    {
        assert arc != null;
        // Removing an arc that is not in the set changes nothing, so the assertion after it holds
        // either way.
        this.getInArcSet().remove(arc);
        assert !this.getInArcSet().contains(arc);
    }

    // ------------------------------------------------------------------------------------------------
    protected void removeOutArc(final Arc arc)
    // ------------------------------------------------------------------------------------------------
    {
        assert arc != null;
        this.getOutArcSet().remove(arc);
        assert !this.getOutArcSet().contains(arc);
    }

    // ------------------------------------------------------------------------------------------------
    protected void setGraph(final Graph graph)
    // ------------------------------------------------------------------------------------------------
    {
        // A node can never be moved to a null graph through this setter; unlink writes the field
        // directly instead.
        assert graph != null;
        this._graph = graph;
        assert this.getGraph() == graph;
    }

    // ------------------------------------------------------------------------------------------------
    protected void setIdentifier(final String identifier)
    // ------------------------------------------------------------------------------------------------
    {
        assert identifier != null;
        // No uniqueness check against other nodes happens here.
        this._identifier = identifier;
        assert this.getIdentifier() == identifier;
    }

    // ------------------------------------------------------------------------------------------------
    protected void unlink()
    // ------------------------------------------------------------------------------------------------
    {
        // Detaches the node: its graph becomes ZombieGraph.INSTANCE. The identifier stays readable.
        // Graph.removeNode has already removed every arc of the node.
        this._graph = ZombieGraph.INSTANCE;
    }

    /**
     * Non-null from init on; after unlink, _graph is ZombieGraph.INSTANCE.
     */
    private Graph        _graph;

    /**
     * Set once by init; its setter is protected, so only this package and subclasses can change
     * it.
     */
    private String       _identifier;

    /**
     * Both arc sets are created with the node, so they are never null and a new node has degree 0.
     */
    private HashSet<Arc> _inArcs  = new HashSet<Arc>();

    private HashSet<Arc> _outArcs = new HashSet<Arc>();
}
// ====================================================================================================
