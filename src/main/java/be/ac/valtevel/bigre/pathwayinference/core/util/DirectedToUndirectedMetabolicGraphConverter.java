package be.ac.valtevel.bigre.pathwayinference.core.util;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.util.ArrayList;

/**
 * Converts a directed metabolic graph into an undirected one, then into the REA and/or kWalks
 * form (after reaGraph and kWalksGraph, see GraphConverter). The direction nodes of a reaction
 * (e.g. R00200> and R00200<, the same value of the given attribute) become one node named by
 * that value (MetabolicPathwayModifierTools.makeUndirected), joined to each neighbour by an arc
 * in both directions.
 */
public class DirectedToUndirectedMetabolicGraphConverter extends GraphConverter {

	private String _attribute;

	/**
	 * @param metabolicGraphDataLinker directed graph
	 * @param attribute attribute whose value the direction nodes of a reaction share
	 */
	public DirectedToUndirectedMetabolicGraphConverter(GraphDataLinker metabolicGraphDataLinker, String attribute) {
		_metabolicGraphDataLinker = metabolicGraphDataLinker;
		_attribute = attribute;
	}

	@Override
	public void convert() {
		_convertedMetabolicGraphDataLinker = MetabolicPathwayModifierTools.makeUndirected(_metabolicGraphDataLinker, _attribute, verbose);
		Graph graph = _convertedMetabolicGraphDataLinker.getGraph();
		// Iterates over a copy because arcs are added to the graph during the loop.
		for (Arc arc : new ArrayList<Arc>(graph.getArcs())) {
			// A reverse arc is added only when no arc already runs the other way, so arcs in both
			// directions are not doubled. It is named "<arc>_reverse".
			if (graph.getArcs(graph.getHead(arc), graph.getTail(arc)).isEmpty())
				graph.addArc(arc.getIdentifier() + "_reverse", graph.getHead(arc), graph.getTail(arc));
		}
		// Weights are computed after the reverse arcs exist, so those arcs get weights too.
		addWeightsAndNodeIntegers(_convertedMetabolicGraphDataLinker);
	}
}
