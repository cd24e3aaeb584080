package be.ac.valtevel.bigre.pathwayinference.core.util;

import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Removes the dead ends of a pathway: nodes that are no seed and whose neighbours are all one
 * compound or reaction (told apart by the attribute, so R00200> and R00200< count once).
 * Seeds are given as node identifiers or as values of the attribute. The pathway given is
 * copied and left as it is.
 */
public class PathwayPruner {

	private GraphDataLinker _pathway;
	private Set<String> _seeds;
	private String _attribute;
	private int _iterationNumber = 0;

	/**
	 * @param pathway pathway to prune
	 * @param seeds seed node identifiers or attribute values
	 * @param attribute attribute telling compounds and reactions apart
	 */
	public PathwayPruner(GraphDataLinker pathway, Set<String> seeds, String attribute) {
		// Pruning works on a copy, so the caller's pathway keeps all its nodes.
		_pathway = BranoTix.copyGraphDataLinker(pathway);
		_seeds = seeds;
		_attribute = attribute;
	}

	/**
	 * Removes the dead ends of the pathway once.
	 * @return true if a node was removed
	 */
	public boolean prune() {
		Graph graph = _pathway.getGraph();
		// Dead ends are gathered first and removed after the scan, so every node of a pass is
		// judged on the same graph. Removals can leave new dead ends, which only the next pass
		// sees.
		List<Node> deadEnds = new ArrayList<Node>();
		for (Node node : graph.getNodes()) {
			String id = node.getIdentifier();
			if (_seeds.contains(id) || _seeds.contains(MetabolicPathwayModifierTools.getKey(_pathway, id, _attribute)))
				continue;
			// At most one distinct neighbour key: isolated nodes are dead ends too.
			if (MetabolicPathwayModifierTools.neighborKeys(_pathway, node, _attribute).size() <= 1)
				deadEnds.add(node);
		}
		for (Node node : deadEnds)
			graph.removeNode(node);
		return !deadEnds.isEmpty();
	}

	/**
	 * Removes dead ends until none is left; getIterationNumber() tells how many passes removed nodes.
	 */
	public void pruneIteratively() {
		// Reset so repeated calls do not add up; the final pass, which removes nothing, is not
		// counted.
		_iterationNumber = 0;
		while (prune())
			_iterationNumber++;
	}

	public int getIterationNumber() {
		return _iterationNumber;
	}

	/**
	 * @return the pruned pathway
	 */
	public GraphDataLinker getPathway() {
		return _pathway;
	}
}
