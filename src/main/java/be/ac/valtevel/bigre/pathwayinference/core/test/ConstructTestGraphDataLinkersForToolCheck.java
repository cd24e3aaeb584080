package be.ac.valtevel.bigre.pathwayinference.core.test;

import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

/**
 * Static methods that construct small graph data linkers to check the tools.
 */
public class ConstructTestGraphDataLinkersForToolCheck {

	/**
	 * Constructs a REA graph (each reaction as a forward ">" and a reverse "<" node) holding a problematic
	 * reaction pair: reaction_id0 and reaction_id1 both convert A + X into C00005 but have different
	 * ReferencedObject.PublicId values. Further reactions: id2 X -> D, id3 C00005 -> E, id4 E -> D,
	 * id5 E -> F, id6 E -> G. With degrees as node weights, the lightest path from A to D passes through
	 * both members of the pair (A, id0>, C00005, id1<, X, id2>, D: 28); once the pair shares its
	 * exclusion value, it is A, id0>, C00005, id3>, E, id4>, D (29).
	 * The first Data holds ReferencedObject.PublicId (reactions) and ObjectType (all nodes).
	 */
	public static GraphDataLinker constructTestGraphDataLinkerWithProblematicReactionPair() {
		// Each row holds the reaction id, the PublicId shared by both direction nodes, then
		// blank-separated substrates and products. id5 and id6 only raise the degree of E to 8.
		// Without them the route through E would weigh 25, below 28.
		String[][] reactions = {
				{"reaction_id0", "R00010", "A X", "C00005"},
				{"reaction_id1", "R00011", "A X", "C00005"},
				{"reaction_id2", "R00012", "X", "D"},
				{"reaction_id3", "R00013", "C00005", "E"},
				{"reaction_id4", "R00014", "E", "D"},
				{"reaction_id5", "R00015", "E", "F"},
				{"reaction_id6", "R00016", "E", "G"}};
		Graph graph = Graph.newGraph("test graph with problematic reaction pair");
		Data data = Data.newData("test data");
		int arcCounter = 0;
		for (String[] reaction : reactions) {
			// Both directions exist, so id1< can lead from C00005 back to X.
			for (String direction : new String[] {">", "<"}) {
				String reactionNode = reaction[0] + direction;
				graph.addNode(reactionNode);
				data.put(reactionNode, "ReferencedObject.PublicId", reaction[1]);
				data.put(reactionNode, "ObjectType", "Reaction");
				// the reverse node consumes the products and yields the substrates
				String[] inputs = reaction[direction.equals(">") ? 2 : 3].split(" ");
				String[] outputs = reaction[direction.equals(">") ? 3 : 2].split(" ");
				for (String compound : inputs) {
					// One counter across all reactions keeps arc ids unique: 32 arcs, arc_id0 to
					// arc_id31.
					graph.addArc("arc_id" + arcCounter++, compoundNode(graph, data, compound), graph.getNode(reactionNode));
				}
				for (String compound : outputs) {
					graph.addArc("arc_id" + arcCounter++, graph.getNode(reactionNode), compoundNode(graph, data, compound));
				}
			}
		}
		GraphDataLinker graphDataLinker = GraphDataLinker.newGraphDataLinker(graph);
		graphDataLinker.addData(data);
		return graphDataLinker;
	}

	/** the compound node, added on first use */
	private static Node compoundNode(Graph graph, Data data, String compound) {
		// Compounds are shared, e.g. C00005 links id0, id1 and id3 through one node.
		if (!graph.hasNode(compound)) {
			graph.addNode(compound);
			data.put(compound, "ObjectType", "Compound");
		}
		return graph.getNode(compound);
	}
}
