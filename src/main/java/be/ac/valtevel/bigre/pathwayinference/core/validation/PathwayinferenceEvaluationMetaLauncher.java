package be.ac.valtevel.bigre.pathwayinference.core.validation;

import be.ac.valtevel.bigre.pathwayinference.core.core.PathwayinferenceConstants;
import be.ac.valtevel.bigre.pathwayinference.core.database.ConnectionHelper;
import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.publish.HTMLProvider;
import be.ac.valtevel.bigre.pathwayinference.core.util.CommandExecutor;
import be.ac.valtevel.bigre.pathwayinference.core.util.DirectedToUndirectedMetabolicGraphConverter;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.GraphConverter;
import be.ac.valtevel.bigre.pathwayinference.core.util.GraphToREAAndKWalksMetabolicGraphConverter;
import be.ac.valtevel.bigre.pathwayinference.core.util.MatrixTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.MetabolicGraphFilter;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Evaluates Pathway inference by launching evaluation for different parameter combinations.
 */

public class PathwayinferenceEvaluationMetaLauncher extends EvaluationMetaLauncher
{
    
    /**
     * Weighting scheme name for inflated differential connectivity weights.
     */
    public static final String INFLATED_WEIGHT = "Differential_Connectivity_Weight_Inflated";
    
    /**
     * Factor by which weights are inflated.
     */
    public static final Double INFLATION_FACTOR = 2.0;
    
    /** 
     * Percentage of extracted subgraph.
     */
    public static final Double EXTRACTED_SUBGRAPH_PERCENTAGE = 0.05;

    
    // evaluation parameters
    /**
     * Algorithms to be evaluated.
     */
    public static final String[] ALGORITHMS = { "kWalks", "PathwayInference", "PathwayInference_KWalks_Hybrid" };
    
    /**
     * The possible numbers of iterations to evaluate.
     */
    public static final Integer[] ITERATIONS = { 0, 3, 6 };
    
    /**
     * Weighting schemes to evaluate.
     */
    public static final String[] WEIGHTING_SCHEMES = { "Unit_Weight", "Differential_Connectivity_Weight", "Differential_Connectivity_Weight_Inflated" };
    
    /**
     * Inflation after iterations, where inflation is performed according to INFLATION FACTOR.
     */
    public static final Boolean[] INFLATION_AFTER_ITERATION = { true, false };
    
    /**
     * Directed and undirected.
     */
    public static final Boolean[] DIRECTEDNESS = { true, false };
    
    /**
     * Only for hybrid approach. If false kWalks weights should be recomputed for the subgraph during repetitive REA.
     */
    public static final Boolean[] USE_KWALK_WEIGHTS_ON_REA = { true, false };
    
    /**
     * File name of the MetaCyc base graph in the document repository.
     */
    public static String METACYC_BASE_GRAPH = "Metacyc_26_03_2007_standardMetabolicREAFormat.gdl";

    
    //---------------------------------------------------------------------------------------------
    // methods
    //---------------------------------------------------------------------------------------------
    

    /**
     * Returns the given parameter combination as list of its components.
     * 
     * @param algorithm the algorithm to use
     * @param iteration the number of iterations
     * @param weightingScheme the weighting scheme
     * @param inflationAfterIteration boolean expressing whether or not inflation is performed after each iteration
     * @param direction directedness of graph
     * @param reuseWeights if true hybrid algorithm reuses weights during repetitive REA
     * @return assembled parameter combination as list of its components
     */
    
    private List<String> buildCombination(String algorithm, int iteration, String weightingScheme, boolean inflationAfterIteration, boolean direction, boolean reuseWeights) 
    {
    	// The component order is positional: algorithm, iterations, weighting scheme, inflation,
    	// directedness, reuse. Skip lists compare whole lists with equals,
    	// launchSelectedEvaluations reads the components by index 0 to 5, and the HTML table
    	// header lists the same order. All components are strings, so a list built here matches
    	// only lists holding the same string forms, such as "3" and "true".
    	List<String> combination = new ArrayList<String>();
    	combination.add(algorithm);
		combination.add(Integer.toString(iteration));
		combination.add(weightingScheme);
		combination.add(Boolean.toString(inflationAfterIteration));
		combination.add(Boolean.toString(direction));
		combination.add(Boolean.toString(reuseWeights));
	
		return combination;
    }

    //---------------------------------------------------------------------------------------------

    
    /**
     * Fills list of combinations to skip.
     */
    
    private void fillCombinationsToSkip()
    {
	    List<String> combination = new ArrayList<String>();
		
    	for (String algorithm : ALGORITHMS) // iterate over all combinations
    	{
    		for (int iteration : ITERATIONS)
    		{
    			for (String weightingScheme : WEIGHTING_SCHEMES)
    			{
    				for (boolean inflationAfterIteration : INFLATION_AFTER_ITERATION)
    				{
    				    for (boolean direction : DIRECTEDNESS)
    				    {
    				        for (boolean reuseWeights : USE_KWALK_WEIGHTS_ON_REA)
    				        {
				        	
			        		    // Of the 216 combinations the six parameter arrays form, these
			        		    // rules leave 96. PathwayInference runs only with zero iterations
			        		    // and without inflation. Inflation after iteration needs at least
			        		    // one iteration. Reused kWalks weights apply only to the hybrid. A
			        		    // combination that matches several rules is added several times,
			        		    // which does not affect lookups by contains.
			        		    if (algorithm.equals("PathwayInference") && inflationAfterIteration)
            				    {
            					    combination = buildCombination(algorithm,iteration,weightingScheme,inflationAfterIteration,direction,reuseWeights);
            					    _skippedCombinations.add(combination);
            				    }
            				    if (algorithm.equals("PathwayInference") && iteration > 1)
            				    {
            					    combination = buildCombination(algorithm,iteration,weightingScheme,inflationAfterIteration,direction,reuseWeights);
            					    _skippedCombinations.add(combination);
            				    }
          	 			        if (iteration < 1 && inflationAfterIteration)
        			            {
        	        			    combination = buildCombination(algorithm,iteration,weightingScheme,inflationAfterIteration,direction,reuseWeights);
        	        			    _skippedCombinations.add(combination);
        			            }
          	 			        
        				        if (!algorithm.equals("PathwayInference_KWalks_Hybrid") && reuseWeights)
          	 			        {
        	        			    combination = buildCombination(algorithm,iteration,weightingScheme,inflationAfterIteration,direction,reuseWeights);
        	        			    _skippedCombinations.add(combination);
        				        }
    				        }    				        
    				    }
    				}
    			}
    		}
    	}
	}
    
    //---------------------------------------------------------------------------------------------

    
    /**
     * Generates the graph for the given weighting scheme and directedness and saves it to the document repository,
     * unless it is already present there and given graphs are to be used.
     * 
     * @param weightingScheme the weighting scheme
     * @param directed true if graph is directed
     * @return the generated graph identifier
     */
    
    private String generateGraph(String weightingScheme, boolean directed)
    {
    	String graphId = "";
    	// For example, base name "run1", scheme "Unit_Weight" and undirected give
    	// "run1_Unit_Weight_directed_false". With an empty base name, the prefix and its
    	// underscore are left out. The id depends only on weighting scheme and directedness, so
    	// all algorithms and iteration counts that share these two share one graph file.
    	if (!BASE_NAME_GRAPH_ID.equals("")) graphId += BASE_NAME_GRAPH_ID + "_";
    	graphId += weightingScheme + "_"; 
       	graphId += "directed_" + directed;

		// An existing file is reused only if useGivenGraphs is set. Otherwise it is deleted and
		// rebuilt, so every call regenerates the graph, even when another combination already
		// produced the same id.
		if (IOTools.filePresentInDirectory(graphId+".gdl",this.getDocumentRepository()) && this.useGivenGraphs)
		{
			LOGGER.info("Graph with id " + graphId + " already present in repository. Graph generation is not repeated.");
		}
		else
		{
   	 		if (IOTools.filePresentInDirectory(graphId+".gdl",this.getDocumentRepository()))
	        	IOTools.deleteFileInDirectory(graphId+".gdl",this.getDocumentRepository());

   	 		// in dry run a dummy graph is used instead of the base graph
   	 		GraphDataLinker graph = GraphDataLinker.newGraphDataLinker(Graph.newGraph("Dummy"));
   	 		if (!dryRun)
   	 			graph = GraphDataLinker.newGraphDataLinker(this.getDocumentRepository()+PathwayinferenceConstants.PATH_SEPARATOR+METACYC_BASE_GRAPH);
   	 			  
   	 		// filter dubious reactions if wished by user
   	 		if (filterDubiousReactions)
   	 		{
   	 	   	 	LOGGER.info("Filtering of graph " + graphId + " started.");
   	 			// Filtering replaces graph with the filtered version, and the filter's report is
   	 			// appended to this launcher's report.
   	 			MetabolicGraphFilter filter = new MetabolicGraphFilter(graph,"ReferencedObject.PublicId");
   	 			filter.filterDubiousReactions = this.filterDubiousReactions; // directly filters dubious reactions
   	 			filter.joinGivenNodes = false;
   	 			filter.makeNodesToRemoveOrphans = false;
   	 			filter.markExclusionGroups = false;
   	 			filter.standardGraph = true;
   	 			filter.verbose = this.verbose;
   	 			filter.removeOrphans = true;
   	 			filter.filter();
   	 			graph = filter.getMetabolicGraphDataLinker();

   	 			this.setReport(this.getReport()+filter.assembleReport()+"\n");
   	 		}
   	 		
   	 		Data weightConfigData = Data.newData("weight config data");
   	 		// The inflated scheme uses the plain differential connectivity policy; only
   	 		// Inflation_Param differs, 2.0 instead of 1.
   	 		weightConfigData.put("PARAM", "Weight.Policy", this.getWeightPolicy(weightingScheme));
   	 		weightConfigData.put("PARAM", "ArcConversion", "NodeWeightMean");
   	 		// These inflation values must match the -Devaluation.inflationParam written in
   	 		// launchPathwayinferenceEvaluation, which applies the same rule.
   	 		if (weightingScheme.equals(INFLATED_WEIGHT))
   	 			weightConfigData.put("PARAM", "Inflation_Param", INFLATION_FACTOR);
   	 		else
   	 			weightConfigData.put("PARAM", "Inflation_Param", new Double(1));

   	 		// conversions
   	 		graph.getGraph().setIdentifier(graphId);

			GraphConverter converter = null;
			// The undirected converter must be told to produce both the REA and the kWalks format.
			// The directed converter takes no such flags here.
			if (!directed)
			{
				converter = new DirectedToUndirectedMetabolicGraphConverter(graph,"ReferencedObject.PublicId");
				converter.reaGraph = true;
				converter.kWalksGraph = true;
			}
			else
				converter = new GraphToREAAndKWalksMetabolicGraphConverter(graph);
			
			converter.setReaExecutableLocation(super.getReaDirectory());
			converter.setKWalksExecutableLocation(super.getKWalksDirectory());
			converter.setWeightCalculationConfigData(weightConfigData);
			converter.verbose = this.verbose;
			
			LOGGER.info("Conversion of graph " + graphId + " started.");
			// In a dry run, neither conversion nor saving happens, so no .gdl file is written for
			// graphId. The returned id still names the file that launched evaluations would read.
			if (!dryRun)
			{
				converter.convert(); // converts graph
				graph = converter.getConvertedMetabolicGraph(); // retrieves converted graph
			}
        	
			if (!dryRun)
				graph.save(this.getDocumentRepository() + PathwayinferenceConstants.PATH_SEPARATOR + graphId + ".gdl");
                    
			LOGGER.info("Graph with id " + graphId + " generated.");
		}
    	
		return graphId;
   	}
    
	
    //---------------------------------------------------------------------------------------------
	

	/**
	 * Generates the weight policy string from the weighting scheme string.
	 * 
	 * @param weightingScheme the weighting scheme string
	 * @return weight policy string
	 */
	
	private String getWeightPolicy(String weightingScheme)
	{
		// Maps the inflated scheme to its base policy, because inflation is passed separately as a
		// factor. Every other scheme name is used as the policy unchanged.
		if (weightingScheme.equals(INFLATED_WEIGHT))
		{
			return "Differential_Connectivity_Weight";
		}
		else 
			return weightingScheme;
	}

	
	//---------------------------------------------------------------------------------------------

	
	/**
	 * Returns an intro line with the date to the report file.
	 * 
	 * @return the intro line for the report file
	 */
	
	private String getIntroLineForReport()
	{
    	// write intro line to pathwayinference evaluation report
    	Date today = new Date();
    	String introLine = "# " + today + " Pathway inference evaluation report\n";
    	introLine += "# Evaluation of " + " combinations\n";
    	introLine += "# --------------------------- parameters --------------------------------\n";
    	introLine += "# Algorithms = " + MatrixTools.stringArrayToString(ALGORITHMS," ") + "\n";
    	introLine += "# Number of iterations = " + MatrixTools.integerArrayToString(ITERATIONS," ") + "\n";
    	introLine += "# Weighting schemes = " + MatrixTools.stringArrayToString(WEIGHTING_SCHEMES," ") + "\n";
    	// The three boolean parameters always take both values, so they are written as fixed text
    	// rather than from their arrays.
    	introLine += "# Inflation after iteration = true/false\n";
    	introLine += "# Directed graph = true/false\n";
    	introLine += "# Reuse kWalks weights in repetitive REA (hybrid only) = true/false\n";
    	introLine += "# ----------------------- evaluation parameters ------------------------------\n";
		introLine += "# Organism: " + organism + "\n";
    	introLine += "# Start experiment unid: "+ expUnid + "\n";
    	introLine += "# Number of skipped combinations: " + this.getCombinationsToSkip().size() + "\n";
    	introLine += "# Skipped combinations: " + this.getCombinationsToSkip().toString() + "\n";
    	introLine += "# Run in selected combinations mode: " + !_allCombinations + "\n";
    	introLine += "# Selected combinations: " + this.getCombinationsToDo().toString() + "\n";
    	introLine += "# Skipped experiments: " + this.getExperimentIdsToSkip().toString() + "\n";
    	introLine += "# Redo pathways: " + doSpecialComb + "\n";
    	introLine += "# Dry run: " + dryRun + "\n";
    	introLine += "# Resume: " + resume + "\n";
    	introLine += "# Run locally (not on cluster): " + runLocal + "\n";
    	introLine += "# Test: " + test + "\n";
    	introLine += "# UseGivenGraphs: " + useGivenGraphs + "\n";
    	introLine += "# Filter dubious reactions: " + filterDubiousReactions + "\n";
    	introLine += "# Do not count alternative reactions as false positives: " + dontCountAlternativeReactionsAsFP + "\n";
    	introLine += "# Graph base name: " + BASE_NAME_GRAPH_ID + "\n";
    	introLine += "# Graph name: " + METACYC_BASE_GRAPH + "\n";
    	return introLine;
	}
	
    
	//---------------------------------------------------------------------------------------------

	
	/**
	 * Evaluates the pathway inference algorithm with the given parameter combination in the context of the graph with given identifier,
	 * either locally or on the cluster.
	 * 
	 * @param graphId graph identifier
	 * @param algorithm used by pathwayinference
	 * @param iteration of pathwayinference
	 * @param weightingScheme weighting scheme
	 * @param inflationAfterIteration true if inflation is performed after each iteration
	 * @param direction true if graph directed
	 * @param reuseWeights true if hybrid algorithm reuses weights which were computed during the initial kWalks phase in the repetitive REA phase
	 */
	
	private void launchPathwayinferenceEvaluation(String graphId, String algorithm, int iteration, String weightingScheme, boolean inflationAfterIteration, boolean direction, boolean reuseWeights) 
	{
		// File names carry expUnid, so each experiment writes its own launcher, log and submission
		// files. expUnid is incremented at the end of this method, after all of these names are
		// built.
		String antLauncherFileName = "antLauncherScript_id" + expUnid + ".sh";
    	String antLauncherScript = "#!/bin/bash \n";
    	antLauncherScript += "cd " + super.getAntDirectory() + "\n";
    	// Lines starting with "#$" are read by the grid engine's qsub as job options and are plain
    	// comments to bash, so they are written only for cluster runs.
    	if (!runLocal) // only if not run locally
    	{
	    	antLauncherScript += "# set job name\n";
	    	antLauncherScript +=  "#$ -N pi_" + expUnid + "\n";
	    	antLauncherScript += "# set mail address\n";
	    	antLauncherScript += "#$ -M evaluator@lab.example\n";
	    	antLauncherScript += "# set mail notification at end of job\n";
	    	antLauncherScript += "#$ -m e\n";
	    	antLauncherScript += "# queue (long = 72 CPU hours)\n";
	    	antLauncherScript += "#$ -q long\n";
	    	antLauncherScript += "# set execution of job in current directory\n";
	    	antLauncherScript += "#$ -cwd\n";
	    	antLauncherScript += "hostname\n";
    	}
    	antLauncherScript += "ant ";
    	if (verbose)
    		antLauncherScript += "-d ";
    	antLauncherScript += "evaluate_pathwayinference ";
    	antLauncherScript += "-Devaluation.maxWeight=5000 ";
    	antLauncherScript += "-Devaluation.maxLevel=20 ";
    	antLauncherScript += "-Devaluation.exclusionAttribute=ReferencedObject.PublicId ";
    	antLauncherScript += "-Devaluation.exclusionGroups=false ";
    	if (weightingScheme.equals(INFLATED_WEIGHT))
    		antLauncherScript += "-Devaluation.inflationParam=" + INFLATION_FACTOR + " ";
    	else
    		antLauncherScript += "-Devaluation.inflationParam=1 ";
    	antLauncherScript += "-Devaluation.weightPolicy=" + this.getWeightPolicy(weightingScheme) + " ";
		antLauncherScript += "-Devaluation.reaExecutableLocation=" + super.getReaDirectory() + " ";
		antLauncherScript += "-Devaluation.kWalksAlgorithmLocation=" + super.getKWalksDirectory() + " ";
    	antLauncherScript += "-Devaluation.reaGraph=true ";
    	antLauncherScript += "-Devaluation.kWalksGraph=true ";
    	antLauncherScript += "-Devaluation.standardGraph=true ";
    	antLauncherScript += "-Devaluation.amazeGraph=false ";
    	antLauncherScript += "-Devaluation.upto=true ";
    	antLauncherScript += "-Devaluation.maxStep=50 ";
    	antLauncherScript += "-Devaluation.limited=true ";
    	antLauncherScript += "-Devaluation.percentage=" + EXTRACTED_SUBGRAPH_PERCENTAGE + " ";
    	antLauncherScript += "-Devaluation.extractionMode=0 ";
    	antLauncherScript += "-Devaluation.subgraphExtraction=MyAutoExtraction ";
    	antLauncherScript += "-Devaluation.iterations=" + iteration + " ";
	    if (reuseWeights)
	    	antLauncherScript += "-Devaluation.reuseKWalksWeights=true ";
	    else
	    	antLauncherScript += "-Devaluation.reuseKWalksWeights=false ";
    	if (inflationAfterIteration)
    		antLauncherScript += "-Devaluation.inflateAfterIteration=true ";
    	else
    		antLauncherScript += "-Devaluation.inflateAfterIteration=false ";
    	antLauncherScript += "-Devaluation.antDirectory=" +  super.getAntDirectory() + " ";
    	antLauncherScript += "-Devaluation.timeOut=10 ";
    	antLauncherScript += "-Devaluation.distributedComputing=false ";
    	antLauncherScript += "-Devaluation.resultDirectory=Results ";
    	antLauncherScript += "-Devaluation.graphOrganisms=all_in_metacyc ";
    	antLauncherScript += "-Devaluation.graphDB=metacyc ";
        antLauncherScript += "-Devaluation.pathwayOrg=" + organism + " ";
    	antLauncherScript += "-Devaluation.pathwayDB=biocyc ";
    	antLauncherScript += "-Devaluation.graphAll=true ";
    	antLauncherScript += "-Devaluation.seedNodeSelection=Terminal_Increasing ";
	    // graphStructure 1 selects the undirected graph and 0 the directed one, matching the graph
	    // that generateGraph builds for the same direction.
	    if (!direction)
	    	antLauncherScript += "-Devaluation.graphStructure=1 ";
	    else
	    	antLauncherScript += "-Devaluation.graphStructure=0 ";
    	antLauncherScript += "-Devaluation.mainSideAnnotation=none ";
    	antLauncherScript += "-Devaluation.subreactionType=all ";
    	antLauncherScript += "-Devaluation.ubicompoundsFiltered=false ";
    	antLauncherScript += "-Devaluation.algorithms=" + algorithm + " ";
    	antLauncherScript += "-Devaluation.maxRank=1 ";
    	antLauncherScript += "-Devaluation.reactionSeedsOnly=true ";
    	antLauncherScript += "-Devaluation.dontCountSeeds=true ";
    	if (dontCountAlternativeReactionsAsFP)
    		antLauncherScript += "-Devaluation.dontCountAlternativeReactions=true ";
    	else
    		antLauncherScript += "-Devaluation.dontCountAlternativeReactions=false ";
    	if (doSpecialComb)
    		antLauncherScript += "-Devaluation.repeatComb=true ";
    	else
    		antLauncherScript += "-Devaluation.repeatComb=false ";
    	
    	antLauncherScript += "-Devaluation.pathwayDirectory=" + super.getPathwaySetLocation() + " "; // gets pathway directory location from super
    	// This path must match the location where generateGraph saves the graph for graphId.
    	antLauncherScript += "-Devaluation.graphDataLinkerLocation=" + super.getDocumentRepository() + PathwayinferenceConstants.PATH_SEPARATOR + graphId + ".gdl ";
    	antLauncherScript += "-Devaluation.test=false ";
    	antLauncherScript += "-Devaluation.host=" + ConnectionHelper.getEvaluationHost() + " ";
    	antLauncherScript += "-Devaluation.verbose=" + verbose + " ";
    	if (test)
    		antLauncherScript += "-Devaluation.saveResults=false ";
    	else
    		antLauncherScript += "-Devaluation.saveResults=true ";
    	antLauncherScript += "-Devaluation.saveTempResults=false ";
    	if (resume)
    		antLauncherScript += "-Devaluation.resume=true ";
    	else
    		antLauncherScript += "-Devaluation.resume=false ";
    	antLauncherScript += "-Devaluation.log=false ";
    	antLauncherScript += "-Devaluation.expUnid=" + expUnid + " ";
    	// Ant output goes to a per-experiment log. The log is then compressed to a .tgz, and the
    	// uncompressed log is removed.
    	antLauncherScript += "> evaluation_" + expUnid + ".log\n";
    	antLauncherScript += "echo \"Experiment with id "+ expUnid + " finished.\"\n";
    	antLauncherScript += "tar -czvf evaluation_" + expUnid + ".log.tgz evaluation_" + expUnid + ".log\n";
    	antLauncherScript += "rm evaluation_" + expUnid + ".log\n";
    	
    	// writes the ant launcher script to file and makes it executable
    	IOTools
				.exportStringToFile(antLauncherScript, super.getAntDirectory() + PathwayinferenceConstants.PATH_SEPARATOR + antLauncherFileName);
    	DiverseTools.makeScriptExecutable(antLauncherFileName,super.getAntDirectory());
    	
    	// launch cluster submission script
    	String submissionScript = "";
    	String submissionFileName = "";
    	if (!runLocal) // only if not run locally
    	{
	    	submissionScript = "#!/bin/bash\n";
	    	submissionScript += "cd " + this.getAntDirectory() + "\n";
	    	// -j y merges error output into the -o log, and -r y marks the job as rerunnable. The
	    	// job requests the long queue and 800M of total memory.
	    	submissionScript += "qsub -q long -j y -l mem_total=800M -r y -o evaluationLauncher_" + expUnid + ".log " + antLauncherFileName + "\n";
	    	submissionFileName  = "clusterSubmission_id" + expUnid + ".sh";
			IOTools.exportStringToFile(submissionScript, super.getAntDirectory()
					+ PathwayinferenceConstants.PATH_SEPARATOR + submissionFileName);
	    	DiverseTools.makeScriptExecutable(submissionFileName,super.getAntDirectory());
	    	LOGGER.info("Submitting evaluation with id " + expUnid + " of graph " + graphId + " to cluster!");
	    	// In a dry run, the scripts are still written, and deleted unless they are kept, but
	    	// nothing is submitted or executed.
	    	if (!dryRun)
	    	{
    			String[] cmd = {"bash", "-x", submissionFileName};
	    		CommandExecutor executor = new CommandExecutor(cmd,super.getAntDirectory(),verbose);
	    		executor.call();
	    		if (verbose) // writes echo that ant sends currently using this method
	    			LOGGER.info(executor.getOutputString());
	            System.err.println(executor.getErrorString()); // writes error messages
	    	}
    	}
    	else
    	{
    		// locally launches the ant launcher script
    	    LOGGER.info("Launching evaluation for experiment with id " + expUnid + " on graph " + graphId + "!");
    	    if (!dryRun)
    	    {
    			String[] cmd = {"bash", "-x", antLauncherFileName};
    	    	CommandExecutor executor = new CommandExecutor(cmd,super.getAntDirectory(),verbose);
            	executor.call();
            	if (verbose) // writes echo that ant sends currently using this method
            		LOGGER.info(executor.getOutputString());
            	System.err.println(executor.getErrorString()); // writes error messages
    	    }
    	}
    	// This is advanced even in a dry run, so ids keep moving on as if the experiments had run.
    	expUnid++;
    	
    	if (!keepLauncherScripts)
    	{
			IOTools.deleteFileInDirectory(antLauncherFileName, super.getAntDirectory());
    		// submissionFileName is set only for cluster runs, so its deletion is guarded by the
    		// same condition.
    		if (!runLocal)
    			IOTools.deleteFileInDirectory(submissionFileName, super.getAntDirectory());
    	}
    	
		LOGGER.info("Evaluation done.");
	}

    //---------------------------------------------------------------------------------------------
    

	/**
	 * Writes a html table of experiment unique ids (unids) with the corresponding parameter combinations.
	 */
	
	private void writeExpUnidVersusCombinationTable()
	{
    	Date today = new Date();

		// write html file
		String htmlHeader = HTMLProvider.htmlHeader("exp unid versus parameter combination");
		String htmlBody = "<body>\n";
		String headerString = "<h1>Table of experiment identifiers and corresponding parameter combinations</h1>\n";
		headerString += "# Date: " + today + "<br>\n";
		headerString += "# Order of parameters: 1) algorithm, 2) number of iterations, 3) weighting scheme, 4) inflation after iteration, 5) directed, 6) kWalks weights used for repetitive REA<br>\n";
		 
		String table = "<table>\n";
        table += "<tr><td>Experiment id</td><td>Parameters</td></tr>\n";
        // Rows follow the key order of _idVersusCombination. Each row shows the combination list
        // in the order given in the header above.
        Iterator<Integer> iter = _idVersusCombination.keySet().iterator();
        while (iter.hasNext())
        {
        	int experimentId = iter.next();
        	table += "<tr><td>" + experimentId + "</td><td>" + _idVersusCombination.get(experimentId) + "</td>" + "</tr>\n";
        }
		table += "</table>\n";
		
		htmlBody += headerString;
		htmlBody += table;
		htmlBody += "</body>\n";

		String htmlDocument = "<html>\n";
		htmlDocument += htmlHeader;
		htmlDocument += htmlBody;
		htmlDocument += "</html>\n";

		IOTools.exportStringToFile(htmlDocument,this.getDocumentRepository()+PathwayinferenceConstants.PATH_SEPARATOR+"expUnidVersusParameters.html");
	}

    //---------------------------------------------------------------------------------------------------

	
	/**
	 * Fills the list of combinations without actually generating graphs and launching evaluations. Uses internally _skippedCombinations (list of skipped combinations).
	 */
	
	@Override
	public void fillCombinationList()
    {
    	// A non-empty preset skip list is used as it is, without the default rules.
    	if (this.getCombinationsToSkip().isEmpty()) this.fillCombinationsToSkip();

    	List<String> combination = new ArrayList<String>();
	    for (String algorithm : ALGORITHMS) // iterate over all combinations
    	{
    		for (int iteration : ITERATIONS)
    		{
    			for (String weightingScheme : WEIGHTING_SCHEMES)
    			{
    			    for (boolean inflationAfterIteration : INFLATION_AFTER_ITERATION)
    			    {
    				    for (boolean direction : DIRECTEDNESS)
    				    {
    				        for (boolean reuseWeights : USE_KWALK_WEIGHTS_ON_REA)
    				        {
    				        	combination = this.buildCombination(algorithm, iteration, weightingScheme, inflationAfterIteration, direction, reuseWeights);				        	
   				        		if (!this.getCombinationsToSkip().contains(combination))
    				        	{
   				        			// Ids are consecutive from the current expUnid, one per kept
   				        			// combination. For example, starting at 1 and keeping 96
   				        			// combinations gives ids 1 to 96. This advances the expUnid
   				        			// field itself, so a later launch on the same object starts
   				        			// after these ids.
   				        			this.getCombinations().put(expUnid, combination);
    		    				    expUnid++;
    				        	}
    				        	else
    				        	{
    				        		this.setReport(this.getReport()+"Skipped combination "+combination.toString()+" because it is in the list of combinations to skip.\n");
    				        	}
    				        }
    				    }
    			    }
    			}
    		}
    	}
    }
	
	
    //---------------------------------------------------------------------------------------------------
	

    /**
     * Launches pathway inference evaluation for given organism and all parameter combinations. Uses internally _skippedCombinations (list of skipped combinations).
     */
	
    @Override
    public void launchEvaluations()
    {
    	// Marks that the full grid is run; the intro line's "selected combinations mode" entry
    	// prints the negation of this flag.
    	_allCombinations = true;
    	
	    int counter = 0;
    	List<String> combination = new ArrayList<String>();
    	
    	// The default skip list is built only when none was supplied, so a non-empty preset list
    	// replaces these rules entirely. It must be filled before the intro line is written,
    	// because that line reports the list's size and contents.
    	if (this.getCombinationsToSkip().isEmpty()) this.fillCombinationsToSkip();
    	
    	this.setReport(this.getReport()+this.getIntroLineForReport());
    	
    	// in test mode all loops are left once the number of tests is reached
    	combinationLoop:
    	for (String algorithm : ALGORITHMS)
    	{
    		for (int iteration : ITERATIONS)
    		{
    			for (String weightingScheme : WEIGHTING_SCHEMES)
    			{
    				for (boolean inflationAfterIteration : INFLATION_AFTER_ITERATION)
    				{
        				for (boolean direction : DIRECTEDNESS)
        				{
        				    for (boolean reuseWeights : USE_KWALK_WEIGHTS_ON_REA)
        				    {
    					
    				    	    // The test limit is checked before each combination. The counter
    				    	    // grows only for launched experiments, so neither skipped
    				    	    // combinations nor skipped ids count toward testNumber.
    				    	    if (test && counter >= testNumber) 
    				    	    {
    				    	    	System.out.println("Tests done. Breaking...");
    				    	    	break combinationLoop;
    				    	    }
                        
        				    	combination = this.buildCombination(algorithm, iteration, weightingScheme, inflationAfterIteration, direction, reuseWeights);
        				    	// Skipped combinations do not advance expUnid, while launched and
        				    	// id-skipped experiments do. This keeps the ids in step with the
        				    	// numbering fillCombinationList produces from the same starting id
        				    	// and skip list.
        				    	if (!this.getCombinationsToSkip().contains(combination)) // combination will only be executed if not in the list of skipped combinations
        				    	{
        				    		if (!this.getExperimentIdsToSkip().contains(expUnid))
        				    		{
	        				    		this.setReport(this.getReport()+"Generating graph according to combination: "+combination.toString()+". Current experiment id is "+expUnid+".\n");
	    	                    	
	    	                       	    String graphId = generateGraph(weightingScheme, direction);
	    	                    
	        				            this.setReport(this.getReport()+"Generated graph with id: " + graphId + ". Evaluation of this graph is performed in experiment with id: "+expUnid+".\n");
	    	                    
	        				            _idVersusCombination.put(expUnid, combination);
	        				            launchPathwayinferenceEvaluation(graphId,algorithm,iteration,weightingScheme,inflationAfterIteration,direction,reuseWeights);
	        				            counter++;
        				    		}
        				    		else
        				    		{
        				    			LOGGER.info("Experiment with current id ("+expUnid+") is in the list of experiments to be skipped and will not be executed.");
        				    		    // The id is consumed even though nothing runs, so later
        				    		    // experiments keep the ids they would otherwise have had.
        				    		    expUnid++;
        				    		}
        				    	}
        				    	else
        				    	{
        				    		this.setReport(this.getReport()+"Skipped combination "+combination.toString()+" because it is in the list of combinations to skip.\n");
        				    	}
        				    }
    				    }
    				}
    			}
    		}
    	}
    	this.setReport(this.getReport()+"Evaluations finished.\n");
    	
    	LOGGER.info("Finished.");
    	this.writeExpUnidVersusCombinationTable();
    }
    
    
    //---------------------------------------------------------------------------------------------------
    
    /**
     * Launches any evaluations of parameter combinations given in _selectedCombinations.
     */
    
    @Override
    public void launchSelectedEvaluations()
    {
       	this.setReport(this.getReport()+this.getIntroLineForReport());
    	
       	List combination;
       	for (Iterator<?> iterator = super.getCombinationsToDo().iterator(); iterator.hasNext();)
       	{
       		combination = (List) iterator.next();

       		// Combinations are taken as given, and the combination skip list is not consulted
       		// here. Only ids in the experiment skip list are passed over, and each of those still
       		// consumes its id.
       		if (!this.getExperimentIdsToSkip().contains(expUnid))
    		{
       		
       	   		this.setReport(this.getReport()+"Generating graph according to combination: "+combination.toString()+". Current experiment id is "+expUnid+".\n");
               	
           		// Components are read by position in buildCombination order: index 2 is the
           		// weighting scheme and index 4 the directedness.
           		String graphId = generateGraph((String) combination.get(2), Boolean.valueOf((String) combination.get(4)));
                    
           	    this.setReport(this.getReport()+"Generated graph with id: " + graphId + ". Evaluation of this graph is performed in experiment with id: "+expUnid+".\n");
                    
           	    _idVersusCombination.put(expUnid, combination);
           	    launchPathwayinferenceEvaluation(graphId,(String) combination.get(0),Integer.valueOf((String) combination.get(1)),(String) combination.get(2),Boolean.valueOf((String) combination.get(3)),Boolean.valueOf((String) combination.get(4)),Boolean.valueOf((String) combination.get(5)));
    		}
    		else
    		{
    			LOGGER.info("Experiment with current id ("+expUnid+") is in the list of experiments to be skipped and will not be executed.");
    		    expUnid++;
    		}
       	}
       	
    	this.setReport(this.getReport()+"Evaluations finished.\n");
    	
    	LOGGER.info("Finished.");
    	this.writeExpUnidVersusCombinationTable();
    }
	
}
