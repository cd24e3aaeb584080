package be.ac.valtevel.bigre.pathwayinference.core.util;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

/**
 * Static helpers that change metabolic pathways (compound and reaction nodes told apart by the
 * node annotation ObjectType = "Reaction") for comparison and for drawing with dot.
 */
public class MetabolicPathwayModifierTools {

	private static final Logger LOGGER = Logger.getLogger(MetabolicPathwayModifierTools.class.getName());

	public static final String OBJECT_TYPE = "ObjectType";
	public static final String REACTION = "Reaction";
	public static final String PUBLIC_ID = "ReferencedObject.PublicId";
	public static final String LABEL = "Label";

	/** identifier of the Data that receives the dot attributes (last Data: its values win) */
	public static final String DOT_DATA = "dot attributes";

	/**
	 * @return true if the element is annotated as a reaction
	 */
	public static boolean isReaction(GraphDataLinker graphDataLinker, String identifier) {
		// Only the exact value "Reaction" counts. A missing ObjectType means a compound.
		return graphDataLinker.hasDataAnnotation(identifier, OBJECT_TYPE)
				&& graphDataLinker.getDataAnnotation(identifier, OBJECT_TYPE).equals(REACTION);
	}

	/**
	 * The value of the attribute for the element, or the element identifier when it carries none:
	 * nodes with the same key stand for the same compound or reaction (e.g. R00200> and R00200<).
	 */
	public static String getKey(GraphDataLinker graphDataLinker, String identifier, String attribute) {
		// toString makes non-string annotations comparable as keys.
		if (graphDataLinker.hasDataAnnotation(identifier, attribute))
			return graphDataLinker.getDataAnnotation(identifier, attribute).toString();
		return identifier;
	}

	/**
	 * Sets an annotation in the Data DOT_DATA, which is added as last Data when missing.
	 */
	static void setDotAttribute(GraphDataLinker graphDataLinker, String identifier, String key, String value) {
		if (!graphDataLinker.hasDataById(DOT_DATA))
			graphDataLinker.addData(Data.newData(DOT_DATA));
		graphDataLinker.getDataById(DOT_DATA).force(identifier, key, value);
	}

	/**
	 * Gives the reaction nodes the dot shape of a box.
	 * @param pathway pathway, changed in place
	 */
	public static void addDotShapeAttribute(GraphDataLinker pathway) {
		for (Node node : pathway.getGraph().getNodes()) {
			if (isReaction(pathway, node.getIdentifier()))
				setDotAttribute(pathway, node.getIdentifier(), "shape", "box");
		}
	}

	/**
	 * Writes the comparison identifier under the given attribute for each node that has none: its
	 * ReferencedObject.PublicId, else its identifier without a direction suffix (&gt; or &lt;).
	 * @param pathway pathway, changed in place
	 * @param attribute exclusion attribute
	 */
	public static void addExclusionAttributeValues(GraphDataLinker pathway, String attribute) {
		for (Node node : pathway.getGraph().getNodes()) {
			String id = node.getIdentifier();
			if (pathway.hasDataAnnotation(id, attribute))
				continue;
			String value = pathway.hasDataAnnotation(id, PUBLIC_ID) ? pathway.getDataAnnotation(id, PUBLIC_ID).toString()
					: id.replaceAll("[<>]$", "");
			// A Data named after the graph is created if none exists. The value always goes into
			// the first Data.
			if (pathway.getDatas().isEmpty())
				pathway.addData(Data.newData(pathway.getGraph().getIdentifier()));
			pathway.getDatas().firstElement().force(id, attribute, value);
		}
	}

	/**
	 * Gives each node of the pathway that carries a Label in the label source that label as dot
	 * label.
	 * @param pathway pathway, changed in place
	 * @param labelSource graph holding the labels (e.g. the metabolic graph)
	 */
	public static void addLabelToMetabolicPathway(GraphDataLinker pathway, GraphDataLinker labelSource) {
		for (Node node : pathway.getGraph().getNodes()) {
			if (labelSource.hasDataAnnotation(node.getIdentifier(), LABEL))
				setDotAttribute(pathway, node.getIdentifier(), "label", labelSource.getDataAnnotation(node.getIdentifier(), LABEL).toString());
		}
	}

	/** The keys of the neighbours of a node. */
	public static Set<String> neighborKeys(GraphDataLinker graphDataLinker, Node node, String attribute) {
		Set<String> keys = new TreeSet<String>();
		// A TreeSet of keys, so neighbours sharing a key count once.
		for (Node neighbor : graphDataLinker.getGraph().getNeighbors(node))
			keys.add(getKey(graphDataLinker, neighbor.getIdentifier(), attribute));
		return keys;
	}

	/**
	 * Alternative reactions: reactions (told apart by the attribute) that join the same compounds.
	 * @param pathway pathway
	 * @param attribute exclusion attribute
	 * @return the sets of two or more reaction keys with the same neighbour compounds
	 */
	public static Set<Set<String>> getAlternativeReactionSets(GraphDataLinker pathway, String attribute) {
		// TreeSet keys compare by content, so reactions with the same neighbour keys land in one
		// entry.
		Map<Set<String>, Set<String>> reactionsByCompounds = new HashMap<Set<String>, Set<String>>();
		for (Node node : pathway.getGraph().getNodes()) {
			if (!isReaction(pathway, node.getIdentifier()))
				continue;
			Set<String> compounds = neighborKeys(pathway, node, attribute);
			if (!reactionsByCompounds.containsKey(compounds))
				reactionsByCompounds.put(compounds, new TreeSet<String>());
			// Keys are stored, so both directions of one reaction count once. A set needs two
			// different keys to be an alternative.
			reactionsByCompounds.get(compounds).add(getKey(pathway, node.getIdentifier(), attribute));
		}
		Set<Set<String>> alternatives = new HashSet<Set<String>>();
		for (Set<String> reactions : reactionsByCompounds.values()) {
			if (reactions.size() > 1)
				alternatives.add(reactions);
		}
		return alternatives;
	}

	/**
	 * All but one reaction of each alternative set count as neutral.
	 * @return the number of reactions to take off the false positives
	 */
	public static int getNumberOfFalsePositivesInAlternativeReactionList(Set<Set<String>> alternativeReactions) {
		int number = 0;
		for (Set<String> reactions : alternativeReactions)
			number += reactions.size() - 1;
		return number;
	}

	/**
	 * @return the reactions of the alternative sets holding a true positive, the true positives
	 *         left out
	 */
	public static HashSet<String> getFalsePositivesInAlternativeReactionList(Set<Set<String>> alternativeReactions, Set<String> truePositives) {
		HashSet<String> falsePositives = new HashSet<String>();
		for (Set<String> reactions : alternativeReactions) {
			Set<String> rest = new HashSet<String>(reactions);
			// removeAll returns true only if the set held a true positive. For example, {R1, R2,
			// R3} with true positive R1 adds R2 and R3.
			if (rest.removeAll(truePositives))
				falsePositives.addAll(rest);
		}
		return falsePositives;
	}

	/**
	 * A copy of the pathway to which each reaction gets every compound it joins in the full graph
	 * (nodes and arcs taken from the full graph, with their annotations).
	 * @param pathway pathway
	 * @param fullGraph full metabolic graph
	 * @param attribute exclusion attribute
	 * @return the expanded copy
	 */
	public static GraphDataLinker getPathwayWithAllSideCompounds(GraphDataLinker pathway, GraphDataLinker fullGraph, String attribute) {
		GraphDataLinker expanded = BranoTix.copyGraphDataLinker(pathway);
		Graph graph = expanded.getGraph();
		Graph full = fullGraph.getGraph();
		Data added = Data.newData("side compounds");
		// Nodes come from pathway, but additions go to the copy's graph.
		for (Node node : new ArrayList<Node>(pathway.getGraph().getNodes())) {
			String id = node.getIdentifier();
			// Reactions absent from the full graph are left as they are.
			if (!isReaction(pathway, id) || !full.hasNode(id))
				continue;
			Node reaction = full.getNode(id);
			for (Arc arc : full.getIncidentArcs(reaction)) {
				String compoundId = full.opposite(arc, reaction).getIdentifier();
				if (!graph.hasNode(compoundId)) {
					// Annotations are copied only for compounds added here. They go into the "side
					// compounds" Data, added after the copy's existing Data.
					graph.addNode(compoundId);
					copyAnnotations(fullGraph, compoundId, added, compoundId);
				}
				// The full graph's arc identifier is reused, so an arc already in the copy is not
				// added twice.
				if (!graph.hasIdentifier(arc.getIdentifier()))
					graph.addArc(arc.getIdentifier(), graph.getNode(full.getTail(arc).getIdentifier()), graph.getNode(full.getHead(arc).getIdentifier()));
			}
		}
		expanded.addData(added);
		return expanded;
	}

	/**
	 * Joins the reaction nodes of the same key (e.g. R00200> and R00200<) into one node named by
	 * the key; arcs are kept once per pair of nodes, whatever their direction.
	 * @param pathway pathway
	 * @param attribute exclusion attribute
	 * @param verbose log the number of joined nodes
	 * @return the new pathway
	 */
	public static GraphDataLinker makeUndirected(GraphDataLinker pathway, String attribute, boolean verbose) {
		Graph source = pathway.getGraph();
		Graph graph = Graph.newGraph(source.getIdentifier());
		Data data = Data.newData(source.getIdentifier());
		Map<Node, String> newIds = new HashMap<Node, String>();
		for (Node node : source.getNodes()) {
			String id = node.getIdentifier();
			// Compounds keep their identifier; reactions take their key, so R00200> and R00200<
			// map to one node.
			String newId = isReaction(pathway, id) ? getKey(pathway, id, attribute) : id;
			newIds.put(node, newId);
			if (!graph.hasNode(newId)) {
				graph.addNode(newId);
				// Only the first node mapped to a key gives its annotations.
				copyAnnotations(pathway, id, data, newId);
			}
		}
		for (Arc arc : source.getArcs())
			addArcOnce(graph, arc.getIdentifier(), graph.getNode(newIds.get(source.getTail(arc))), graph.getNode(newIds.get(source.getHead(arc))));
		GraphDataLinker undirected = GraphDataLinker.newGraphDataLinker(graph);
		undirected.addData(data);
		if (verbose)
			LOGGER.info((source.getNumNodes() - graph.getNumNodes()) + " reaction nodes joined in " + source.getIdentifier());
		return undirected;
	}

	/** Copies the annotations of an element of the linked graph, if any, into the Data under another identifier. */
	static void copyAnnotations(GraphDataLinker from, String fromId, Data to, String toId) {
		if (from.hasDataElement(fromId)) {
			for (String key : from.getDataAnnotations(fromId))
				to.force(toId, key, from.getDataAnnotation(fromId, key));
		}
	}

	/** Adds an arc between two other nodes that are not joined yet, unless its identifier is taken. */
	static void addArcOnce(Graph graph, String arcId, Node tail, Node head) {
		// tail == head happens when both ends were merged into one node.
		if (tail != head && !graph.areAdjacent(tail, head) && !graph.hasIdentifier(arcId))
			graph.addArc(arcId, tail, head);
	}

	/**
	 * Removes, in place, the compounds joined to at most one reaction.
	 */
	public static void removeTerminalCompounds(GraphDataLinker pathway) {
		removeTerminalNodes(pathway, false);
	}

	/**
	 * Removes, in place, the reactions joined to at most one compound.
	 */
	public static void removeTerminalReactions(GraphDataLinker pathway) {
		removeTerminalNodes(pathway, true);
	}

	private static void removeTerminalNodes(GraphDataLinker pathway, boolean reactions) {
		Graph graph = pathway.getGraph();
		// The list is copied for removal. There is a single pass, so nodes that become terminal
		// only after others are removed may remain.
		for (Node node : new ArrayList<Node>(graph.getNodes())) {
			if (isReaction(pathway, node.getIdentifier()) == reactions
					&& neighborKeys(pathway, node, PUBLIC_ID).size() <= 1)
				graph.removeNode(node);
		}
	}
}
