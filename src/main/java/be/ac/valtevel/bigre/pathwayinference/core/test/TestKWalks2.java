/*
 * Runs the kWalks2 variant of KWalksWrapper on a reaction graph loaded from a GDL file, seeds it
 * with groups of node ids and shows the extracted subgraph in Cytoscape. Before every test, setUp
 * loads the graph, builds edge weights through a WeightProvider and fills a fresh parameter set,
 * so a test may overwrite entries with replace without affecting the next one. Each test builds
 * seed groups and hands graph, seeds and parameters to a wrapper. It then sets the wrapper's
 * public flags and weights, calls execute and only then reads the subgraph. The JUnit 3 runner
 * only picks up methods whose names begin with "test", so the "skiptest" methods stay in the class
 * without running.
 */
package be.ac.valtevel.bigre.pathwayinference.core.test;

import be.ac.valtevel.bigre.pathwayinference.core.algorithm.KWalksWrapper;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.bigre.pathwayinference.core.util.Groups;
import be.ac.valtevel.bigre.pathwayinference.core.util.WeightProvider;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import junit.framework.TestCase;
import junit.textui.TestRunner;

/**
 * This is a unit test class for the KWalksWrapper using kWalks2.
 *
 */
public class TestKWalks2 extends TestCase {

	/** holds the input network */
	private GraphDataLinker _inputGDL;
	/** holds the weights of the edges */
	private Data _weightsData;
	/** holds the algorithm configuration params */
	private Data _configData;

	@Override
	protected void setUp() throws Exception
	{
		String fileName = "GDLfiles/kWalksREA_MetaCyc_Differential_Connectivity_Weight_directed_true.gdl";
		_inputGDL = GraphDataLinker.newGraphDataLinker(fileName);
		
		WeightProvider provider = new WeightProvider(_inputGDL,"Differential_Connectivity_Weight","weight");
		
		// The three flags are passed by position; the resulting Data is handed to every wrapper
		// built in the test through setWeightsData.
		_weightsData = provider.computeWeights(false, true, false);
		
		setDefaultKWalksConfiguration();

	}

	/**
	 * Fills the configuration with the default kWalks2 parameters.
	 */
	private void setDefaultKWalksConfiguration() {
		//local configuration
		String kWalks2Executable = "/Users/someuser/Documents/PathwayInference/Kwalk2/bin/";
		
		// All parameters sit in the PARAM section of one Data object that the wrapper receives
		// whole; this set turns on both kWalks2 and local and points kWalks.Executable at a
		// directory that holds the binary.
		_configData = Data.newData("k walks config");
		_configData.put("PARAM", "KWalksGraph", false);
		_configData.put("PARAM", "KWalksType", "Limited");
		_configData.put("PARAM", "SubgraphExtraction", "MyAutoExtraction");
		_configData.put("PARAM", "ExtractionModus", 1); // Score vs Depth
		_configData.put("PARAM", "MaxStepNumber", 50);  // for the ExtractionModus. Set to high number when deactivated
		_configData.put("PARAM", "UpTo", new Boolean(true));  // after (false) or up to (true) extraction
		_configData.put("PARAM", "Iteration", new Boolean(true));  // iterate the procedure
		_configData.put("PARAM", "IterationNumber", 3);  // the number of iterations
		_configData.put("PARAM", "EXCLUSION_ATTRIBUTE", "ReferencedObject.PublicId"); // the exclusion grouping attribute 
		_configData.put("PARAM", "local", true);  // whether to use a local installation
		_configData.put("PARAM", "Save.Relevances", false);
		_configData.put("PARAM", "kWalks.Executable", kWalks2Executable);  // the path to kWalks
		_configData.put("PARAM", "AddReverseArcs", false);
		_configData.put("PARAM", "kWalks2", true);
		_configData.put("PARAM", "NodeIntegerAttributeKey", "NodeInteger"); // The nodeInteger attribute
	}

	/**
	 * Two compound seeds, each alone in a group named by its id plus a G suffix; no replace calls
	 * are made, so the run uses the defaults from setUp unchanged.
	 */
	public void skiptestLimitedKWalksWithLysineBioSynthesisCompounds ()
	{		
		Groups seedGroups = new Groups();
		seedGroups.addGroupMember("C00049", "C00049G"); //L-aspartate
		seedGroups.addGroupMember("C00047", "C00047G"); //L-lysine
		
		KWalksWrapper launcher = new KWalksWrapper(_inputGDL, seedGroups, _configData);
		launcher.keepTempFiles = false;
		launcher.verbose = true;
		launcher.setWeightsData(_weightsData);
		
		launcher.execute();
		
		GraphDataLinker result = launcher.getSubgraph();
		
		BranoTix.displayInCytoscapeWithCheck(result, "lysine_compounds");
	}
	
	/**
	 * This is the only method here that the runner executes; AddReverseArcs is switched on for
	 * this run only, and KWalksGraph is written with the value it already has.
	 */
	public void testLimitedKWalksWithHydroxyProlineDegradationReactions ()
	{		
		_configData.replace("PARAM", "KWalksGraph", false);
		_configData.replace("PARAM", "AddReverseArcs", true);
		
		// Each reaction id appears once with a '>' suffix and once with a '<' suffix, and both are
		// filed under the bare id, so four members form two groups.
		Groups seedGroups = new Groups();
		seedGroups.addGroupMember("HYDROXYPRODEHYDROG-RXN>", "HYDROXYPRODEHYDROG-RXN");
		seedGroups.addGroupMember("HYDROXYPRODEHYDROG-RXN<", "HYDROXYPRODEHYDROG-RXN");
		seedGroups.addGroupMember("4OH2OXOGLUTARALDOL-RXN<", "4OH2OXOGLUTARALDOL-RXN");
		seedGroups.addGroupMember("4OH2OXOGLUTARALDOL-RXN>", "4OH2OXOGLUTARALDOL-RXN");
		
		KWalksWrapper launcher = new KWalksWrapper(_inputGDL, seedGroups, _configData);
		launcher.keepTempFiles = false;
		// This run sets forceOldIteration to false, while the butanediol variant below sets it to
		// true with otherwise the same wrapper flags.
		launcher.forceOldIteration = false;
		launcher.verbose = true;
		launcher.setWeightsData(_weightsData);
		
		launcher.execute();
		
		GraphDataLinker result = launcher.getSubgraph();
	
		BranoTix.displayInCytoscapeWithCheck(result, "hydroxyproline_degradation");
	}
	
	public void skiptestLimitedKWalksWithButanediolBiosynthesisReactions ()
	{		
			
		_configData.replace("PARAM", "KWalksGraph", false);
		_configData.replace("PARAM", "AddReverseArcs", true);
		
		Groups seedGroups = new Groups();
		// Eight members in four groups, two suffixed ids per reaction, each pair grouped under its
		// bare reaction id.
		seedGroups.addGroupMember("(R,R)-BUTANEDIOL-DEHYDROGENASE-RXN>", "(R,R)-BUTANEDIOL-DEHYDROGENASE-RXN");
		seedGroups.addGroupMember("(R,R)-BUTANEDIOL-DEHYDROGENASE-RXN<", "(R,R)-BUTANEDIOL-DEHYDROGENASE-RXN");
		
		seedGroups.addGroupMember("R81-RXN>", "R81-RXN");
		seedGroups.addGroupMember("R81-RXN<", "R81-RXN");
		
		seedGroups.addGroupMember("3PGAREARR-RXN>", "3PGAREARR-RXN");
		seedGroups.addGroupMember("3PGAREARR-RXN<", "3PGAREARR-RXN");
		
		seedGroups.addGroupMember("ALCOHOL-DEHYDROG-RXN>", "ALCOHOL-DEHYDROG-RXN");
		seedGroups.addGroupMember("ALCOHOL-DEHYDROG-RXN<", "ALCOHOL-DEHYDROG-RXN");
		
		
		KWalksWrapper launcher = new KWalksWrapper(_inputGDL, seedGroups, _configData);
		launcher.keepTempFiles = false;
		launcher.forceOldIteration = true;
		launcher.verbose = true;
		launcher.setWeightsData(_weightsData);
		
		launcher.execute();
		
		GraphDataLinker result = launcher.getSubgraph();
		
		BranoTix.displayInCytoscapeWithCheck(result, "butanediol_biosyn_old_iter");
		
	}

	/**
	 * Runs the test cases of this class
	 * 
	 * @param args unused parameters
	 */
	public static void main(String[] args) {
		// TestRunner.run builds a suite from the class's public test-prefixed methods and prints
		// the results to the console.
		TestRunner.run(TestKWalks2.class);
	}

}
