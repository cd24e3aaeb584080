package be.ac.valtevel.bigre.pathwayinference.core.validation;

import be.ac.valtevel.bigre.pathwayinference.core.database.ConnectionHelper;
import be.ac.valtevel.bigre.pathwayinference.core.database.JDBCResultDAO;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * This class can be used to evaluate pathway inference algorithms
 * systematically. It runs several different pathway inference algorithms
 * on seeds taken from annotated metabolic pathways. The results can then be
 * stored in a Database. 
 * 
 * One can decide here, which nodes are used as seeds for pathway inference. 
 * This class requires the terminal seed nodes.
 * 
 * The list of seeds gets iteratively enlarged by one randomly chosen node from the 
 * left-over nodes until no nodes are left. The terminal nodes are always included.
 * 
 */
public class PathwayinferenceEvaluatorTerminalSeedsIncreasing extends
		BasicPathwayinferenceEvaluator {

	/**
	 * 
	 * @param metabolicGraphDataLinkerLocation The path of the input graph.
	 * @param metabolicPathwayDirectory The path of the ground truth pathways.
	 * @param kShortestPathData A Data object containing the config params for k shortest path.
	 * @param pathwayinferenceConfigData A Data object containing the config params for pathway inference.
	 * @param evaluationConfigData A Data object containing the config params for the evaluation.
	 * @param algorithms A list of algorithms to be evaluated (k shortest path, k walks and/or REA).
	 */
	public PathwayinferenceEvaluatorTerminalSeedsIncreasing(
			String metabolicGraphDataLinkerLocation,
			String metabolicPathwayDirectory,
			Data kShortestPathData,
			Data pathwayinferenceConfigData,
			Data evaluationConfigData,
			ArrayList<String> algorithms) {
		super.initBasicPathwayinference(metabolicGraphDataLinkerLocation,
				metabolicPathwayDirectory, kShortestPathData,
				pathwayinferenceConfigData, evaluationConfigData, algorithms);
	}

	/**
	 * 
	 * @param metabolicGraphDataLinkerLocation The path of the input graph.
	 * @param metabolicPathwayFile The path of one ground truth pathway graph.
	 * @param pathwayDelimiter The delimiter of the property in the metabolic pathway graph to be compared with the seed nodes.
	 * @param kShortestPathData A Data object containing the config params for k shortest path.
	 * @param pathwayinferenceConfigData A Data object containing the config params for pathway inference.
	 * @param evaluationConfigData A Data object containing the config params for the evaluation.
	 * @param algorithms A list of algorithms to be evaluated (k shortest path, k walks and/or REA).
	 */
	public PathwayinferenceEvaluatorTerminalSeedsIncreasing(
			String metabolicGraphDataLinkerLocation,
			String metabolicPathwayFile, String pathwayDelimiter,
			Data kShortestPathData,
			Data pathwayinferenceConfigData,
			Data evaluationConfigData,
			ArrayList<String> algorithms) {
		super.initBasicPathwayinference(metabolicGraphDataLinkerLocation,
				metabolicPathwayFile, pathwayDelimiter, kShortestPathData,
				pathwayinferenceConfigData, evaluationConfigData, algorithms);
	}

	/**
	 * This method returns as seeds the terminal nodes
	 * of the pathway.
	 */
	@Override
	public HashSet<String> getSeedNodes(GraphDataLinker annotatedPathway, int seedNodeNumber) {
		
		HashSet<String> seedNodes = super.getTerminalSeedNodes(annotatedPathway, seedNodeNumber);

		return seedNodes;
	}

	/**
	 * This method creates a list of seed node sets in a specific order. 
	 * The order defines how the seed sets are used and evaluated. The
	 * seed sets get stepwise incremented by a random node.
	 * @param annotatedPathway the reference pathway whose nodes are added to the seeds
	 * @param terminalNodes the terminal nodes contained in every seed set
	 * @return the list of seed node sets
	 */
	private ArrayList<HashSet<String>> getSeedNodeList(GraphDataLinker annotatedPathway, HashSet<String> terminalNodes) {

		boolean skipCompleteNodeSet = false;
		boolean shuffleAtEachStep = false;

		boolean reactionSeedsOnly = false;
		// ReactionsOnly, Complete.Reference.Node.Set and Terminal_Increasing_Shuffled are read as
		// Boolean; a value of another type fails the cast. Missing keys keep the defaults false,
		// false (complete set kept) and false.
		if (super.getEvaluationConfigData().hasAnnotation("PARAM", "ReactionsOnly")) {
			reactionSeedsOnly = (Boolean) super.getEvaluationConfigData().getAnnotation("PARAM", "ReactionsOnly");
		}
		else {
			System.err.println(PathwayinferenceEvaluatorTerminalSeedsIncreasing.class
					.getName()
					+ "Evaluation config data doesn't specify whether or not only reactions should be considered. Default is used (compounds and reactions considered).");
		}

		if (super.getEvaluationConfigData().hasAnnotation("PARAM", "Complete.Reference.Node.Set")) {
			// The config flag says whether to keep the complete set, so it is negated into a skip
			// flag.
			skipCompleteNodeSet = !(Boolean) super.getEvaluationConfigData()
					.getAnnotation("PARAM", "Complete.Reference.Node.Set");
		}

		if (super.getEvaluationConfigData().hasAnnotation("PARAM", "Terminal_Increasing_Shuffled")) {
			shuffleAtEachStep = (Boolean) super.getEvaluationConfigData().getAnnotation("PARAM", "Terminal_Increasing_Shuffled");
		}

		ArrayList<HashSet<String>> seedsList = new ArrayList<HashSet<String>>();
		HashSet<String> intermediates = new HashSet<String>();
		HashSet<String> prevIntermediates = new HashSet<String>();
		// Seeded with the terminal nodes so the first non-shuffled step yields terminals plus one
		// node.
		prevIntermediates.addAll(terminalNodes); // In the loop we add a single new node each time

		ArrayList<String> nodeIdentifiers = new ArrayList<String>();
		HashSet<Node> annotatedNodes = new HashSet<Node>(annotatedPathway.getGraph().getNodes());
		for (Node node : annotatedNodes) {
			if (reactionSeedsOnly) {
				// Only reached when ReactionsOnly is true; a node without an ObjectType annotation
				// would make equals throw here. Terminal nodes are removed afterwards in either
				// case.
				if (annotatedPathway.getDataAnnotation(node.getIdentifier(), "ObjectType").equals("Reaction")) {
					nodeIdentifiers.add(node.getIdentifier());
				}
			}
			else {
				nodeIdentifiers.add(node.getIdentifier());
			}
		}

		// The terminal nodes have been already added
		nodeIdentifiers.removeAll(terminalNodes);
		
		// The given order will be later kept
		Collections.shuffle(nodeIdentifiers);
		
		for (int index = 0; index < nodeIdentifiers.size(); index++) {
			
			// When the complete reference set is to be skipped, the last shuffled node is never
			// added, so the largest seed set is terminals plus all other nodes but one.
			// prevIntermediates is not advanced on that step, but since it is the last index
			// nothing follows.
			if (skipCompleteNodeSet && index == nodeIdentifiers.size() - 1) {
				LOGGER.info("To avoid the complete reference node set, node with identifier: "
						+ nodeIdentifiers.get(index) + " in pathway "
						+ annotatedPathway.getGraph().getIdentifier()
						+ " is skipped.");
			}
			else { // all other nodes, including the complete reference node set,
				   // are processed...

				intermediates = new HashSet<String>();
				// With per-step shuffling every set is drawn afresh: terminals plus the first
				// index+1 nodes of a new permutation, so successive sets are not supersets of each
				// other. Without it each set is the previous one plus one node, e.g. terminals
				// {A,B} and shuffled order [C,D,E] give {A,B,C}, {A,B,C,D}, {A,B,C,D,E}.
				if (shuffleAtEachStep) {
					Collections.shuffle(nodeIdentifiers);
					intermediates.addAll(terminalNodes);
					intermediates.addAll(nodeIdentifiers.subList(0, index + 1)); 
				}
				else { // not shuffled
					intermediates.addAll(prevIntermediates);
					intermediates.add(nodeIdentifiers.get(index));
				}
				prevIntermediates = intermediates;
				
				// The set always holds at least the node added at this index, so it is never empty
				// here; with no non-terminal nodes the loop does not run and an empty list is
				// returned.
				if (!intermediates.isEmpty()) {
					seedsList.add(intermediates);
				}
			}
		}
		
		return seedsList;
	}

	/**
	 * Do the evaluation.
	 */
	@Override
	public void evaluate() {

		if (verbose) {
			System.out.println("Start evaluation...");
		}
		
		// Saved results need both an experiment id and a connection; the process exits otherwise.
		if (saveResults && !_expUnidSet) {
			LOGGER.severe(PathwayinferenceEvaluatorTerminalSeeds.class.getName()
				+ " Unique id of experiment has not been set!");
			System.exit(-1);
		}
		
		if (saveResults && !_connectionSet) {
			LOGGER.severe(PathwayinferenceEvaluatorTerminalSeeds.class.getName()
					+ " Connection to database has not been set!");
			System.exit(-1);
		}

		JDBCResultDAO resultDao = null;
		boolean filterPathways = true;
		int minNodeNumber = 5;

		/**
		 * Predesigned seeds, depending on selection option (terminal, etc)
		 * Empty for increasing seed sets
		 */
		HashSet<String> seedNodes = new HashSet<String>();
		
		/**
		 * Seeds list for storing one or several seed sets.
		 */
		ArrayList<HashSet<String>> seedsList = new ArrayList<HashSet<String>>(); 
		int seedsListEntryNumber = 1;

		/**
		 * Check whether the evaluation is stopped at 100%.
		 */
		boolean dontStopAtHundredPercent = true;

		/**
		 * Return value from doPathwayinference
		 */
		Vector<GraphDataLinker> pathwayinferenceResults;
		
		/**
		 * Loop counters
		 */
		int pathwayIndex, algIndex, rankIndex, seedsListEntry;

		boolean processed = false;
		boolean hasBeenDoneBefore = false;
		boolean thisCombinationHasBeenDoneBefore = false;
		boolean repeatPathways = false;
		if (!super.getPathwayAndSeedsToRepeat().isEmpty()) {
			repeatPathways = true;
		}
		
		try {
			if (saveResults) resultDao = new JDBCResultDAO(super.getConnection());
			
			if (super.getEvaluationConfigData().hasAnnotation("PARAM", "FilterPathways")) {

				// MinimalNodeNumber is only read when FilterPathways is given; otherwise 5 is
				// kept.
				filterPathways = (Boolean) getEvaluationConfigData().getAnnotation("PARAM", "FilterPathways");
				if (super.getEvaluationConfigData().hasAnnotation("PARAM", "MinimalNodeNumber")) {
					minNodeNumber = (Integer) getEvaluationConfigData().getAnnotation("PARAM", "MinimalNodeNumber");
				}
				else {
					System.err.println(PathwayinferenceEvaluatorTerminalSeeds.class.getName()
								+ " Evaluation data doesn't provide a minimal node number that should be present in annotated pathway. 5 is used by default.");
				}
			}
			else {
				System.err
						.println(PathwayinferenceEvaluatorTerminalSeeds.class.getName()
								+ " Evaluation data doesn't provide boolean whether or not pathways should be filtered. True is used by default with 5 as default minimal node number.");
			}
			
			if (log) {
				super.initLoggingToFile();
			}

			// Loop over all annotated Pathways
			for (pathwayIndex = 0; pathwayIndex < super.getAnnotatedPathways().size(); pathwayIndex++) {
				
				// In test mode only the first testMaxNumber pathways are evaluated.
				if (test && pathwayIndex >= testMaxNumber) {
					break;
				}
				
				// Filter cofactors from the pathway
				BranoTix.removeBioPoolCompounds(super.getAnnotatedPathways().get(pathwayIndex));
				// Filter pathways that have fewer than minNodeNumber nodes.
				if (EvaluationTools.filterPathwayLength(super.getAnnotatedPathways().get(pathwayIndex), minNodeNumber) || !filterPathways) {
				
					LOGGER.info("Processing pathway "
							+ super.getAnnotatedPathways().get(pathwayIndex).getGraph().getIdentifier());
	
					for (algIndex = 0; algIndex < super.getAlgorithms().size(); algIndex++) {
						
						if (saveResults) {
							if (repeatPathways && super.getPathwayAndSeedsToRepeat()
									.containsKey(super.getAnnotatedPathways()
											.get(pathwayIndex).getGraph().getIdentifier())) {
								// Pathways marked for repeat are run again even if results are
								// stored for them.
								hasBeenDoneBefore = false;
							}
							else {
								// Only consulted when results are saved; otherwise
								// hasBeenDoneBefore stays false and every pair is run.
								hasBeenDoneBefore = resultDao
										.containsResult(getExpUnid(),
														super.getAnnotatedPathways()
														.get(pathwayIndex).getGraph().getIdentifier(),
														super.getAlgorithms().get(algIndex));
							}
						}

						if (!hasBeenDoneBefore) {	// Skip pathway/algorithm pairs with stored results

							// First the terminal seeds are used, then the seed sets of the seeds list
							while (!processed) {
							
								for (seedsListEntry = 0; seedsListEntry < seedsListEntryNumber; seedsListEntry++) {
									
									if (!seedsList.isEmpty()) {
										// Once seedsList is filled, seedsListEntryNumber equals
										// its size, so the index stays in range.
										seedNodes = seedsList.get(seedsListEntry);
									}
									else {
										// The seed node number argument is passed through to the
										// terminal seed selection of the base class.
										seedNodes = this.getSeedNodes(super.getAnnotatedPathways().get(pathwayIndex), -100);
									}
									
									LOGGER.info("Seed nodes: " + seedNodes.toString());
									
									if (super.seedNodeCheck(seedNodes)) {
										
										if (saveResults) {
											thisCombinationHasBeenDoneBefore = resultDao
											.containsResult(
											super.getExpUnid(),
											super.getAnnotatedPathways()
											.get(pathwayIndex)
											.getGraph()
											.getIdentifier(), seedNodes,
											super.getAlgorithms().get(algIndex));
										}
										
										// Without saved results this flag stays false, so every
										// combination is run.
										if (!thisCombinationHasBeenDoneBefore) {
											
											Long timeBefore = System.currentTimeMillis();
											
											// Do the pathway inference
											pathwayinferenceResults = super.doPathwayinference(seedNodes, super.getAlgorithms().get(algIndex));
											
											/**
											 * Measure runtime of the pathway inference.
											 */
											Long timeAfter = System.currentTimeMillis();
											// Runtime covers the whole inference call and is
											// stored with every ranked result of it.
											Long runtime = timeAfter - timeBefore;
				
											// Save the ranked inferred pathways in a database
											for (rankIndex = 0; rankIndex < pathwayinferenceResults.size(); rankIndex++) {
				
												// Evaluate results
												/** 
												 * Each inferred pathway is compared to the
												 * annotated pathway; rankIndex is its rank
												 * among the inferred pathways.
												 */
												Result res = super.getResultOfInference(super.getAnnotatedPathways().get(pathwayIndex),
																				pathwayinferenceResults.get(rankIndex), seedNodes);
				
												// Complete the result
												res.setAlgorithm(super.getAlgorithms().get(algIndex));
												// Rank is zero-based: the first inferred pathway
												// gets rank 0.
												res.setRank(rankIndex);
												res.setRuntime(runtime);
												
												// An empty inferred graph is stored under the
												// placeholder name instead of its pathway content.
												if (pathwayinferenceResults.get(rankIndex).getGraph()
														.getNodes().size() > 0) {
													super.addInferredPathwayToResult(res, super.getAlgorithms().get(algIndex),
															pathwayinferenceResults.get(rankIndex));
												}
												else {
													res.setInferredPathway("Dummy");
												}
												
												if (saveResults) {
													// Add the result
													resultDao.saveResult(res, super.getExpUnid(), false);
												}
												
												// If the result is 1.0, discard all seed node combinations with supersets of these seeds
												if (seedsList.isEmpty() && res.getArithmeticAccuracy() == 1.0 && !dontStopAtHundredPercent) {
													processed = true;
												}
											}
										}
										else {
											LOGGER.info("Pathway inference for experiment id "
													+ super.getExpUnid()
													+ ", pathway "
													+ super.getAnnotatedPathways().get(pathwayIndex)
															.getGraph().getIdentifier()
													+ ", algorithm "
													+ super.getAlgorithms().get(algIndex)
													+ " and seed node identifiers "
													+ seedNodes
													+ " has been already done and is not repeated.");
										}
									} // eof if (seedNodeCheck(seedNodes)) {
									else {
										LOGGER.info("Seed node combination "
													+ seedNodes
													+ " is not used for pathway inference evaluation, because not all of the seeds are present in the input Graph.");
									}
									// Reset so the next seed set is checked anew against stored
									// results.
									thisCombinationHasBeenDoneBefore = false;
									
									// The last entry of the seeds list has been processed
									if (!seedsList.isEmpty() && seedsListEntry == seedsListEntryNumber - 1) {
										processed = true;
									}
								} // eof for (seedsListEntry = 0
								
								// Fill the seeds list after the terminal seeds have been processed
								if (!processed) {
									// In repeat mode the stored seed combinations of this pathway
									// replace the generated increasing sets; a pathway not listed
									// gets an empty list and is then finished.
									if (repeatPathways) {
										seedsList = new ArrayList<HashSet<String>>();
										if (super.getPathwayAndSeedsToRepeat()
												.containsKey(super.getAnnotatedPathways()
														.get(pathwayIndex).getGraph().getIdentifier())) {
											seedsList.addAll((Collection) super.getPathwayAndSeedsToRepeat()
													.get(super.getAnnotatedPathways()
															.get(pathwayIndex).getGraph().getIdentifier()));
										}
										else {
											LOGGER.info("pathway "
													+ super.getAnnotatedPathways().get(pathwayIndex)
															.getGraph().getIdentifier()
													+ " not contained in list of pathways to be repeated.");
										}
										LOGGER.info("Repeat seed node combinations "
												+ seedsList.toString()
												+ " for pathway "
												+ super.getAnnotatedPathways().get(pathwayIndex)
														.getGraph().getIdentifier());
									}
									else {
										// seedNodes still holds the terminal seed set of the first
										// pass, which becomes the base of every increasing set.
										seedsList = getSeedNodeList(super.getAnnotatedPathways().get(pathwayIndex), seedNodes);
									}
									seedsListEntryNumber = seedsList.size();
									// With no sets to run the while loop would otherwise never
									// end.
									if (seedsList.isEmpty()) {
										processed = true;
									}
								}
							} // eof while (!processed)
							
							// Reset per algorithm so the next one again starts with the terminal
							// seeds.
							processed = false;
							seedsListEntryNumber = 1;
							seedsList = new ArrayList<HashSet<String>>();
						} // eof if (!hasBeenDoneBefore) {
						hasBeenDoneBefore = false;
					} // eof for algIndex
				} // eof if (filterPathwayLength
				else {
					LOGGER.info("Pathway "
							+ super.getAnnotatedPathways().get(pathwayIndex).getGraph().getIdentifier()
							+ " has been filtered out.");
				}
			} // eof for pathwayIndex
			LOGGER.fine("Finished pathway inference evaluation successfully.");
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		finally {
			try {
				// The connection is closed after the run, so the evaluator cannot save again with
				// it.
				if (saveResults) super.getConnection().close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void main(String[] args) {
		
		ArrayList<String> algorithms = new ArrayList<String>();
		algorithms.add("kWalks");

		Data kShortestPathData = Data.newData("k shortest path data");
		kShortestPathData.put("PARAM", "MAX_WEIGHT", 1000);
		kShortestPathData.put("PARAM", "EXCLUSION_ATTRIBUTE", "ReferencedObject.PublicId");

		Data pathwayinferenceData = Data.newData("pathway inference config data");
		pathwayinferenceData.put("PARAM", "kShortestPathAlgorithm", "REA");
		pathwayinferenceData.put("PARAM", "MetabolicStandardGraph", true);
		pathwayinferenceData.put("PARAM", "REAGraph", true);
		pathwayinferenceData.put("PARAM", "KWalksType", "Limited");
		pathwayinferenceData.put("PARAM", "SubgraphExtraction", "MyAutoExtraction");

		Vector<String> graphOrgs = new Vector<String>();
		graphOrgs.add("E.coli");
		
		Data evaluationData = Data.newData("evaluation config data");
		evaluationData.put("PARAM", "AnnotatedPathwaysDB", "aMAZE");
		evaluationData.put("PARAM", "AnnotatedPathwaysOrg", "E.coli");
		evaluationData.put("PARAM", "GraphDB", "aMAZE");
		evaluationData.put("PARAM", "GraphOrgs", graphOrgs);
		evaluationData.put("PARAM", "allAnnotatedCompoundsAndReactions", false);
		evaluationData.put("PARAM", "SeedsAsTP", true);
		evaluationData.put("PARAM", "SeedSelectionModus", "Terminal");
		evaluationData.put("PARAM", "timeout", 5);
		evaluationData.put("PARAM", "Weight.Policy", "Differential_Connectivity_Weight");
		evaluationData.put("PARAM", "Complete.Reference.Node.Set", false);
		
		String pathwayDirectory = "/Users/jdoe/Documents/dev_workspace/be.ac.valtevel.scmbb.core.www/data/annotated_metabolic_pathways/BioCyc_Pathways/scer_s28_01cyc_valid_filtered";
		String graphDataLinkerLocation = "GDLfiles/standardEcoliREAGraph.gdl";

		HashMap<String, Set<Set<String>>> pathwayAndSeedsToRepeat = new HashMap<String, Set<Set<String>>>();
		Set<Set<String>> seedCombs = new HashSet<Set<String>>();
		Set<String> seedComb1 = DiverseTools.stringToSet("[SUCC-FUM-OXRED-RXN, ACONITATEHYDR-RXN, 2PGADEHYDRAT-RXN, PYRUVATE-CARBOXYLASE-RXN, CITSYN-RXN, PGLUCISOM-RXN, MALIC-NADP-RXN, PYRUVDEH-RXN, MALIC-NAD-RXN, PEPDEPHOS-RXN, 6PFRUCTPHOS-RXN, MALATE-DEH-RXN, 4.1.1.32-RXN, FUMHYDR-RXN, TRIOSEPISOMERIZATION-RXN, PHOSGLYPHOS-RXN, ACONITATEDEHYDR-RXN, SUCCCOASYN-RXN, GAPOXNPHOSPHN-RXN, ISOCITDEH-RXN, 3PGAREARR-RXN, 2OXOGLUTARATEDEH-RXN, MALSYN-RXN, 3-OXOACID-COA-TRANSFERASE-RXN]");
		Set<String> seedComb2 = DiverseTools.stringToSet("[SUCC-FUM-OXRED-RXN, ACONITATEHYDR-RXN, 2PGADEHYDRAT-RXN, PYRUVATE-CARBOXYLASE-RXN, CITSYN-RXN, PGLUCISOM-RXN, MALIC-NADP-RXN, PYRUVDEH-RXN, MALIC-NAD-RXN, PEPDEPHOS-RXN, 6PFRUCTPHOS-RXN, MALATE-DEH-RXN, 4.1.1.32-RXN, FUMHYDR-RXN, TRIOSEPISOMERIZATION-RXN, PHOSGLYPHOS-RXN, ACONITATEDEHYDR-RXN, SUCCCOASYN-RXN, GAPOXNPHOSPHN-RXN, ISOCITDEH-RXN, 3PGAREARR-RXN, 2OXOGLUTARATEDEH-RXN, MALSYN-RXN, 3-OXOACID-COA-TRANSFERASE-RXN, F16ALDOLASE-RXN]");
		Set<String> seedComb3 = DiverseTools.stringToSet("[SUCC-FUM-OXRED-RXN, ACONITATEHYDR-RXN, 2PGADEHYDRAT-RXN, PYRUVATE-CARBOXYLASE-RXN, CITSYN-RXN, PGLUCISOM-RXN, MALIC-NADP-RXN, PYRUVDEH-RXN, MALIC-NAD-RXN, PEPDEPHOS-RXN, 6PFRUCTPHOS-RXN, MALATE-DEH-RXN, 4.1.1.32-RXN, FUMHYDR-RXN, TRIOSEPISOMERIZATION-RXN, PHOSGLYPHOS-RXN, ACONITATEDEHYDR-RXN, SUCCCOASYN-RXN, GAPOXNPHOSPHN-RXN, ISOCITDEH-RXN, 3PGAREARR-RXN, 2OXOGLUTARATEDEH-RXN, MALSYN-RXN, 3-OXOACID-COA-TRANSFERASE-RXN, F16ALDOLASE-RXN, ISOCIT-CLEAV-RXN]");
		
		seedCombs.add(seedComb1);
		seedCombs.add(seedComb2);
		seedCombs.add(seedComb3);
		
		// The key must equal the pathway graph identifier for the combinations to be repeated.
		pathwayAndSeedsToRepeat.put("superpathway of glycolysis and TCA variant VIII.gdl", seedCombs);

		PathwayinferenceEvaluatorTerminalSeedsIncreasing evaluator = new PathwayinferenceEvaluatorTerminalSeedsIncreasing(
				graphDataLinkerLocation,
				pathwayDirectory,
				kShortestPathData,
				pathwayinferenceData,
				evaluationData,
				algorithms);

		boolean repeatPathways = false;
		boolean newExperiment = true;
		boolean saveResults = false;
		boolean saveDuplicates = true;
		
		// Results are saved only with an experiment id and a connection; evaluate exits without
		// them.
		if (saveResults) {
			try {
				if (newExperiment) {
					evaluator.setExpUnid(EvaluationPreparer
							.prepareEvaluation(kShortestPathData,
									pathwayinferenceData, evaluationData,
									algorithms, "", saveDuplicates));
				} else {
					evaluator.setExpUnid(EvaluationTools.getIdOfLatestExperiment(""));
				}
				evaluator.setConnection(ConnectionHelper.getConnection());
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		evaluator.saveResults = saveResults;
		evaluator.verbose = true;
		evaluator.log = true;
		evaluator.test = true;
		
		// The repeat map is only handed over when repeatPathways is true; otherwise the increasing
		// sets are generated.
		if (repeatPathways) {
			evaluator.setPathwayAndSeedsToRepeat(pathwayAndSeedsToRepeat);
		}
		// Perform the evaluation
		evaluator.evaluate();
	}
}
