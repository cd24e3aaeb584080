package be.ac.valtevel.scmbb.snow.graph.core;

import be.ac.valtevel.scmbb.snow.graph.core.basic.BasicArc;
import be.ac.valtevel.scmbb.snow.graph.core.basic.BasicGraph;
import be.ac.valtevel.scmbb.snow.graph.core.basic.BasicNode;

import com.sun.org.apache.xerces.internal.dom.DOMImplementationImpl;
import com.sun.org.apache.xerces.internal.dom.DocumentImpl;

import edu.uci.ics.jung.graph.ArchetypeVertex;
import edu.uci.ics.jung.graph.DirectedEdge;
import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.graph.decorators.VertexStringer;
import edu.uci.ics.jung.graph.impl.DirectedSparseEdge;
import edu.uci.ics.jung.graph.impl.DirectedSparseGraph;
import edu.uci.ics.jung.graph.impl.DirectedSparseVertex;
import edu.uci.ics.jung.io.PajekNetWriter;
import edu.uci.ics.jung.utils.UserData;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Support class with utility methods to export graphs to different file formats.
 */

public class ExportSupport {

    /**
     * This key is written as the type name in the DOT and GML output and in the Jung user data. It
     * is also read as an annotation name by toIgraph for the graph type and by the Cytoscape
     * export for arc types.
     */
    public static final String TYPE_KEY = "type";

    /**
     * First part of DOT export.
     * <p> <dt><b>Preconditions:</b><dd>
     *            <code>graphDataLinker != null</code>
     * </dl>
     * <dl>
     * <dt><b>Postconditions:</b>
     *            <ul>
     *            <li><code>result != null</code></li>
     *            </ul>
     * </dl>
     *
     * @param graphDataLinker the data linked to the graph being exported
     * @return the global string representing the graph in dot format
     */
    public static String toDot(GraphDataLinker graphDataLinker) {
        assert graphDataLinker != null;

        // Create local vars
        Graph graph = graphDataLinker.getGraph();
        // The parts are filled separately and concatenated at the end, so the output always orders
        // graph attributes, then nodes, then arcs, whatever order the loops run in.
        StringBuffer buffer = new StringBuffer();
        StringBuffer graphAttrBuffer = new StringBuffer();
        StringBuffer nodesBuffer = new StringBuffer();
        StringBuffer arcsBuffer = new StringBuffer();
        StringBuffer subgraphsBuffer = new StringBuffer();
        String result;

        // Fill buffers
        buffer.append("digraph \"");
        buffer.append(graph.getIdentifier());
        buffer.append("\" {\n");

        // The object type of the graph is added as a special "type" attribute
        if (graphDataLinker.hasDataAnnotation(graph.getIdentifier(), "ObjectType")) {
            graphAttrBuffer.append("  \"");
            graphAttrBuffer.append(TYPE_KEY);
            graphAttrBuffer.append("\" = \"");
            // The graph's ObjectType annotation appears twice in the output: here on its own line
            // under TYPE_KEY, and again, when scalar, as "objecttype" through
            // dotProcessAttributes.
            graphAttrBuffer.append(graphDataLinker.getDataAnnotation(graph.getIdentifier(),
                                   "ObjectType").toString().replace("\"", "\\\""));
            graphAttrBuffer.append("\"\n");
        }
        // The other graph attributes form a "graph [...]" statement; without any, the line holds
        // only two spaces.
        StringBuffer graphAttrListBuffer = new StringBuffer();
        dotProcessAttributes(graphDataLinker, graph.getIdentifier(), graphAttrListBuffer);
        graphAttrBuffer.append(graphAttrListBuffer.length() > 0 ? "  graph" : "  ");
        graphAttrBuffer.append(graphAttrListBuffer);
        graphAttrBuffer.append('\n');
        for (Iterator nodeIter = graph.getNodes().iterator(); nodeIter.hasNext();) {
            Node node = (Node)nodeIter.next();

            dotProcessNodeElement(graphDataLinker, node, nodesBuffer);
        }
        for (Iterator arcIter = graph.getArcs().iterator(); arcIter.hasNext();) {
            Arc arc = (Arc)arcIter.next();

            dotProcessArcElement(graphDataLinker, arc, arcsBuffer);
        }

        // Concatenate all parts
        buffer.append(graphAttrBuffer);
        buffer.append(nodesBuffer);
        buffer.append(arcsBuffer);
        buffer.append(subgraphsBuffer);
        buffer.append("}");

        // Check postconditions and return result
        result = buffer.toString();
        assert result != null;
        return result;
    }

    /**
     * Second part of DOT export.
     * <p> <dt><b>Preconditions:</b><dd>
     *            <code>graphDataLinker != null</code>
     *            <code>node != null</code>
     *            <code>stringBuffer != null</code>
     * </dl>
     *
     * @param graphDataLinker the graph being exported
     * @param node            the node being exported
     * @param stringBuffer    the buffer to modify
     */
    protected static void dotProcessNodeElement(GraphDataLinker graphDataLinker, Node node, StringBuffer stringBuffer) {
        assert graphDataLinker != null;
        assert node != null;
        assert stringBuffer != null;

        stringBuffer.append("  \"");
        stringBuffer.append(node.getIdentifier());
        stringBuffer.append("\"");
        dotProcessAttributes(graphDataLinker, node.getIdentifier(), stringBuffer);
        stringBuffer.append("\n");
    }


    /**
     * Third part of DOT export.
     * <p> <dt><b>Preconditions:</b><dd>
     *            <code>graphDataLinker != null</code>
     *            <code>arc != null</code>
     *            <code>stringBuffer != null</code>
     * </dl>
     *
     * @param graphDataLinker the graph being exported
     * @param arc             the arc being exported
     * @param stringBuffer    the buffer to modify
     */
    protected static void dotProcessArcElement(GraphDataLinker graphDataLinker, Arc arc, StringBuffer stringBuffer) {
        assert graphDataLinker != null;
        assert arc != null;
        assert stringBuffer != null;

        stringBuffer.append("  \"");
        // Each arc line is written from tail to head. The arc identifier serves only to look up
        // attributes and is not printed, so parallel arcs appear as separate edge lines.
        stringBuffer.append(arc.getTail().getIdentifier());
        stringBuffer.append("\" -> \"");
        stringBuffer.append(arc.getHead().getIdentifier());
        stringBuffer.append("\"");
        dotProcessAttributes(graphDataLinker, arc.getIdentifier(), stringBuffer);
        stringBuffer.append("\n");
    }


    /**
     * Fourth part of DOT export.
     * <p> <dt><b>Preconditions:</b><dd>
     *            <code>graphDataLinker != null</code>
     *            <code>elementIdentifier != null</code>
     *            <code>stringBuffer != null</code>
     * </dl>
     *
     * @param graphDataLinker   the graph being exported
     * @param elementIdentifier identifier of the element being exported
     * @param stringBuffer      the buffer to modify
     */
    protected static void dotProcessAttributes(GraphDataLinker graphDataLinker, String elementIdentifier, StringBuffer stringBuffer) {
        assert graphDataLinker != null;
        assert elementIdentifier != null;
        assert stringBuffer != null;

        StringBuffer attrBuffer = new StringBuffer();
        attrBuffer.append("[");
        boolean flagComma = false;

        if (graphDataLinker.hasDataElement(elementIdentifier)) {

            for (Iterator attrIter = graphDataLinker.getDataAnnotations(elementIdentifier).iterator(); attrIter.hasNext();) {
                String attrName = (String)attrIter.next();
                Object attrValue = graphDataLinker.getDataAnnotation(elementIdentifier, attrName);

                // Only these five scalar types are written, and any other non-collection value is
                // skipped. Names are lower-cased, and values are placed between quotes as toString
                // returns them, each double quote escaped.
                if ((attrValue instanceof String) || (attrValue instanceof Integer) || (attrValue instanceof Double)
                        || (attrValue instanceof Date) || (attrValue instanceof Boolean)) {
                    if (flagComma){
                        attrBuffer.append(", ");
                    }
                    attrBuffer.append('"');
                    attrBuffer.append(attrName.toLowerCase());
                    attrBuffer.append("\" = \"");
                    attrBuffer.append(attrValue.toString().replace("\"", "\\\""));
                    attrBuffer.append('"');
                    flagComma = true;
                } else if (attrValue instanceof Collection) {
                    StringBuffer attrCollecBuffer = new StringBuffer();
                    boolean flagPipe = false;

                    for (Iterator attrValueIter = ((Collection)attrValue).iterator(); attrValueIter.hasNext();) {
                        Object attrValueSingle = attrValueIter.next();

                        if ((attrValueSingle instanceof String) || (attrValueSingle instanceof Integer) || (attrValueSingle instanceof Double)
                                || (attrValueSingle instanceof Date) || (attrValueSingle instanceof Boolean)) {
                            if (flagPipe) {
                                attrCollecBuffer.append('|');
                            }
                            // Collection items are joined with '|', and non-scalar items are
                            // skipped. For ["a", 3, new Object()] the value becomes "a|3". If no
                            // item survives, the attribute is omitted below.
                            attrCollecBuffer.append(attrValueSingle);
                            flagPipe = true;
                        }
                    }
                    if (attrCollecBuffer.length() > 0) {
                        if (flagComma){
                            attrBuffer.append(", ");
                        }
                        attrBuffer.append('"');
                        attrBuffer.append(attrName.toLowerCase());
                        attrBuffer.append("\" = \"");
                        attrBuffer.append(attrCollecBuffer.toString().replace("\"", "\\\""));
                        attrBuffer.append('"');
                        flagComma = true;
                    }
                }
            }
        }
        attrBuffer.append("]");
        // The bracket list is appended only when at least one attribute was written, so elements
        // without exportable data never get an empty "[]".
        if (flagComma) {
            stringBuffer.append(" ");
            stringBuffer.append(attrBuffer);
        }
    }

    /**
     * Export graphs to GML.
     * <p> <dt><b>Preconditions:</b><dd>
     *            <code>graphDataLinker != null</code>
     * </dl>
     * <dl>
     * <dt><b>Postconditions:</b>
     *            <ul>
     *            <li><code>result != null</code></li>
     *            </ul>
     * </dl>
     *
     * @param graphDataLinker the data linked to the graph being exported
     * @return the global string representing the graph in GML format
     */
    public static String toGML(GraphDataLinker graphDataLinker) {
        assert graphDataLinker != null;

        // Create local vars
        Graph graph = graphDataLinker.getGraph();
        StringBuffer buffer = new StringBuffer();
        StringBuffer graphAttrBuffer = new StringBuffer();
        StringBuffer nodesBuffer = new StringBuffer();
        StringBuffer arcsBuffer = new StringBuffer();
        String result;

        // Fill buffers
        buffer.append("graph [\n");
        // The graph is marked directed, so the order of source and target on each edge matters.
        buffer.append("  directed 1\n");

        // Add graph type
        if (graphDataLinker.hasDataAnnotation(graph.getIdentifier(), "ObjectType")) {
            graphAttrBuffer.append("  ");
            graphAttrBuffer.append(TYPE_KEY);
            graphAttrBuffer.append(" \"");
            graphAttrBuffer.append(graphDataLinker.getDataAnnotation(graph.getIdentifier(),
                                   "ObjectType"));
            graphAttrBuffer.append("\"\n");
        }

        // A hashmap of ids of the nodes is created.
        // The endpoints of the edges need to be integer values.
        HashMap<String, Integer> nodeIds = new HashMap<String, Integer>();
        // GML ids start at 1, matching the assertion id > 0 in gmlProcessNodeElement, and follow
        // node iteration order. Three nodes get 1, 2 and 3.
        final int standardId = 1;
        int id = standardId;

        graphAttrBuffer.append("  ");
        gmlProcessAttributes(graphDataLinker, graph.getIdentifier(), graphAttrBuffer);
        graphAttrBuffer.append('\n');
        for (Iterator nodeIter = graph.getNodes().iterator(); nodeIter.hasNext();) {
            Node node = (Node)nodeIter.next();
            String nodeId = node.getIdentifier();

            // The map must be complete before the arc loop, because edge endpoints are looked up
            // in it. For duplicate node identifiers the later id overwrites the earlier one.
            nodeIds.put(nodeId, id);
            gmlProcessNodeElement(graphDataLinker, node, id, nodesBuffer);
            id++;
        }
        for (Iterator arcIter = graph.getArcs().iterator(); arcIter.hasNext();) {
            Arc arc = (Arc)arcIter.next();

            gmlProcessArcElement(graphDataLinker, arc, nodeIds, arcsBuffer);
        }

        // Concatenate all parts
        buffer.append(graphAttrBuffer);
        buffer.append(nodesBuffer);
        buffer.append(arcsBuffer);
        buffer.append("]\n");

        // Check postconditions and return result
        result = buffer.toString();
        assert result != null;
        return result;
    }

    /**
     * Export nodes to GML.
     * <p> <dt><b>Preconditions:</b><dd>
     *            <code>graphDataLinker != null</code>
     *            <code>node != null</code>
     *            <code>id > 0</code>
     *            <code>stringBuffer != null</code>
     * </dl>
     *
     * @param graphDataLinker the graph being exported
     * @param node            the node being exported
     * @param id              the id associated to the node
     * @param stringBuffer    the buffer to modify
     */
    protected static void gmlProcessNodeElement(GraphDataLinker graphDataLinker, Node node, int id, StringBuffer stringBuffer) {
        assert graphDataLinker != null;
        assert node != null;
        assert id > 0;
        assert stringBuffer != null;

        stringBuffer.append("  node [\n    id ");
        stringBuffer.append(id);
        stringBuffer.append("\n");
        gmlProcessAttributes(graphDataLinker, node.getIdentifier(), stringBuffer);
        stringBuffer.append("  ]\n");
    }

    /**
     * Export arcs to GML.
     * <p> <dt><b>Preconditions:</b><dd>
     *            <code>graphDataLinker != null</code>
     *            <code>arc != null</code>
     *            <code>nodeIds != null</code>
     *            <code>stringBuffer != null</code>
     * </dl>
     *
     * @param graphDataLinker the graph being exported
     * @param arc             the arc being exported
     * @param nodeIds         the mapping between node identifiers and ids
     * @param stringBuffer    the buffer to modify
     */
    protected static void gmlProcessArcElement(GraphDataLinker graphDataLinker, Arc arc, HashMap nodeIds, StringBuffer stringBuffer) {
        assert graphDataLinker != null;
        assert arc != null;
        assert nodeIds != null;
        assert stringBuffer != null;

        stringBuffer.append("  edge [\n    source ");
        // Source is the tail and target is the head, both given as the integer ids assigned in
        // toGML.
        stringBuffer.append(nodeIds.get(arc.getTail().getIdentifier()));
        stringBuffer.append("\n    target ");
        stringBuffer.append(nodeIds.get(arc.getHead().getIdentifier()));
        stringBuffer.append("\n");
        gmlProcessAttributes(graphDataLinker, arc.getIdentifier(), stringBuffer);
        stringBuffer.append("  ]\n");
    }


    /**
     * Export attributes to GML.
     * <p> <dt><b>Preconditions:</b><dd>
     *            <code>graphDataLinker != null</code>
     *            <code>elementIdentifier != null</code>
     *            <code>stringBuffer != null</code>
     * </dl>
     *
     * @param graphDataLinker   the graph being exported
     * @param elementIdentifier identifier of the element being exported
     * @param stringBuffer      the buffer to modify
     */
    protected static void gmlProcessAttributes(GraphDataLinker graphDataLinker, String elementIdentifier, StringBuffer stringBuffer) {
        assert graphDataLinker != null;
        assert elementIdentifier != null;
        assert stringBuffer != null;

        // alternateId is written only when the identifier names a node of the graph, so edges and
        // the graph element do not carry one.
        if (graphDataLinker.getGraph().hasNode(elementIdentifier)) {
            stringBuffer.append("    alternateId \"");
            stringBuffer.append(elementIdentifier);
            stringBuffer.append("\"\n");
        }
        if (graphDataLinker.hasDataElement(elementIdentifier)) {
            for (Iterator attrIter = graphDataLinker.getDataAnnotations(elementIdentifier).iterator(); attrIter.hasNext();) {
                String attrName = (String)attrIter.next();
                Object attrValue = graphDataLinker.getDataAnnotation(elementIdentifier, attrName);

                if ((attrValue instanceof String) || (attrValue instanceof Integer) || (attrValue instanceof Double)
                        || (attrValue instanceof Date) || (attrValue instanceof Boolean)) {
                    stringBuffer.append("    ");
                    // Unlike the DOT export, attribute names keep their original case here.
                    stringBuffer.append(attrName);
                    stringBuffer.append(" \"");
                    // Quotes are stripped from the value
                    String quoteFreeValue = attrValue.toString().replaceAll("\"", "");
                    stringBuffer.append(quoteFreeValue);
                    stringBuffer.append("\"\n");
                } else if (attrValue instanceof Collection) {
                    StringBuffer attrCollecBuffer = new StringBuffer();

                    for (Iterator attrValueIter = ((Collection)attrValue).iterator(); attrValueIter.hasNext();) {
                        Object attrValueSingle = attrValueIter.next();
                        if ((attrValueSingle instanceof String) || (attrValueSingle instanceof Integer) || (attrValueSingle instanceof Double)
                                || (attrValueSingle instanceof Date) || (attrValueSingle instanceof Boolean)) {
                            // A collection becomes a nested list with one item entry per scalar
                            // element. When no element qualifies, the whole attribute is omitted.
                            attrCollecBuffer.append("      item [\"");
                            // Quotes are stripped from the value
                            String quoteFreeValue = attrValueSingle.toString().replaceAll("\"", "");
                            attrCollecBuffer.append(quoteFreeValue);
                            attrCollecBuffer.append("\"]\n");
                        }
                    }
                    if (attrCollecBuffer.length() > 0) {
                        stringBuffer.append("    ");
                        stringBuffer.append(attrName);
                        stringBuffer.append(" [\n");
                        stringBuffer.append(attrCollecBuffer);
                        stringBuffer.append("    ]\n");
                    }
                }
            }
        }
    }

    /**
     * Export graphs to GXL.
     * <p> <dt><b>Preconditions:</b><dd>
     *            <code>graphDataLinker != null</code>
     * </dl>
     * <dl>
     * <dt><b>Postconditions:</b>
     *            <ul>
     *            <li><code>result != null</code></li>
     *            </ul>
     * </dl>
     *
     * @param graphDataLinker the data linked to the graph being exported
     * @return the global string representing the graph in GXL format
     */
    public static String toGXL(GraphDataLinker graphDataLinker) {
        assert graphDataLinker != null;

        // Create local vars
        String result = null;

        // Create tree
        DOMImplementation domImpl = DOMImplementationImpl.getDOMImplementation();
        DocumentType docType = domImpl.createDocumentType("gxl", null, "http://www.gupro.de/GXL/gxl-1.0.dtd");
        Document gxl = domImpl.createDocument(null, "gxl", docType);
        Element gxlElt = gxl.getDocumentElement();

        // The xlink namespace is declared on the root element, as GXL documents expect.
        gxlElt.setAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");

        // Create graph element
        Graph graph = graphDataLinker.getGraph();
        Element gxlGraphElt = gxl.createElement("graph");

        gxlGraphElt.setAttribute("id", graph.getIdentifier());
        // edgeids declares that edges carry id attributes, which gxlProcessArcElement sets from
        // the arc identifiers.
        gxlGraphElt.setAttribute("edgeids", "true");
        gxlElt.appendChild(gxlGraphElt);
        gxlProcessAttributes(graphDataLinker, graph.getIdentifier(), gxl, gxlGraphElt);
        for (Iterator nodeIter = graph.getNodes().iterator(); nodeIter.hasNext();) {
            Node node = (Node)nodeIter.next();

            gxlProcessNodeElement(graphDataLinker, node, gxl, gxlGraphElt);
        }
        for (Iterator arcIter = graph.getArcs().iterator(); arcIter.hasNext();) {
            Arc arc = (Arc)arcIter.next();

            gxlProcessArcElement(graphDataLinker, arc, gxl, gxlGraphElt);
        }

        // Return result
        result = ((DocumentImpl)gxl).saveXML(null);
        assert result != null;
        return result;
    }

    /**
     * Export attributes of each element.
     * <p> <dt><b>Preconditions:</b><dd>
     *            <code>document != null</code>
     *            <code>parentElt != null</code>
     * </dl>
     *
     * @param document  the document to modify
     * @param parentElt the parent element, to which the attributes are appended
     * @param attrElt   the element describing one attribute
     */
    protected static void gxlProcessAttrElement(Document document, Element parentElt, Element attrElt) {
        assert document != null;
        assert parentElt != null;
        assert attrElt != null;
        assert attrElt.getTagName() == "attr";

        Element attr = document.createElement("attr");
        // The attribute name and value are read from XML attributes of attrElt. The value is
        // always written as a GXL string.
        attr.setAttribute("name", attrElt.getAttribute("name"));

        Element string = document.createElement("string");
        Text value = document.createTextNode(attrElt.getAttribute("value"));

        string.appendChild(value);
        attr.appendChild(string);
        parentElt.appendChild(attr);
    }

    /**
     * Export the different lists of attributes associated to each element.
     * <p> <dt><b>Preconditions:</b><dd>
     *            <code>document != null</code>
     *            <code>parentElt != null</code>
     * </dl>
     *
     * @param document     the document to modify
     * @param parentElt    the parent element, to which the attributes are appended
     * @param attrListElt  the element describing one attribute list
     */
    protected static void gxlProcessAttrListElement(Document document, Element parentElt, Element attrListElt) {
        assert document != null;
        assert parentElt != null;
        assert attrListElt != null;
        assert attrListElt.getTagName() == "attr-list";

        Element attr = document.createElement("attr");
        attr.setAttribute("name", attrListElt.getAttribute("name"));

        Element seq = document.createElement("seq");
        // Every child of attrListElt must be an Element whose first child holds the value text,
        // otherwise the cast or getNodeValue fails. An empty list still appends an attr with an
        // empty seq.
        for (Element valueElt = (Element)attrListElt.getFirstChild(); valueElt != null; valueElt = (Element)valueElt.getNextSibling()) {
            Element string = document.createElement("string");
            Text value = document.createTextNode(valueElt.getFirstChild().getNodeValue());

            string.appendChild(value);
            seq.appendChild(string);
        }
        attr.appendChild(seq);
        parentElt.appendChild(attr);
    }

    /**
     * Export nodes to GXL.
     * <p> <dt><b>Preconditions:</b><dd>
     *            <code>graphDataLinker != null</code>
     *            <code>node != null</code>
     *            <code>document != null</code>
     *            <code>parentElt != null</code>
     * </dl>
     *
     * @param graphDataLinker the graph being exported
     * @param node            the node being exported
     * @param document        the document to modify
     * @param parentElt       the parent element, to which the nodes are appended
     */
    protected static void gxlProcessNodeElement(GraphDataLinker graphDataLinker, Node node, Document document, Element parentElt) {
        assert graphDataLinker != null;
        assert node != null;
        assert document != null;
        assert parentElt != null;

        Element nodeElt = document.createElement("node");

        nodeElt.setAttribute("id", node.getIdentifier());
        gxlProcessAttributes(graphDataLinker, node.getIdentifier(), document, nodeElt);
        parentElt.appendChild(nodeElt);
    }

    /**
     * Export arcs to GXL.
     * <p> <dt><b>Preconditions:</b><dd>
     *            <code>graphDataLinker != null</code>
     *            <code>arc != null</code>
     *            <code>document != null</code>
     *            <code>parentElt != null</code>
     * </dl>
     *
     * @param graphDataLinker the graph being exported
     * @param arc             the arc being exported
     * @param document        the document to modify
     * @param parentElt       the parent element, to which the arcs are appended
     */
    protected static void gxlProcessArcElement(GraphDataLinker graphDataLinker, Arc arc, Document document, Element parentElt) {
        assert graphDataLinker != null;
        assert arc != null;
        assert document != null;
        assert parentElt != null;

        Element edgeElt = document.createElement("edge");

        edgeElt.setAttribute("id", arc.getIdentifier());
        edgeElt.setAttribute("from", arc.getTail().getIdentifier());
        edgeElt.setAttribute("to", arc.getHead().getIdentifier());
        gxlProcessAttributes(graphDataLinker, arc.getIdentifier(), document, edgeElt);
        parentElt.appendChild(edgeElt);
    }

    /**
     * Export attributes to GXL.
     * <p> <dt><b>Preconditions:</b><dd>
     *            <code>graphDataLinker != null</code>
     *            <code>elementIdentifier != null</code>
     *            <code>document != null</code>
     *            <code>parentElt != null</code>
     * </dl>
     *
     * @param graphDataLinker   the graph being exported
     * @param elementIdentifier identifier of the element being exported
     * @param document          the document to modify
     * @param parentElt         the parent element, to which the attributes are appended
     */
    protected static void gxlProcessAttributes(GraphDataLinker graphDataLinker, String elementIdentifier, Document document, Element parentElt) {
        assert graphDataLinker != null;
        assert elementIdentifier != null;
        assert document != null;
        assert parentElt != null;

        if (graphDataLinker.hasDataElement(elementIdentifier)) {

            for (Iterator attrIter = graphDataLinker.getDataAnnotations(elementIdentifier).iterator(); attrIter.hasNext();) {
                String attrName = (String)attrIter.next();
                Object attrValue = graphDataLinker.getDataAnnotation(elementIdentifier, attrName);

                if ((attrValue instanceof String) || (attrValue instanceof Integer) || (attrValue instanceof Double)
                        || (attrValue instanceof Date) || (attrValue instanceof Boolean)) {
                    Element attr = document.createElement("attr");
                    attr.setAttribute("name", attrName);

                    Element string = document.createElement("string");
                    // Every scalar is stored as a GXL string, so Integer, Double and Boolean lose
                    // their type, and Date is written through toString.
                    Text value = document.createTextNode(attrValue.toString());

                    string.appendChild(value);
                    attr.appendChild(string);
                    parentElt.appendChild(attr);
                } else {
                    if (attrValue instanceof Collection) {
                        Element seq = document.createElement("seq");

                        for (Iterator attrValueIter = ((Collection)attrValue).iterator(); attrValueIter.hasNext();) {
                            Object attrValueSingle = attrValueIter.next();

                            if ((attrValueSingle instanceof String) || (attrValueSingle instanceof Integer) || (attrValueSingle instanceof Double)
                                    || (attrValueSingle instanceof Date) || (attrValueSingle instanceof Boolean)) {
                                Element string = document.createElement("string");
                                Text value = document.createTextNode(attrValueSingle.toString());

                                string.appendChild(value);
                                seq.appendChild(string);
                            }
                        }
                        // An empty seq is dropped, so no attr element with an empty sequence is
                        // written. Values that are neither scalar nor Collection produce nothing.
                        if (seq.hasChildNodes()) {
                            Element attr = document.createElement("attr");
                            attr.setAttribute("name", attrName);
                            attr.appendChild(seq);
                            parentElt.appendChild(attr);
                        }
                    }
                }
            }
        }
    }

    /**
     * Export graphs to pajek format.
     *
     * <dl>
     * <dt><b>Preconditions:</b><dd>
     *            <code>graphDataLinker != null</code>
     * </dl>
     * <dl>
     * <dt><b>Postconditions:</b>
     *            <ul>
     *            <li><code>result != null</code></li>
     *            </ul>
     * </dl>
     *
     * @param graphDataLinker the data linked to the graph being exported
     * @return the global string representing the graph in pajek format
     */
    public static String toPajek(GraphDataLinker graphDataLinker) {
        assert graphDataLinker != null;

        // Create local vars
        String result = null;
        PajekNetWriter pajekNetWriter = new PajekNetWriter();
        StringWriter stringWriter = new StringWriter();
        VertexStringer vertexStringer = new VertexStringer() {

            @Override
            public String getLabel(ArchetypeVertex v) {
                String label = "";

                if (v != null) {
                    // The label comes from the "label" user datum that toJungGraph copies from the
                    // Label annotation. Vertices without it, and a null vertex, get an empty
                    // label.
                    Object userDatum = v.getUserDatum("label");

                    if (userDatum != null) {
                        label = userDatum.toString();
                    }
                }
                return label;
            }
        };

        // Convert
        try {
            // The Jung graph is built anew on every call, so parallel arcs collapsed by
            // toJungGraph are also absent from the pajek output.
            pajekNetWriter.save(toJungGraph(graphDataLinker), stringWriter, vertexStringer, null);
        } catch (IOException e) {
            // On IOException the failure is only logged. The method still returns whatever reached
            // the StringWriter, which may be empty or partial, so the result is never null.
            LOGGER.log(Level.SEVERE, "Impossible to write pajek");

        }

        // Check postconditions and return result
        result = stringWriter.toString();
        assert result != null;
        return result;
    }

    /**
     * Exports the graph to a Jung object.
     *
     * <dl>
     * <dt><b>Preconditions:</b><dd>
     *            <code>graphDataLinker != null</code>
     * </dl>
     * <dl>
     * <dt><b>Postconditions:</b>
     *            <ul>
     *            <li><code>result != null</code></li>
     *            </ul>
     * </dl>
     *
     * @param graphDataLinker the data linked to the graph being exported
     * @return the Jung graph
     */
    public static edu.uci.ics.jung.graph.Graph toJungGraph(GraphDataLinker graphDataLinker) {
        assert graphDataLinker != null;

        // Create local vars
        edu.uci.ics.jung.graph.Graph result = new DirectedSparseGraph();
        Graph graph = graphDataLinker.getGraph();

        // The "ObjectType" user datum carries the identifier of the graph, vertex or edge. The
        // ObjectType annotation itself is stored under TYPE_KEY instead.
        result.addUserDatum("ObjectType", graph.getIdentifier(), UserData.CLONE);

        if (graphDataLinker.hasDataAnnotation(graph.getIdentifier(), "ObjectType")) {

            // Add type of graph
            result.addUserDatum(TYPE_KEY, graphDataLinker.getDataAnnotation(graph.getIdentifier(), "ObjectType"), UserData.CLONE);
        }
        // Vertices are found again by Node when arcs are added, so the node loop must run before
        // the arc loop.
        final HashMap<Node, Vertex> vertexByNode = new HashMap<Node, Vertex>();

        for (Iterator iter = graph.getNodes().iterator(); iter.hasNext();) {
            Node node = (Node)iter.next();
            Vertex vertex = result.addVertex(new DirectedSparseVertex());

            vertex.addUserDatum("ObjectType", node.getIdentifier(), UserData.CLONE);

            if (graphDataLinker.hasDataAnnotation(node.getIdentifier(), "Label")) {

                // Add label if any
                vertex.addUserDatum("label", graphDataLinker.getDataAnnotation(node.getIdentifier(), "Label"), UserData.CLONE);
            }
            vertexByNode.put(node, vertex);
        }

        // Arcs sharing the same tail and head are added only once.
        HashSet<Arc> arcs = new HashSet<Arc>();

        for (Iterator arcIter = graph.getArcs().iterator(); arcIter.hasNext();) {
            Arc arc = (Arc)arcIter.next();
            boolean found = false;

            for (Iterator iterator = arcs.iterator(); iterator.hasNext();) {
                Arc retrievedArc = (Arc)iterator.next();

                // Parallel arcs are detected by reference identity of the tail and head nodes, not
                // by identifier. The scan over already kept arcs makes this loop quadratic in the
                // number of arcs. The first arc for a given tail and head wins, and later ones are
                // dropped along with their Weight. For arcs a1 A->B, a2 A->B and a3 B->A, only a1
                // and a3 become edges.
                if ((arc.getTail() == retrievedArc.getTail()) && (arc.getHead() == retrievedArc.getHead())) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                arcs.add(arc);

                DirectedEdge edge = (DirectedEdge)result.addEdge(
                                        new DirectedSparseEdge(vertexByNode.get(arc.getTail()), vertexByNode.get(arc.getHead())));

                edge.addUserDatum("ObjectType", arc.getIdentifier(), UserData.CLONE);
                // Weight is copied only for the arc kept for each tail and head pair.
                if (graphDataLinker.hasDataAnnotation(arc.getIdentifier(), "Weight")) {
                    edge.addUserDatum("Weight", graphDataLinker.getDataAnnotation(arc.getIdentifier(), "Weight"), UserData.CLONE);
                }
            }

        }
        // Check postconditions and return result
        assert result != null;
        return result;
    }

    /**
     * Exports the graph to a IGraph object.
     *
     * <dl>
     * <dt><b>Preconditions:</b><dd>
     *            <code>graphDataLinker != null</code>
     * </dl>
     * <dl>
     * <dt><b>Postconditions:</b>
     *            <ul>
     *            <li><code>result != null</code></li>
     *            </ul>
     * </dl>
     *
     * @param graphDataLinker the data linked to the graph being exported
     * @return the IGraph graph
     */
    public static IGraph toIgraph(GraphDataLinker graphDataLinker) {
        assert graphDataLinker != null;

        Graph graph = graphDataLinker.getGraph();
        String graphIdentifier = graph.getIdentifier();
        BasicGraph result = BasicGraph.newBasicGraph(graphIdentifier);

        if (graphDataLinker.hasDataElement(graphIdentifier)) {
            for (Iterator iterAnnotations = graphDataLinker.getDataAnnotations(graphIdentifier).iterator(); iterAnnotations.hasNext();) {
                String annotationKey = (String)iterAnnotations.next();
                Object annotationValue = graphDataLinker.getDataAnnotation(graphIdentifier, annotationKey);

                // The graph type is read from the TYPE_KEY annotation, while nodes read
                // "ObjectType" and arcs read "type". A graph ObjectType annotation therefore ends
                // up among the generic attributes.
                if (annotationKey.equals(TYPE_KEY)) {

                    // Type of graph
                    assert annotationValue instanceof String;
                    // With assertions disabled, a non-String value makes this cast throw
                    // ClassCastException. The same holds for the other label and type casts below.
                    result.setType((String)annotationValue);
                } else if (annotationKey.equals("Label")) {

                    // Label of graph
                    assert annotationValue instanceof String;
                    result.setLabel((String)annotationValue);
                } else {

                    // Other data linked to graph
                    result.putAttribute(annotationKey, annotationValue);
                }
            }
        }
        for (Iterator iterNodes = graph.getNodes().iterator(); iterNodes.hasNext();) {
            Node node = (Node)iterNodes.next();
            String identifier = node.getIdentifier();
            BasicNode basicNode = BasicNode.newBasicNode(result, identifier);

            if (graphDataLinker.hasDataElement(identifier)) {
                for (Iterator iterAnnotations = graphDataLinker.getDataAnnotations(identifier).iterator(); iterAnnotations.hasNext();) {
                    String annotationKey = (String)iterAnnotations.next();
                    Object annotationValue = graphDataLinker.getDataAnnotation(identifier, annotationKey);

                    // For nodes, the type comes from the "ObjectType" annotation and not from
                    // TYPE_KEY.
                    if (annotationKey.equals("ObjectType")) {

                        // Type of node
                        assert annotationValue instanceof String;
                        basicNode.setType((String)annotationValue);
                    } else if (annotationKey.equals("Label")) {

                        // Label of node
                        assert annotationValue instanceof String;
                        basicNode.setLabel((String)annotationValue);
                    } else {

                        // Other data linked to node
                        basicNode.putAttribute(annotationKey, annotationValue);
                    }
                }
            }
            result.addNode(basicNode);
        }
        for (Iterator iterArcs = graph.getArcs().iterator(); iterArcs.hasNext();) {
            Arc arc = (Arc)iterArcs.next();
            String identifier = arc.getIdentifier();
            String tailId = arc.getTail().getIdentifier();
            // Endpoints are looked up in the new graph by identifier, so all nodes must be added
            // before any arc is built.
            INode tailNode = result.getNode(tailId);
            String headId = arc.getHead().getIdentifier();
            INode headNode = result.getNode(headId);
            BasicArc basicArc = BasicArc.newBasicArc(tailNode, headNode, identifier);

            if (graphDataLinker.hasDataElement(identifier)) {
                for (Iterator iterAnnotations = graphDataLinker.getDataAnnotations(identifier).iterator(); iterAnnotations.hasNext();) {
                    String annotationKey = (String)iterAnnotations.next();
                    Object annotationValue = graphDataLinker.getDataAnnotation(identifier, annotationKey);

                    // For arcs, the type comes from the TYPE_KEY annotation, as for the graph.
                    if (annotationKey.equals(TYPE_KEY)) {

                        // Type of arc
                        assert annotationValue instanceof String;
                        basicArc.setType((String)annotationValue);
                    } else if (annotationKey.equals("Label")) {

                        // Label of arc
                        assert annotationValue instanceof String;
                        basicArc.setLabel((String)annotationValue);
                    } else {

                        // Other data linked to arc
                        basicArc.putAttribute(annotationKey, annotationValue);
                    }
                }
            }
            result.addArc(basicArc);
        }
        return result;
    }

    /**
     * Export graphs to Cytoscape format.
     *
     * <dl>
     * <dt><b>Preconditions:</b><dd>
     *            <code>graphDataLinker != null</code>
     * </dl>
     * <dl>
     * <dt><b>Postconditions:</b>
     *            <ul>
     *            <li><code>result != null</code></li>
     *            </ul>
     * </dl>
     *
     * @param graphDataLinker the data linked to the graph being exported
     * @return a map "file name" -> "provided content" for each file to export
     */
    public static Map toCytoscape(GraphDataLinker graphDataLinker) {
        assert graphDataLinker != null;

        // Create local vars
        Graph graph = graphDataLinker.getGraph();
        Map<String, String> result = new HashMap<String, String>();
        Map<String, Map<String, Object>> nodeAttributes = new HashMap<String, Map<String, Object>>();
        Map<String, Map<String, Object>> arcAttributes = new HashMap<String, Map<String, Object>>();
        StringBuffer graphBuffer = new StringBuffer();

        // Fill graph buffer and attribute maps
        String graphId = graph.getIdentifier();
        for (Iterator nodeIter = graph.getNodes().iterator(); nodeIter.hasNext();) {
            Node node = (Node)nodeIter.next();

            cytoscapeProcessNodeElement(graphDataLinker, node, graphBuffer, nodeAttributes);
        }
        for (Iterator arcIter = graph.getArcs().iterator(); arcIter.hasNext();) {
            Arc arc = (Arc)arcIter.next();

            cytoscapeProcessArcElement(graphDataLinker, arc, graphBuffer, arcAttributes);
        }

        // Add files in result map
        result.put(graphId + ".sif", graphBuffer.toString());
        // Each lower-cased node attribute name gets one .noa file: a header line with the name,
        // then one "id = value" line per node. Line order follows HashMap iteration and is
        // unspecified.
        for (Iterator nodeAttrIter = nodeAttributes.keySet().iterator(); nodeAttrIter.hasNext();) {
            StringBuffer attributeBuffer = new StringBuffer();
            String attributeName = (String)nodeAttrIter.next();

            attributeBuffer.append(attributeName + "\n");
            Map attrValueByNodeId = nodeAttributes.get(attributeName);
            for (Iterator nodeIdsIter = attrValueByNodeId.keySet().iterator(); nodeIdsIter.hasNext();) {
                String nodeId = (String)nodeIdsIter.next();
                String attributeValue = attrValueByNodeId.get(nodeId).toString();

                attributeBuffer.append(nodeId + " = " + attributeValue + "\n");
            }
            String attributeFileName = attributeName + ".noa";
            // Attribute names are map keys and therefore distinct, and the extension keeps them
            // apart from the .sif entry and the .eda entries.
            assert !result.containsKey(attributeFileName);
            result.put(attributeFileName, attributeBuffer.toString());
        }

        // Each arc attribute gets one .eda file in the same layout, keyed by the "tail (type)
        // head" strings built in cytoscapeProcessArcElement.
        for (Iterator arcAttrIter = arcAttributes.keySet().iterator(); arcAttrIter.hasNext();) {
            StringBuffer attributeBuffer = new StringBuffer();
            String attributeName = (String)arcAttrIter.next();

            attributeBuffer.append(attributeName + "\n");
            Map attrValueByArcId = arcAttributes.get(attributeName);
            for (Iterator arcIdsIter = attrValueByArcId.keySet().iterator(); arcIdsIter.hasNext();) {
                String arcId = (String)arcIdsIter.next();
                String attributeValue = String.valueOf(attrValueByArcId.get(arcId));

                attributeBuffer.append(arcId + " = " + attributeValue + "\n");
            }
            String attributeFileName = attributeName + ".eda";
            assert !result.containsKey(attributeFileName);
            result.put(attributeFileName, attributeBuffer.toString());

        }

        // Check postconditions and return result
        assert result != null;
        return result;
    }

    /**
     * This is an auxiliary method of method toCytoscape().
     * <p> <dt><b>Preconditions:</b><dd>
     *            <code>id != null</code>
     *            <code>attributesMap != null</code>
     *            <code>attrElt != null</code>
     * </dl>
     *
     * @param id               the identifier of the element being treated
     * @param attributesMap    the attribute map to update
     * @param attrElt          the element describing one attribute
     */
    protected static void cytoscapeProcessAttrElement(String id, Map<String, Map<String, String>> attributesMap, Element attrElt) {
        assert id != null;
        assert attributesMap != null;
        assert attrElt != null;
        assert attrElt.getTagName() == "attr";

        String name = attrElt.getAttribute("name");
        String value = attrElt.getAttribute("value");

        // Only the label name is normalized, so "LABEL" becomes "label". Every other name is kept
        // exactly as given.
        if (name.equalsIgnoreCase("label")) {

            // Label attribute name is written in lower case
            name = "label";
        }
        if (!attributesMap.containsKey(name)) {
            attributesMap.put(name, new HashMap<String, String>());
        }
        Map<String, String> valuesById = attributesMap.get(name);
        valuesById.put(id, value);
    }

    /**
     * This is an auxiliary method of method toCytoscape().
     * <p> <dt><b>Preconditions:</b><dd>
     *            <code>id != null</code>
     *            <code>attributesMap != null</code>
     *            <code>attrListElt != null</code>
     * </dl>
     *
     * @param id                   the identifier of the element being treated
     * @param attributesMap        the attribute map to update
     * @param attrListElt          the element describing one attribute list
     */
    protected static void cytoscapeProcessAttrListElement(String id, Map<String, Map<String, String>> attributesMap, Element attrListElt) {
        assert id != null;
        assert attributesMap != null;
        assert attrListElt != null;
        assert attrListElt.getTagName() == "attr-list";

        String name = attrListElt.getAttribute("name");
        StringBuffer value = new StringBuffer();
        boolean flagPipe = false;

        if (!attributesMap.containsKey(name)) {
            attributesMap.put(name, new HashMap<String, String>());
        }
        Map<String, String> valuesById = attributesMap.get(name);

        Element valueElt = (Element)attrListElt.getFirstChild();
        // List values are joined as "(v1::v2)". An empty list gives "()" and is still stored,
        // unlike collections in cytoscapeProcessAttributes, which are dropped when empty.
        value.append("(");
        // Every child of attrListElt must be an Element whose first child holds the value text. A
        // non-element sibling, such as whitespace text, makes the cast throw ClassCastException.
        for (; valueElt != null; valueElt = (Element)valueElt.getNextSibling()) {
            if (flagPipe) {
                value.append("::");
            } else {
                flagPipe = true;
            }
            value.append(valueElt.getFirstChild().getNodeValue());
        }
        value.append(")");
        valuesById.put(id, value.toString());
    }

    /**
     * This is an auxiliary method of method toCytoscape().
     * <p> <dt><b>Preconditions:</b><dd>
     *            <code>graphDataLinker != null</code>
     *            <code>node != null</code>
     *            <code>buffer != null</code>
     *            <code>nodeAttributes != null</code>
     * </dl>
     *
     * @param graphDataLinker  the graph data linked to the graph being exported
     * @param node             the node to be exported
     * @param buffer           the buffer to update
     * @param nodeAttributes   the attribute map to update
     */
    protected static void cytoscapeProcessNodeElement(GraphDataLinker graphDataLinker, Node node, StringBuffer buffer, Map<String, Map<String, Object>> nodeAttributes) {
        assert graphDataLinker != null;
        assert node != null;
        assert buffer != null;
        assert nodeAttributes != null;

        String nodeId = node.getIdentifier();

        buffer.append(nodeId + "\n");
        // The node identifier is both the .sif line and the key used in the .noa files, so the two
        // files stay consistent.
        cytoscapeProcessAttributes(graphDataLinker, node.getIdentifier(), nodeId, nodeAttributes);
    }

    /**
     * This is an auxiliary method of method toCytoscape().
     * <p> <dt><b>Preconditions:</b><dd>
     *            <code>graphDataLinker != null</code>
     *            <code>arc != null</code>
     *            <code>buffer != null</code>
     *            <code>arcAttributes != null</code>
     * </dl>
     *
     * @param graphDataLinker  the graph data linked to the graph being exported
     * @param arc              the arc to be exported
     * @param buffer           the buffer to update
     * @param arcAttributes    the attribute map to update
     */
    protected static void cytoscapeProcessArcElement(GraphDataLinker graphDataLinker, Arc arc, StringBuffer buffer, Map<String, Map<String, Object>> arcAttributes) {
        assert graphDataLinker != null;
        assert arc != null;
        assert buffer != null;
        assert arcAttributes != null;

        // The type falls back to "Unknown" when the arc has no TYPE_KEY annotation. It is used in
        // both the .sif line and the attribute key, so both must be built from this same value.
        String arcType = (graphDataLinker.hasDataAnnotation(arc.getIdentifier(), TYPE_KEY)) ? graphDataLinker.getDataAnnotation(arc.getIdentifier(), TYPE_KEY).toString() : "Unknown";
        StringBuffer arcIdInGraphFile = new StringBuffer();

        // Update buffer handling the graph
        arcIdInGraphFile.append(arc.getTail().getIdentifier());
        arcIdInGraphFile.append(" ");
        arcIdInGraphFile.append(arcType);
        arcIdInGraphFile.append(" ");
        arcIdInGraphFile.append(arc.getHead().getIdentifier());
        arcIdInGraphFile.append("\n");
        buffer.append(arcIdInGraphFile);

        // Update buffer handling the attributes of the arcs
        StringBuffer arcIdInAttributeFile = new StringBuffer();

        arcIdInAttributeFile.append(arc.getTail().getIdentifier());
        arcIdInAttributeFile.append(" (");
        arcIdInAttributeFile.append(arcType);
        arcIdInAttributeFile.append(") ");
        arcIdInAttributeFile.append(arc.getHead().getIdentifier());
        // The key in the .eda files is "tail (type) head". For tail A, head B and type pp, the
        // .sif line is "A pp B" and the attribute key is "A (pp) B". Two arcs with the same tail,
        // head and type share this key, so the value of the arc processed last overwrites the
        // earlier one.
        cytoscapeProcessAttributes(graphDataLinker, arc.getIdentifier(), arcIdInAttributeFile.toString(), arcAttributes);
    }

    /**
     * This is an auxiliary method of method toCytoscape().
     * <p> <dt><b>Preconditions:</b><dd>
     *            <code>graphDataLinker != null</code>
     *            <code>elementIdentifier != null</code>
     *            <code>internalId != null</code>
     *            <code>attributesMap != null</code>
     * </dl>
     *
     * @param graphDataLinker   the graph data linked to the graph being exported
     * @param elementIdentifier the identifier of the element being processed
     * @param internalId        the identifier of the element in the attribute files
     * @param attributesMap     the attribute map to update
     */
    protected static void cytoscapeProcessAttributes(GraphDataLinker graphDataLinker, String elementIdentifier, String internalId, Map<String, Map<String, Object>> attributesMap) {
        assert graphDataLinker != null;
        assert elementIdentifier != null;
        assert internalId != null;
        assert attributesMap != null;

        if (graphDataLinker.hasDataElement(elementIdentifier)) {
            for (Iterator attrIter = graphDataLinker.getDataAnnotations(elementIdentifier).iterator(); attrIter.hasNext();) {
                String attrName = (String)attrIter.next();
                // Lowercasing merges annotations whose names differ only in case, such as "Label"
                // and "label", into one attribute file. For the same element, the one iterated
                // later wins.
                String lowerAttrName = attrName.toLowerCase();
                Object attrValue = graphDataLinker.getDataAnnotation(elementIdentifier, attrName);

                if ((attrValue instanceof String) || (attrValue instanceof Integer) || (attrValue instanceof Double)
                        || (attrValue instanceof Date) || (attrValue instanceof Boolean)) {
                    // Only the five scalar types are kept as they are. Collections are flattened
                    // below, and any other value is skipped without notice.
                    if (!attributesMap.containsKey(lowerAttrName)) {
                        attributesMap.put(lowerAttrName, new HashMap<String, Object>());
                    }
                    Map<String, Object> valuesById = attributesMap.get(lowerAttrName);
                    valuesById.put(internalId, attrValue);
                } else {
                    if (attrValue instanceof Collection) {
                        StringBuffer attrCollecBuffer = new StringBuffer();
                        boolean flagPipe = false;

                        for (Iterator attrValueIter = ((Collection)attrValue).iterator(); attrValueIter.hasNext();) {
                            Object attrValueSingle = attrValueIter.next();

                            if ((attrValueSingle instanceof String) || (attrValueSingle instanceof Integer) || (attrValueSingle instanceof Double)
                                    || (attrValueSingle instanceof Date) || (attrValueSingle instanceof Boolean)) {
                                if (flagPipe) {
                                    attrCollecBuffer.append("::");
                                } else {
                                    attrCollecBuffer.append("(");
                                }
                                attrCollecBuffer.append(attrValueSingle.toString());

                                flagPipe = true;
                            }
                        }
                        if (attrCollecBuffer.length() > 0) {
                            attrCollecBuffer.append(")");
                            if (!attributesMap.containsKey(lowerAttrName)) {
                                attributesMap.put(lowerAttrName, new HashMap<String, Object>());
                            }
                            Map<String, Object> valuesById = attributesMap.get(lowerAttrName);
                            // A StringBuffer is stored rather than a String, and it is turned into
                            // text only when the .noa or .eda file is written. For ["x", 2,
                            // Boolean.TRUE] the stored value is "(x::2::true)". The "(" is written
                            // only before the first kept item, so a collection with no scalar
                            // items leaves the buffer empty and stores nothing.
                            valuesById.put(internalId, attrCollecBuffer);
                        }
                    }
                }
            }
        }
    }

    /**
     * Logger associated to this support.
     */
    public static final Logger LOGGER = Logger.getLogger(ExportSupport.class.getName());
    
}
