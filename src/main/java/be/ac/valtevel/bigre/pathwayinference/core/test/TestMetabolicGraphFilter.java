package be.ac.valtevel.bigre.pathwayinference.core.test;

import be.ac.valtevel.bigre.pathwayinference.core.core.PathwayinferenceLauncher;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.bigre.pathwayinference.core.util.Groups;
import be.ac.valtevel.bigre.pathwayinference.core.util.MetabolicGraphFilter;
import be.ac.valtevel.scmbb.shortestpath.core.AlgorithmLauncher;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.util.Vector;

import junit.framework.TestCase;
import junit.textui.TestRunner;

/**
 * This is a unit test class for the MetabolicGraphFilter.
 *
 */
public class TestMetabolicGraphFilter extends TestCase {

	public TestMetabolicGraphFilter(String name) {
		super(name);
	}

	
	/**
	 * This is a test to check the functioning of the Metabolic Graph filtering.
	 * Just a simple graph is loaded in.
	 */
	public void testFilteringOfProblematicReactionPair ()
	{
		//do the construction and such
		GraphDataLinker testGraphdataLinker = ConstructTestGraphDataLinkersForToolCheck.constructTestGraphDataLinkerWithProblematicReactionPair();
				
		// This assumes the test graph carries its annotation data as the first entry of
		// getDatas().
		Data testData = testGraphdataLinker.getDatas().get(0);
		
		//execute the testing
		MetabolicGraphFilter metabolicFilter = new MetabolicGraphFilter(testGraphdataLinker, "ReferencedObject.PublicId");
		metabolicFilter.markExclusionGroups = true;
		metabolicFilter.setGroupExclusionAttribute("Exclusion.Group");
		// With markExclusionGroups set to true, filter writes exclusion groups under
		// "Exclusion.Group"; the check below reads the ReferencedObject.PublicId annotation.
		metabolicFilter.filter();
		
		//test for assertion
		String exclusionAttributeValueR0 = (String) testData.getAnnotation("reaction_id0>", "ReferencedObject.PublicId");
		String exclusionAttributeValueR1 = (String) testData.getAnnotation("reaction_id1>", "ReferencedObject.PublicId");
		
		// The filter must give both forward reactions of the problematic pair the same PublicId
		// value, which puts them in one exclusion group.
		assertEquals(exclusionAttributeValueR0, exclusionAttributeValueR1);
		
		//TODO add that C00005 is present
		
		//now check if the algorithm works with this input data
		String start = "A";
		String end = "D";
		
		Data paramsData = ConstructTestParamsDataForPathFinding.constructSimpleTestGraphParamsDataBacktracking(testGraphdataLinker.getGraph().getIdentifier(), start, end);
		
		// The connectivity weights come from the graph after filtering, so they reflect the
		// changes the filter made.
		Data weightsData = AlgorithmLauncher.computeConnectivityWeightsData(testGraphdataLinker.getGraph());
		
		Vector<Data> output = AlgorithmLauncher.backtrack(testGraphdataLinker, paramsData, weightsData);
		
		// Only the first path returned by backtrack is checked, and it is rendered starting from
		// node A.
		String solutionPath = BranoTix.pathToString(output.get(0), testGraphdataLinker, start, true, "");
		
		//The solution passes through the compounds A, C00005, E and D
		String expectedSolution = "29.0\t\tA\treaction_id0>\tC00005\treaction_id3>\tE\treaction_id4>\tD\t";
		
		// The arguments are passed as (actual, expected), so a failure message shows the two
		// values swapped.
		assertEquals(solutionPath, expectedSolution);

	}

	/**
	 * This is a test to check the functioning of the Metabolic Graph filtering
	 * on a simple but realistic pathway.
	 * 
	 */
	public void testFilteringOnBetaAlaninePathway ()
	{
		//user defines paths		
		////////////////////////
		String metabolicGraphFileString = "GDLfiles/standardEcoliREAGraph.gdl";
		
		//construction
		////////////////////////
		GraphDataLinker inputGraphDataLinker = GraphDataLinker.newGraphDataLinker(metabolicGraphFileString);
		
		//analysis
		////////////////////////
		MetabolicGraphFilter metabolicFilter = new MetabolicGraphFilter(inputGraphDataLinker, "ReferencedObject.PublicId");
		metabolicFilter.markExclusionGroups = true;
		metabolicFilter.setGroupExclusionAttribute("Exclusion.Group");
		// The filter works in place on inputGraphDataLinker, and this filtered graph is the one
		// passed to the launcher below.
		metabolicFilter.filter();
		
		System.out.println(metabolicFilter.assembleReport());

		//////////////////prepare for Pathwayinference
				
		//only beta_alanine
		Groups groups = new Groups();
		groups.addGroupMember("C05340", "C05340G");
		groups.addGroupMember("C05341", "C05341G");
		
		//user defines configuration
		////////////////////////
		Data configurationData = Data.newData("configuration data");
		configurationData.put("PARAM", "epsilon", 0.0);
		configurationData.put("PARAM", "kShortestPathAlgorithm", "REA");
		// This test depends on a REA executable at this absolute local path; it cannot run on a
		// machine that lacks it.
		configurationData.put("PARAM", "kShortestPathAlg.Executable", "/Users/someuser/Documents/PathwayInference/kShortestPathIngi/REA-1.1");
		configurationData.put("PARAM", "Weight.Policy", "Differential_Connectivity_Weight");
		configurationData.put("PARAM", "MetabolicStandardGraph", new Boolean(true));
		configurationData.put("PARAM", "REAGraph", new Boolean(true));
		// This setting relies on the exclusion groups written by the filter above under the same
		// "Exclusion.Group" attribute.
		configurationData.put("PARAM", "Exclusion.Group", new Boolean(true));
		
		//launch pathwayinference
		////////////////////////
		
		PathwayinferenceLauncher pathwayinferenceLauncher = new PathwayinferenceLauncher(groups);
		pathwayinferenceLauncher.setMetabolicGraphDataLinker(inputGraphDataLinker);
		pathwayinferenceLauncher.setConfigurationParams(configurationData);
		
		pathwayinferenceLauncher.verbose = true;
		pathwayinferenceLauncher.overwrite = true;
		
		pathwayinferenceLauncher.launchPathwayinference();
		
		//display the results
		////////////////////////
		pathwayinferenceLauncher.displayResultsInConsole("PublicId");
		
		
		System.out.println(pathwayinferenceLauncher.toString());
	}

	/**
	 * Runs the test cases of this class
	 * 
	 * @param args unused parameters
	 */
	public static void main(String[] args) {
		TestRunner.run(TestMetabolicGraphFilter.class);
	}
	
}
