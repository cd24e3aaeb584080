package be.ac.valtevel.bigre.pathwayinference.core.io;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

/**
 * Writes a graph data linker as flat text, which GraphFlatFileImporter reads back.
 * <p>
 * The format is tab-delimited, one element per line, lines starting with "#" being comments:
 * <pre>
 * graph	graphId
 * node	nodeId	[attribute=value	...]
 * arc	arcId	tailNodeId	headNodeId	[attribute=value	...]
 * </pre>
 * Nodes and arcs are written in the order of their identifiers. Attribute values are written as
 * text and must hold neither tabs nor line breaks.
 * <p>
 * The predefined attributes come in three groups, each chosen by a flag: the node type and
 * identity (ObjectType, ReferencedObject.PublicId), the label (Label) and the weight (Weight, a
 * number). Besides them, the constructor's flags add every other attribute of the nodes and of
 * the arcs.
 */
public class GraphFlatFileExporter {

	/**
	 * These constants are also the importer's grammar; changing one makes files written before
	 * unreadable.
	 */
	static final String COMMENT_SYMBOL = "#";
	static final String DELIMITER = "\t";
	static final String ASSIGNMENT = "=";
	static final String GRAPH_LINE = "graph";
	static final String NODE_LINE = "node";
	static final String ARC_LINE = "arc";

	/** predefined attributes of the first group: node type and identity */
	static final String[] TYPE_ATTRIBUTES = { "ObjectType", "ReferencedObject.PublicId" };
	/** predefined attributes of the second group: label */
	static final String[] LABEL_ATTRIBUTES = { "Label" };
	/** predefined attributes of the third group: weight, a Double */
	static final String[] WEIGHT_ATTRIBUTES = { "Weight" };

	private GraphDataLinker _graphDataLinker;
	private boolean _allNodeAttributes;
	private boolean _allArcAttributes;

	/**
	 * Exporter writing no attributes besides the chosen predefined ones.
	 * @param graphDataLinker graph data linker to export
	 */
	public GraphFlatFileExporter(GraphDataLinker graphDataLinker) {
		this(graphDataLinker, false, false);
	}

	/**
	 * @param graphDataLinker graph data linker to export
	 * @param allNodeAttributes also write every other attribute of the nodes
	 * @param allArcAttributes also write every other attribute of the arcs
	 */
	public GraphFlatFileExporter(GraphDataLinker graphDataLinker, boolean allNodeAttributes, boolean allArcAttributes) {
		_graphDataLinker = graphDataLinker;
		_allNodeAttributes = allNodeAttributes;
		_allArcAttributes = allArcAttributes;
	}

	/**
	 * Writes the graph into a file.
	 * @param location path of the file
	 * @param predefAttribs write all three groups of predefined attributes
	 */
	public void exportToFile(String location, boolean predefAttribs) {
		// One flag stands for all three predefined groups.
		IOTools.exportStringToFile(exportToStringWithPredefAttribs(predefAttribs, predefAttribs, predefAttribs), location);
	}

	/**
	 * @param typeAttributes write ObjectType and ReferencedObject.PublicId
	 * @param labelAttributes write Label
	 * @param weightAttributes write Weight
	 * @return the graph in flat format
	 */
	public String exportToStringWithPredefAttribs(boolean typeAttributes, boolean labelAttributes, boolean weightAttributes) {
		List<String> predefined = predefinedAttributes(typeAttributes, labelAttributes, weightAttributes);
		Graph graph = _graphDataLinker.getGraph();
		StringBuilder text = new StringBuilder();
		text.append(GRAPH_LINE).append(DELIMITER).append(graph.getIdentifier()).append("\n");
		// A TreeSet orders identifiers as strings, e.g. "n10" before "n2", so the same graph
		// always gives the same text.
		Set<String> nodeIds = new TreeSet<String>();
		for (Node node : graph.getNodes())
			nodeIds.add(node.getIdentifier());
		for (String nodeId : nodeIds) {
			text.append(NODE_LINE).append(DELIMITER).append(nodeId);
			appendAttributes(text, nodeId, predefined, _allNodeAttributes);
			text.append("\n");
		}
		// Arcs come after all nodes because the importer looks up the tail and head nodes when it
		// reads an arc line.
		Set<String> arcIds = new TreeSet<String>();
		for (Arc arc : graph.getArcs())
			arcIds.add(arc.getIdentifier());
		for (String arcId : arcIds) {
			Arc arc = graph.getArc(arcId);
			text.append(ARC_LINE).append(DELIMITER).append(arcId).append(DELIMITER);
			text.append(graph.getTail(arc).getIdentifier()).append(DELIMITER).append(graph.getHead(arc).getIdentifier());
			appendAttributes(text, arcId, predefined, _allArcAttributes);
			text.append("\n");
		}
		return text.toString();
	}

	/**
	 * @return the predefined attributes of the chosen groups
	 */
	static List<String> predefinedAttributes(boolean typeAttributes, boolean labelAttributes, boolean weightAttributes) {
		// The group order (type, label, weight) fixes the order of predefined attributes on each
		// line.
		List<String> attributes = new ArrayList<String>();
		if (typeAttributes)
			Collections.addAll(attributes, TYPE_ATTRIBUTES);
		if (labelAttributes)
			Collections.addAll(attributes, LABEL_ATTRIBUTES);
		if (weightAttributes)
			Collections.addAll(attributes, WEIGHT_ATTRIBUTES);
		return attributes;
	}

	/**
	 * @return true if the attribute belongs to one of the predefined groups
	 */
	static boolean isPredefinedAttribute(String attribute) {
		// Ignores the chosen flags, so a predefined attribute of an unchosen group is never
		// written as an extra attribute either.
		return predefinedAttributes(true, true, true).contains(attribute);
	}

	private void appendAttributes(StringBuilder text, String elementId, List<String> predefined, boolean all) {
		// An element without a data entry is written with its identifiers only.
		if (!_graphDataLinker.hasDataElement(elementId))
			return;
		for (String attribute : predefined) {
			if (_graphDataLinker.hasDataAnnotation(elementId, attribute))
				appendAttribute(text, attribute, _graphDataLinker.getDataAnnotation(elementId, attribute));
		}
		if (all) {
			// Extra attributes follow the predefined ones, sorted by name.
			for (String attribute : new TreeSet<String>(_graphDataLinker.getDataAnnotations(elementId))) {
				if (!isPredefinedAttribute(attribute))
					appendAttribute(text, attribute, _graphDataLinker.getDataAnnotation(elementId, attribute));
			}
		}
	}

	private void appendAttribute(StringBuilder text, String attribute, Object value) {
		// The importer splits at the first "=", so attribute names must not contain "=" while
		// values may. A null value is written as "null".
		text.append(DELIMITER).append(attribute).append(ASSIGNMENT).append(value);
	}
}
