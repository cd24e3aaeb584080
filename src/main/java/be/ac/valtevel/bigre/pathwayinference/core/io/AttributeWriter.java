package be.ac.valtevel.bigre.pathwayinference.core.io;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;

/**
 * Writes attributes of the elements of a graph data linker as an attribute file, which
 * AttributeReader reads back. The format is tab-delimited: a header line "id", then the attribute
 * names; then one line per element, its identifier followed by its values (an empty cell where it
 * lacks the attribute). Elements lacking all the attributes are left out. Lines starting with "#"
 * are comments.
 */
public class AttributeWriter {

	static final String DELIMITER = "\t";
	static final String ID_COLUMN = "id";

	private GraphDataLinker _graphDataLinker;
	private List<String> _attributes;

	/** write only the attributes of nodes and arcs of the graph (else of every element of the Datas) */
	public boolean graphElementsOnly = false;

	/** write only the attributes of nodes (else of arcs as well) */
	public boolean nodesOnly = false;

	/**
	 * @param graphDataLinker graph data linker holding the attributes
	 * @param attributes names of the attributes to write
	 */
	public AttributeWriter(GraphDataLinker graphDataLinker, List<String> attributes) {
		_graphDataLinker = graphDataLinker;
		_attributes = attributes;
	}

	/**
	 * @return the attribute file content
	 */
	public String getAttributeFileString() {
		// The reader takes column 0 as the id by position, whatever this header cell says.
		StringBuilder text = new StringBuilder(ID_COLUMN);
		for (String attribute : _attributes)
			text.append(DELIMITER).append(attribute);
		text.append("\n");
		for (String elementId : getElements()) {
			boolean annotated = false;
			StringBuilder line = new StringBuilder(elementId);
			for (String attribute : _attributes) {
				// The delimiter comes before every value, so a missing value leaves an empty cell
				// and later columns stay aligned.
				line.append(DELIMITER);
				if (_graphDataLinker.hasDataAnnotation(elementId, attribute)) {
					// Values are written in their string form; AttributeReader converts them back
					// with the type's valueOf.
					line.append(_graphDataLinker.getDataAnnotation(elementId, attribute));
					annotated = true;
				}
			}
			// Elements holding none of the attributes are left out.
			if (annotated)
				text.append(line).append("\n");
		}
		return text.toString();
	}

	/**
	 * Writes the attribute file.
	 * @param location path of the file
	 */
	public void exportToAttributeFile(String location) {
		IOTools.exportStringToFile(getAttributeFileString(), location);
	}

	private Set<String> getElements() {
		// The ids are sorted and unique, so an id present in several Datas is written once.
		Set<String> elements = new TreeSet<String>();
		// nodesOnly implies graph elements only, even when graphElementsOnly is false.
		if (graphElementsOnly || nodesOnly) {
			for (Node node : _graphDataLinker.getGraph().getNodes())
				elements.add(node.getIdentifier());
			if (!nodesOnly) {
				for (Arc arc : _graphDataLinker.getGraph().getArcs())
					elements.add(arc.getIdentifier());
			}
		} else {
			// Every element of every Data is included here, even ones that are not in the graph.
			for (Data data : _graphDataLinker.getDatas())
				elements.addAll(data.getElements());
		}
		return elements;
	}
}
