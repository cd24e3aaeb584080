/*
 * Builds small fixed directed graphs, plus one weighted variant, as fixtures for path-finding
 * code; a main method displays one of them. Each static method creates a fresh Graph with
 * Graph.newGraph, adds nodes by string id, and then adds arcs whose endpoints are fetched with
 * getNode by those same ids, so every arc comes after both of its end nodes. Several graphs pair
 * each reaction as a forward node ending in ">" and a reverse node ending in "<". Arc ids are
 * built by appending a running counter to "arc_id". No state is shared between methods, so each
 * call returns an independent graph.
 */
package be.ac.valtevel.bigre.pathwayinference.core.test;

import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

/**
 * 
 * Static methods that construct simple test graphs to test path finding.
 *
 */
public class ConstructTestGraphsForPathFinding {

	/**
	 * Construct a small bipartite graph in which compound_id0 acts as a hub.
	 */
	public static Graph constructSimpleBipartiteGraphWithHub() {

		int compoundNodeNumber = 9;

		Graph hubGraph = Graph.newGraph("test graph with hub");

		// Add nodes
		for (Integer i = 0; i < compoundNodeNumber; i++) {

			hubGraph.addNode("compound_id" + i.toString());

			// The guard skips the last index, so reaction pairs exist for indices 0 to 7 only:
			// eight pairs beside nine compounds, 25 nodes in all.
			if (i < compoundNodeNumber - 1) {
				// Surrounding node will be reactions.
				hubGraph.addNode("reaction_id" + i.toString() + ">");
				hubGraph.addNode("reaction_id" + i.toString() + "<");

			}
		}

		// This counter is incremented after every arc but the last one, so the ids run from
		// arc_id0 to arc_id35 over 36 arcs.
		Integer arcCounter = 0;

		// Link hub compound to reactions. Will add 6 pairs.
		for (Integer i = 0; i < 6; i++) {
			// Compound_id0 feeds each forward node from reaction_id0> to reaction_id5> and
			// receives from each matching reverse node, so reactions 6 and 7 touch the hub only
			// through other compounds.
			hubGraph.addArc("arc_id" + arcCounter, hubGraph.getNode("compound_id0"),
					hubGraph.getNode("reaction_id" + i.toString() + ">"));
			arcCounter ++;
			hubGraph.addArc("arc_id" + arcCounter, hubGraph.getNode("reaction_id" + i.toString() + "<"),
					hubGraph.getNode("compound_id0"));
			arcCounter ++;
		}
		
		// Link hub pairs with their respective left side reaction compounds.
		hubGraph.addArc("arc_id" + arcCounter, hubGraph.getNode("compound_id1"),
				hubGraph.getNode("reaction_id1<"));
		arcCounter ++;
		hubGraph.addArc("arc_id" + arcCounter, hubGraph.getNode("compound_id2"),
				hubGraph.getNode("reaction_id1<"));
		arcCounter ++;
		hubGraph.addArc("arc_id" + arcCounter, hubGraph.getNode("compound_id2"),
				hubGraph.getNode("reaction_id7<"));
		arcCounter ++;
		// Together with reaction_id0< -> compound_id0 from the hub loop, this lets compound_id3
		// reach the hub, for example compound_id3 -> reaction_id0< -> compound_id0 ->
		// reaction_id4> -> compound_id5.
		hubGraph.addArc("arc_id" + arcCounter, hubGraph.getNode("compound_id3"),
				hubGraph.getNode("reaction_id0<"));
		arcCounter ++;
		hubGraph.addArc("arc_id" + arcCounter, hubGraph.getNode("compound_id4"),
				hubGraph.getNode("reaction_id2<"));
		arcCounter ++;
		hubGraph.addArc("arc_id" + arcCounter, hubGraph.getNode("compound_id4"),
				hubGraph.getNode("reaction_id6<"));
		arcCounter ++;
		hubGraph.addArc("arc_id" + arcCounter, hubGraph.getNode("compound_id5"),
				hubGraph.getNode("reaction_id4<"));
		arcCounter ++;
		hubGraph.addArc("arc_id" + arcCounter, hubGraph.getNode("compound_id7"),
				hubGraph.getNode("reaction_id3<"));
		arcCounter ++;
		hubGraph.addArc("arc_id" + arcCounter, hubGraph.getNode("compound_id8"),
				hubGraph.getNode("reaction_id5<"));
		arcCounter ++;
		
		// Link hub pairs to their respective right side reaction compounds.
		hubGraph.addArc("arc_id" + arcCounter, hubGraph.getNode("reaction_id6<"),
				hubGraph.getNode("compound_id5"));
		arcCounter ++;
		// With compound_id5 -> reaction_id4< above, this gives the route compound_id0 ->
		// reaction_id4> -> compound_id5 -> reaction_id4< -> compound_id6, four arcs from the hub.
		hubGraph.addArc("arc_id" + arcCounter, hubGraph.getNode("reaction_id4<"),
				hubGraph.getNode("compound_id6"));
		arcCounter ++;
		hubGraph.addArc("arc_id" + arcCounter, hubGraph.getNode("reaction_id7<"),
				hubGraph.getNode("compound_id6"));
		arcCounter ++;
		hubGraph.addArc("arc_id" + arcCounter, hubGraph.getNode("reaction_id1>"),
				hubGraph.getNode("compound_id1"));
		arcCounter ++;
		hubGraph.addArc("arc_id" + arcCounter, hubGraph.getNode("reaction_id7>"),
				hubGraph.getNode("compound_id2"));
		arcCounter ++;
		hubGraph.addArc("arc_id" + arcCounter, hubGraph.getNode("reaction_id1>"),
				hubGraph.getNode("compound_id2"));
		arcCounter ++;
		hubGraph.addArc("arc_id" + arcCounter, hubGraph.getNode("reaction_id0>"),
				hubGraph.getNode("compound_id3"));
		arcCounter ++;
		hubGraph.addArc("arc_id" + arcCounter, hubGraph.getNode("reaction_id2>"),
				hubGraph.getNode("compound_id4"));
		arcCounter ++;
		hubGraph.addArc("arc_id" + arcCounter, hubGraph.getNode("reaction_id6>"),
				hubGraph.getNode("compound_id4"));
		arcCounter ++;
		hubGraph.addArc("arc_id" + arcCounter, hubGraph.getNode("reaction_id4>"),
				hubGraph.getNode("compound_id5"));
		arcCounter ++;
		hubGraph.addArc("arc_id" + arcCounter, hubGraph.getNode("reaction_id3>"),
				hubGraph.getNode("compound_id7"));
		arcCounter ++;
		hubGraph.addArc("arc_id" + arcCounter, hubGraph.getNode("reaction_id5>"),
				hubGraph.getNode("compound_id8"));
		arcCounter ++;
		
		// Link remaining connections between hubs and reactions
		hubGraph.addArc("arc_id" + arcCounter, hubGraph.getNode("compound_id5"),
				hubGraph.getNode("reaction_id6>"));
		arcCounter ++;
		// Compound_id6 gets no arc from the hub loop: it is entered only through reaction_id4< and
		// reaction_id7< and left only through these two forward nodes.
		hubGraph.addArc("arc_id" + arcCounter, hubGraph.getNode("compound_id6"),
				hubGraph.getNode("reaction_id4>"));
		arcCounter ++;
		hubGraph.addArc("arc_id" + arcCounter, hubGraph.getNode("compound_id6"),
				hubGraph.getNode("reaction_id7>"));
		
		
		return hubGraph;
	}

	/**
	 * Construct a graph with letter ids in which node H is a hub between S and T,
	 * next to a direct path S-A-B-T. H lies on several cycles (H-C-D-E-H, H-F-E-H,
	 * H-I-G-H).
	 * 
	 * @return  hub graph
	 */
	public static Graph constructSimpleBipartiteGraphWithHub2(){
		Graph testGraph = Graph.newGraph("hub graph");
		
		// GetNode below looks nodes up by these exact single-letter strings, so all eleven are
		// added before any arc.
		String[] nodeNames = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "S", "T"};
		
		// Add nodes
		for (int index = 0; index < nodeNames.length; index++) {
			testGraph.addNode(nodeNames[index]);
		}
		
		// links S-A-B-T
		
		Integer arcCounter = 0;
		
		// One counter numbers all 15 arcs of this graph, from arc_id0 to arc_id14.
		testGraph.addArc("arc_id" + arcCounter, testGraph.getNode("S"),
				testGraph.getNode("A"));
		arcCounter ++;
		testGraph.addArc("arc_id" + arcCounter, testGraph.getNode("A"),
				testGraph.getNode("B"));
		arcCounter ++;
		testGraph.addArc("arc_id" + arcCounter, testGraph.getNode("B"),
				testGraph.getNode("T"));
		arcCounter ++;
		
		// links S-H-C-D-E-H
		
		testGraph.addArc("arc_id" + arcCounter, testGraph.getNode("S"),
				testGraph.getNode("H"));
		arcCounter ++;
		testGraph.addArc("arc_id" + arcCounter, testGraph.getNode("H"),
				testGraph.getNode("C"));		
		arcCounter ++;
		testGraph.addArc("arc_id" + arcCounter, testGraph.getNode("C"),
				testGraph.getNode("D"));
		arcCounter ++;
		testGraph.addArc("arc_id" + arcCounter, testGraph.getNode("D"),
				testGraph.getNode("E"));
		arcCounter ++;
		testGraph.addArc("arc_id" + arcCounter, testGraph.getNode("E"),
				testGraph.getNode("H"));
		arcCounter ++;
		
		// links D-H and H-F-E
		
		testGraph.addArc("arc_id" + arcCounter, testGraph.getNode("D"),
				testGraph.getNode("H"));
		arcCounter ++;
		// The D -> H arc just added also closes the shorter cycle H-C-D-H next to H-C-D-E-H.
		testGraph.addArc("arc_id" + arcCounter, testGraph.getNode("H"),
				testGraph.getNode("F"));
		arcCounter ++;
		testGraph.addArc("arc_id" + arcCounter, testGraph.getNode("F"),
				testGraph.getNode("E"));
		arcCounter ++;
		
		// links H-I-G-H
		
		testGraph.addArc("arc_id" + arcCounter, testGraph.getNode("H"),
				testGraph.getNode("I"));
		arcCounter ++;
		testGraph.addArc("arc_id" + arcCounter, testGraph.getNode("I"),
				testGraph.getNode("G"));
		arcCounter ++;
		testGraph.addArc("arc_id" + arcCounter, testGraph.getNode("G"),
				testGraph.getNode("H"));
		arcCounter ++;
		
		// links H-T
		
		testGraph.addArc("arc_id" + arcCounter, testGraph.getNode("H"),
				testGraph.getNode("T"));
		arcCounter++;
		
		// S-H-T takes two arcs against three for S-A-B-T, so a search that counts arcs alone would
		// choose the route through the hub.
		return testGraph;
	}
	
	/**
	 * Construct a very simple weighted graph with alternative paths of different lengths
	 * from compound_id0 to compound_id3.
	 */
	public static GraphDataLinker constructSimpleGraphWithAlternativePaths() {

		Graph testGraph = Graph.newGraph("test graph with two pathways");

		// Indices 0 to 3 form the long chain, and index 4 is kept out of it to carry the short
		// detour.
		Integer nodeNumber = 5;

		// Add nodes
		Integer arcCounter = 0;
		for (Integer i = 0; i < nodeNumber; i++) {
			testGraph.addNode("compound_id" + i.toString());

			// Node i was added just above in the same pass, so both endpoints exist. This yields
			// arc_id0 0->1, arc_id1 1->2 and arc_id2 2->3, and excludes index 4.
			if (i > 0 && i < 4) {
			testGraph.addArc("arc_id" + arcCounter,
					testGraph.getNode("compound_id" + (i - 1)), testGraph.getNode("compound_id" + i));
			arcCounter ++;
				
			}
		}
		
		// Detour 0 -> 4 -> 3 as arc_id3 and arc_id4: two arcs against three for the chain.
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("compound_id" + 0), testGraph.getNode("compound_id" + 4));
		arcCounter ++;
		
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("compound_id" + 4), testGraph.getNode("compound_id" + 3));
		
		// Weights sit on nodes, keyed by node id under the attribute "Weight". Summed along each
		// route they give 2+5+7+2 = 16 for the three-arc chain and 2+15+2 = 19 for the two-arc
		// detour, so fewest arcs and least total weight pick different routes.
		Data weightsData = Data.newData("weights");
		
		// Add weights of the compound nodes
		weightsData.put("compound_id0", "Weight", new Float(2));
		weightsData.put("compound_id1", "Weight", new Float(5));
		weightsData.put("compound_id2", "Weight", new Float(7));
		weightsData.put("compound_id3", "Weight", new Float(2));
		weightsData.put("compound_id4", "Weight", new Float(15));
		
		// The caller receives the linker rather than the bare graph, so both the graph and its
		// weight Data are reachable from one object.
		GraphDataLinker testGraphDataLinker = GraphDataLinker.newGraphDataLinker(testGraph);
		
		testGraphDataLinker.addData(weightsData);
		
		return testGraphDataLinker;
	}

	/**
	 * Constructs a simple test graph with a number of nodes set by the value given
	 * as an argument. Consecutive nodes are linked by arcs, except the last node,
	 * which is left unconnected.
	 * @param nodeNumber number of nodes
	 * @return the linear graph
	 */
	public static Graph constructSimpleTestGraph(int nodeNumber) {

		Graph testGraph = Graph.newGraph("test graph");

		// Add nodes
		for (Integer i = 0; i < nodeNumber; i++) {
			testGraph.addNode("compound_id" + i.toString());

			// The upper bound skips i = nodeNumber-1, so the last node gets no arc. Arc ids reuse
			// i and start at arc_id1. For nodeNumber 4: arc_id1 0->1, arc_id2 1->2, compound_id3
			// isolated. A count of 2 or less adds no arc, and 0 or less gives an empty graph.
			if (i > 0 && i < nodeNumber - 1) {
				testGraph.addArc("arc_id" + i.toString(),
						testGraph.getNode("compound_id" + (i - 1)), testGraph.getNode("compound_id" + i));
			}
		}

		return testGraph;
	}
	
	/**
	 * 
	 * Constructs a linear chain of compounds where each pair of consecutive
	 * compounds is connected by a reaction and its reverse reaction.
	 * Numbering starts from compound 0.
	 * 
	 * @param nodeNumber number of compound nodes
	 * @return the path-reverse Graph
	 */
	public static Graph constructSimpleTestGraphWithReverseReactions(int nodeNumber) {
		
		Graph testGraph = Graph.newGraph("test graph");
		
		Integer arcCounter = 0;
		
		// One extra compound is added and removed at the end, so that the last requested compound gets linked
		nodeNumber = nodeNumber + 1;
		
		// This loop uses the same guard as constructSimpleTestGraph, which skips the last index,
		// so the extra compound absorbs that skip and every requested compound is linked.
		for (Integer i = 0; i < nodeNumber; i++) {
			
			testGraph.addNode("compound_id" + i.toString());
			
			// Reaction pair i-1 joins compound i-1 and compound i: forward arcs run compound i-1
			// -> reaction> -> compound i, and reverse arcs run compound i -> reaction< -> compound
			// i-1. A request for 3 becomes 4 here and yields pairs 0 and 1 with 8 arcs.
			if (i > 0 && i < nodeNumber - 1) {
				
				String predecessorNodeId = "compound_id" + (i-1);
				String currentNodeId = "compound_id" + i;
				String reactionNodeId = "reaction_id" + (i-1) + ">";
				String reverseReactionNodeId = "reaction_id" + (i-1) + "<";
				
				testGraph.addNode(reactionNodeId);
				testGraph.addNode(reverseReactionNodeId);
				
				testGraph.addArc("arc_id" + arcCounter,
						testGraph.getNode(predecessorNodeId),
						testGraph.getNode(reactionNodeId));
				arcCounter ++;
				testGraph.addArc("arc_id" + arcCounter,
						testGraph.getNode(reactionNodeId),
						testGraph.getNode(currentNodeId));
				arcCounter ++;
				testGraph.addArc("arc_id" + arcCounter,
						testGraph.getNode(reverseReactionNodeId),
						testGraph.getNode(predecessorNodeId));
				arcCounter ++;
				testGraph.addArc("arc_id" + arcCounter,
						testGraph.getNode(currentNodeId),
						testGraph.getNode(reverseReactionNodeId));
				arcCounter ++;
			}
		}
		
		// The extra compound never received arcs, so removing it leaves the n requested compounds,
		// n-1 reaction pairs and 4(n-1) arcs. A request for 0 adds compound_id0 and then removes
		// it, giving an empty graph.
		testGraph.removeNode(testGraph.getNode("compound_id" + (nodeNumber -1)));
			
		
		return testGraph;
	}

	/**
	 * Constructs a test graph on which the accessibility of nodes depends on the
	 * direction of reactions.
	 * @return a graph whose paths depend on the reactant/product distinction
	 */
	public static Graph constructSimpleTestGraphWithTwoWaysDependentOnReactionDirection() {

		Graph testGraph = Graph.newGraph("test graph");

		// Each of the five reactions becomes a > node and a < node; with seven compounds, all 17
		// nodes are added before any arc.
		int reactionNodeNumber = 5;
		int compoundNodeNumber = 7;

		// Add nodes for each pair of reactions.

		for (Integer i = 0; i < reactionNodeNumber; i++) {

			testGraph.addNode("reaction_id" + i + ">");
			testGraph.addNode("reaction_id" + i + "<");
		}

		for (Integer i = 0; i < compoundNodeNumber; i++) {
			
			testGraph.addNode("compound_id" + i);
		}

		// Arcs into a reaction node are its inputs and arcs out are its outputs. Reaction 0 turns
		// compounds 0 and 1 into 2, reaction 1 turns 2 into 3, reaction 2 turns 2 into 4 and 5,
		// reaction 3 turns 5 into 6, and reaction 4 turns 0 into 6. Each < node uses the same
		// compounds with inputs and outputs swapped.
		Integer arcCounter = 0;

		// Add arcs.
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("compound_id0"),
				testGraph.getNode("reaction_id0" + ">"));
		arcCounter++;
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("compound_id1"),
				testGraph.getNode("reaction_id0" + ">"));
		arcCounter++;
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("compound_id2"),
				testGraph.getNode("reaction_id2" + ">"));
		arcCounter++;
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("compound_id3"),
				testGraph.getNode("reaction_id1" + "<"));
		arcCounter++;
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("compound_id2"),
				testGraph.getNode("reaction_id0" + "<"));
		arcCounter++;
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("compound_id2"),
				testGraph.getNode("reaction_id1" + ">"));
		arcCounter++;
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("compound_id0"),
				testGraph.getNode("reaction_id4" + ">"));
		arcCounter++;
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("compound_id4"),
				testGraph.getNode("reaction_id2" + "<"));
		arcCounter++;
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("compound_id5"),
				testGraph.getNode("reaction_id2" + "<"));
		arcCounter++;
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("compound_id6"),
				testGraph.getNode("reaction_id3" + "<"));
		arcCounter++;
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("compound_id6"),
				testGraph.getNode("reaction_id4" + "<"));
		arcCounter++;
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("compound_id5"),
				testGraph.getNode("reaction_id3" + ">"));
		arcCounter++;
		// Following only > nodes, compound_id0 reaches compound_id6 either directly through
		// reaction_id4> or through reaction_id0>, compound_id2, reaction_id2>, compound_id5 and
		// reaction_id3>.
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("reaction_id0" + ">"),
				testGraph.getNode("compound_id2"));
		arcCounter++;
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("reaction_id1" + ">"),
				testGraph.getNode("compound_id3"));
		arcCounter++;
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("reaction_id2" + ">"),
				testGraph.getNode("compound_id4"));
		arcCounter++;
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("reaction_id2" + ">"),
				testGraph.getNode("compound_id5"));
		arcCounter++;
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("reaction_id3" + ">"),
				testGraph.getNode("compound_id6"));
		arcCounter++;
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("reaction_id4" + ">"),
				testGraph.getNode("compound_id6"));
		arcCounter++;
		// Outputs of the < nodes: compound_id3 can leave only through reaction_id1< back to
		// compound_id2, and compound_id6 leads back to compound_id5 and compound_id0 only through
		// < nodes.
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("reaction_id1" + "<"),
				testGraph.getNode("compound_id2"));
		arcCounter++;
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("reaction_id2" + "<"),
				testGraph.getNode("compound_id2"));
		arcCounter++;
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("reaction_id0" + "<"),
				testGraph.getNode("compound_id0"));
		arcCounter++;
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("reaction_id0" + "<"),
				testGraph.getNode("compound_id1"));
		arcCounter++;
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("reaction_id4" + "<"),
				testGraph.getNode("compound_id0"));
		arcCounter++;
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("reaction_id3" + "<"),
				testGraph.getNode("compound_id5"));

		// 24 arcs in all, arc_id0 to arc_id23.
		return testGraph;
	}
	
	/**
	 * Complete directed graph on four nodes used to test the GIPSI algorithm.
	 */
	public static Graph constructTestGraphForGipsi() {
		
		Graph testGraph = Graph.newGraph("test graph");
		
		int nodeNumber = 4;
		
		// Add nodes
		for (Integer i = 0; i < nodeNumber; i++) {
			testGraph.addNode("node_id" + i.toString());
		}
		
		// Add arcs
		Integer arcCounter = 1;
		
		// Ids start at arc_id1 here, unlike the other builders, and run to arc_id12. Each of the
		// six node pairs gets one arc in each direction, so every node has three outgoing and
		// three incoming arcs.
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("node_id" + (0)),
				testGraph.getNode("node_id" + (2)));
		arcCounter ++;
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("node_id" + (2)),
				testGraph.getNode("node_id" + (0)));
		arcCounter ++;
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("node_id" + (0)),
				testGraph.getNode("node_id" + (1)));
		arcCounter ++;
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("node_id" + (1)),
				testGraph.getNode("node_id" + (0)));
		arcCounter ++;
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("node_id" + (0)),
				testGraph.getNode("node_id" + (3)));
		arcCounter ++;
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("node_id" + (3)),
				testGraph.getNode("node_id" + (0)));
		arcCounter ++;
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("node_id" + (3)),
				testGraph.getNode("node_id" + (2)));
		arcCounter ++;
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("node_id" + (2)),
				testGraph.getNode("node_id" + (3)));
		arcCounter ++;
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("node_id" + (3)),
				testGraph.getNode("node_id" + (1)));
		arcCounter ++;
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("node_id" + (1)),
				testGraph.getNode("node_id" + (3)));
		arcCounter ++;
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("node_id" + (1)),
				testGraph.getNode("node_id" + (2)));
		arcCounter ++;
		testGraph.addArc("arc_id" + arcCounter,
				testGraph.getNode("node_id" + (2)),
				testGraph.getNode("node_id" + (1)));

		return testGraph;
		
	}
	
	/**
	 * Displays the hub test graph in Cytoscape.
	 */
	public static void main(String[] args) {
		
		// The hub graph is wrapped without any Data attached, unlike the linker from
		// constructSimpleGraphWithAlternativePaths, and is handed to BranoTix together with the
		// name "test".
		GraphDataLinker testGraph = GraphDataLinker.newGraphDataLinker(constructSimpleBipartiteGraphWithHub());
		
		BranoTix.displayInCytoscapeWithCheck(testGraph, "test");
	}	
	
}
