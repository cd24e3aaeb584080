/*
 * Tests GraphDataLinkerMerger under each merge mechanism. It also tests how
 * CharacterizationSupport looks up an attribute across an object and a repository, and the
 * equality of node and arc provider wrappers. Each merge run builds a fresh merger whose output
 * Data already annotates node n, then merges an input linker that annotates n and a new node m.
 */
package be.ac.valtevel.scmbb.snow.graph.core;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

public class GraphSupportTest {

    private static HashSet<String> set(String... values) {
        return new HashSet<String>(Arrays.asList(values));
    }

    /** Merges a linker annotating node "n" into an output that already holds annotations of "n". */
    private static Data merge(GraphDataLinkerMergeMechanism mechanism) {
        GraphDataLinkerMerger merger = new GraphDataLinkerMerger();
        // Output annotations are placed before the input is set, so the merge meets existing
        // values on n.
        Data output = merger.getOutputGraphDataLinker().getDatas().get(0);
        output.put("n", "names", set("a", "b"));
        output.put("n", "label", "old");
        output.put("n", "tags", set("a"));

        Graph graph = Graph.newGraph("in");
        graph.addArc("nm", graph.addNode("n"), graph.addNode("m"));
        Data input = Data.newData("in");
        input.put("n", "names", set("b", "c"));
        input.put("n", "label", "new");
        input.put("n", "tags", set("z"));
        input.put("m", "label", "m");
        input.put("m", "names", set("c"));
        GraphDataLinker gdl = GraphDataLinker.newGraphDataLinker(graph);
        gdl.addData(input);

        // The input must be set before execute. A per-key mechanism set here overrides the default
        // for that key.
        merger.setInputGraphDataLinker(gdl);
        merger.setDefaultMergeMechanism(mechanism);
        // A single output value can't take part in a union or an intersection.
        if (mechanism == GraphDataLinkerMergeMechanism.UNION || mechanism == GraphDataLinkerMergeMechanism.INTERSECTION)
            merger.setMergeMechanism("label", GraphDataLinkerMergeMechanism.NOP);
        merger.execute();
        Graph merged = merger.getOutputGraphDataLinker().getGraph();
        // The merged graph takes the input's arc, and its tail is n.
        assertEquals("n", merged.getTail(merged.getArc("nm")).getIdentifier());
        // Returns the output Data fetched earlier, which execute changed in place.
        return output;
    }

    @Test
    public void mergesWithEachMechanism() {
        // SMART unites sets, giving {a,b} with {b,c} = {a,b,c}. It keeps the existing single value
        // "old" and copies m's label, since the output had none.
        Data smart = merge(GraphDataLinkerMergeMechanism.SMART);
        assertEquals(set("a", "b", "c"), smart.getAnnotation("n", "names"));
        assertEquals("old", smart.getAnnotation("n", "label"));
        assertEquals("m", smart.getAnnotation("m", "label"));

        // UNION unites the sets, and the NOP set for "label" keeps "old".
        Data union = merge(GraphDataLinkerMergeMechanism.UNION);
        assertEquals(set("a", "b", "c"), union.getAnnotation("n", "names"));
        assertEquals("old", union.getAnnotation("n", "label"));

        Data intersection = merge(GraphDataLinkerMergeMechanism.INTERSECTION);
        // An intersection that empties the output set, or meets no output set, leaves no annotation.
        assertEquals(set("b"), intersection.getAnnotation("n", "names"));
        assertFalse(intersection.hasAnnotation("n", "tags"));
        assertFalse(intersection.hasAnnotation("m", "names"));
        assertEquals("old", intersection.getAnnotation("n", "label"));

        // INPUT takes the input's value for n's label, yet adds no label for m.
        Data input = merge(GraphDataLinkerMergeMechanism.INPUT);
        assertEquals("new", input.getAnnotation("n", "label"));
        assertFalse(input.hasAnnotation("m", "label"));

        // OUTPUT keeps "old" and still adds m's label.
        Data output = merge(GraphDataLinkerMergeMechanism.OUTPUT);
        assertEquals("old", output.getAnnotation("n", "label"));
        assertEquals("m", output.getAnnotation("m", "label"));

        // NOP leaves every value as it was and doesn't add node m at all.
        Data nop = merge(GraphDataLinkerMergeMechanism.NOP);
        assertEquals(set("a", "b"), nop.getAnnotation("n", "names"));
        assertFalse(nop.hasElement("m"));
    }

    /** An object with its own attributes, and a repository keyed by object. */
    private static class Item implements ICharacterized {
        final Map<String, Object> own = new HashMap<String, Object>();
        public boolean containsAttribute(String key) { return own.containsKey(key); }
        public Object getValue(String key) { return own.get(key); }
    }

    /**
     * Stores values per item in nested maps.
     */
    private static class Repository implements IEditableData {
        final Map<ICharacterized, Map<String, Object>> values = new HashMap<ICharacterized, Map<String, Object>>();
        public boolean containsAttribute(ICharacterized item, String key) {
            return values.containsKey(item) && values.get(item).containsKey(key);
        }
        public Object getValue(ICharacterized item, String key) { return values.get(item).get(key); }
        public void putAttribute(ICharacterized item, String key, Object value) {
            // computeIfAbsent creates an item's map on its first put.
            values.computeIfAbsent(item, k -> new HashMap<String, Object>()).put(key, value);
        }
    }

    @Test
    public void characterizationLooksInTheRepositoryFirst() {
        // The item holds "colour" = "red". The repository is consulted first and the item's own
        // value is the fallback.
        Item item = new Item();
        Repository repository = new Repository();
        item.own.put("colour", "red");
        assertEquals("red", CharacterizationSupport.getValue(item, repository, "colour"));
        // putAttribute writes to the repository only, so the item still returns "red".
        CharacterizationSupport.putAttribute(item, repository, "colour", "blue");
        assertEquals("blue", CharacterizationSupport.getValue(item, repository, "colour"));
        assertEquals("red", item.getValue("colour"));
        assertFalse(CharacterizationSupport.containsAttribute(item, repository, "size"));
        // getValue throws IllegalArgumentException when neither the repository nor the item holds
        // the key.
        try {
            CharacterizationSupport.getValue(item, repository, "size");
            fail("an attribute nobody holds can't be read");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void providersAreEqualWhenTheirNodeOrArcIs() {
        Graph graph = Graph.newGraph("g");
        Node a = graph.addNode("a");
        Node b = graph.addNode("b");
        Arc ab = graph.addArc("ab", a, b);
        assertEquals(NodeProviderSupport.newNodeProviderSupport(a), NodeProviderSupport.newNodeProviderSupport(a));
        assertNotEquals(NodeProviderSupport.newNodeProviderSupport(a), NodeProviderSupport.newNodeProviderSupport(b));
        assertEquals(ArcProviderSupport.newArcProviderSupport(ab), ArcProviderSupport.newArcProviderSupport(ab));
        assertEquals(1, new HashSet<Object>(Arrays.asList(NodeProviderSupport.newNodeProviderSupport(a),
                NodeProviderSupport.newNodeProviderSupport(a))).size());
    }
}
