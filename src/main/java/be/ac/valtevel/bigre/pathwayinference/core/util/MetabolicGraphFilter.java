package be.ac.valtevel.bigre.pathwayinference.core.util;

import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Logger;

/**
 * Filters a metabolic graph in place. Reactions (ObjectType "Reaction") with the same substrates and the same
 * products but different values of the exclusion attribute are problematic pairs: a path could enter one and
 * leave through the other. Such reactions (with all nodes sharing their values, e.g. the reverse reactions)
 * are given one exclusion value, the smallest of them, so a path can use only one. With markExclusionGroups,
 * their nodes also get the group exclusion attribute: the merged values, joined by "/".
 */
public class MetabolicGraphFilter {

	private static final Logger LOGGER = Logger.getLogger(MetabolicGraphFilter.class.getName());

	/** write the exclusion groups under the group exclusion attribute */
	public boolean markExclusionGroups = false;
	/** log the merged values */
	public boolean verbose = false;
	/** remove the nodes left without arcs (after the filtering) */
	public boolean removeOrphans = false;
	/** settings of PathwayinferenceEvaluationMetaLauncher's graph generation that this filter takes but does not apply */
	public boolean filterDubiousReactions = false, joinGivenNodes = false, makeNodesToRemoveOrphans = false, standardGraph = false;

	private GraphDataLinker _metabolicGraphDataLinker;
	private String _exclusionAttribute;
	private String _groupExclusionAttribute = "Exclusion.Group";
	/** merged exclusion value versus the value it was given */
	private Map<String, String> _mergedValues = new TreeMap<String, String>();

	/**
	 * @param metabolicGraphDataLinker metabolic graph, filtered in place
	 * @param exclusionAttribute exclusion attribute (e.g. ReferencedObject.PublicId)
	 */
	public MetabolicGraphFilter(GraphDataLinker metabolicGraphDataLinker, String exclusionAttribute) {
		_metabolicGraphDataLinker = metabolicGraphDataLinker;
		_exclusionAttribute = exclusionAttribute;
	}

	public void setGroupExclusionAttribute(String groupExclusionAttribute) {
		_groupExclusionAttribute = groupExclusionAttribute;
	}

	public GraphDataLinker getMetabolicGraphDataLinker() {
		return _metabolicGraphDataLinker;
	}

	/**
	 * Gives the reactions of each problematic pair one exclusion value (and marks the exclusion groups).
	 */
	public void filter() {
		Graph graph = _metabolicGraphDataLinker.getGraph();
		// exclusion value versus the value it joins (union-find, the smallest value as root)
		Map<String, String> parent = new HashMap<String, String>();
		Map<String, String> valueOfConversion = new HashMap<String, String>();
		for (Node node : graph.getNodes()) {
			String id = node.getIdentifier();
			// Exclusion values are compared by their toString text.
			Object exclusionValue = annotation(id, _exclusionAttribute);
			if (!MetabolicPathwayModifierTools.isReaction(_metabolicGraphDataLinker, id) || exclusionValue == null)
				continue;
			// Neighbour identifiers are sorted, so reactions with the same substrates and products
			// give the same key, e.g. "[A, B] -> [C]".
			String conversion = neighbours(graph.getPredecessors(node)) + " -> " + neighbours(graph.getSuccessors(node));
			String value = exclusionValue.toString();
			// put returns the value of an earlier reaction with the same conversion. Only the
			// latest value is kept there, but it has already been joined with the earlier one.
			String other = valueOfConversion.put(conversion, value);
			if (other != null) {
				String root = root(parent, value), otherRoot = root(parent, other);
				// The smaller root becomes the parent, so each set's root is its lexicographically
				// smallest value ("R10" sorts before "R2"). Equal roots are left alone.
				if (root.compareTo(otherRoot) < 0)
					parent.put(otherRoot, root);
				else if (otherRoot.compareTo(root) < 0)
					parent.put(root, otherRoot);
			}
		}
		Map<String, Set<String>> groups = new HashMap<String, Set<String>>();
		// Roots never get a parent, so they are not keys here; they are added to their group
		// explicitly.
		for (String value : parent.keySet()) {
			String root = root(parent, value);
			// _mergedValues holds only non-root values; a value absent from it keeps its own
			// value. Entries from earlier calls stay.
			_mergedValues.put(value, root);
			if (!groups.containsKey(root))
				groups.put(root, new TreeSet<String>());
			groups.get(root).add(value);
			groups.get(root).add(root);
		}
		// All annotated elements are rewritten, not only the reactions that were compared. Any
		// node sharing a merged value, such as a reverse reaction, gets the root too.
		for (Data data : _metabolicGraphDataLinker.getDatas()) {
			for (String element : data.getElements()) {
				if (!data.hasAnnotation(element, _exclusionAttribute))
					continue;
				String value = data.getAnnotation(element, _exclusionAttribute).toString();
				String root = _mergedValues.containsKey(value) ? _mergedValues.get(value) : value;
				if (!root.equals(value))
					data.replace(element, _exclusionAttribute, root);
				if (markExclusionGroups && groups.containsKey(root))
					data.force(element, _groupExclusionAttribute, String.join("/", groups.get(root)));
			}
		}
		if (removeOrphans) {
			// The node list is copied because nodes are removed during the loop.
			for (Node node : new ArrayList<Node>(graph.getNodes())) {
				if (graph.getIncidentArcs(node).isEmpty())
					graph.removeNode(node);
			}
		}
		if (verbose)
			LOGGER.info(assembleReport());
	}

	/**
	 * @return the report of the filtering: the merged exclusion values
	 */
	public String assembleReport() {
		StringBuilder report = new StringBuilder("# Metabolic graph filter: " + _mergedValues.size()
				+ " exclusion values (" + _exclusionAttribute + ") merged for problematic reaction pairs\n");
		for (String value : _mergedValues.keySet())
			report.append(value).append("\t->\t").append(_mergedValues.get(value)).append("\n");
		return report.toString();
	}

	private Object annotation(String id, String attribute) {
		return _metabolicGraphDataLinker.hasDataAnnotation(id, attribute) ? _metabolicGraphDataLinker.getDataAnnotation(id, attribute) : null;
	}

	private static String neighbours(Set<Node> nodes) {
		Set<String> ids = new TreeSet<String>();
		for (Node node : nodes)
			ids.add(node.getIdentifier());
		return ids.toString();
	}

	private static String root(Map<String, String> parent, String value) {
		// Parents always point to a smaller string, so chains end and cannot cycle.
		while (parent.containsKey(value))
			value = parent.get(value);
		return value;
	}
}
