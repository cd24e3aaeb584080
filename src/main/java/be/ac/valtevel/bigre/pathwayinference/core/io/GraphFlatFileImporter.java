package be.ac.valtevel.bigre.pathwayinference.core.io;

import java.io.File;
import java.util.List;
import java.util.logging.Logger;

import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

/**
 * Reads the flat format written by GraphFlatFileExporter (see there) into a graph data linker,
 * either from a file (parse) or from a string (parseWithPredefAttribs), e.g. an inferred pathway
 * stored with a result. The string "Dummy" stands for no graph: it gives an empty graph
 * identified "Dummy".
 * <p>
 * Attributes go into one Data identified "data". Weight values are read as Double, all other
 * values as String.
 */
public class GraphFlatFileImporter {

	private static final Logger LOGGER = Logger.getLogger(GraphFlatFileImporter.class.getName());

	/** content standing for no graph */
	private static final String NO_GRAPH = "Dummy";

	/** identifier of the Data holding the attributes */
	private static final String DATA_IDENTIFIER = "data";

	private String _locationOrGraphId;
	private GraphDataLinker _parsedGraphDataLinker;

	/**
	 * @param locationOrGraphId the location of the file for parse(), or the graph identifier for
	 *            parseWithPredefAttribs()
	 */
	public GraphFlatFileImporter(String locationOrGraphId) {
		_locationOrGraphId = locationOrGraphId;
	}

	/**
	 * Reads the file given to the constructor, with all attributes it holds. The graph identifier
	 * is the one written in the file, else the file name.
	 */
	public void parse() {
		// An unreadable file gives "", which yields an empty graph named after the file.
		String content = IOTools.fileContentToString(_locationOrGraphId);
		// The file name is only a fallback; a graph line overrides it.
		_parsedGraphDataLinker = parseContent(content, new File(_locationOrGraphId).getName(), true,
				GraphFlatFileExporter.predefinedAttributes(true, true, true));
	}

	/**
	 * Reads the graph from the string; the graph identifier is the one given to the constructor.
	 * Attributes outside the predefined groups are all read.
	 * @param content graph in flat format, or "Dummy"
	 * @param typeAttributes read ObjectType and ReferencedObject.PublicId
	 * @param labelAttributes read Label
	 * @param weightAttributes read Weight
	 */
	public void parseWithPredefAttribs(String content, boolean typeAttributes, boolean labelAttributes, boolean weightAttributes) {
		_parsedGraphDataLinker = parseContent(content, _locationOrGraphId, false,
				GraphFlatFileExporter.predefinedAttributes(typeAttributes, labelAttributes, weightAttributes));
	}

	/**
	 * @return the graph data linker read by the last parse
	 */
	public GraphDataLinker getParsedGraphDataLinker() {
		return _parsedGraphDataLinker;
	}

	private GraphDataLinker parseContent(String content, String graphId, boolean idFromContent, List<String> predefined) {
		// Compared on the trimmed whole content. The result carries no Data and ignores graphId.
		if (content.trim().equals(NO_GRAPH))
			return GraphDataLinker.newGraphDataLinker(Graph.newGraph(NO_GRAPH));
		Graph graph = Graph.newGraph(graphId);
		Data data = Data.newData(DATA_IDENTIFIER);
		// Set by each branch that reaches the attribute loop.
		int firstAttribute;
		// Accepts both "\n" and "\r\n" line endings.
		for (String line : content.split("\r?\n")) {
			if (line.trim().equals("") || line.startsWith(GraphFlatFileExporter.COMMENT_SYMBOL))
				continue;
			// No limit is given, so trailing empty fields are dropped.
			String[] fields = line.split(GraphFlatFileExporter.DELIMITER);
			if (fields[0].equals(GraphFlatFileExporter.GRAPH_LINE)) {
				// Only parse() takes the identifier from the file; parseWithPredefAttribs keeps
				// the constructor's.
				if (idFromContent && fields.length > 1)
					graph.setIdentifier(fields[1]);
				continue;
			} else if (fields[0].equals(GraphFlatFileExporter.NODE_LINE)) {
				graph.addNode(fields[1]);
				firstAttribute = 2;
			} else if (fields[0].equals(GraphFlatFileExporter.ARC_LINE)) {
				// Tail and head must be declared by node lines above this arc line.
				graph.addArc(fields[1], graph.getNode(fields[2]), graph.getNode(fields[3]));
				firstAttribute = 4;
			} else {
				LOGGER.warning("Skipped unknown line: " + line);
				continue;
			}
			for (int index = firstAttribute; index < fields.length; index++) {
				// Splits at the first "=", e.g. "Label=a=b" gives Label with value "a=b". Fields
				// without "=" are ignored.
				int assignment = fields[index].indexOf(GraphFlatFileExporter.ASSIGNMENT);
				if (assignment < 0)
					continue;
				String attribute = fields[index].substring(0, assignment);
				String value = fields[index].substring(assignment + 1);
				// Unchosen predefined attributes are dropped; all other attributes are always
				// kept.
				if (GraphFlatFileExporter.isPredefinedAttribute(attribute) && !predefined.contains(attribute))
					continue;
				// A non-numeric Weight throws NumberFormatException out of the parse.
				if (GraphFlatFileExporter.WEIGHT_ATTRIBUTES[0].equals(attribute))
					data.force(fields[1], attribute, Double.valueOf(value));
				else
					data.force(fields[1], attribute, value);
			}
		}
		GraphDataLinker graphDataLinker = GraphDataLinker.newGraphDataLinker(graph);
		graphDataLinker.addData(data);
		return graphDataLinker;
	}
}
