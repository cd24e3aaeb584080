package be.ac.valtevel.scmbb.snow.graph.core;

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
 * Export functions for a {@link IExportableSubdividedGraph}.
 * It solely relies on its {@code toElement} method for converting to various formats.
 * Export supports:
 *      DOT,
 *      GML,
 *      GXL,
 *      Pajek,
 *      Cytoscape (SIF and attribute files).
 */
public class IGraphExportSupport {

    /** The attribute key holding the type. */
    public static final String TYPE_KEY = "type";


    //**********************************************************************************************
    // DOT conversion
    //**********************************************************************************************

    /**
     * DOT export.
     *
     * DOT export ignores references and reference lists, as well as the arcs of subgraphs.
     *
     * @return the DOT file representing this model.
     */
    public static String toDot(IExportableSubdividedGraph graph) {
        DocumentImpl xmlFactory = new DocumentImpl();
        Element graphElt = graph.toElement(xmlFactory);
        // Initialise buffers
        StringBuffer buffer = new StringBuffer();
        StringBuffer graphAttrBuffer = new StringBuffer();
        StringBuffer nodesBuffer = new StringBuffer();
        StringBuffer arcsBuffer = new StringBuffer();
        StringBuffer subgraphsBuffer = new StringBuffer();
        // Print header
        buffer.append("digraph \"");
        // The identifier is quoted but not escaped, so an id holding a double quote would end the
        // DOT string early.
        buffer.append(graphElt.getAttribute("id"));
        buffer.append("\" {\n");
        // Export type as an attribute
        if (graphElt.hasAttribute(TYPE_KEY)) {
            graphAttrBuffer.append("  \"");
            graphAttrBuffer.append(TYPE_KEY);
            graphAttrBuffer.append("\" = \"");
            graphAttrBuffer.append(graphElt.getAttribute(TYPE_KEY));
            graphAttrBuffer.append("\"\n");
         }
        // Process the children elements of the graph
        for(Element childElt = (Element) graphElt.getFirstChild();
            childElt != null;
            childElt = (Element) childElt.getNextSibling()) {
            String eltName = childElt.getTagName();
            // Tag names are compared with == rather than equals, so this only matches when
            // toElement created the element with the same interned literal; a tag built at runtime
            // with equal text falls through to the exception below.
            if (eltName == "attr") {
                graphAttrBuffer.append("  ");
                dotProcessAttrElement(graphAttrBuffer, childElt);
                graphAttrBuffer.append('\n');
            } else if (eltName == "attr-list") {
                graphAttrBuffer.append("  ");
                dotProcessAttrListElement(graphAttrBuffer, childElt);
                graphAttrBuffer.append('\n');
            } else if (eltName == "node") {
                dotProcessNodeElement(nodesBuffer, childElt);
            } else if (eltName == "arc") {
                dotProcessArcElement(arcsBuffer, childElt);
            } else if (eltName == "subgraph") {
                dotProcessSubgraphElement(subgraphsBuffer, childElt);
            } else {
                // Any child tag other than attr, attr-list, node, arc or subgraph aborts the whole
                // export rather than being skipped.
                throw new IllegalArgumentException("Wrong graph!");
            }
        }
        // The parts are gathered in separate buffers so the output always lists graph attributes
        // first, then nodes, then arcs, then subgraphs, whatever order the children came in.
        buffer.append(graphAttrBuffer);
        buffer.append(nodesBuffer);
        buffer.append(arcsBuffer);
        buffer.append(subgraphsBuffer);
        buffer.append("}");
        // Return the result
        String result = buffer.toString();
        assert(result != null);
        return result;
    }

    /**
     * Process an XML 'attr' element into the DOT buffer.
     * @param buffer the buffer
     * @param attrElt the 'attr' element
     */
    protected static void dotProcessAttrElement(StringBuffer buffer, Element attrElt) {
        assert(buffer != null);
        assert(attrElt != null);
        assert(attrElt.getTagName() == "attr");
        // Print name and value
        String name = attrElt.getAttribute("name");
        // Any casing of "label" is rewritten to lower case so the DOT tools see it as the label
        // attribute; other names keep their casing.
        if (name.equalsIgnoreCase("label")) {
            name = "label";
        }
        buffer.append('"');
        buffer.append(name);
        buffer.append("\" = \"");
        buffer.append(attrElt.getAttribute("value").replace("\"", "\\\""));
        buffer.append('"');
    }

    /**
     * Process an XML 'attr-list' element into the DOT buffer.
     * @param buffer the buffer
     * @param attrListElt the 'attr-list' element
     */
    protected static void dotProcessAttrListElement(StringBuffer buffer, Element attrListElt) {
        assert(buffer != null);
        assert(attrListElt != null);
        assert(attrListElt.getTagName() == "attr-list");
        // Print name
        buffer.append('"');
        buffer.append(attrListElt.getAttribute("name"));
        buffer.append("\" = \"");
        // Process list of items
        boolean flagPipe = false;
        // Items are joined with '|', e.g. items a, b, c give "a|b|c"; an empty list gives "".
        for(Element valueElt = (Element) attrListElt.getFirstChild();
            valueElt != null;
            valueElt = (Element) valueElt.getNextSibling()) {
            if (flagPipe) {
                buffer.append('|');
            } else {
                flagPipe = true;
            }
            // Print item value
            buffer.append(valueElt.getFirstChild().getNodeValue());
        }
        // Clean
        buffer.append('"');
    }

    /**
     * Process an XML 'node' element into the DOT buffer.
     * @param buffer the buffer
     * @param nodeElt the 'node' element to process
     */
    protected static void dotProcessNodeElement(StringBuffer buffer, Element nodeElt) {
        assert(buffer != null);
        assert(nodeElt != null);
        assert(nodeElt.getTagName() == "node");
        // Print identifier and attributes
        buffer.append("  \"");
        buffer.append(nodeElt.getAttribute("id"));
        buffer.append("\"");
        dotProcessAttributes(buffer, nodeElt);
        // Close statement
        buffer.append("\n");
     }

    /**
     * Process an XML 'arc' element into the DOT buffer.
     * @param buffer the buffer
     * @param arcElt the 'arc' element to process
     */
    protected static void dotProcessArcElement(StringBuffer buffer, Element arcElt) {
        assert(buffer != null);
        assert(arcElt != null);
        assert(arcElt.getTagName() == "arc");
        // Print identifiers and attributes
        buffer.append("  \"");
        buffer.append(arcElt.getAttribute("tail"));
        buffer.append("\" -> \"");
        buffer.append(arcElt.getAttribute("head"));
        buffer.append("\"");
        dotProcessAttributes(buffer, arcElt);
        // Close statement
        buffer.append("\n");
     }

    /**
     * Process the XML attributes of a DOT 'node' or 'arc' element into the DOT buffer.
     * @param buffer the buffer
     * @param containerElt the containing 'node' or 'arc' element to process
     */
    protected static void dotProcessAttributes(StringBuffer buffer, Element containerElt) {
        assert(buffer != null);
        assert(containerElt != null);
        assert(containerElt.getTagName() == "node" || containerElt.getTagName() == "arc");
        // Open attribute list
        StringBuffer attrBuffer = new StringBuffer();
        attrBuffer.append("[");
        boolean flagComma = false;
        // The first child is read before type and stamp are written, but it is only walked by the
        // loop below.
        Element attrElt = (Element) containerElt.getFirstChild();
        // Process type
        if (containerElt.hasAttribute(TYPE_KEY)) {
            attrBuffer.append('"');
            attrBuffer.append(TYPE_KEY);
            attrBuffer.append("\" = \"");
            attrBuffer.append(containerElt.getAttribute(TYPE_KEY));
            attrBuffer.append('"');
            flagComma = true;
         }
        // Process stamp
        if (containerElt.hasAttribute("stamp")) {
            if (flagComma) {
                attrBuffer.append(", ");
            }
            attrBuffer.append('"');
            attrBuffer.append("stamp");
            attrBuffer.append("\" = \"");
            attrBuffer.append(containerElt.getAttribute("stamp"));
            attrBuffer.append('"');
            flagComma = true;
        }
        // Process attributes
        while(attrElt!=null) {
            String eltName = attrElt.getTagName();
            if (eltName == "attr") {
                if (flagComma) {
                    attrBuffer.append(", ");
                } else {
                    flagComma = true;
                }
                dotProcessAttrElement(attrBuffer, attrElt);
            } else if (eltName == "attr-list") {
                if (flagComma) {
                    attrBuffer.append(", ");
                } else {
                    flagComma = true;
                }
                dotProcessAttrListElement(attrBuffer, attrElt);
            } else if (eltName == "ref" || eltName == "ref-set") {
            // Incompatible
            } else {
                throw new IllegalArgumentException("Wrong graph!");
            }
            // Take next attribute
            attrElt = (Element) attrElt.getNextSibling();
        }
        attrBuffer.append("]");
        // Add to buffer
        if (flagComma) {
            buffer.append(" ");
            buffer.append(attrBuffer);
        }
    }
    /**
     * Process an XML 'subgraph' element into the DOT buffer.
     * @param buffer the buffer
     * @param subgraphElt the 'subgraph' element
     */
    protected static void dotProcessSubgraphElement(StringBuffer buffer, Element subgraphElt) {
        assert(buffer != null);
        assert(subgraphElt != null);
        assert(subgraphElt.getTagName() == "subgraph");
        // Identify buffers
        StringBuffer subgraphAttrBuffer = new StringBuffer();
        StringBuffer sgnodesBuffer = new StringBuffer();
        StringBuffer sgarcsBuffer = new StringBuffer();
        // Start statement
        buffer.append("  subgraph ");
        // Unlike node ids, the subgraph id is written unquoted, so it must already be a valid DOT
        // identifier.
        buffer.append(subgraphElt.getAttribute("id"));
        buffer.append(" {\n");
        // Export type as an attribute
        if (subgraphElt.hasAttribute(TYPE_KEY)) {
            subgraphAttrBuffer.append("    \"");
            subgraphAttrBuffer.append(TYPE_KEY);
            subgraphAttrBuffer.append("\" = \"");
            subgraphAttrBuffer.append(subgraphElt.getAttribute(TYPE_KEY));
            subgraphAttrBuffer.append("\"\n");
         }
        // Process the children elements of the subgraph
        for(Element childElt = (Element) subgraphElt.getFirstChild();
            childElt != null;
            childElt = (Element) childElt.getNextSibling()) {
            String eltName = childElt.getTagName();
            if (eltName == "attr") {
                subgraphAttrBuffer.append("    ");
                dotProcessAttrElement(subgraphAttrBuffer, childElt);
                subgraphAttrBuffer.append('\n');
            } else if (eltName == "attr-list") {
                subgraphAttrBuffer.append("    ");
                dotProcessAttrListElement(subgraphAttrBuffer, childElt);
                subgraphAttrBuffer.append('\n');
            } else if (eltName == "sg-node") {
                sgnodesBuffer.append("    \"");
                sgnodesBuffer.append(childElt.getAttribute("ref"));
                sgnodesBuffer.append("\"\n");
            } else if (eltName == "sg-arc") {
                // Incompatible
            } else {
                throw new IllegalArgumentException("Wrong graph!");
            }
        }
        buffer.append(subgraphAttrBuffer);
        buffer.append(sgnodesBuffer);
        // sgarcsBuffer is always empty at this point.
        buffer.append(sgarcsBuffer);
        buffer.append("  }\n");
    }

    //**********************************************************************************************
    // GML conversion
    //**********************************************************************************************

    /**
     * GML export.
     *
     * GML export ignores references, reference lists and subgraphs.
     *
     * Nodes are numbered with integers from 1 on; the original identifier is kept as 'alternateId'.
     *
     * @return the GML file representing this model.
     */
    public static String toGML(IExportableSubdividedGraph graph) {
        DocumentImpl xmlFactory = new DocumentImpl();
        Element graphElt = graph.toElement(xmlFactory);
        // Initialise buffers
        StringBuffer buffer = new StringBuffer();
        StringBuffer graphAttrBuffer = new StringBuffer();
        StringBuffer nodesBuffer = new StringBuffer();
        StringBuffer arcsBuffer = new StringBuffer();
        // Print header
        buffer.append("graph [\n");
        buffer.append("  directed 1\n");
        // Export type as an attribute
        if (graphElt.hasAttribute(TYPE_KEY)) {
            graphAttrBuffer.append("  ");
            graphAttrBuffer.append(TYPE_KEY);
            graphAttrBuffer.append(" \"");
            graphAttrBuffer.append(graphElt.getAttribute(TYPE_KEY));
            graphAttrBuffer.append("\"\n");
         }
        // Recover nodes
        HashMap<String, Integer> nodeIds = new HashMap<String, Integer>();
        // Numbers start at 1 and follow document order, e.g. the third node gets id 3.
        int nodeNum = 1;
        // Process the children elements of the graph
        for(Element childElt = (Element) graphElt.getFirstChild();
            childElt != null;
            childElt = (Element) childElt.getNextSibling()) {
            String eltName = childElt.getTagName();
            if (eltName == "attr") {
                graphAttrBuffer.append("  ");
                gmlProcessAttrElement(graphAttrBuffer, childElt);
                graphAttrBuffer.append('\n');
            } else if (eltName == "attr-list") {
                graphAttrBuffer.append("  ");
                // Unlike the attr branch, no newline follows, because gmlProcessAttrListElement
                // already ends its output with one.
                gmlProcessAttrListElement(graphAttrBuffer, childElt);
            } else if (eltName == "node") {
                // We read the current value...
                String nodeId = childElt.getAttribute("id");
                nodeIds.put(nodeId, nodeNum);
                // ... and print the node
                gmlProcessNodeElement(nodesBuffer, childElt, nodeNum);
                // We move to the next number
                nodeNum ++;
            } else if (eltName == "arc") {
                // An arc can only resolve nodes that came before it in the document; an unknown or
                // later tail or head maps to null and is written as "null".
                gmlProcessArcElement(arcsBuffer, childElt, nodeIds);
            } else if (eltName == "subgraph") {
                // Incompatible: pass
            } else {
                throw new IllegalArgumentException("Wrong graph!");
            }
        }
        buffer.append(graphAttrBuffer);
        buffer.append(nodesBuffer);
        buffer.append(arcsBuffer);
        buffer.append("]\n");
        // Return the result
        String result = buffer.toString();
        assert(result != null);
        return result;
    }

    /**
     * Process an XML 'attr' element into the GML buffer.
     * @param buffer the buffer
     * @param attrElt the 'attr' element
     */
    protected static void gmlProcessAttrElement(StringBuffer buffer, Element attrElt) {
        assert(buffer != null);
        assert(attrElt != null);
        assert(attrElt.getTagName() == "attr");
        // Print name and value
        String name = attrElt.getAttribute("name");
        if (name.equalsIgnoreCase("label")) {
            name = "label";
        }
        // Remove all non-alphanumeric characters
        name = name.replaceAll("[^\\p{Alnum}]", "");
        buffer.append(name);
        buffer.append(" \"");
        buffer.append(attrElt.getAttribute("value"));
        // The value is put in quotes but not escaped, so a double quote inside it would break the
        // GML string.
        buffer.append("\"\n");
    }

    /**
     * Process an XML 'attr-list' element into the GML buffer.
     * @param buffer the buffer
     * @param attrListElt the 'attr-list' element
     */
    protected static void gmlProcessAttrListElement(StringBuffer buffer, Element attrListElt) {
        assert(buffer != null);
        assert(attrListElt != null);
        assert(attrListElt.getTagName() == "attr-list");
        // Print name and value
        buffer.append(attrListElt.getAttribute("name"));
        buffer.append(" [\n");
        // Process list of items
        for(Element valueElt = (Element) attrListElt.getFirstChild();
            valueElt != null;
            valueElt = (Element) valueElt.getNextSibling()) {
            // Print item value
            buffer.append("    item [\"");
            // Each item element must have a text child, or this line throws a
            // NullPointerException.
            buffer.append(valueElt.getFirstChild().getNodeValue());
            buffer.append("\"]\n");
        }
        // Clean
        buffer.append("  ]\n");
    }

    /**
     * Process an XML 'node' element into the GML buffer.
     * @param buffer the buffer
     * @param nodeElt the 'node' element to process
     */
    protected static void gmlProcessNodeElement(StringBuffer buffer, Element nodeElt, int id) {
        assert(buffer != null);
        assert(nodeElt != null);
        assert(nodeElt.getTagName() == "node");
        // Print identifier and attributes
        buffer.append("  node [\n");
        buffer.append("    id ");
        buffer.append(id);
        buffer.append("\n");
        gmlProcessAttributes(buffer, nodeElt);
        // Close statement
        buffer.append("  ]\n");
     }

    /**
     * Process an XML 'arc' element into the GML buffer.
     * @param buffer the buffer
     * @param arcElt the 'arc' element to process
     * @param nodeIds the original String ids of nodes interpreted as new indices
     */
    protected static void gmlProcessArcElement(StringBuffer buffer, Element arcElt, HashMap<String, Integer> nodeIds) {
        assert(buffer != null);
        assert(arcElt != null);
        assert(nodeIds != null);
        assert(arcElt.getTagName() == "arc");
        // Print identifiers and attributes
        buffer.append("  edge [\n");
        buffer.append("    source ");
        buffer.append(nodeIds.get(arcElt.getAttribute("tail")));
        buffer.append("\n");
        buffer.append("    target ");
        buffer.append(nodeIds.get(arcElt.getAttribute("head")));
        buffer.append("\n");
        gmlProcessAttributes(buffer, arcElt);
        // Close statement
        buffer.append("  ]\n");
     }

    /**
     * Process the XML attributes of a GML 'node' or 'arc' element into the GML buffer.
     * @param buffer the buffer
     * @param containerElt the containing 'node' or 'arc' element to process
     */
    protected static void gmlProcessAttributes(StringBuffer buffer, Element containerElt) {
        assert(buffer != null);
        assert(containerElt != null);
        assert(containerElt.getTagName() == "node" || containerElt.getTagName() == "arc");
        // Print the original identifier
        if (containerElt.getTagName() == "node") {
            buffer.append("    alternateId \"");
            buffer.append(containerElt.getAttribute("id"));
            buffer.append("\"\n");
            // Display the original stamp
            if (containerElt.hasAttribute("stamp")) {
                buffer.append("    ");
                buffer.append("stamp");
                buffer.append(" \"");
                buffer.append(containerElt.getAttribute("stamp"));
                buffer.append("\"\n");
            }
        }
        // Process type
        if (containerElt.hasAttribute(TYPE_KEY)) {
            buffer.append("    ");
            buffer.append(TYPE_KEY);
            buffer.append(" \"");
            buffer.append(containerElt.getAttribute(TYPE_KEY));
            buffer.append("\"\n");
         }
        // The attribute loop begins at the first child, which must be an Element for the cast to
        // succeed.
        Element attrElt = (Element) containerElt.getFirstChild();
        // Process other attributes
        while(attrElt!=null) {
            String eltName = attrElt.getTagName();
            if (eltName == "attr") {
                buffer.append("    ");
                gmlProcessAttrElement(buffer, attrElt);
           } else if (eltName == "attr-list") {
                buffer.append("    ");
                gmlProcessAttrListElement(buffer, attrElt);
            } else if (eltName == "ref" || eltName == "ref-set") {
            // Incompatible
            } else {
                throw new IllegalArgumentException("Wrong graph!");
            }
            // Take next attribute
            attrElt = (Element) attrElt.getNextSibling();
        }
    }


    //**********************************************************************************************
    // GXL conversion


    public static String toGXL(IExportableSubdividedGraph graph) {
        assert(graph != null);
        // -- Create a Document and a Document type object
        String result = null;
        DOMImplementation domImpl = DOMImplementationImpl.getDOMImplementation();
        // The DOCTYPE names the GXL 1.0 DTD by system id; no public id is given.
        DocumentType docType = domImpl.createDocumentType("gxl", /* publicId */ null, "http://www.gupro.de/GXL/gxl-1.0.dtd");
        Document gxl = domImpl.createDocument(/* namespaceURI */ null, "gxl", docType);
        // -- Add the element "gxl" and add an attribute xmlns:xlink="http://www.w3.org/1999/xlink"
        Element gxlElt = gxl.getDocumentElement();
        // The xlink namespace is declared on the root, as the GXL DTD expects, even though no
        // xlink attribute is written here.
        gxlElt.setAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");
        // -- Add an element "graph" in the "gxl" element
        DocumentImpl xmlFactory = new DocumentImpl();
        Element graphElt = graph.toElement(xmlFactory);
        Element gxlGraphElt = gxl.createElement("graph");
        gxlGraphElt.setAttribute("id", graphElt.getAttribute("id"));
        // edgeids is true because every edge gets an id attribute taken from the arc.
        gxlGraphElt.setAttribute("edgeids", "true");
        gxlElt.appendChild(gxlGraphElt);
        // -- Process the "graph" attributes
        for(Element childElt = (Element) graphElt.getFirstChild();
            childElt != null;
            childElt = (Element) childElt.getNextSibling()) {
            String eltName = childElt.getTagName();
            if (eltName == "attr") {
                gxlProcessAttrElement(gxl, gxlGraphElt, childElt);
            } else if (eltName == "attr-list") {
                gxlProcessAttrListElement(gxl, gxlGraphElt, childElt);
            } else if (eltName == "node") {
                gxlProcessNodeElement(gxl, gxlGraphElt, childElt);
            } else if (eltName == "arc") {
                gxlProcessArcElement(gxl, gxlGraphElt, childElt);
            } else if (eltName == "subgraph") {
                // Incompatible: pass
            } else {
                throw new IllegalArgumentException("Wrong graph!");
            }
        }
        // -- Save the document
        result = ((DocumentImpl)gxl).saveXML(null);
        assert(result != null);
        return result;
    }

    /**
     * Process an XML 'attr' element into the GXL document.
     * @param document the document
     * @param parentElt the parent element (node or edge) in the GXL document
     * @param attrElt the 'attr' element
     */
    protected static void gxlProcessAttrElement(Document document, Element parentElt, Element attrElt) {
        assert(document != null);
        assert(parentElt != null);
        assert(attrElt != null);
        assert(attrElt.getTagName() == "attr");
        // -- Create the element "attr"
        Element attr = document.createElement("attr");
        // -- Set the attribute Name
        attr.setAttribute("name", attrElt.getAttribute("name"));
        // -- Add the sub element "string"
        Element strAttr = document.createElement("string");
        // -- Set the value of the element "string"
        Text text = document.createTextNode(attrElt.getAttribute("value"));
        strAttr.appendChild(text);
        // -- Add the string attribute in the "attr" element
        attr.appendChild(strAttr);
        // Add to parent
        parentElt.appendChild(attr);
    }

    /**
     * Process an XML 'attr-list' element into the GXL document.
     * @param document the document
     * @param parentElt the parent element (node or edge) in the GXL document
     * @param attrListElt the 'attr-list' element
     */
    protected static void gxlProcessAttrListElement(Document document, Element parentElt, Element attrListElt) {
        assert(document != null);
        assert(parentElt != null);
        assert(attrListElt != null);
        assert(attrListElt.getTagName() == "attr-list");
        // -- Create the element "attr"
        Element attr = document.createElement("attr");
        // -- Set the attribute Name
        attr.setAttribute("name", attrListElt.getAttribute("name"));
        // -- Create the element "seq"
        Element seq = document.createElement("seq");
        // -- Process list of items
        for (Element valueElt = (Element) attrListElt.getFirstChild();
            valueElt != null;
            valueElt = (Element) valueElt.getNextSibling()) {
            // Create a sub element "string" for the element "seq"
            Element strAttr = document.createElement("string");
            // Set the value of the element "string"
            Text text = document.createTextNode(valueElt.getFirstChild().getNodeValue());
            strAttr.appendChild(text);
            seq.appendChild(strAttr);
        }
        // -- Add the sequence in the "attr" element
        attr.appendChild(seq);
        // Add to parent
        parentElt.appendChild(attr);
    }

    /**
     * Process an XML 'node' element into the GXL document.
     * Nodes in the GXL format:
     *      <node id="0">
     *      </node>
     * @param document the document
     * @param parentElt the parent element in the GXL document
     * @param nodeElt the 'node' element
     */
    protected static void gxlProcessNodeElement(Document document, Element parentElt, Element nodeElt) {
        assert(document != null);
        assert(parentElt != null);
        assert(nodeElt != null);
        assert(nodeElt.getTagName() == "node");
        // -- Create the element "node"
        Element node = document.createElement("node");
        // -- Set the attribute id
        node.setAttribute("id", nodeElt.getAttribute("id"));
        gxlProcessAttributes(document, node, nodeElt);
        parentElt.appendChild(node);
    }

    /**
     * Process an XML 'arc' element into the GXL document.
     * Arcs in the GXL format:
     *      <edge from="0" to="1" id="a1">
     *      </edge>
     * @param document the document
     * @param parentElt the parent element in the GXL document
     * @param arcElt the 'arc' element
     */
    protected static void gxlProcessArcElement(Document document, Element parentElt, Element arcElt) {
        assert(document != null);
        assert(parentElt != null);
        assert(arcElt != null);
        assert(arcElt.getTagName() == "arc");
        // -- Create the element "edge"
        Element edge = document.createElement("edge");
        // -- Set the attribute "id", "from", "to"
        edge.setAttribute("id", arcElt.getAttribute("id"));
        // tail and head become GXL from and to, so the direction of the arc is kept.
        edge.setAttribute("from", arcElt.getAttribute("tail"));
        edge.setAttribute("to", arcElt.getAttribute("head"));
        gxlProcessAttributes(document, edge, arcElt);
        parentElt.appendChild(edge);
    }

    /**
     * Process the XML attributes of a 'node' or 'arc' element into the GXL document.
     * @param document the document
     * @param parentElt the parent element (node or edge) in the GXL document
     * @param containerElt the containing 'node' or 'arc' element to process
     */
    protected static void gxlProcessAttributes(Document document, Element parentElt, Element containerElt) {
        assert(document != null);
        assert(parentElt != null);
        assert(containerElt != null);
        // The GXL side is checked too, because this method writes into the target node or edge,
        // not into the source element.
        assert(parentElt.getTagName() == "node" || parentElt.getTagName() == "edge");
        assert(containerElt.getTagName() == "node" || containerElt.getTagName() == "arc");
        // Process stamp
        if (containerElt.hasAttribute("stamp")) {
            // -- Create the element "attr"
            Element stampAttr = document.createElement("attr");
            // -- Set the attribute "name"
            stampAttr.setAttribute("name", "stamp");
            // Add the sub element "string"
            Element strAttr = document.createElement("string");
            // Set the value of the element "string"
            Text text = document.createTextNode(containerElt.getAttribute("stamp"));
            strAttr.appendChild(text);
            // Add the string attribute in the "attr" element
            stampAttr.appendChild(strAttr);
            // Add the "attr" node to the "node" or "edge" element
            parentElt.appendChild(stampAttr);
        }
        // Process type
        if (containerElt.hasAttribute(TYPE_KEY)) {
            // -- Create the element "attr"
            Element typeAttr = document.createElement("attr");
            // -- Set the attribute "name"
            typeAttr.setAttribute("name", TYPE_KEY);
            // Add the sub element "string"
            Element strAttr = document.createElement("string");
            // Set the value of the element "string"
            Text text = document.createTextNode(containerElt.getAttribute(TYPE_KEY));
            strAttr.appendChild(text);
            // Add the string attribute in the "attr" element
            typeAttr.appendChild(strAttr);
            // Add the "attr" node to the "node" or "edge" element
            parentElt.appendChild(typeAttr);
         }
        // Process other attributes
        for (Element attrElt = (Element) containerElt.getFirstChild();
            attrElt!=null;
            attrElt = (Element) attrElt.getNextSibling()) {
            String eltName = attrElt.getTagName();
            if (eltName == "attr") {
                gxlProcessAttrElement(document, parentElt, attrElt);
           } else if (eltName == "attr-list") {
               gxlProcessAttrListElement(document, parentElt, attrElt);
            } else if (eltName == "ref" || eltName == "ref-set") {
            // Incompatible
            } else {
                throw new IllegalArgumentException("Wrong graph!");
            }
        }
    }


    //**********************************************************************************************
    // PAJEK conversion

    /**
     * Logger for this class
     */
    public static final Logger LOGGER = Logger.getLogger(IGraphExportSupport.class.getName());

    public static String toPajek(IExportableSubdividedGraph graph) {
        assert(graph != null);
        String result = null;
        // -- Create a PajekNetWriter
        PajekNetWriter pajekNetWriter = new PajekNetWriter();
        StringWriter writer = new StringWriter();
        // Pajek labels come from the vertex "label" user datum; a missing label or a null vertex
        // gives an empty label.
        VertexStringer vertexStringer = new VertexStringer() {
            public String getLabel(ArchetypeVertex v) {
               String val = "";
               if (v != null) {
                   Object userDatum = v.getUserDatum("label");
                   if (userDatum != null) {
                       val = userDatum.toString();
                   }
               }
               return val;
            }
        };
        // -- Write the file
        try {
            // The graph is written through toJungGraph, so arcs that repeat a tail and head appear
            // only once in the file.
            pajekNetWriter.save(IGraphExportSupport.toJungGraph(graph), writer, vertexStringer, null);
        } catch (IOException e) {
            // On a write failure the error is only logged, and whatever was already written to the
            // StringWriter is returned, possibly empty.
            LOGGER.log(Level.SEVERE, "Impossible to write pajek");
        }
       // -- Return the result
       result = writer.toString();
       assert(result != null);
       return result;
    }

    /**
     * Creates a JUNG graph from this heterogenous graph model.
     * @return a JUNG graph
     */
    public static edu.uci.ics.jung.graph.Graph toJungGraph(IExportableSubdividedGraph graph) {
        assert(graph != null);
        edu.uci.ics.jung.graph.Graph result = new DirectedSparseGraph();
        // -- Copy graph information with the user datum
        if (graph.hasIdentifier()) {
            result.addUserDatum("identifier", graph.getIdentifier(), UserData.CLONE);
        }
        if (graph.hasType()) {
            result.addUserDatum("type", graph.getType(), UserData.CLONE);
        }
        if (graph.hasLabel()) {
            result.addUserDatum("label", graph.getLabel(), UserData.CLONE);
        }
        // -- Copy every node
        HashMap<INode, Vertex> vertexByNode = new HashMap<INode, Vertex>();
        Iterator<INode> nodeIter = graph.getNodes().iterator();
        while(nodeIter.hasNext()){
            INode node = nodeIter.next();
            // Every node gets a new vertex even when it has no identifier, type or label.
            Vertex vertex = result.addVertex(new DirectedSparseVertex());
            if (node.hasIdentifier()) {
                vertex.addUserDatum("identifier", node.getIdentifier(), UserData.CLONE);
            }
            if (node.hasType()) {
                vertex.addUserDatum("type", node.getType(), UserData.CLONE);
            }
            if (node.hasLabel()) {
                vertex.addUserDatum("label", node.getLabel(), UserData.CLONE);
            }
            vertexByNode.put(node, vertex);
        }
        // -- Copy every link, skipping arcs with an already copied tail and head
        HashSet<IArc> arcs = new HashSet<IArc>();
        Iterator<IArc> arcIter = graph.getArcs().iterator();
        while(arcIter.hasNext()){
            IArc arc = arcIter.next();
            boolean found = false;
            // This scan is linear for each arc, so the whole loop costs time quadratic in the
            // number of kept arcs.
            for (IArc retrievedArc : arcs) {
                // Endpoints are compared by reference, so two distinct but equal node objects
                // count as different endpoints.
                if (arc.getTail() == retrievedArc.getTail() && arc.getHead() == retrievedArc.getHead()){
                    found = true;
                    break;
                }
            }
            if (!found) {
                arcs.add(arc);
                DirectedEdge edge = (DirectedEdge)result.addEdge(
                        new DirectedSparseEdge(vertexByNode.get(arc.getTail()), vertexByNode.get(arc.getHead())));
                if (arc.hasIdentifier()) {
                    edge.addUserDatum("identifier", arc.getIdentifier(), UserData.CLONE);
                }
                if (arc.hasType()) {
                    edge.addUserDatum("type", arc.getType(), UserData.CLONE);
                }
                if (arc.hasLabel()) {
                    edge.addUserDatum("label", arc.getLabel(), UserData.CLONE);
                }
            }
        }
        assert(result != null);
        return result;
    }

    //**********************************************************************************************
    // CYTOSCAPE conversion

    public static Map<String,String> toCytoscape(IExportableSubdividedGraph graph) {
        DocumentImpl xmlFactory = new DocumentImpl();
        Element graphElt = graph.toElement(xmlFactory);
        // Prepare result
        Map<String,String> result = new HashMap<String,String>();
        // Create map of attributes
        Map<String, HashMap<String, String>> nodeAttributes = new HashMap<String, HashMap<String, String>>();
        Map<String, HashMap<String, String>> arcAttributes = new HashMap<String, HashMap<String, String>>();
        // Prepare the main file
        StringBuffer graphBuffer = new StringBuffer();
        // The graph id names the .sif entry, e.g. id "g1" gives the key "g1.sif".
        String graphId = graphElt.getAttribute("id");
        // Process the children elements of the graph
        for(Element childElt = (Element) graphElt.getFirstChild();
            childElt != null;
            childElt = (Element) childElt.getNextSibling()) {
            String eltName = childElt.getTagName();
            if (eltName == "attr") {
                // Attributes directly attached to the graph are ignored.
            } else if (eltName == "attr-list") {
                // Do nothing
            } else if (eltName == "node") {
                cytoscapeProcessNodeElement(graphBuffer, nodeAttributes, childElt);
            } else if (eltName == "arc") {
                cytoscapeProcessArcElement(graphBuffer, arcAttributes, childElt);
            } else if (eltName == "subgraph") {
                // Incompatible: pass
            } else {
                throw new IllegalArgumentException("Wrong graph!");
            }
        }
        // Store it
        result.put(graphId+".sif", graphBuffer.toString());
        // Prepare node attribute files
        Iterator<String> nodeAttrIter = nodeAttributes.keySet().iterator();
        while(nodeAttrIter.hasNext()) {
            StringBuffer attributeBuffer = new StringBuffer();
            String attributeName = nodeAttrIter.next();
            // Each attribute file starts with the attribute name on its own line, followed by one
            // "id = value" line per element.
            attributeBuffer.append(attributeName+"\n");
            Map<String,String> map = nodeAttributes.get(attributeName);
            Iterator<String> nodeIdsIter = map.keySet().iterator();
            // Dump the attribute
            while(nodeIdsIter.hasNext()) {
                // HashMap key order is unspecified, so the lines follow no fixed order.
                String nodeId = nodeIdsIter.next();
                String attributeValue = map.get(nodeId);
                attributeBuffer.append(nodeId+" = "+attributeValue+'\n');
            }
            // Store it
            String attributeFileName = attributeName+".noa";
            // This relies on the attribute name differing from the "graphId.sif" key and on node
            // and arc names never sharing a suffix.
            assert(!result.containsKey(attributeFileName));
            result.put(attributeFileName, attributeBuffer.toString());
         }
        // Prepare arc attribute files
        Iterator<String> arcAttrIter = arcAttributes.keySet().iterator();
        while(arcAttrIter.hasNext()) {
            StringBuffer attributeBuffer = new StringBuffer();
            String attributeName = arcAttrIter.next();
            attributeBuffer.append(attributeName+"\n");
            Map<String,String> map = arcAttributes.get(attributeName);
            Iterator<String> arcIdsIter = map.keySet().iterator();
            // Dump the attribute
            while(arcIdsIter.hasNext()) {
                String arcId = arcIdsIter.next();
                String attributeValue = map.get(arcId);
                attributeBuffer.append(arcId+" = "+attributeValue+'\n');
            }
            // Store it
            String attributeFileName = attributeName+".eda";
            assert(!result.containsKey(attributeFileName));
            result.put(attributeFileName, attributeBuffer.toString());
         }
        assert(result != null);
        return result;
    }

    /**
     * Cytoscape export for file-based attributes.
     * Input string syntax : {@code id = 'string'}
     *
     *      "XML-Value" is the value of the XML "value" attribute.
     *      The string must not include any newline character ('\n') to match the syntax of the format.
     *
     *      >>> 'A1 = rat\n'
     *
     * @param id the identifier of the node or arc
     * @param attributesMap the map of attributes * values * ids
     * @param attrElt the 'attr' element to process
     */
    protected static void cytoscapeProcessAttrElement(String id, Map<String, HashMap<String, String>> attributesMap, Element attrElt) {
        assert(id != null);
        assert(attributesMap != null);
        assert(attrElt != null);
        assert(attrElt.getTagName() == "attr");
        // Identify attribute
        String name = attrElt.getAttribute("name");
        String value = attrElt.getAttribute("value");
        // Any casing of "label" merges into one lower-case "label" attribute file.
        if (name.equalsIgnoreCase("label")) {
            name = "label";
        }
        // Put in the global map
        if (!attributesMap.containsKey(name)) {
            attributesMap.put(name, new HashMap<String,String>());
        }
        Map<String, String> valuesById = attributesMap.get(name);
        // A second value for the same id replaces the first, which happens for arcs that share
        // tail, type and head.
        valuesById.put(id, value);
    }


    /**
     * Cytoscape export for file-based attributes.
     * Input string syntax : {@code id = ('string1'::'string2'::)}
     *
     *      "XML-Value" is a list of the XML "value" attributes, separated by '::'.
     *      The string must not include any newline character ('\n') or the '::' sequence to match the syntax of the format.
     *
     *      >>> 'A1 = (rat::mouse::rat)\n'
     *
     * @param id the identifier of the node or arc
     * @param attributesMap the map of attributes * values * ids
     * @param attrListElt the 'attr-list' element to process
     */
    protected static void cytoscapeProcessAttrListElement(String id, Map<String, HashMap<String, String>> attributesMap, Element attrListElt) {
        assert(id != null);
        assert(attributesMap != null);
        assert(attrListElt != null);
        assert(attrListElt.getTagName() == "attr-list");
        // Identify attribute
        String name = attrListElt.getAttribute("name");
        // Prepare value
        StringBuffer value = new StringBuffer();
        boolean flagPipe = false;
        // Put in the global map
        if (!attributesMap.containsKey(name)) {
            attributesMap.put(name, new HashMap<String,String>());
        }
        Map<String, String> valuesById = attributesMap.get(name);
        // Process list of items
        Element valueElt = (Element) attrListElt.getFirstChild();
        value.append("(");
        // Items are wrapped in parentheses and joined with "::", e.g. items rat and mouse give
        // "(rat::mouse)"; an empty list gives "()".
        while(valueElt != null) {
            if (flagPipe) {
                value.append("::");
            } else {
                flagPipe = true;
            }
            // Each list item must hold a text child, or this throws a NullPointerException.
            value.append(valueElt.getFirstChild().getNodeValue());
            valueElt = (Element) valueElt.getNextSibling();
        }
        value.append(")");
        valuesById.put(id, value.toString());
     }

    /**
     * Cytoscape export.
     * A node only refers to its identifier.
     * Output syntax :
     *
     *      {@code identifier}
     *
     *      >>> mynode
     *
     * @param buffer the buffer
     * @param nodeAttributes the map of attributes
     * @param nodeElt the 'node' element to process
     */
    protected static void cytoscapeProcessNodeElement(StringBuffer buffer, Map<String, HashMap<String, String>> nodeAttributes, Element nodeElt) {
        assert(buffer != null);
        assert(nodeAttributes != null);
        assert(nodeElt != null);
        assert(nodeElt.getTagName() == "node");
        String nodeId = nodeElt.getAttribute("id");
        // Every node is listed in the SIF file on its own line, so isolated nodes still appear.
        buffer.append(nodeId+"\n");
        // Other attributes
        cytoscapeProcessAttributes(nodeId, nodeAttributes, nodeElt);
    }

    /**
     * Cytoscape export.
     * Syntax : {@code tail type head}.
     * Type cannot be empty, or the line will contain two white spaces.
     *
     *      (tail, type, head) are the XML attribute values associated to the arc.
     *
     *      >>> 'A1 CTL A2\n'
     *
     * Arc attributes are stored in separate attribute files, using {@code tail (type) head} as identifier.
     *
     * @param buffer the buffer
     * @param arcAttributes the map of arc attributes
     * @param arcElt the 'arc' element to process
     */
    protected static void cytoscapeProcessArcElement(StringBuffer buffer, Map<String, HashMap<String, String>> arcAttributes, Element arcElt) {
        assert(buffer != null);
        assert(arcAttributes != null);
        assert(arcElt != null);
        assert(arcElt.getTagName() == "arc");
        // Identifiers
        StringBuffer arcIdInGraphFile = new StringBuffer();
        arcIdInGraphFile.append(arcElt.getAttribute("tail"));
        arcIdInGraphFile.append(" ");
        // getAttribute returns "" for a missing type, which gives the "tail  head" line with two
        // spaces that the Javadoc warns against.
        arcIdInGraphFile.append(arcElt.getAttribute(TYPE_KEY));
        arcIdInGraphFile.append(" ");
        arcIdInGraphFile.append(arcElt.getAttribute("head"));
        arcIdInGraphFile.append("\n");
        buffer.append(arcIdInGraphFile);
        // Other attributes
        StringBuffer arcIdInAttributeFile = new StringBuffer();
        // The attribute-file id wraps the type in parentheses, e.g. tail A1, type CTL, head A2
        // give "A1 (CTL) A2".
        arcIdInAttributeFile.append(arcElt.getAttribute("tail"));
        arcIdInAttributeFile.append(" (");
        arcIdInAttributeFile.append(arcElt.getAttribute(TYPE_KEY));
        arcIdInAttributeFile.append(") ");
        arcIdInAttributeFile.append(arcElt.getAttribute("head"));
        cytoscapeProcessAttributes(arcIdInAttributeFile.toString(), arcAttributes, arcElt);
    }

    /**
     * Process the XML attributes of a Cytoscape 'node' or 'arc' element.
     * Attributes are stored into the common attributesMap,
     * and the identifier is used to uniquely designate nodes or arcs,
     * as well as the attribute name.
     * NB: the identifier may not be unique for arcs.
     *
     * @param id the identifier to use for attributes files
     * @param attributesMap the map of attributes * values * ids
     * @param containerElt the containing 'node' or 'arc' element to process
     */
    protected static void cytoscapeProcessAttributes(String id, Map<String, HashMap<String, String>> attributesMap, Element containerElt) {
        assert(id != null);
        assert(attributesMap != null);
        assert(containerElt != null);
        assert(containerElt.getTagName() == "node" || containerElt.getTagName() == "arc");
        // Process other attributes
        Element attrElt = (Element) containerElt.getFirstChild();
        // Process type
        if (containerElt.hasAttribute(TYPE_KEY)) {
            // The element's type attribute is stored like a child attr named "type", so a child
            // attr also named "type" overwrites it for the same id.
            String type = containerElt.getAttribute(TYPE_KEY);
            if (!attributesMap.containsKey(IGraphExportSupport.TYPE_KEY)) {
                attributesMap.put(IGraphExportSupport.TYPE_KEY, new HashMap<String,String>());
            }
            Map<String, String> valuesById = attributesMap.get(TYPE_KEY);
            valuesById.put(id, type);
         }
        // Stamps are not exported
        if (containerElt.hasAttribute("stamp")) {
        }
        // Process other attributes
        while(attrElt!=null) {
            String eltName = attrElt.getTagName();
            if (eltName == "attr") {
                cytoscapeProcessAttrElement(id, attributesMap, attrElt);
           } else if (eltName == "attr-list") {
               cytoscapeProcessAttrListElement(id, attributesMap, attrElt);
            } else if (eltName == "ref" || eltName == "ref-set") {
            // Incompatible
            } else {
                throw new IllegalArgumentException("Wrong graph!");
            }
            // Take next attribute
            attrElt = (Element) attrElt.getNextSibling();
        }
    }

}
