/*
 * Represents a directed connection from a tail node to a head node inside one graph. An arc is
 * built by newArc, which creates an empty object and then runs init. init stores the graph,
 * identifier and both ends, then registers the arc with its nodes, so the arc is already listed
 * among the tail's outgoing and the head's incoming arcs when newArc returns. Every getter asserts
 * that its field is set, and unlink clears the ends while pointing the graph at
 * ZombieGraph.INSTANCE.
 */
package be.ac.valtevel.scmbb.snow.graph.core;

// ----------------------------------------------------------------------------------------------------
public class Arc
// ====================================================================================================
{
    /**
     * Factory used instead of the constructor, so a caller only ever receives an arc that is
     * already linked to its nodes. The asserts run only when assertions are enabled. With them
     * off, a null tail or head ends in a NullPointerException when the arc is registered, while a
     * null graph or identifier is stored as is.
     */
    protected static Arc newArc(final Graph         graph,
                                final String        identifier,
                                final Node          tail,
                                final Node          head)
    // ------------------------------------------------------------------------------------------------
    {
        assert graph != null;
        assert identifier != null;
        assert tail != null;
        assert head != null;

        final Arc result = new Arc();
        result.init(graph, identifier, tail, head);

        assert result != null;
        return result;
    }

    // ------------------------------------------------------------------------------------------------
    protected Arc()
    // ------------------------------------------------------------------------------------------------
    {
    }

    // ------------------------------------------------------------------------------------------------
    protected void init(final Graph  graph,
                        final String identifier,
                        final Node   tail,
                        final Node   head)
    // ------------------------------------------------------------------------------------------------
    {
        assert graph != null;
        assert identifier != null;
        assert tail != null;
        assert head != null;
        // Both ends must already belong to the graph the arc is created in; an arc joining two
        // graphs is rejected only when assertions are enabled.
        assert graph == tail.getGraph();
        assert graph == head.getGraph();

        this.setGraph(graph);
        this.setIdentifier(identifier);
        this.setHead(head);
        this.setTail(tail);

        // Registration comes after all four fields are set, so the nodes receive an arc whose
        // getters already answer. The arc becomes an out-arc of its tail and an in-arc of its
        // head.
        this.getTail().addOutArc(this);
        this.getHead().addInArc(this);

        assert this.getGraph() == graph;
        assert this.getHead() == head;
        assert this.getTail() == tail;
        assert this.getIdentifier() == identifier;
    }

    // ------------------------------------------------------------------------------------------------
    protected Graph getGraph()
    // ------------------------------------------------------------------------------------------------
    {
        assert this._graph != null;
        return this._graph;
    }

    // ------------------------------------------------------------------------------------------------
    protected Node getHead()
    // ------------------------------------------------------------------------------------------------
    {
        assert this._head != null;
        return this._head;
    }

    // ------------------------------------------------------------------------------------------------
    public String getIdentifier()
    // ------------------------------------------------------------------------------------------------
    {
        assert this._identifier != null;
        return this._identifier;
    }

    // ------------------------------------------------------------------------------------------------
    protected Node getTail()
    // ------------------------------------------------------------------------------------------------
    {
        assert this._tail != null;
        return this._tail;
    }

    // ------------------------------------------------------------------------------------------------
    protected void setGraph(final Graph graph)
    // ------------------------------------------------------------------------------------------------
    {
        assert graph != null;
        this._graph = graph;
        assert this.getGraph() == graph;
    }

    // ------------------------------------------------------------------------------------------------
    protected void setHead(final Node node)
    // ------------------------------------------------------------------------------------------------
    {
        assert node != null;
        this._head = node;
        assert this.getHead() == node;
    }

    // ------------------------------------------------------------------------------------------------
    protected void setIdentifier(final String identifier)
    // ------------------------------------------------------------------------------------------------
    {
        assert identifier != null;
        this._identifier = identifier;
        assert this.getIdentifier() == identifier;
    }

    // ------------------------------------------------------------------------------------------------
    protected void setTail(final Node node)
    // ------------------------------------------------------------------------------------------------
    {
        assert node != null;
        this._tail = node;
        assert this.getTail() == node;
    }

    // ------------------------------------------------------------------------------------------------
    protected void unlink()
    // ------------------------------------------------------------------------------------------------
    {
        // Clears only the arc's own fields and leaves the nodes untouched. The graph becomes
        // ZombieGraph.INSTANCE rather than null, so getGraph still passes its assertion. getHead
        // and getTail afterwards fail their assertions when assertions are enabled, and return
        // null otherwise.
        this._graph = ZombieGraph.INSTANCE;
        this._head = null;
        this._tail = null;
    }

    private Graph  _graph;

    private Node   _head;

    /**
     * Kept by reference: the postcondition in init compares with ==, so the exact string object
     * passed in is the one stored.
     */
    private String _identifier;

    private Node   _tail;
}
// ====================================================================================================
