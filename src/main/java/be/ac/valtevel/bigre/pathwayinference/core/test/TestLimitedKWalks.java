/*
 * Runs KWalksWrapper in its limited mode, with kWalks2 and local both switched off, on a reaction
 * graph loaded from a GDL file. Before each test, setUp loads the graph, builds the weights and
 * fills the default parameters, so replace calls inside one test do not carry into the next. Every
 * test follows one pattern: build seed groups, construct the wrapper from graph, seeds and
 * configuration, set verbose and weights, execute, then fetch the subgraph and either display it
 * through BranoTix or print it. Of these, only the hydroxyproline method has a name the JUnit 3
 * runner picks up; the others are prefixed with "skiptest".
 */
package be.ac.valtevel.bigre.pathwayinference.core.test;

import be.ac.valtevel.bigre.pathwayinference.core.algorithm.KWalksWrapper;
import be.ac.valtevel.bigre.pathwayinference.core.io.AttributeWriter;
import be.ac.valtevel.bigre.pathwayinference.core.io.GraphFlatFileExporter;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.bigre.pathwayinference.core.util.Groups;
import be.ac.valtevel.bigre.pathwayinference.core.util.WeightProvider;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;
import junit.textui.TestRunner;

/**
 * This is a unit test class for the KWalksWrapper in limited mode.
 *
 */
public class TestLimitedKWalks extends TestCase {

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
		
		// Weights are computed once per test and shared by every wrapper that test builds,
		// including both runs of the iteration test.
		_weightsData = provider.computeWeights(false, true, false);
		
		setDefaultKWalksConfiguration();

	}

	/**
	 * Fills the configuration with the default limited kWalks parameters.
	 */
	private void setDefaultKWalksConfiguration() {
		// Each key goes into the PARAM section once with put; tests change values later with
		// replace. Unlike the kWalks2 setup, no executable path is stored here.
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
		_configData.put("PARAM", "local", false);  // whether to use a local installation
		_configData.put("PARAM", "Save.Relevances", false);
		_configData.put("PARAM", "AddReverseArcs", false);
		_configData.put("PARAM", "kWalks2", false);
		_configData.put("PARAM", "NodeIntegerAttributeKey", "NodeInteger");

	}

	/**
	 * Switches AddReverseArcs on for this run; KWalksGraph is rewritten with its default value.
	 * keepTempFiles is cleared, and forceOldIteration is left at whatever the wrapper starts with.
	 */
	public void testLimitedKWalksWithHydroxyProlineDegradationReactions ()
	{		
		_configData.replace("PARAM", "KWalksGraph", false);
		_configData.replace("PARAM", "AddReverseArcs", true);
		
		Groups seedGroups = new Groups();
		// Both suffixed ids of a reaction share the bare reaction id as their group name, which
		// gives two groups of two members.
		seedGroups.addGroupMember("HYDROXYPRODEHYDROG-RXN>", "HYDROXYPRODEHYDROG-RXN");
		seedGroups.addGroupMember("HYDROXYPRODEHYDROG-RXN<", "HYDROXYPRODEHYDROG-RXN");
		seedGroups.addGroupMember("4OH2OXOGLUTARALDOL-RXN<", "4OH2OXOGLUTARALDOL-RXN");
		seedGroups.addGroupMember("4OH2OXOGLUTARALDOL-RXN>", "4OH2OXOGLUTARALDOL-RXN");
		
		KWalksWrapper launcher = new KWalksWrapper(_inputGDL, seedGroups, _configData);
		launcher.keepTempFiles = false;
		launcher.verbose = true;
		launcher.setWeightsData(_weightsData);
		
		launcher.execute();
		
		GraphDataLinker result = launcher.getSubgraph();
	
		BranoTix.displayInCytoscapeWithCheck(result, "hydroxyproline_degradation");
	}
	
	/**
	 * Uses the same reverse-arc setting as the hydroxyproline test, with four reactions seeded as
	 * eight members in four groups.
	 */
	public void skiptestLimitedKWalksWithButanediolBiosynthesisReactions ()
	{		
			
		_configData.replace("PARAM", "KWalksGraph", false);
		_configData.replace("PARAM", "AddReverseArcs", true);
		
		Groups seedGroups = new Groups();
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
		launcher.verbose = true;
		launcher.setWeightsData(_weightsData);
		
		launcher.execute();
		
		// The returned subgraph is discarded, so this run only exercises execution and extraction,
		// with nothing displayed or checked.
		launcher.getSubgraph();
	}
	
	/**
	 * Two reactions, each seeded with both suffixed ids under its bare id; unlike the other
	 * limited runs, forceOldIteration is set explicitly to false.
	 */
	public void skiptestLimitedKWalksWithCysteineBiosynthesisReactions ()
	{		
		_configData.replace("PARAM", "KWalksGraph", false);
		_configData.replace("PARAM", "AddReverseArcs", true);
		
		Groups seedGroups = new Groups();
		seedGroups.addGroupMember("PGLYCDEHYDROG-RXN>", "PGLYCDEHYDROG-RXN"); //serine
		seedGroups.addGroupMember("PGLYCDEHYDROG-RXN<", "PGLYCDEHYDROG-RXN");
		seedGroups.addGroupMember("CYSTATHIONASE-RXN>", "CYSTATHIONASE-RXN"); //cysteine
		seedGroups.addGroupMember("CYSTATHIONASE-RXN<", "CYSTATHIONASE-RXN");
		
		KWalksWrapper launcher = new KWalksWrapper(_inputGDL, seedGroups, _configData);
		launcher.keepTempFiles = false;
		launcher.forceOldIteration = false;
		launcher.verbose = true;
		launcher.setWeightsData(_weightsData);
		
		launcher.execute();
		
		GraphDataLinker result = launcher.getSubgraph();
	
		BranoTix.displayInCytoscapeWithCheck(result, "cys_biosyn");
	}
	
	/**
	 * Three compound seeds, each alone in a group named by its id plus G; the setUp defaults apply
	 * unchanged, and keepTempFiles is not set.
	 */
	public void skiptestLimitedKWalksWithLysineBioSynthesisCompounds ()
	{		
		Groups seedGroups = new Groups();
		seedGroups.addGroupMember("C00049", "C00049G"); //L-aspartate
		seedGroups.addGroupMember("C00047", "C00047G"); //L-lysine
		seedGroups.addGroupMember("C00073", "C00073G");
		
		KWalksWrapper launcher = new KWalksWrapper(_inputGDL, seedGroups, _configData);
		launcher.verbose = true;
		launcher.setWeightsData(_weightsData);
		
		//launch
		launcher.execute();
		
		GraphDataLinker result = launcher.getSubgraph();
		
		BranoTix.displayInCytoscapeWithCheck(result, "lysine_compounds");
	}
	
	/**
	 * This test checks a simple graph with only compounds and prints
	 * the resulting weights and network.
	 */
	public void skiptestLimitedKWalksWithCompounds ()
	{		
		// Two compound seeds in two separate groups; instead of a Cytoscape display, the result is
		// written to standard output twice.
		Groups seedGroups = new Groups();
		seedGroups.addGroupMember("C00025", "C00025G");
		seedGroups.addGroupMember("C00133", "C00133G");
		
		KWalksWrapper launcher = new KWalksWrapper(_inputGDL, seedGroups, _configData);
		launcher.verbose = true;
		launcher.setWeightsData(_weightsData);
		
		//launch
		launcher.execute();
		
		GraphDataLinker result = launcher.getSubgraph();
		
		//output weights and network
		List<String> attributes = new ArrayList<String>();
		// Only the weight attribute is listed, so the attribute string carries that one attribute
		// for the elements of the result subgraph.
		attributes.add("weight");
		AttributeWriter attribWriter = new AttributeWriter(result, attributes);
		// graphElementsOnly and nodesOnly are both set to false before the attribute string is
		// built.
		attribWriter.graphElementsOnly = false;
		attribWriter.nodesOnly = false;
		
		System.out.println(attribWriter.getAttributeFileString());
		
		// The same subgraph is printed again as a flat-file export; the constructor and export
		// flags are passed by position.
		GraphFlatFileExporter writer = new GraphFlatFileExporter(result, false, false);
		System.out.println(writer.exportToStringWithPredefAttribs(true, false, false));		
	}
	
		
	/**
	 * This test checks a simple graph including reactions.
	 */
	public void skiptestLimitedKWalksWithReactions ()
	{		
		// Three reactions give six members in three groups, each group holding the '>' and '<' ids
		// of one reaction.
		Groups seedGroups = new Groups();
		seedGroups.addGroupMember("R04779>", "R04779");
		seedGroups.addGroupMember("R04779<", "R04779");
		seedGroups.addGroupMember("R01061>", "R01061");
		seedGroups.addGroupMember("R01061<", "R01061");
		seedGroups.addGroupMember("R00200>", "R00200");
		seedGroups.addGroupMember("R00200<", "R00200");
		
		KWalksWrapper launcher = new KWalksWrapper(_inputGDL, seedGroups, _configData);
		launcher.verbose = true;
		launcher.setWeightsData(_weightsData);
		
		//launch
		launcher.execute();
		
		GraphDataLinker result = launcher.getSubgraph();
		
		BranoTix.displayInCytoscapeWithCheck(result, "glycolysis");
	}
	
	/**
	 * This test checks a simple graph including reactions.
	 * 
	 */
	public void skiptestLimitedKWalksWithLysineBioSynthesisReactions ()
	{		
			
		// The same two reactions as the iteration test, so both methods start from identical seeds
		// and defaults.
		Groups seedGroups = new Groups();
		seedGroups.addGroupMember("R00480>", "R00480");
		seedGroups.addGroupMember("R00480<", "R00480");
		seedGroups.addGroupMember("R00451>", "R00451");
		seedGroups.addGroupMember("R00451<", "R00451");
		
		KWalksWrapper launcher = new KWalksWrapper(_inputGDL, seedGroups, _configData);
		launcher.verbose = true;
		launcher.setWeightsData(_weightsData);
		
		//launch
		launcher.execute();
		
		GraphDataLinker result = launcher.getSubgraph();
	
		
		BranoTix.displayInCytoscapeWithCheck(result, "lysine_reactions");
	}
	
	/**
	 * This test investigates whether the iteration is properly executed.
	 * 
	 */
	public void skiptestLimitedKWalksWithIteration ()
	{		
			
		// The first run keeps the setUp defaults, Iteration true and IterationNumber 3; the second
		// changes only IterationNumber, from 3 to 2, because replacing Iteration with true leaves
		// it as it was.
		int iterNumber = 2;
		
		Groups seedGroups = new Groups();
		seedGroups.addGroupMember("R00480>", "R00480");
		seedGroups.addGroupMember("R00480<", "R00480");
		seedGroups.addGroupMember("R00451>", "R00451");
		seedGroups.addGroupMember("R00451<", "R00451");
		
		KWalksWrapper launcher = new KWalksWrapper(_inputGDL, seedGroups, _configData);
		launcher.verbose = true;
		launcher.setWeightsData(_weightsData);
		
		//launch
		launcher.execute();
		
		GraphDataLinker result = launcher.getSubgraph();
	
		System.out.println("Results with no iteration");
		BranoTix.displayInCytoscapeWithCheck(result, "lysine");
		
		//second run with the given number of iterations
		_configData.replace("PARAM", "Iteration", new Boolean(true));
		_configData.replace("PARAM", "IterationNumber", iterNumber);
		
		// A new wrapper is built because the configuration is passed in through the constructor;
		// the seed groups and weights from the first run are reused.
		launcher = new KWalksWrapper(_inputGDL, seedGroups, _configData);
		launcher.verbose = true;
		launcher.setWeightsData(_weightsData);
		
		launcher.execute();
		
		GraphDataLinker result2 = launcher.getSubgraph();
	
		System.out.println("Results with " + iterNumber + " iterations");
		BranoTix.displayInCytoscapeWithCheck(result2, "lysine2");
	}

	/**
	 * Runs the test cases of this class
	 * 
	 * @param args unused parameters
	 */
	public static void main(String[] args) {
		// TestRunner.run collects the public test-prefixed methods, so only the hydroxyproline
		// test runs, and the results are printed to the console.
		TestRunner.run(TestLimitedKWalks.class);
	}

}
