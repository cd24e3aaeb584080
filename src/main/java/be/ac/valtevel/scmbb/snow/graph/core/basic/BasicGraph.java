/*
 * A named graph that holds nodes indexed by identifier and a list of arcs. addNode stores a node
 * under its getIdentifier value, so getNode finds it by that string and getNodes yields nodes in
 * the order their identifiers were first added. addArc appends to a list without looking at the
 * arc's endpoints, so an arc may refer to nodes never added here and the same arc can be added
 * twice. Both getters hand out read-only views over the live collections, and later additions show
 * through them.
 */
package be.ac.valtevel.scmbb.snow.graph.core.basic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import be.ac.valtevel.scmbb.snow.graph.core.IArc;
import be.ac.valtevel.scmbb.snow.graph.core.IGraph;
import be.ac.valtevel.scmbb.snow.graph.core.INode;

// ----------------------------------------------------------------------------------------------------
public class BasicGraph
// ====================================================================================================
extends BasicElement
implements IGraph
{
    // ------------------------------------------------------------------------------------------------
    public static BasicGraph newBasicGraph(final String identifier)
    // ------------------------------------------------------------------------------------------------
    {
        assert identifier != null;
        return new BasicGraph(identifier);
    }

    // ------------------------------------------------------------------------------------------------
    protected BasicGraph(final String identifier)
    // ------------------------------------------------------------------------------------------------
    {
        super(identifier);
    }

    // ------------------------------------------------------------------------------------------------
    public void addNode(final BasicNode node)
    // ------------------------------------------------------------------------------------------------
    {
        assert node != null;
        // A second node with an identifier already present replaces the first in the map, but
        // LinkedHashMap keeps that key at its original position in the iteration order.
        this._nodes.put(node.getIdentifier(), node);
    }

    // ------------------------------------------------------------------------------------------------
    public INode getNode(final String identifier)
    // ------------------------------------------------------------------------------------------------
    {
        // Returns null for an identifier that no added node carries.
        return this._nodes.get(identifier);
    }

    // ------------------------------------------------------------------------------------------------
    public void addArc(final BasicArc arc)
    // ------------------------------------------------------------------------------------------------
    {
        assert arc != null;
        this._arcs.add(arc);
    }

    // ------------------------------------------------------------------------------------------------
    public Collection<INode> getNodes()
    // ------------------------------------------------------------------------------------------------
    {
        // The caller cannot change this view, but it is not a copy: nodes added afterwards appear
        // in it.
        return Collections.unmodifiableCollection(this._nodes.values());
    }

    // ------------------------------------------------------------------------------------------------
    public Collection<IArc> getArcs()
    // ------------------------------------------------------------------------------------------------
    {
        return Collections.unmodifiableList(this._arcs);
    }

    private final Map<String, INode> _nodes = new LinkedHashMap<String, INode>();

    private final List<IArc>         _arcs  = new ArrayList<IArc>();
}
// ====================================================================================================
