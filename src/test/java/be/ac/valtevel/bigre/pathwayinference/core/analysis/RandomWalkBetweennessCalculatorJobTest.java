/*
 * Runs RandomWalkBetweennessCalculator on a small graph fixture with differential connectivity
 * weights and normalization switched on. Every node must get a Weight annotation in the
 * betweenness data, and no weights data may be left attached to the graph. The nine compound
 * entries must come in non-increasing order with pyruvate's identifier first.
 */
package be.ac.valtevel.bigre.pathwayinference.core.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import be.ac.valtevel.bigre.pathwayinference.core.util.WeightProvider;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RandomWalkBetweennessCalculatorJobTest {

	/** The steps of main, on the made-up graph. */
	@Test
	public void everyNodeGetsABetweennessAndCompoundsComeSorted() {
		GraphDataLinker gdl = GraphDataLinker.newGraphDataLinker(getClass().getResource("/pathwayinference/d/ecoli_small.gdl").getPath());
		WeightProvider provider = new WeightProvider(gdl, "Differential_Connectivity_Weight", "Weight");
		RandomWalkBetweennessCalculator bc = new RandomWalkBetweennessCalculator(gdl);
		bc.normalize = true;
		// The weights are computed apart from the calculator and handed in, and the assertion on
		// "weights data" below checks that they were not added to gdl.
		bc.setWeightData(provider.computeWeights(false, false, false));
		bc.calculateBetweenness();

		for (Node node : gdl.getGraph().getNodes()) {
			assertTrue(node.getIdentifier(), bc.getBetweennessData().hasAnnotation(node.getIdentifier(), "Weight"));
		}
		assertFalse(gdl.hasDataById("weights data"));
		List<String> compounds = new ArrayList<String>(bc.getCompoundBetweennessMap().keySet());
		assertEquals(9, compounds.size());
		// pyruvate is the hub of the made-up graph
		assertEquals("compound_C00022", compounds.get(0));
		List<Double> values = new ArrayList<Double>(bc.getCompoundBetweennessMap().values());
		for (int i = 1; i < values.size(); i++) {
			assertTrue(values.get(i - 1) >= values.get(i));
		}
	}
}
