package be.ac.valtevel.bigre.pathwayinference.core.util;

import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

/**
 * Converts a (directed) metabolic graph into the REA and the kWalks form at once: the graph keeps
 * its nodes and arcs and receives the weights and node integers (see GraphConverter).
 */
public class GraphToREAAndKWalksMetabolicGraphConverter extends GraphConverter {

	/**
	 * @param metabolicGraphDataLinker graph to convert (annotated in place)
	 */
	public GraphToREAAndKWalksMetabolicGraphConverter(GraphDataLinker metabolicGraphDataLinker) {
		_metabolicGraphDataLinker = metabolicGraphDataLinker;
		reaGraph = true;
		kWalksGraph = true;
	}

	@Override
	public void convert() {
		// The input linker itself is annotated, and the converted linker is that same object.
		addWeightsAndNodeIntegers(_metabolicGraphDataLinker);
		_convertedMetabolicGraphDataLinker = _metabolicGraphDataLinker;
	}
}
