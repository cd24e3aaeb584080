/*
 * Runs AlgorithmLauncher.backtrack on small graphs from ConstructTestGraphsForPathFinding and on
 * E. coli graphs read from GDL files, then checks or prints the best-ranked result. Each test
 * builds its own GraphDataLinker, a parameters Data object and a weights Data object, so no state
 * is shared between tests. The parameters Data flags node identifiers with START or END and keys
 * the graph-wide settings (NB_RANK, EXCLUSION_ATTRIBUTE, MAX_WEIGHT, MIN_LEVEL, MAX_LEVEL) by the
 * graph identifier. Results are read from element 0 of the returned Vector, either through
 * annotations keyed by the graph identifier or through BranoTix.pathToString. JUnit 3 runs only
 * public methods whose names start with "test", so the skip-prefixed methods are not run.
 */
package be.ac.valtevel.bigre.pathwayinference.core.test;

import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.bigre.pathwayinference.core.util.IdentifierConverter;
import be.ac.valtevel.bigre.pathwayinference.core.util.WeightProvider;
import be.ac.valtevel.scmbb.shortestpath.core.AlgorithmLauncher;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.io.File;
import java.util.Vector;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class TestAlgorithmLauncher extends TestCase {
	
    /**
     * JUnit 3 uses the name to pick the test method that this instance runs.
     */
    public TestAlgorithmLauncher(String name) {
        super(name);
    }
    
	
	/**
	 * Searches start to end and then end to start on the same graph and weights, and asserts that
	 * the two best solutions have equal weight. If neither result has a Weight annotation, both
	 * values stay null and the assertion still passes.
	 */
	public void skiptestAlgorithmLauncherWithEcoliGraph() {
    	System.out.println("test AlgorithmLauncher with E. coli metabolic graph... ");
    	File inputFile = new File("GDLfiles/ecoli_processes.gdl");
    	GraphDataLinker inputGraphDataLinker = GraphDataLinker.newGraphDataLinker(inputFile);
		
		Graph graph = inputGraphDataLinker.getGraph();
		String graphId = graph.getIdentifier();
		
		String start = IdentifierConverter.getAmazeCompoundByKEGGId("C00049", inputGraphDataLinker);
		String end = IdentifierConverter.getAmazeCompoundByKEGGId("C00047", inputGraphDataLinker);

		int solution = 0;//what solution of the kbest should be tested

		//construct parameters for both directions of the query start end. 
		Data paramsDataFirstCall = ConstructTestParamsDataForPathFinding.constructMetabolicGraphTestParamsDataBacktracking(graphId, start, end);
		Data paramsDataSecondCall = ConstructTestParamsDataForPathFinding.constructMetabolicGraphTestParamsDataBacktracking(graphId, end, start);
		
		// Both backtrack calls share one weights object, so the only difference between the runs
		// is the direction of the query.
		Data weightsData = AlgorithmLauncher.computeConnectivityWeightsData(inputGraphDataLinker.getGraph());
		//compute shortest path
		Vector<Data> outputFirstCall = AlgorithmLauncher.backtrack(inputGraphDataLinker ,paramsDataFirstCall ,weightsData);
		Vector<Data> outputSecondCall = AlgorithmLauncher.backtrack(inputGraphDataLinker ,paramsDataSecondCall ,weightsData);
		//get weight of shortest path
		Double weightFirstPath = null;
		Double weightSecondPath = null;
		if(outputFirstCall.get(solution).hasAnnotation(inputGraphDataLinker.getGraph().getIdentifier(), "Weight")){
 			weightFirstPath = (Double)(outputFirstCall.get(solution).getAnnotation(inputGraphDataLinker.getGraph().getIdentifier(), "Weight"));
		}
		if(outputSecondCall.get(solution).hasAnnotation(inputGraphDataLinker.getGraph().getIdentifier(), "Weight")){
 			weightSecondPath = (Double)(outputSecondCall.get(solution).getAnnotation(inputGraphDataLinker.getGraph().getIdentifier(), "Weight"));
		}
		assertEquals(weightFirstPath, weightSecondPath); //k=1 solution (index 0) has same weight even if start and end are switched
	}
	
	
    /**
     * Two start and two end reactions are flagged, with the same graph-wide settings as
     * constructMetabolicGraphTestParamsDataBacktracking. The test makes no assertion, so it passes
     * unless an exception is thrown, and its result appears only in the printed path and weight.
     */
    public void testAlgorithmLauncherWithAlanineBioSynthesisInEcoliGraph() {
    	System.out.println("test AlgorithmLauncher with E. coli metabolic graph and alanine biosynthesis... ");
    	//get e. coli test graph
    	File inputFile = new File("GDLfiles/ecoli_processes.gdl");
    	GraphDataLinker inputGraphDataLinker = GraphDataLinker.newGraphDataLinker(inputFile);
		String graphId = inputGraphDataLinker.getGraph().getIdentifier();
    	//put start and end into the params data
    	String[] starts = IdentifierConverter.getAmazeReactionsByKEGGId("R01215",inputGraphDataLinker);
    	String[] ends = IdentifierConverter.getAmazeReactionsByKEGGId("R00401",inputGraphDataLinker);
    	Data paramsData = Data.newData("parameters");
		paramsData.put(starts[0],"START",new Boolean(true));
		paramsData.put(starts[1],"START",new Boolean(true));
		paramsData.put(ends[0],"END",new Boolean(true));
		paramsData.put(ends[1],"END",new Boolean(true));
		paramsData.put(graphId,"EXCLUSION_ATTRIBUTE","ReferencedObject.PublicId");
		paramsData.put(graphId,"NB_RANK",new Integer(2));
		paramsData.put(graphId,"MAX_WEIGHT",new Integer(1000));
		paramsData.put(graphId,"MIN_LEVEL",new Integer(1));
		paramsData.put(graphId,"MAX_LEVEL",new Integer(20));
		
	    // Unlike the other tests, the weights here come from WeightProvider, using the named
	    // attributes, instead of from computeConnectivityWeightsData.
	    WeightProvider provider = new WeightProvider(inputGraphDataLinker, "Differential_Connectivity_Weight", "Weight");	
	    Data weightsData = provider.getWeightData();

	    //call shortest path algorithm
	    Vector<Data> output = AlgorithmLauncher.backtrack(inputGraphDataLinker ,paramsData ,weightsData);
	    Double weightFirstPath = null;
	    // If the best result has no Weight annotation, weightFirstPath stays null and is printed
	    // as "null".
	    if(output.get(0).hasAnnotation(inputGraphDataLinker.getGraph().getIdentifier(), "Weight")){
	    	weightFirstPath = (Double)(output.get(0).getAnnotation(inputGraphDataLinker.getGraph().getIdentifier(), "Weight"));
	    }
	  //get path of solution with k=1 and print its nodes
	    String pathString = "";
	    if(output.get(0).hasAnnotation(inputGraphDataLinker.getGraph().getIdentifier(), "path")){
	    	// The path annotation is cast unchecked to Vector<String> of node identifiers. Each
	    	// identifier is replaced by its ReferencedObject.PublicId value from the linker, and
	    	// the values are joined with trailing tabs.
	    	Vector<String> path = (Vector<String>)output.get(0).getAnnotation(inputGraphDataLinker.getGraph().getIdentifier(), "path");
	        for (int i=0; i<path.size(); i++){
	            pathString = pathString + BranoTix.getDataValueHavingIdentifierAndAttribute(inputGraphDataLinker,path.get(i),"ReferencedObject.PublicId") + "\t";
	        }
	    }
	    System.out.println("inferred path k=1: " + pathString+ "\nweight k=1: " + weightFirstPath);
    }
    
    
	/**
	 * Searches the 10-node simple graph from compound_id2 to compound_id6 with connectivity
	 * weights. It expects the best path to have weight 10.0 and to list the compounds in order
	 * from the start.
	 */
	public void testAlgorithmLauncherWithSimpleGraph() {
		System.out.println("test AlgorithmLauncher with simple graph...");
		//construct test graph and data linker
		Graph testGraph = ConstructTestGraphsForPathFinding.constructSimpleTestGraph(10);
		String graphId = testGraph.getIdentifier();
		GraphDataLinker testGraphDataLinker = GraphDataLinker.newGraphDataLinker(testGraph);
		String start = "compound_id2";
		String end = "compound_id6";
		
		//test algorithm launcher with test graph
		Data parametersData = ConstructTestParamsDataForPathFinding.constructSimpleTestGraphParamsDataBacktracking(graphId, start, end);
		//construct weights data for shortest path algorithm
		Data weightsData = AlgorithmLauncher.computeConnectivityWeightsData(testGraphDataLinker.getGraph());
		//test shortest path algorithm
		Vector<Data> resultVector = AlgorithmLauncher.backtrack(testGraphDataLinker ,parametersData ,weightsData);
		// The expected string begins with the weight, then an empty field between two tabs, then
		// each node identifier followed by a tab.
		String resultString = BranoTix.pathToString(resultVector.get(0), testGraphDataLinker, start, true, "aMAZEId");
		//expected result string
		String expectedResult = "10.0\t\tcompound_id2\tcompound_id3\tcompound_id4\tcompound_id5\tcompound_id6\t";
		assertEquals(resultString,expectedResult);
	}
	
	
	public void testAlgorithmLauncherWithSimpleGraphHavingReverseReactions(){
		System.out.println("Test AlgorithmLauncher with simple graph having reverse reactions...");
		//construct test graph and data linker and add test data
		Graph testGraph = ConstructTestGraphsForPathFinding.constructSimpleTestGraphWithReverseReactions(10);
		String graphId = testGraph.getIdentifier();
		GraphDataLinker testGraphDataLinker = GraphDataLinker.newGraphDataLinker(testGraph);
		
		//add test data to data linker
		Data testData = Data.newData("test data");
		//label reaction nodes (i.e. all nodes containing "reaction_id") to match labeling in amaze graph, where reactions
		//are labeled by their publicId
		for (Node node : testGraph.getNodes()) {
			// Nodes that differ only in the last character of their identifier get the same
			// attribute value. For example, "reaction_id5<" is stored as "reaction_id5".
			// EXCLUSION_ATTRIBUTE in the parameters names this same attribute.
			if(node.getIdentifier().contains( "reaction_id")){
				String exclusionAttributeValue = node.getIdentifier().substring(0, node.getIdentifier().length()-1);
				testData.put(node.getIdentifier(), "ReferencedObject.PublicId", exclusionAttributeValue);
			}
		}
		testGraphDataLinker.addData(testData);

		String start = "compound_id6";
		String end = "compound_id2";
		
		// If either node is missing, the test prints a message and passes without an assertion.
		if (testGraph.hasNode(start) && testGraph.hasNode(end)) {
			Data parametersData = ConstructTestParamsDataForPathFinding.constructSimpleTestGraphParamsDataBacktracking(graphId, start, end);
			//construct weights data for shortest path algorithm
			Data weightsData = AlgorithmLauncher.computeConnectivityWeightsData(testGraphDataLinker.getGraph());
			//test shortest path algorithm
			Vector<Data> resultVector = AlgorithmLauncher.backtrack(testGraphDataLinker ,parametersData ,weightsData);
			String result = BranoTix.pathToString(resultVector.get(0), testGraphDataLinker, start, true, "aMAZEId");
			//expected result string
			String expectedResult = "28.0\t\tcompound_id6\treaction_id5<\tcompound_id5\treaction_id4<\tcompound_id4\treaction_id3<\tcompound_id3\treaction_id2<\tcompound_id2\t";
			assertEquals(result,expectedResult);
		} else {
			System.out.println("Graph doesn't contain start and end node!");
		}
	}
	
	
	public void testAlgorithmLauncherWithSimpleBipartiteGraphWithHub(){
		System.out.println("Test algorithm launcher with simple bipartite graph having one hub....");
		String start = "compound_id4";
		String end = "compound_id2";
		
		//construct hubgraph
		Graph hubGraph = ConstructTestGraphsForPathFinding.constructSimpleBipartiteGraphWithHub();
		// The weights are computed on the same Graph object that the linker wraps, so the arc and
		// node identifiers match those seen by backtrack.
		Data hubGraphWeightsData = AlgorithmLauncher.computeConnectivityWeightsData(hubGraph);
		GraphDataLinker testGraphDataLinker = GraphDataLinker.newGraphDataLinker(hubGraph);
		
		//put exclusion data into data linker
		Data hubGraphExclusionData = Data.newData("test data");
		//label reaction nodes (i.e. all nodes containing "reaction_id") to match labeling in amaze graph, where reactions
		//are labeled by their publicId
		for (Node node : hubGraph.getNodes()) {
			if(node.getIdentifier().contains( "reaction_id")){
				String exclusionAttributeValue = node.getIdentifier().substring(0, node.getIdentifier().length()-1);
				hubGraphExclusionData.put(node.getIdentifier(), "ReferencedObject.PublicId", exclusionAttributeValue);
			}
		}
		testGraphDataLinker.addData(hubGraphExclusionData);

		Data parametersData = ConstructTestParamsDataForPathFinding.constructSimpleTestGraphParamsDataBacktracking(hubGraph.getIdentifier(), start, end);
		//test shortest path algorithm
		Vector<Data> hubGraphResultVector = AlgorithmLauncher.backtrack(testGraphDataLinker ,parametersData ,hubGraphWeightsData);
		String result = BranoTix.pathToString(hubGraphResultVector.get(0), testGraphDataLinker, start, true, "aMAZEId");
		//expected result string: start->r6(reverse)->c5->r4(reverse)->c6->r7->c2
		String expectedResult = "23.0\t\tcompound_id4\treaction_id6<\tcompound_id5\treaction_id4<\tcompound_id6\treaction_id7>\tcompound_id2\t";
		assertEquals(result, expectedResult);
	}
	
	
	/**
	 * No exclusion data is added here. An empty attribute name is passed to pathToString, and the
	 * expected best path lists only node_id0 and node_id3, with weight 12.0.
	 */
	public void testAlgorithmLauncherWithGipsisGraph(){
		System.out.println("test AlgorithmLauncher with Gipsis test graph... ");
		String start = "node_id0";
		String end = "node_id3";
		
		//construct Gipsi test graph
		Graph gipsisGraph = ConstructTestGraphsForPathFinding.constructTestGraphForGipsi();
		Data gipsisGraphWeightData = AlgorithmLauncher.computeConnectivityWeightsData(gipsisGraph);
		GraphDataLinker testGraphDataLinker = GraphDataLinker.newGraphDataLinker(gipsisGraph);
		
		Data parametersData = ConstructTestParamsDataForPathFinding.constructSimpleTestGraphParamsDataBacktracking(gipsisGraph.getIdentifier(), start, end);
		//test shortest path algorithm
		Vector<Data> gipsisGraphResultVector = AlgorithmLauncher.backtrack(testGraphDataLinker ,parametersData ,gipsisGraphWeightData);
		String path = BranoTix.pathToString(gipsisGraphResultVector.get(0), testGraphDataLinker, start, true, "");
		assertEquals(path, "12.0\t\tnode_id0\tnode_id3\t");
	}
	
	
	/**
	 * Prints the connectivity weights of water, CO2 and AMP in the metabolic graph.
	 */
	public static void skipcheckWeightOfUbiquitousCompounds() {
		// Because this method is static and has no "test" prefix, JUnit never runs it. It only
		// prints the Weight annotation that computeConnectivityWeightsData stores under each of
		// these three node identifiers.
		String H20Id = "aMAZE Database-8ee9343b-1ebd-4586-af19-1f4d650ef5dd";
		String CO2Id = "aMAZE Database-2470f6ae-1176-4286-a8aa-5b0d96e63f48";
		String AMPId = "aMAZE Database-530d6b76-7e51-4f33-bc03-f0cdfd8a397b";
    	File inputFile = new File("GDLfiles/AmazeDataWithKEGGIds.gdl");
    	System.out.println("Reading in graph...");
		GraphDataLinker inputGraphDataLinker = GraphDataLinker.newGraphDataLinker(inputFile);
		Data weightsData = AlgorithmLauncher.computeConnectivityWeightsData(inputGraphDataLinker.getGraph());		
		System.out.println("degree(H20) " + weightsData.getAnnotation(H20Id,"Weight"));
		System.out.println("degree(CO2) " + weightsData.getAnnotation(CO2Id,"Weight"));
		System.out.println("degree(AMP) " + weightsData.getAnnotation(AMPId,"Weight"));
	}

    /**
     * TestRunner.run builds a suite from this class and runs it in the console, so the tests can
     * run without a separate JUnit launcher.
     */
    public static void main(String args[]) {
    	TestRunner.run(TestAlgorithmLauncher.class);
    }
}
