/*
 * Exercises the exporters to DOT, GML, GXL, Pajek, JUNG, Cytoscape and IGraph, first for a
 * GraphDataLinker and then for a graph that writes its own XML element. DOT text is also fed to
 * Graphviz when it is installed. A GXL file written through BranoTix is parsed back with the JDK
 * XML parser. Both fixtures hold one arc x to y.
 */
package be.ac.valtevel.scmbb.snow.graph.core;

import static org.junit.Assert.*;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.scmbb.snow.graph.core.basic.BasicArc;
import be.ac.valtevel.scmbb.snow.graph.core.basic.BasicGraph;
import be.ac.valtevel.scmbb.snow.graph.core.basic.BasicNode;

public class ExportTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Annotates the graph, node x and arc xy, and leaves y bare. The graph's type annotation feeds
     * the IGraph checked below.
     */
    private static GraphDataLinker pathway() {
        Graph graph = Graph.newGraph("g");
        graph.addArc("xy", graph.addNode("x"), graph.addNode("y"));
        Data data = Data.newData("d");
        data.put("g", "ObjectType", "Pathway");
        data.put("g", "type", "metabolic");
        data.put("x", "ObjectType", "Compound");
        data.put("x", "Label", "X");
        data.put("xy", "type", "substrate");
        GraphDataLinker gdl = GraphDataLinker.newGraphDataLinker(graph);
        gdl.addData(data);
        return gdl;
    }

    /** Has Graphviz parse the DOT text; skipped where dot is not installed. */
    private static void assertDotReadable(String dot) throws Exception {
        // Assume skips the test, rather than failing it, when /usr/bin/dot is not executable.
        Assume.assumeTrue(new File("/usr/bin/dot").canExecute());
        // -Tplain prints the parsed layout as text, where an "edge x y" line proves the arc was
        // read. Merging stderr puts any parse errors into the failure message.
        Process process = new ProcessBuilder("dot", "-Tplain").redirectErrorStream(true).start();
        // Closing the stream ends dot's input, so dot can finish. The output is then read fully
        // before waitFor.
        try (OutputStream in = process.getOutputStream()) {
            in.write(dot.getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, process.waitFor());
        assertTrue(out, out.contains("edge x y"));
    }

    @Test
    public void exportsAGraphDataLinker() throws Exception {
        GraphDataLinker gdl = pathway();
        // getDatas().get(0) is the Data from pathway(). Its quoted value tests escaping: each
        // quote must appear as a backslash and a quote in DOT.
        gdl.getDatas().get(0).put("xy", "Note", "say \"hi\"");

        String dot = ExportSupport.toDot(gdl);
        assertTrue(dot, dot.contains("\"note\" = \"say \\\"hi\\\"\""));
        // Attribute keys come out in lower case, and their order isn't fixed, so both orders are
        // accepted.
        assertTrue(dot, dot.contains("\"x\" [\"objecttype\" = \"Compound\", \"label\" = \"X\"]")
                || dot.contains("\"x\" [\"label\" = \"X\", \"objecttype\" = \"Compound\"]"));
        assertDotReadable(dot);
        // A graph with no Data must also give DOT that Graphviz accepts.
        assertDotReadable(ExportSupport.toDot(plain()));

        assertTrue(ExportSupport.toGML(gdl).contains("alternateId \"x\""));
        assertTrue(ExportSupport.toGXL(gdl).contains("<edge from=\"x\" id=\"xy\" to=\"y\">"));
        assertTrue(ExportSupport.toPajek(gdl).startsWith("*Vertices 2"));
        assertEquals(2, ExportSupport.toJungGraph(gdl).numVertices());
        Map<?, ?> cytoscape = ExportSupport.toCytoscape(gdl);
        // The SIF text lists each node on its own line, then the arc as "tail type head". The file
        // is keyed by the graph identifier plus ".sif".
        assertEquals("x\ny\nx substrate y\n", cytoscape.get("g.sif"));
        IGraph igraph = ExportSupport.toIgraph(gdl);
        // The IGraph takes its type from the graph's "type" annotation, and node x carries its
        // Label "X".
        assertEquals("metabolic", igraph.getType());
        assertEquals(1, igraph.getArcs().size());
        assertEquals("X", igraph.getArcs().iterator().next().getTail().getLabel());
    }

    /** A GXL export file parses back: its bytes match the encoding it declares. */
    @Test
    public void gxlExportFileParsesBack() throws Exception {
        File gxl = new File(folder.getRoot(), "g.gxl");
        BranoTix.exportGraphDataLinkerInGivenFormat(pathway(), "GXL", gxl.getPath(), true, false);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // With this parser feature off, a DOCTYPE naming an external DTD is not fetched while
        // parsing.
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document back = factory.newDocumentBuilder().parse(gxl);
        // Reading the file as bytes, the parser must decode them with the declared encoding for
        // the edge id to come back.
        assertEquals("xy", ((Element) back.getElementsByTagName("edge").item(0)).getAttribute("id"));
    }

    private static GraphDataLinker plain() {
        Graph graph = Graph.newGraph("plain");
        graph.addArc("xy", graph.addNode("x"), graph.addNode("y"));
        return GraphDataLinker.newGraphDataLinker(graph);
    }

    /** A caller's subdivided graph: a BasicGraph that writes itself in the layout the exports read. */
    private static class SubdividedGraph extends BasicGraph implements IExportableSubdividedGraph {
        /**
         * Builds the same two nodes and arc as pathway(), with BasicNode and BasicArc and a graph
         * type.
         */
        SubdividedGraph() {
            super("sg");
            setType("metabolic");
            BasicNode x = BasicNode.newBasicNode(this, "x");
            BasicNode y = BasicNode.newBasicNode(this, "y");
            addNode(x);
            addNode(y);
            addArc(BasicArc.newBasicArc(x, y, "xy"));
        }

        /**
         * Writes a graph element holding a label attribute, both nodes, the arc with tail, head
         * and type, and a subgraph that refers to x. Its identifiers repeat those given in the
         * constructor.
         */
        public Element toElement(Document document) {
            Element graph = document.createElement("graph");
            graph.setAttribute("id", "sg");
            graph.setAttribute("type", "metabolic");
            Element attr = document.createElement("attr");
            attr.setAttribute("name", "label");
            attr.setAttribute("value", "Glycolysis");
            graph.appendChild(attr);
            for (String id : new String[] {"x", "y"}) {
                Element node = document.createElement("node");
                node.setAttribute("id", id);
                graph.appendChild(node);
            }
            Element arc = document.createElement("arc");
            arc.setAttribute("id", "xy");
            arc.setAttribute("tail", "x");
            arc.setAttribute("head", "y");
            arc.setAttribute("type", "substrate");
            graph.appendChild(arc);
            Element subgraph = document.createElement("subgraph");
            subgraph.setAttribute("id", "part");
            Element member = document.createElement("sg-node");
            member.setAttribute("ref", "x");
            subgraph.appendChild(member);
            graph.appendChild(subgraph);
            return graph;
        }
    }

    @Test
    public void exportsAnExportableSubdividedGraph() throws Exception {
        SubdividedGraph graph = new SubdividedGraph();
        String dot = IGraphExportSupport.toDot(graph);
        // "Glycolysis" exists only in the element from toElement, so finding it shows the DOT
        // export read that element.
        assertTrue(dot, dot.contains("\"label\" = \"Glycolysis\""));
        assertDotReadable(dot);
        assertTrue(IGraphExportSupport.toGML(graph).contains("node ["));
        assertTrue(IGraphExportSupport.toGXL(graph).contains("id=\"xy\""));
        assertTrue(IGraphExportSupport.toPajek(graph).startsWith("*Vertices 2"));
        // The JUNG graph carries the graph type as its user datum "type".
        assertEquals("metabolic", IGraphExportSupport.toJungGraph(graph).getUserDatum("type"));
        Map<String, String> cytoscape = IGraphExportSupport.toCytoscape(graph);
        // The SIF entry is keyed by the graph identifier, "sg.sif".
        assertTrue(cytoscape.toString(), cytoscape.get("sg.sif").contains("x substrate y"));
    }
}
