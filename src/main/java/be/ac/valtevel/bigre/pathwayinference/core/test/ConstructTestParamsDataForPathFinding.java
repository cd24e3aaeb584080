package be.ac.valtevel.bigre.pathwayinference.core.test;

import be.ac.valtevel.bigre.pathwayinference.core.util.IdentifierConverter;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * Methods to construct test parameters data.
 */
public class ConstructTestParamsDataForPathFinding {
	
	/**
	 * Constructs a graphdatalinker with small test graph and parameters data suitable for the BioEdgeShortestPathAlgorithm.
	 * Uses ConstructTestGraphsForPathFinding to construct a simple test graph. The {start,end} pair is provided.
	 * @return simple test graph datalinker
	 */
	public static GraphDataLinker constructSimpleTestGraphDataLinkerBioEdge(String start, String end){
		int nodeNumber = 10;
		Graph testGraph = ConstructTestGraphsForPathFinding.constructSimpleTestGraph(nodeNumber);
		//construct pathData object for shortestPathBioEdge method
		Data testPathData = Data.newData("path data");
		
		// Both endpoints must be graph nodes before they are labeled. Otherwise the whole JVM
		// exits with status -1 rather than returning.
		if(testGraph.hasNode(start) && testGraph.hasNode(end)){
			//put start and end in the Data object	
			testPathData.put(start,"START",true);
			testPathData.put(end,"END",true);
		}else{
			System.err.println("start or end node not in the graph!");
			System.exit(-1);
		}
		
		testPathData.put("params","nOfPaths",1);
		testPathData.put("params","nOfEppstein",1);
		// No arcs carry REVERSE labels in this graph, so the no-reverse filter is turned off.
		testPathData.put("params","FilterNoReverse",false);
		testPathData.put("params","FilterSimple",true);
		testPathData.put("params","FilterDisjoint",false);
		// The maximum path length is tied to the graph size: with nodeNumber = 10, the limit is
		// 20.
		testPathData.put("params","FilterMaxLength",2*nodeNumber);
		testPathData.put("params","FilterMinLength",2);
		
		GraphDataLinker testGraphDataLinker = GraphDataLinker.newGraphDataLinker(testGraph);
		Data testWeightsData = Data.newData("weights data");
		//Construct weights data based on head node degree
		for (Arc arc : testGraph.getArcs()) {
			Node head = testGraph.getHead(arc);
			// Each arc's weight is the degree of its head node, so arcs entering highly connected
			// nodes cost more. For example, a head with 3 adjacent arcs gives a weight of 3.
			int connectivity = testGraph.getDegree(head);
			testWeightsData.put(arc.getIdentifier(), "weight", connectivity);
		}
		
		// Path data is added before weights data. The returned linker wraps the freshly built
		// graph and these two Data objects.
		testGraphDataLinker.addData(testPathData);
		testGraphDataLinker.addData(testWeightsData);
		return testGraphDataLinker;
	}
	
	
	/**
	 * Constructs a graphdatalinker with small test graph and parameters data suitable for the BioEdgeShortestPathAlgorithm.
	 * Graph contains reaction nodes denoting reverse reactions, which have to be labeled as such.
	 * Uses ConstructTestGraphsForPathFinding to construct the test graph.
	 * @return simple test graph datalinker having reverse reactions
	 */
	public static GraphDataLinker constructSimpleTestHavingReverseReactionsGraphDataLinkerBioEdge(String start, String end){
		int nodeNumber = 10;
		Graph testGraph = ConstructTestGraphsForPathFinding.constructSimpleTestGraphWithReverseReactions(nodeNumber);
		//construct pathData object for shortestPathBioEdge method
		Data testPathData = Data.newData("path data");
		
		if(testGraph.hasNode(start) && testGraph.hasNode(end)){
			//put start and end in the Data object	
			testPathData.put(start,"START",true);
			testPathData.put(end,"END",true);
		}else{
			System.err.println("start or end node not in the graph!");
			System.exit(-1);
		}
		
		testPathData.put("params","nOfPaths",1);
		testPathData.put("params","nOfEppstein",1);
		// Unlike the simple-graph variant, FilterNoReverse is true here, because this graph
		// carries REVERSE arc labels.
		testPathData.put("params","FilterNoReverse",true);
		testPathData.put("params","FilterSimple",true);
		testPathData.put("params","FilterDisjoint",false);
		testPathData.put("params","FilterMaxLength",2*nodeNumber);
		testPathData.put("params","FilterMinLength",2);
		
		//put reverse labels to all reaction nodes that were constructed as reverse reactions
		for (Node node : testGraph.getNodes()) {
			// Reverse reactions are recognised only by a "<" in the node identifier. Any node
			// named otherwise gets no REVERSE labels.
			if(node.getIdentifier().contains("<")){//if reverse reaction
				//put reverse label on all adjacent arcs
				Collection<Arc> inArcs = new HashSet<Arc>(testGraph.getInArcs(node));
				Collection<Arc> outArcs = new HashSet<Arc>(testGraph.getOutArcs(node));
				for (Arc arc : inArcs) {
					testPathData.put(arc.getIdentifier(), "REVERSE", true);
				}
				for (Arc arc : outArcs) {
					testPathData.put(arc.getIdentifier(), "REVERSE", true);
				}				
			}
		}
		
		GraphDataLinker testGraphDataLinker = GraphDataLinker.newGraphDataLinker(testGraph);
		Data testWeightsData = Data.newData("weights data");
		//Construct weights data based on head node degree
		for (Arc arc : testGraph.getArcs()) {
			Node head = testGraph.getHead(arc);
			int connectivity = testGraph.getDegree(head);
			testWeightsData.put(arc.getIdentifier(), "weight", connectivity);
		}
		testGraphDataLinker.addData(testPathData);
		testGraphDataLinker.addData(testWeightsData);
		return testGraphDataLinker;
	}
	
	
	/**
	 * Constructs the e. coli metabolic graph GraphDataLinker object with an added path data for
	 * compound C00049 -> C00047.
	 * @return e. coli metabolic graphdatalinker object with path data added
	 */
	public static GraphDataLinker constructEcoliTestGraphDataLinkerBioEdge(){
		//Construct graph data
		File graphDataLinkerFileReverseReactions = new File("ecoli_processes_reverseReactions.gdl");
		// This graph is used only for its node identifiers, which mark which inputGraph nodes are
		// reverse reactions. It is not part of the returned linker.
		GraphDataLinker graphDataLinkerReverseReactions = GraphDataLinker.newGraphDataLinker(graphDataLinkerFileReverseReactions);
		Graph graphReverseReactions = graphDataLinkerReverseReactions.getGraph();

		File inputGraphDataLinkerFile = new File("GDLfiles/allAnnotatedPathwaysInEcoliWithKeggIds.gdl");
		GraphDataLinker inputGraphDataLinker = GraphDataLinker.newGraphDataLinker(inputGraphDataLinkerFile);
		Graph inputGraph = inputGraphDataLinker.getGraph();
		
		//construct pathData object 
		Data pathData = Data.newData("path data");
		//get identifiers for start and end node
		String start = IdentifierConverter.getAmazeCompoundByKEGGId("C00049",inputGraphDataLinker);
		String end = IdentifierConverter.getAmazeCompoundByKEGGId("C00047",inputGraphDataLinker);

		// The KEGG lookups must resolve to nodes of inputGraph. Otherwise the JVM exits with
		// status -1.
		if(inputGraph.hasNode(start) && inputGraph.hasNode(end)){
			//put start and end in the Data object	
			pathData.put(start,"START",true);
			pathData.put(end,"END",true);
		}else{
			System.err.println("start or end node not in the graph!");
			System.exit(-1);
		}
		
		//go through nodes and add reversibility information 
		//(i.e. have this information as data: every node that is a reverse reaction has its incoming and
		//outgoing links labeled as a reverse reaction)
		for (Node node : graphReverseReactions.getNodes()) {
			// Nodes are matched across the two graphs by identifier only. Only arcs of inputGraph
			// get REVERSE labels, and nodes absent from inputGraph are ignored.
			if(inputGraph.hasNode(node.getIdentifier())){//if the two graphs contain same node
				Node inputGraphNode = inputGraph.getNode(node.getIdentifier());
				Collection<Arc> inArcs = new HashSet<Arc>(inputGraph.getInArcs(inputGraphNode));
				Collection<Arc> outArcs = new HashSet<Arc>(inputGraph.getOutArcs(inputGraphNode));
				//label all adjacent arcs as reverse arcs
				for (Arc arc : inArcs) {
					pathData.put(arc.getIdentifier(), "REVERSE", true);
				}
				for (Arc arc : outArcs) {
					pathData.put(arc.getIdentifier(), "REVERSE", true);
				}				
			}
		}

		pathData.put("params","nOfPaths",1);
		// Two Eppstein paths are requested while nOfPaths stays 1. Simple-path filtering is off
		// and the maximum length is fixed at 20.
		pathData.put("params","nOfEppstein",2);
		pathData.put("params","FilterNoReverse",true);
		pathData.put("params","FilterSimple",false);
		pathData.put("params","FilterDisjoint",false);
		pathData.put("params","FilterMaxLength",20);
		pathData.put("params","FilterMinLength",2);
		
		Data weightsData = Data.newData("weights data");
		//Construct weights data based on head node degree
		for (Arc arc : inputGraph.getArcs()) {
			Node head = inputGraph.getHead(arc);
			int connectivity = inputGraph.getDegree(head);
			weightsData.put(arc.getIdentifier(), "weight", connectivity);
		}
		//construct object that is needed as input for the shortest path calls (datalinker object)
		GraphDataLinker kShortestPathInputGraphDataLinker = GraphDataLinker.newGraphDataLinker(inputGraph);
		kShortestPathInputGraphDataLinker.addData(pathData);
		kShortestPathInputGraphDataLinker.addData(weightsData);
		return kShortestPathInputGraphDataLinker;
	}
	
	
	/**
	 * Constructs a graphdatalinker with small test graph having a hub and parameters data suitable for 
	 * the BioEdgeShortestPathAlgorithm, given a {start,end} pair.
	 * Uses ConstructTestGraphsForPathFinding to construct the test graph.
	 * @return graph with hub test graph datalinker
	 */
	public static GraphDataLinker constructGraphWithHubTestGraphDataLinkerBioEdge(String start, String end){
		//construct test graph
		Graph testGraph = ConstructTestGraphsForPathFinding.constructSimpleBipartiteGraphWithHub();
		
		//construct path data
		Data testPathData = Data.newData("path data");
		if(testGraph.hasNode(start) && testGraph.hasNode(end)){//put start and end in the Data object	
			testPathData.put(start,"START",true);
			testPathData.put(end,"END",true);
		}else{
			System.err.println("start or end node not in the graph!");
			System.exit(-1);
		}
		
		testPathData.put("params","nOfPaths",1);
		testPathData.put("params","nOfEppstein",1);
		testPathData.put("params","FilterNoReverse",true);
		testPathData.put("params","FilterSimple",true);
		testPathData.put("params","FilterDisjoint",false);
		testPathData.put("params","FilterMaxLength",20);
		testPathData.put("params","FilterMinLength",2);
		
		//put reversible reaction labels
		for (Node node : testGraph.getNodes()) {
			if(node.getIdentifier().contains("<")){//if reverse reaction
				//put reverse label on all adjacent arcs
				Collection<Arc> inArcs = new HashSet<Arc>(testGraph.getInArcs(node));
				Collection<Arc> outArcs = new HashSet<Arc>(testGraph.getOutArcs(node));
				for (Arc arc : inArcs) {
					testPathData.put(arc.getIdentifier(), "REVERSE", true);
				}
				for (Arc arc : outArcs) {
					testPathData.put(arc.getIdentifier(), "REVERSE", true);
				}				
			}
		}
		Data weightsData = Data.newData("weights data");
		//Construct weights data based on head node degree
		for (Arc arc : testGraph.getArcs()) {
			Node head = testGraph.getHead(arc);
			int connectivity = testGraph.getDegree(head);
			weightsData.put(arc.getIdentifier(), "weight", connectivity);
		}
		GraphDataLinker testGraphDataLinker = GraphDataLinker.newGraphDataLinker(testGraph);
		testGraphDataLinker.addData(testPathData);
		testGraphDataLinker.addData(weightsData);
		return testGraphDataLinker;
	}
	
	
	
	/**
	 * Constructs parameter data to be used for parameter data input to the parameter backtracking algorithm.
	 */
	public static Data constructSimpleTestGraphParamsDataBacktracking(String graphId, String start, String end){
		Data paramsData = Data.newData("parameters");
		// START and END are node-level annotations keyed by node identifier. All ranking and limit
		// parameters are keyed by graphId instead.
		paramsData.put(start,"START",new Boolean(true));
		paramsData.put(end,"END",new Boolean(true));
		// This asks for 5 ranked solutions, with path weight capped at 50 and level between 1 and
		// 30.
		paramsData.put(graphId,"NB_RANK",new Integer(5));
		// Nodes that share a value of this attribute are treated as one for exclusion. This lets
		// the forward and reverse nodes of a reaction be grouped.
		paramsData.put(graphId,"EXCLUSION_ATTRIBUTE","ReferencedObject.PublicId");
		paramsData.put(graphId,"MAX_WEIGHT",new Integer(50));
		paramsData.put(graphId,"MIN_LEVEL",new Integer(1));
		paramsData.put(graphId,"MAX_LEVEL",new Integer(30));
	
		return paramsData;
	}
	
	

	/**
	 * Constructs parameter data to be used for parameter data input to the parameter backtracking algorithm
	 * for the metabolic graph.
	 */
	public static Data constructMetabolicGraphTestParamsDataBacktracking(String graphId, String start, String end){
		Data paramsData = Data.newData("parameters");
		paramsData.put(start,"START",new Boolean(true));
		paramsData.put(end,"END",new Boolean(true));
		paramsData.put(graphId,"EXCLUSION_ATTRIBUTE","ReferencedObject.PublicId");
		// The metabolic graph uses 2 ranks, a larger weight cap of 1000 and a maximum level of 20.
		paramsData.put(graphId,"NB_RANK",new Integer(2));
		paramsData.put(graphId,"MAX_WEIGHT",new Integer(1000));
		paramsData.put(graphId,"MIN_LEVEL",new Integer(1));
		paramsData.put(graphId,"MAX_LEVEL",new Integer(20));
	
		return paramsData;
	}
	
	
	
	/**
	 * Constructs parameter data to be used for parameter data input to the parameter backtracking algorithm.
	 * This method allows to have multiple start and end nodes.
	 */
	public static Data constructSimpleGraphTestParamsDataBacktrackingMultipleStartAndEnds(String graphId, ArrayList<String> starts, ArrayList<String> ends){
		Data paramsData = Data.newData("parameters");
		// Every listed identifier becomes a START or END node. Empty lists add no endpoints, but
		// the graph-level parameters are still set.
		for (int i=0; i< starts.size(); i++) {
			paramsData.put(starts.get(i),"START",new Boolean(true));
		}
		for (int i=0; i< ends.size(); i++) {
			paramsData.put(ends.get(i),"END",new Boolean(true));
		}
		paramsData.put(graphId,"NB_RANK",new Integer(5));
		paramsData.put(graphId,"EXCLUSION_ATTRIBUTE","ReferencedObject.PublicId");
		paramsData.put(graphId,"MAX_WEIGHT",new Integer(50));
		paramsData.put(graphId,"MIN_LEVEL",new Integer(1));
		paramsData.put(graphId,"MAX_LEVEL",new Integer(30));
	
		return paramsData;
	}
		
}
