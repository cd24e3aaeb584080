/*
 * Covers Data's annotation rules and GraphDataLinker layering, where a Data added later shadows
 * earlier ones. It also round-trips a graph with annotations through a saved .gdl file and through
 * XML-RPC values. Annotations can sit on node, arc or graph identifiers alike.
 */
package be.ac.valtevel.scmbb.snow.graph.core;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void annotateAndLinkToAGraph() {
        Data data = Data.newData("d");
        data.put("a", "Label", "first");
        // put throws IllegalArgumentException once the element already has that key.
        try {
            data.put("a", "Label", "again");
            fail("put never overwrites");
        } catch (IllegalArgumentException expected) {
        }
        // replace only changes an existing annotation; on a missing key it throws, as shown below.
        data.replace("a", "Label", "second");
        // force needs no existing annotation: the first call creates the value and the second
        // overwrites it.
        data.force("a", "Weight", 2.0);
        data.force("a", "Weight", 3.0);
        assertEquals("second", data.getAnnotation("a", "Label"));
        assertEquals(3.0, data.getAnnotation("a", "Weight"));
        data.remove("a", "Weight");
        assertFalse(data.hasAnnotation("a", "Weight"));
        try {
            data.replace("a", "Weight", 1.0);
            fail("replace needs an existing annotation");
        } catch (IllegalArgumentException expected) {
        }

        Graph graph = Graph.newGraph("g");
        graph.addNode("a");
        GraphDataLinker gdl = GraphDataLinker.newGraphDataLinker(graph);
        gdl.addData(data);
        Data later = Data.newData("later");
        later.put("a", "Label", "last");
        // For the same element and key, the Data added last wins. Removing it reveals the earlier
        // Data's value again.
        gdl.addData(later);
        assertEquals("last", gdl.getDataAnnotation("a", "Label"));
        // getDataById hands back the very instance that was added.
        assertSame(data, gdl.getDataById("d"));
        gdl.removeData(later);
        assertEquals("second", gdl.getDataAnnotation("a", "Label"));
    }

    @Test
    public void saveAndLoadAGdlFileWithEveryValueType() throws Exception {
        Graph graph = Graph.newGraph("g");
        Node a = graph.addNode("a");
        Node b = graph.addNode("b");
        graph.addArc("ab", a, b);
        Data data = Data.newData("d");
        // The date has a millisecond part, so the equality check below proves the file keeps
        // millisecond precision.
        Date date = new Date(1234567890123L);
        Hashtable<String, Object> struct = new Hashtable<String, Object>();
        struct.put("k", "v");
        data.put("a", "string", "text");
        // The empty string must come back as an empty string.
        data.put("a", "empty", "");
        data.put("a", "integer", 7);
        data.put("a", "double", 2.5);
        data.put("b", "boolean", Boolean.TRUE);
        data.put("b", "date", date);
        // The list is compared element by element in order after loading, as List equality does.
        data.put("ab", "array", Arrays.asList("x", "y"));
        // Annotations keyed by the graph identifier "g" are saved as well.
        data.put("g", "struct", struct);
        GraphDataLinker gdl = GraphDataLinker.newGraphDataLinker(graph);
        gdl.addData(data);

        String path = new File(folder.getRoot(), "g.gdl").getPath();
        gdl.save(path);
        GraphDataLinker back = GraphDataLinker.newGraphDataLinker(path);

        assertEquals("g", back.getGraph().getIdentifier());
        assertEquals(1, back.getGraph().getNumArcs());
        // Arc direction survives: the tail of ab is the loaded node a itself.
        assertSame(back.getGraph().getNode("a"), back.getGraph().getTail(back.getGraph().getArc("ab")));
        assertEquals("text", back.getDataAnnotation("a", "string"));
        assertEquals("", back.getDataAnnotation("a", "empty"));
        assertEquals(7, back.getDataAnnotation("a", "integer"));
        assertEquals(2.5, back.getDataAnnotation("a", "double"));
        assertEquals(Boolean.TRUE, back.getDataAnnotation("b", "boolean"));
        assertEquals(date, back.getDataAnnotation("b", "date"));
        assertEquals(new Vector<Object>(Arrays.asList("x", "y")), back.getDataAnnotation("ab", "array"));
        assertEquals(struct, back.getDataAnnotation("g", "struct"));
        // Loading a path that does not exist throws a RuntimeException.
        try {
            GraphDataLinker.newGraphDataLinker(new File(folder.getRoot(), "none.gdl").getPath());
            fail("a missing file can't be loaded");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void xmlRpcValuesRoundTrip() {
        Graph graph = Graph.newGraph("g");
        graph.addArc("ab", graph.addNode("a"), graph.addNode("b"));
        Data data = Data.newData("d");
        data.put("a", "Label", "A");
        GraphDataLinker gdl = GraphDataLinker.newGraphDataLinker(graph);
        gdl.addData(data);

        // Converts the linker to XML-RPC values and back, then checks identifiers, arc direction
        // and annotations.
        GraphDataLinker back = XmlRpcSupport.XmlRpcToGraphDataLinker(XmlRpcSupport.graphDataLinkerToXmlRpc(gdl));
        Graph backGraph = back.getGraph();
        assertEquals("g", backGraph.getIdentifier());
        assertEquals("a", backGraph.getTail(backGraph.getArc("ab")).getIdentifier());
        assertEquals("b", backGraph.getHead(backGraph.getArc("ab")).getIdentifier());
        assertEquals("A", back.getDataAnnotation("a", "Label"));
        assertEquals("A", XmlRpcSupport.XmlRpcToData(XmlRpcSupport.dataToXmlRpc(data)).getAnnotation("a", "Label"));
        // graphToXmlRpc gives a map whose "nodes" entry holds one element per node, here 2.
        List<?> nodes = (List<?>) XmlRpcSupport.graphToXmlRpc(graph).get("nodes");
        assertEquals(2, nodes.size());
    }
}
