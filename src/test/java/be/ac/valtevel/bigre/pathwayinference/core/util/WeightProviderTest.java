/*
 * Checks the node and arc weights WeightProvider computes for a three-node graph under two weight
 * policies, and how the computeWeights flags change them.
 */
package be.ac.valtevel.bigre.pathwayinference.core.util;

import static org.junit.Assert.assertEquals;

import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import org.junit.Test;

public class WeightProviderTest {

	/** A <-> B (two arcs), B -> C */
	private static GraphDataLinker graph() {
		Graph g = Graph.newGraph("g");
		g.addNode("A");
		g.addNode("B");
		g.addNode("C");
		g.addArc("ab", g.getNode("A"), g.getNode("B"));
		g.addArc("ba", g.getNode("B"), g.getNode("A"));
		g.addArc("bc", g.getNode("B"), g.getNode("C"));
		return GraphDataLinker.newGraphDataLinker(g);
	}

	@Test
	public void unitWeightGivesOneToEveryNodeAndArc() {
		Data weights = new WeightProvider(graph(), "Unit_Weight", "Weight").computeWeights(false, true, false);
		assertEquals("weights data", weights.getIdentifier());
		for (String id : new String[] {"A", "B", "C", "ab", "ba", "bc"}) {
			assertEquals(id, 1.0, weights.getAnnotation(id, "Weight"));
		}
	}

	@Test
	public void differentialConnectivityWeighsByConnectivityAndArcsByTheMean() {
		WeightProvider provider = new WeightProvider(graph(), "Differential_Connectivity_Weight", "weight");
		Data directed = provider.computeWeights(false, true, false);
		// Directed, B has in-arc ab and out-arcs ba and bc, so its weight is 3. Arc bc takes the
		// mean of B (3) and C (1), which is 2.
		assertEquals(3.0, directed.getAnnotation("B", "weight"));
		assertEquals(2.0, directed.getAnnotation("bc", "weight"));
		Data undirected = provider.computeWeights(false, false, false);
		// Undirected, A and B count as one link, so B has neighbours A and C and weighs 2. Arc ab
		// is the mean of A (1) and B (2), which is 1.5.
		assertEquals(2.0, undirected.getAnnotation("B", "weight"));
		assertEquals(1.5, undirected.getAnnotation("ab", "weight"));
		provider.setInflationParam(2.0);
		// With inflation parameter 2 and the last flag on, B's directed weight 3 is raised to that
		// parameter: 3^2 = 9.
		assertEquals(9.0, provider.computeWeights(false, true, true).getAnnotation("B", "weight"));
	}
}
