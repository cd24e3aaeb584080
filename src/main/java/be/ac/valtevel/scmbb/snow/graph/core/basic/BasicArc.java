/*
 * A directed arc that joins a tail node to a head node and gets its identifier from BasicElement.
 * Callers create arcs through newBasicArc, which asserts that no argument is null and then calls
 * the protected constructor; subclasses can call that constructor directly and skip those checks.
 * Both endpoints are final, so an arc keeps the same two nodes for its whole life.
 */
package be.ac.valtevel.scmbb.snow.graph.core.basic;

import be.ac.valtevel.scmbb.snow.graph.core.IArc;
import be.ac.valtevel.scmbb.snow.graph.core.INode;

// ----------------------------------------------------------------------------------------------------
public class BasicArc
// ====================================================================================================
extends BasicElement
implements IArc
{
    // ------------------------------------------------------------------------------------------------
    public static BasicArc newBasicArc(final INode  tail,
                                       final INode  head,
                                       final String identifier)
    // ------------------------------------------------------------------------------------------------
    {
        // These checks run only when the JVM has assertions enabled; otherwise a null tail, head
        // or identifier reaches the constructor as is.
        assert tail != null;
        assert head != null;
        assert identifier != null;
        return new BasicArc(tail, head, identifier);
    }

    // ------------------------------------------------------------------------------------------------
    protected BasicArc(final INode  tail,
                       final INode  head,
                       final String identifier)
    // ------------------------------------------------------------------------------------------------
    {
        // The identifier is kept by BasicElement; this class stores only the two endpoints.
        super(identifier);
        this._tail = tail;
        this._head = head;
    }

    // ------------------------------------------------------------------------------------------------
    public INode getTail()
    // ------------------------------------------------------------------------------------------------
    {
        return this._tail;
    }

    // ------------------------------------------------------------------------------------------------
    public INode getHead()
    // ------------------------------------------------------------------------------------------------
    {
        return this._head;
    }

    private final INode _tail;

    private final INode _head;
}
// ====================================================================================================
