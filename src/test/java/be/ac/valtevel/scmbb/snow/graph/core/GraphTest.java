/*
 * Checks Graph's core operations: building, adjacency queries, degrees and direction. It also
 * checks that a copy stays independent and that removing a node also drops its arcs, counting
 * loops once. Nodes and arcs share one identifier space, and removing a node twice is refused.
 */
package be.ac.valtevel.scmbb.snow.graph.core;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class GraphTest {

    /**
     * Maps a Node or an Arc to its identifier; any other item would fail the cast.
     */
    private static HashSet<String> ids(Iterable<?> items) {
        HashSet<String> result = new HashSet<String>();
        for (Object item : items)
            result.add(item instanceof Node ? ((Node) item).getIdentifier() : ((Arc) item).getIdentifier());
        return result;
    }

    private static HashSet<String> set(String... values) {
        return new HashSet<String>(Arrays.asList(values));
    }

    @Test
    public void buildQueryAndChangeAGraph() {
        Graph graph = Graph.newGraph("g");
        Node a = graph.addNode("a");
        Node b = graph.addNode("b");
        Node c = graph.addNode("c");
        // Builds the cycle a to b to c to a.
        Arc ab = graph.addArc("ab", a, b);
        graph.addArc("bc", b, c);
        graph.addArc("ca", c, a);

        assertEquals(3, graph.getNumNodes());
        assertEquals(3, graph.getNumArcs());
        assertSame(a, graph.getTail(ab));
        assertSame(b, graph.getHead(ab));
        assertEquals(set("ab"), ids(graph.getInArcs(b)));
        assertEquals(set("bc"), ids(graph.getOutArcs(b)));
        // b has in-arc ab and out-arc bc, so its degree is 1+1 = 2 and its in-degree 1.
        assertEquals(set("ab", "bc"), ids(graph.getIncidentArcs(b)));
        assertEquals(set("a"), ids(graph.getPredecessors(b)));
        assertEquals(set("c"), ids(graph.getSuccessors(b)));
        assertEquals(set("a", "c"), ids(graph.getNeighbors(b)));
        assertEquals(2, graph.getDegree(b));
        assertEquals(1, graph.getInDegree(b));
        // areSuccessives follows direction: true from a to b, false from b to a.
        assertTrue(graph.areSuccessives(a, b));
        assertFalse(graph.areSuccessives(b, a));
        // opposite gives the other end of ab seen from b, which is a.
        assertSame(a, graph.opposite(ab, b));

        // The copy taken before the removals keeps all 3 nodes and 3 arcs.
        Graph copy = graph.copy();
        graph.removeArc(ab);
        assertFalse(graph.hasArc("ab"));
        assertEquals(0, graph.getInDegree(b));
        // Removing c also removes bc and ca. With ab already gone, no arcs remain, yet the removed
        // node keeps its identifier.
        graph.removeNode(c);
        assertFalse(graph.hasNode("c"));
        assertFalse(graph.hasNode(c));
        assertEquals("c", c.getIdentifier());
        assertEquals(0, graph.getNumArcs());
        assertEquals(set("a", "b", "c"), ids(copy.getNodes()));
        assertEquals(3, copy.getNumArcs());
    }

    @Test
    public void removingANodeWithALoopRemovesTheLoopOnce() {
        Graph graph = Graph.newGraph("g");
        Node a = graph.addNode("a");
        Node b = graph.addNode("b");
        graph.addArc("loop", a, a);
        graph.addArc("ab", a, b);
        // The loop counts twice in a's degree, as an in-arc and an out-arc, giving 2+1 = 3. It
        // appears once among the incident arcs.
        assertEquals(3, graph.getDegree(a));
        assertEquals(set("loop", "ab"), ids(graph.getIncidentArcs(a)));

        // Removing a drops both the loop and ab, leaving b with degree 0.
        graph.removeNode(a);
        assertEquals(set("b"), ids(graph.getNodes()));
        assertEquals(0, graph.getNumArcs());
        assertEquals(0, graph.getDegree(b));
    }

    @Test
    public void identifiersAreSharedAndRemovedPartsAreRefused() {
        Graph graph = Graph.newGraph("g");
        Node a = graph.addNode("a");
        try {
            // "a" already names a node, so an arc with that identifier is refused.
            graph.addArc("a", a, a);
            fail("a node and an arc can't share an identifier");
        } catch (IllegalArgumentException expected) {
        }
        graph.removeNode(a);
        try {
            // A second removal of the same node throws IllegalArgumentException.
            graph.removeNode(a);
            fail("a removed node can't be removed again");
        } catch (IllegalArgumentException expected) {
        }
    }
}
