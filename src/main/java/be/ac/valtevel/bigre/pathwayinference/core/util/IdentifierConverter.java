package be.ac.valtevel.bigre.pathwayinference.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

/**
 * Finds the nodes of a metabolic graph (e.g. an aMAZE graph) that stand for a given KEGG
 * identifier, i.e. whose "ReferencedObject.PublicId" annotation is that identifier (or, for a
 * multi-valued annotation, holds it).
 */
public class IdentifierConverter {

	/** node attribute holding the KEGG identifier */
	private static final String KEGG_ID_ATTRIBUTE = "ReferencedObject.PublicId";

	/**
	 * @param keggId KEGG compound identifier, e.g. C00049
	 * @param graphDataLinker metabolic graph
	 * @return the identifier of the (first, in alphabetical order) compound node having the KEGG
	 *         identifier, or "" if there is none
	 */
	public static String getAmazeCompoundByKEGGId(String keggId, GraphDataLinker graphDataLinker) {
		// The list is sorted, so the result does not depend on the graph's node order.
		List<String> nodeIds = getNodesByKEGGId(keggId, graphDataLinker);
		if (nodeIds.isEmpty())
			return "";
		return nodeIds.get(0);
	}

	/**
	 * @param keggId KEGG reaction identifier, e.g. R01215
	 * @param graphDataLinker metabolic graph
	 * @return the identifiers of all nodes having the KEGG identifier, in alphabetical order; for
	 *         a reaction these are the nodes of both its directions
	 */
	public static String[] getAmazeReactionsByKEGGId(String keggId, GraphDataLinker graphDataLinker) {
		return getNodesByKEGGId(keggId, graphDataLinker).toArray(new String[0]);
	}

	private static List<String> getNodesByKEGGId(String keggId, GraphDataLinker graphDataLinker) {
		List<String> nodeIds = new ArrayList<String>();
		for (Node node : graphDataLinker.getGraph().getNodes()) {
			if (!graphDataLinker.hasDataAnnotation(node.getIdentifier(), KEGG_ID_ATTRIBUTE))
				continue;
			Object value = graphDataLinker.getDataAnnotation(node.getIdentifier(), KEGG_ID_ATTRIBUTE);
			// A value matches if it equals keggId or is a Collection containing it. Values of any
			// other type never match.
			if (keggId.equals(value) || (value instanceof Collection && ((Collection<?>) value).contains(keggId)))
				nodeIds.add(node.getIdentifier());
		}
		// Alphabetical order makes both public methods deterministic.
		Collections.sort(nodeIds);
		return nodeIds;
	}
}
