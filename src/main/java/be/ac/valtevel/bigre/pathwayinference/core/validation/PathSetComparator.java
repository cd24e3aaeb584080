package be.ac.valtevel.bigre.pathwayinference.core.validation;

import be.ac.valtevel.bigre.pathwayinference.core.util.MetabolicPathwayModifierTools;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Compares an inferred pathway with a reference pathway as sets of nodes. Nodes are matched on
 * the value of the comparison attribute (a node without it stands for itself), so R00200&gt; and
 * R00200&lt; are one reaction. Compounds and reactions are counted apart, a node being a reaction
 * when its ObjectType is "Reaction" (in its graph or, failing that, in the full graph).
 */
public class PathSetComparator extends PathComparator {

	/** leave the seeds out of the true positives, false positives and false negatives */
	public boolean dontCountSeeds = false;

	/** with dontCountSeeds: the seeds are left out, but their neighbours are counted */
	public boolean countSeedsAndTheirNeighbors = false;

	/** count reactions only: the compound counts stay 0 */
	public boolean reactionsOnly = false;

	/**
	 * Nodes are keyed on this attribute's value, so two nodes with the same value count as one
	 * element.
	 */
	private String _comparisonAttribute = "ReferencedObject.PublicId";
	private ArrayList<String> _seedNodes = new ArrayList<String>();

	private Set<String> _truePositives = new HashSet<String>();
	private int _tpCompounds, _tpReactions, _fpCompounds, _fpReactions, _fnCompounds, _fnReactions,
			_unionCompounds, _unionReactions;

	public void setComparisonAttribute(String comparisonAttribute) {
		_comparisonAttribute = comparisonAttribute;
	}

	/**
	 * @param seedNodes seed node identifiers or values of the comparison attribute
	 */
	public void setSeedNodes(ArrayList<String> seedNodes) {
		// The caller's list is kept as is, so later changes to it apply to the next
		// calculateComparison.
		_seedNodes = seedNodes;
	}

	/** key (comparison attribute value) of each node, mapped to true for reactions */
	private Map<String, Boolean> keys(GraphDataLinker pathway) {
		Map<String, Boolean> keys = new HashMap<String, Boolean>();
		for (Node node : pathway.getGraph().getNodes()) {
			String id = node.getIdentifier();
			// The pathway's own ObjectType annotation wins. The full graph is consulted only when
			// the pathway lacks it and a full graph is set.
			boolean reaction = pathway.hasDataAnnotation(id, MetabolicPathwayModifierTools.OBJECT_TYPE) || getFullGraphDataLinker() == null
					? MetabolicPathwayModifierTools.isReaction(pathway, id)
					: MetabolicPathwayModifierTools.isReaction(getFullGraphDataLinker(), id);
			// Nodes sharing a key collapse into one entry, and the last node visited sets its
			// reaction flag.
			keys.put(MetabolicPathwayModifierTools.getKey(pathway, id, _comparisonAttribute), reaction);
		}
		return keys;
	}

	/** keys of the seeds in the pathway */
	private void addExcluded(GraphDataLinker pathway, Set<String> excluded) {
		for (Node node : pathway.getGraph().getNodes()) {
			String id = node.getIdentifier();
			String key = MetabolicPathwayModifierTools.getKey(pathway, id, _comparisonAttribute);
			// A node counts as a seed when either its identifier or its key is listed.
			if (!_seedNodes.contains(id) && !_seedNodes.contains(key))
				continue;
			excluded.add(key);
		}
	}

	/**
	 * Computes the counts; the unions hold the seeds in any case.
	 */
	public void calculateComparison() {
		GraphDataLinker reference = getReferenceGraphDataLinker();
		GraphDataLinker inferred = getInferredGraphDataLinker();
		Map<String, Boolean> referenceKeys = keys(reference);
		Map<String, Boolean> inferredKeys = keys(inferred);
		// For keys in both pathways, the inferred pathway's reaction flag overwrites the reference
		// one.
		Map<String, Boolean> union = new HashMap<String, Boolean>(referenceKeys);
		union.putAll(inferredKeys);
		Set<String> excluded = new HashSet<String>();
		if (dontCountSeeds) {
			// Seeds given as keys match directly. addExcluded adds the keys of seeds given as node
			// identifiers.
			excluded.addAll(_seedNodes);
			addExcluded(reference, excluded);
			addExcluded(inferred, excluded);
		}
		// Counts are reset so that repeated calls do not accumulate.
		_tpCompounds = _tpReactions = _fpCompounds = _fpReactions = _fnCompounds = _fnReactions = 0;
		_unionCompounds = _unionReactions = 0;
		_truePositives = new HashSet<String>();
		for (Map.Entry<String, Boolean> entry : union.entrySet()) {
			boolean reaction = entry.getValue();
			// With reactionsOnly, compounds are skipped before the union count, so the union
			// compound count stays 0 as well.
			if (!reaction && reactionsOnly)
				continue;
			if (reaction)
				_unionReactions++;
			else
				_unionCompounds++;
			String key = entry.getKey();
			// Exclusion is tested after the union count, so seeds stay in the unions but leave TP,
			// FP and FN.
			if (excluded.contains(key))
				continue;
			boolean inReference = referenceKeys.containsKey(key);
			boolean inInferred = inferredKeys.containsKey(key);
			if (inReference && inInferred) {
				_truePositives.add(key);
				if (reaction) _tpReactions++; else _tpCompounds++;
			} else if (inInferred) {
				if (reaction) _fpReactions++; else _fpCompounds++;
			} else {
				if (reaction) _fnReactions++; else _fnCompounds++;
			}
		}
		if (verbose)
			System.out.println(PathSetComparator.class.getName() + " " + toString());
	}

	public int getTruePositiveCompounds() { return _tpCompounds; }
	public int getTruePositiveReactions() { return _tpReactions; }
	public int getFalsePositiveCompounds() { return _fpCompounds; }
	public int getFalsePositiveReactions() { return _fpReactions; }
	public int getFalseNegativeCompounds() { return _fnCompounds; }
	public int getFalseNegativeReactions() { return _fnReactions; }
	public int getUnionCompounds() { return _unionCompounds; }
	public int getUnionReactions() { return _unionReactions; }

	/**
	 * @return the keys found in both pathways (seeds left out when they are not counted)
	 */
	public Set<String> getTruePositiveSet() {
		return _truePositives;
	}

	/**
	 * @return sqrt(Sn*PPV) with Sn = TP/(TP+FN) and PPV = TP/(TP+FP), compounds and reactions together
	 */
	public double getGeometricAccuracy() {
		// Yields NaN when TP+FN or TP+FP is 0, since the division is done in double.
		return Result.geometricAccuracy(_tpCompounds + _tpReactions, _fpCompounds + _fpReactions, _fnCompounds + _fnReactions);
	}

	public String toString() {
		return "TP compounds=" + _tpCompounds + DELIMITER + "TP reactions=" + _tpReactions + DELIMITER
				+ "FP compounds=" + _fpCompounds + DELIMITER + "FP reactions=" + _fpReactions + DELIMITER
				+ "FN compounds=" + _fnCompounds + DELIMITER + "FN reactions=" + _fnReactions + DELIMITER
				+ "union compounds=" + _unionCompounds + DELIMITER + "union reactions=" + _unionReactions;
	}
}
