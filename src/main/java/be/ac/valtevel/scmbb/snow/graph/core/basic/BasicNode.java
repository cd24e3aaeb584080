/*
 * A graph node whose only state is the identifier kept by BasicElement, built through newBasicNode
 * or by subclasses through the protected constructor.
 */
package be.ac.valtevel.scmbb.snow.graph.core.basic;

import be.ac.valtevel.scmbb.snow.graph.core.INode;

// ----------------------------------------------------------------------------------------------------
public class BasicNode
// ====================================================================================================
extends BasicElement
implements INode
{
    /**
     * Factory for nodes. The node is not added to the graph: call BasicGraph.addNode for that.
     */
    public static BasicNode newBasicNode(final BasicGraph graph,
                                         final String     identifier)
    // ------------------------------------------------------------------------------------------------
    {
        // Both checks apply only when assertions are enabled, so without them a null identifier
        // goes straight to BasicElement.
        assert graph != null;
        assert identifier != null;
        // Each call returns a new object; two nodes made with the same identifier are distinct
        // instances.
        return new BasicNode(identifier);
    }

    // ------------------------------------------------------------------------------------------------
    protected BasicNode(final String identifier)
    // ------------------------------------------------------------------------------------------------
    {
        super(identifier);
    }
}
// ====================================================================================================
