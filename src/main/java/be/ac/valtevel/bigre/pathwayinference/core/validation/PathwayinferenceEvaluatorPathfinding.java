package be.ac.valtevel.bigre.pathwayinference.core.validation;

import be.ac.valtevel.bigre.pathwayinference.core.database.ConnectionHelper;
import be.ac.valtevel.bigre.pathwayinference.core.database.JDBCResultDAO;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

/**
 * The PathwayinferenceEvaluatorPathfinding, an extension of BasicPathwayinferenceEvaluator,  
 * systematically applies inference algorithms to a set of 
 * annotated metabolic pathways which are provided either by a single file or by a directory of files.
 * In the same way as in {@link PathwayinferenceEvaluatorTerminalSeeds} and {@link PathwayinferenceEvaluatorRandomSeeds},
 * the terminal nodes of each annotated pathway are used as seed nodes (starting points for pathway inference).<br><br>
 * 
 * The algorithms may be run with a set of different parameters in order to find the ideal parameter setting.
 * <br><br>
 * For more information about the use of the program, have a look at the classes {@link BasicPathwayinferenceEvaluator}, {@link PathwayinferenceEvaluatorRandomSeeds}
 * and {@link PathwayinferenceEvaluatorTerminalSeeds}
 * 
 * @see BasicPathwayinferenceEvaluator
 * @see EvaluationPreparer
 * @see PathwayinferenceEvaluatorRandomSeeds 
 * @see PathwayinferenceEvaluatorTerminalSeeds
 *
 */
public class PathwayinferenceEvaluatorPathfinding extends
		BasicPathwayinferenceEvaluator {

	public PathwayinferenceEvaluatorPathfinding(String metabolicGraphDataLinkerLocation, String metabolicPathwayDirectory, Data kShortestPathData, Data pathwayinferenceConfigData, Data evaluationConfigData, ArrayList<String> algorithms){
		super.initBasicPathwayinference(metabolicGraphDataLinkerLocation, metabolicPathwayDirectory, kShortestPathData, pathwayinferenceConfigData, evaluationConfigData, algorithms);
	}
	public PathwayinferenceEvaluatorPathfinding(String metabolicGraphDataLinkerLocation, String metabolicPathwayFile, String pathwayDelimiter, Data kShortestPathData, Data pathwayinferenceConfigData, Data evaluationConfigData, ArrayList<String> algorithms){
		super.initBasicPathwayinference(metabolicGraphDataLinkerLocation, metabolicPathwayFile, pathwayDelimiter, kShortestPathData, pathwayinferenceConfigData, evaluationConfigData, algorithms);
	}
		
	
	/**
	 * seedNodeNumber is passed straight to terminal seed selection; only terminal nodes are ever
	 * returned as seeds.
	 */
	@Override
	public HashSet<String> getSeedNodes(GraphDataLinker annotatedPathway, int seedNodeNumber){
		//seedNodes are terminal nodes of annotated pathway
		HashSet<String> seeds = super.getTerminalSeedNodes(annotatedPathway,seedNodeNumber);
		return seeds;
	}

	/*
	 * From the experiment ID, this method applies pathway inference algorithms on every annotated pathway;
	 * only the terminal nodes of the annotated pathway are used as seeds
	 * to create the potentially inferred pathways.
	 * 
	 * Please note that rank number up to which pathways are saved, is set in the Data objects k shortest path data "NB_RANK"
	 * 
	 * If a pathway graph is too small, it will be filtered out and not considered. In addition, as long as a test case or 
	 * duplicate is hit, it will be neglected.
	 * 
	 * @see be.ac.valtevel.bigre.pathwayinference.core.validation.BasicPathwayinferenceEvaluator#evaluate()
	 */
	@Override
	public void evaluate(){		
		if (verbose) System.out.println("Start evaluation...");
		// When saving, the process exits unless an experiment id and a connection were set
		// beforehand. This is checked before evaluate opens one of its own, when none was set, below.
		if (saveResults && !_expUnidSet){
			LOGGER.severe(PathwayinferenceEvaluatorTerminalSeeds.class.getName() + " Unique id of experiment has not been set!");
			System.exit(-1);
		}
		if (saveResults && !_connectionSet){
			LOGGER.severe(PathwayinferenceEvaluatorTerminalSeeds.class.getName() + " Connection to database has not been set!");
			System.exit(-1);
		}
		//special parameters for pathway evaluation
		boolean filterPathways = true;
		int minNodeNumber = 5;
		
		HashSet<String> seedNodes = new HashSet<String>();
		Vector<GraphDataLinker> inferredPathways = new Vector<GraphDataLinker>();
		boolean hasBeenDoneBefore = false;
		try {
			// The connection set by the caller is used, else one is opened here; either is closed
			// in the finally block.
			if (!_connectionSet) super.setConnection(ConnectionHelper.getConnection());
			JDBCResultDAO resultDao = new JDBCResultDAO(super.getConnection());
			
			// MinimalNodeNumber is read only when FilterPathways is present. Otherwise the default
			// of 5 is kept even if a minimal node number was configured. Both values must be
			// stored as Boolean and Integer, or the casts throw.
			if (super.getEvaluationConfigData().hasAnnotation("PARAM", "FilterPathways")){
				filterPathways = (Boolean)getEvaluationConfigData().getAnnotation("PARAM", "FilterPathways");
				if (super.getEvaluationConfigData().hasAnnotation("PARAM", "MinimalNodeNumber")){
					minNodeNumber = (Integer)getEvaluationConfigData().getAnnotation("PARAM", "MinimalNodeNumber");
				}else{
					System.err.println(PathwayinferenceEvaluatorRandomSeeds.class.getName() + " Evaluation data doesn't provide a minimal node number that should be present in annotated pathway. 5 is used by default.");
				}
				
			}else{
				System.err.println(PathwayinferenceEvaluatorRandomSeeds.class.getName() + " Evaluation data doesn't provide boolean whether or not pathways should be filtered. True is used by default with 5 as default minimal node number.");
			}
			if (log) super.initLoggingToFile();
			// In test mode only the first testMaxNumber pathways are visited (e.g. 2 gives indices
			// 0 and 1). Filtered-out pathways still count toward that limit.
			for (int pathwayIndex = 0; (pathwayIndex < super.getAnnotatedPathways().size() && !(pathwayIndex >= testMaxNumber && test)); pathwayIndex++){ //goes through all annotated pathways
				
				//disregard BioPool compounds in annotated pathway graph
				BranoTix.removeBioPoolCompounds(super.getAnnotatedPathways().get(pathwayIndex));
				//check whether we should filter the annotated pathway or we will consider it for pathway inference
				if(!EvaluationTools.filterPathwayLength(super.getAnnotatedPathways().get(pathwayIndex), minNodeNumber) && filterPathways){
					// Reached only when filtering is on and the pathway fails the minNodeNumber
					// check. BioPool compounds have already been removed, so they do not count
					// toward the node number.
					LOGGER.info("Pathway " + super.getAnnotatedPathways().get(pathwayIndex).getGraph().getIdentifier() + " has been filtered out.");
				}else{
					LOGGER.info("Processing pathway " + super.getAnnotatedPathways().get(pathwayIndex).getGraph().getIdentifier());
					for(int algIndex = 0; algIndex < super.getAlgorithms().size(); algIndex++){ //goes through all algorithms

						// Seeds are recomputed for every algorithm, with 2 passed as the seed node
						// number for terminal seed selection.
						seedNodes = getSeedNodes(super.getAnnotatedPathways().get(pathwayIndex), 2); //pathfinding method only relies on terminal seed nodes
						LOGGER.info("Seed nodes: " + seedNodes.toString());
						if (super.seedNodeCheck(seedNodes)){
							if(saveResults){
								// A fresh DAO is built on the current connection right before the
								// duplicate check, so the check runs against that connection and
								// not the one captured before the loop.
								resultDao = new JDBCResultDAO(super.getConnection()); //connection needs to be updated, before checking whether results have already been calculated
								hasBeenDoneBefore = resultDao.containsResult(super.getExpUnid(), super.getAnnotatedPathways().get(pathwayIndex).getGraph().getIdentifier(), seedNodes, super.getAlgorithms().get(algIndex));
							}
							if(!hasBeenDoneBefore){
								Long timeBefore = System.currentTimeMillis();
								inferredPathways = super.doPathfinding(super.getAnnotatedPathways().get(pathwayIndex), super.getAlgorithms().get(algIndex)); //for every annotated pathway, every algorithm is called with every seed set 
								Long timeAfter = System.currentTimeMillis(); 
								// Runtime covers the whole doPathfinding call, so every rank of
								// this run is stored with the same total runtime.
								Long runtime = timeAfter - timeBefore;
								for(int rankIndex = 0; rankIndex < inferredPathways.size(); rankIndex++){//goes through all rank
									
									Result res = super.getResultOfInference(super.getAnnotatedPathways().get(pathwayIndex), inferredPathways.get(rankIndex), seedNodes);
									res.setAlgorithm(super.getAlgorithms().get(algIndex));
									// Ranks are zero-based: the first inferred pathway is rank 0.
									res.setRank(rankIndex);
									res.setRuntime(runtime);
									// An empty inferred pathway still produces a result, marked
									// with "Dummy" instead of a real pathway, so each rank gets a
									// row.
									if (inferredPathways.get(rankIndex).getGraph().getNodes().size() > 0){
										super.addInferredPathwayToResult(res, super.getAlgorithms().get(algIndex), inferredPathways.get(rankIndex));
									}else{
										res.setInferredPathway("Dummy");
									}
									if (saveResults) resultDao.saveResult(res, super.getExpUnid(), false);
								}
							}else{
								LOGGER.info("Pathway inference for experiment id " + super.getExpUnid() + ", pathway " + super.getAnnotatedPathways().get(pathwayIndex).getGraph().getIdentifier() + ", algorithm " + super.getAlgorithms().get(algIndex) + " and seed node identifiers " + seedNodes + " has been already done and is not repeated.");
							}
							// Reset after every algorithm so that a skip for one algorithm does
							// not carry over to the next. When saveResults is false it is never
							// set to true, so every seed set is run.
							hasBeenDoneBefore = false;
						}else{
							LOGGER.warning("Seed node set " + seedNodes + " is not used for pathway inference evaluation, because not all of the seeds are present in the input Graph.");
						}
					}
				}
			}
			LOGGER.fine("Finished pathway inference evaluation successfully.");
			
		} catch (SQLException e) {
			// Database and driver errors end the evaluation with an exception. The loop stops at
			// the failing pathway, and results saved before that point stay in the database.
			throw new RuntimeException(e);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}finally{
			try {
				// Runs on success and on failure, so the connection opened for this evaluation is
				// always released.
				super.getConnection().close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public static void main(String[] args) {	
		ArrayList<String> algorithms = new ArrayList<String>();
		algorithms.add("REA");
		
		//for k-shortest path algorithms
		Data kShortestPathData = Data.newData("k shortest path data");
		kShortestPathData.put("PARAM","MAX_WEIGHT", 1000);
		kShortestPathData.put("PARAM","EXCLUSION_ATTRIBUTE","ReferencedObject.PublicId");
		//maximal number of paths that shall be calculated for the specified parameter setting
		kShortestPathData.put("PARAM","NB_RANK",5);
		kShortestPathData.put("PARAM","MAX_LEVEL",20);
		kShortestPathData.put("PARAM","MIN_LEVEL",1);
		
		Data pathwayinferenceData = Data.newData("pathway inference config data");
		pathwayinferenceData.put("PARAM", "kShortestPathAlgorithm", "REA");
		// Indicates that the local standard Ecoli graph should be used instead of database query
		pathwayinferenceData.put("PARAM", "MetabolicStandardGraph", true); 
		// Indicates that the local REAGraph (metabolic graph including all reactions, enzymes etc) should be used instead of database query
		pathwayinferenceData.put("PARAM", "REAGraph", true);
		pathwayinferenceData.put("PARAM", "KWalksType", "Limited"); //(Iterative, Unlimited, Limited)
		
		Vector<String> graphOrgs = new Vector<String>();
		graphOrgs.add("E.coli");
		
		Data evaluationData = Data.newData("evaluation config data");
					
		//used pathway-database
		evaluationData.put("PARAM", "AnnotatedPathwaysDB", "aMAZE");
		//organism of pathways which will be considered in the evaluation
		evaluationData.put("PARAM", "AnnotatedPathwaysOrg", "E.coli");
		//name/instanceId of database(s)/graphs used pathway inference
		evaluationData.put("PARAM", "GraphDB", "aMAZE");
		//organism of graph(s) used for pathway inference,
		evaluationData.put("PARAM", "GraphOrgs", graphOrgs);
		//data about which nodes are used for evaluation
		evaluationData.put("PARAM", "allAnnotatedCompoundsAndReactions", false); //only consider KEGG compounds and reactions in pathway
		
		evaluationData.put("PARAM", "SeedsAsTP", true);
		//modus of algorithms to pick seed nodes
		evaluationData.put("PARAM", "SeedSelectionModus", "Terminal");
		//Defines timeout window for threads (algorithm runs). In minutes!
		evaluationData.put("PARAM", "timeout", 5); 
		evaluationData.put("PARAM", "Weight.Policy", "Differential_Connectivity_Weight");

		//location of the annotated pathways and underlying metabolic part database on which inference will be run
		String pathwayDirectory = "/Users/user/Documents/dev_workspace/be.ac.valtevel.scmbb.core.www/data/annotated_metabolic_pathways/aMAZE_Pathways/Linear_aMAZE_annotated_Ecoli_pathways";
		String graphDataLinkerLocation = "GDLfiles/standardEcoliREAGraph.gdl";
		PathwayinferenceEvaluatorPathfinding evaluator = new PathwayinferenceEvaluatorPathfinding(graphDataLinkerLocation, pathwayDirectory, kShortestPathData, pathwayinferenceData, evaluationData, algorithms);
		
		//switch for producing a new experiment unique id and setting up parameters etc. in database by EvaluationPreparer
		boolean newExperiment = false;
		// Only used when a new experiment is prepared.
		boolean saveDuplicates = true;
		
		//boolean, whether computed pathways will be saved to database or not
		boolean saveResults = false;
		
		try {
			//preparing database and setting experiment unique id
			if (newExperiment){
				evaluator.setExpUnid(EvaluationPreparer.prepareEvaluation(kShortestPathData, pathwayinferenceData, evaluationData, algorithms, "", saveDuplicates));
			}else{
				// With newExperiment false, the most recent experiment id is reused, so saved
				// results join that experiment.
				evaluator.setExpUnid(EvaluationTools.getIdOfLatestExperiment(""));
			}
			// Satisfies the connection check in evaluate, which uses and closes this connection.
			evaluator.setConnection(ConnectionHelper.getConnection());
			
			//evaluation mode
			evaluator.test = true;
			evaluator.testMaxNumber = 2;
			// With saving off, nothing is written and no duplicate check against earlier results
			// is made.
			evaluator.saveResults = saveResults;
			evaluator.verbose = true;
			evaluator.log = true;
			
			evaluator.evaluate();
			
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}	
	}
}
