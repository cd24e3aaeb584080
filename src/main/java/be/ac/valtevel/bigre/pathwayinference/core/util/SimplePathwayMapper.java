package be.ac.valtevel.bigre.pathwayinference.core.util;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Maps a query pathway (e.g. an inferred one) onto a reference pathway, nodes being matched on
 * the value of an attribute, and colours the nodes with dot attributes: true positives green,
 * false positives red, false negatives (added from the reference) grey, seeds blue.
 */
public class SimplePathwayMapper {

	public static final String TRUE_POSITIVE_COLOR = "green";
	public static final String FALSE_POSITIVE_COLOR = "red";
	public static final String FALSE_NEGATIVE_COLOR = "gray";
	public static final String SEED_COLOR = "blue";

	private GraphDataLinker _query;
	private GraphDataLinker _reference;
	private String _attribute;
	private Set<String> _seeds = new HashSet<String>();

	/**
	 * @param query pathway to colour (copied)
	 * @param reference reference pathway
	 * @param attribute attribute on which the nodes are matched
	 */
	public SimplePathwayMapper(GraphDataLinker query, GraphDataLinker reference, String attribute) {
		// Colouring and unifying change only this copy; the reference is only read.
		_query = BranoTix.copyGraphDataLinker(query);
		_reference = reference;
		_attribute = attribute;
	}

	/**
	 * @param seeds identifiers of the seed nodes of the query
	 */
	public void setSeeds(HashSet<String> seeds) {
		// Seeds are matched on query node identifiers, not on attribute values.
		_seeds = seeds;
	}

	/** key of each node of the reference, by node identifier */
	private Map<String, String> referenceKeys() {
		Map<String, String> keys = new HashMap<String, String>();
		for (Node node : _reference.getGraph().getNodes())
			keys.put(node.getIdentifier(), MetabolicPathwayModifierTools.getKey(_reference, node.getIdentifier(), _attribute));
		return keys;
	}

	private void color(String identifier, String color) {
		MetabolicPathwayModifierTools.setDotAttribute(_query, identifier, "style", "filled");
		MetabolicPathwayModifierTools.setDotAttribute(_query, identifier, "fillcolor", color);
	}

	/**
	 * Colours the query nodes: seeds, then nodes found in the reference (true positives) and the
	 * others (false positives).
	 */
	public void colorTrueAndFalsePositives() {
		// Only the attribute values matter here; reference nodes sharing a value count once.
		Set<String> referenceKeys = new HashSet<String>(referenceKeys().values());
		for (Node node : _query.getGraph().getNodes()) {
			String id = node.getIdentifier();
			// Seeds are tested first, so a seed is blue even when the reference holds it.
			if (_seeds.contains(id))
				color(id, SEED_COLOR);
			else if (referenceKeys.contains(MetabolicPathwayModifierTools.getKey(_query, id, _attribute)))
				color(id, TRUE_POSITIVE_COLOR);
			else
				color(id, FALSE_POSITIVE_COLOR);
		}
	}

	/**
	 * Adds to the query the reference nodes it lacks (false negatives, with their reference arcs)
	 * and colours all nodes.
	 */
	public void unifyAndColorTrueAndFalsePositivesAndFalseNegatives() {
		Graph graph = _query.getGraph();
		// When several query nodes share a value, the one iterated last is kept.
		Map<String, String> queryIdByKey = new HashMap<String, String>();
		for (Node node : graph.getNodes())
			queryIdByKey.put(MetabolicPathwayModifierTools.getKey(_query, node.getIdentifier(), _attribute), node.getIdentifier());
		// Colours before the false negatives are added, so they never get the false positive
		// colour.
		colorTrueAndFalsePositives();
		Data data = Data.newData("false negatives");
		Map<String, String> newIds = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : referenceKeys().entrySet()) {
			String id = entry.getKey();
			// A reference node whose value the query already holds is merged onto that query node,
			// so its arcs are attached there.
			if (queryIdByKey.containsKey(entry.getValue())) {
				newIds.put(id, queryIdByKey.get(entry.getValue()));
				continue;
			}
			newIds.put(id, id);
			// An identifier the query already has is reused, not added again.
			if (!graph.hasNode(id))
				graph.addNode(id);
			MetabolicPathwayModifierTools.copyAnnotations(_reference, id, data, id);
			color(id, FALSE_NEGATIVE_COLOR);
		}
		_query.addData(data);
		Graph reference = _reference.getGraph();
		// Every reference node identifier is in newIds because the loop above visits all of them,
		// so both ends always translate to a query node.
		for (Arc arc : reference.getArcs())
			MetabolicPathwayModifierTools.addArcOnce(graph, arc.getIdentifier(), graph.getNode(newIds.get(reference.getTail(arc).getIdentifier())),
					graph.getNode(newIds.get(reference.getHead(arc).getIdentifier())));
	}

	/**
	 * @return the coloured pathway
	 */
	public GraphDataLinker getMetabolicGraphDataLinker() {
		return _query;
	}
}
