/*
 * Rescores a single pathway-inference Result against reference pathways with one of four named
 * schemes and formats it as a tab-separated statistics line. Callers load reference pathways and
 * the full metabolic network, set a Result and a scoring method, then call rescore, which sends
 * the Result to one private scheme method and stores the Result that method builds. The three
 * scheme methods share one shape: rebuild the inferred pathway graph, adjust it or the reference,
 * compare them with a PathSetComparator, then copy counts into a fresh Result. getResultString
 * reads the stored Result afterwards, and setResult clears the rescored flag, so rescore must run
 * between the two.
 */
package be.ac.valtevel.bigre.pathwayinference.core.validation;

import be.ac.valtevel.bigre.pathwayinference.core.core.PathwayinferenceConstants;
import be.ac.valtevel.bigre.pathwayinference.core.io.MetabolicPathwaysReader;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.bigre.pathwayinference.core.util.MetabolicPathwayModifierTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.PathwayPruner;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class AccuracyRecalculator {

	/**
	 * Reference pathways keyed by their graph identifier, which is matched against the Result's
	 * pathway name; this map is the default lookup and is also what the all-compounds and dead-end
	 * schemes test for emptiness.
	 */
	private HashMap<String, GraphDataLinker> _referencePathwayNameVsPathwayReactionGraph; //by default reference pathways represented by a reaction-graph
	/**
	 * Filled only when setReferencePathways loads the complete set; used when the experiment
	 * description names the sub-reaction graph.
	 */
	private HashMap<String, GraphDataLinker> _referencePathwayNameVsPathwaySubReactionGraph; //reference pathways represented by a sub-reaction-graph
	/**
	 * Filled only when setReferencePathways loads the complete set; used when the experiment
	 * description names the reaction-specific sub-reaction graph.
	 */
	private HashMap<String, GraphDataLinker> _referencePathwayNameVsPathwayReactionSpecificSubReactionGraph; //reference pathways represented by a reaction-specific-sub-reaction-graph
	/**
	 * Starts as an empty graph with identifier "Dummy"; the all-compounds and dead-end schemes
	 * refuse to score while it still has that identifier.
	 */
	private GraphDataLinker _metabolicGraphDataLinker; //full metabolic network
	/**
	 * Compared with the four static scheme names in rescore and getResultString; any other value
	 * leaves the Result unchanged and is printed with the general scores.
	 */
	private String _scoringMethod;
	/**
	 * Replaced by the rescored Result on every rescore call, so later reads see the rescored
	 * counts rather than the ones originally passed in.
	 */
	private Result _result; //result for only one experiment
	/**
	 * Experiment id passed to rescore(int); it only affects the choice of reference graph when it
	 * is above zero and the complete reference set has been loaded.
	 */
	private int _expUnid;
	
	/**
	 * Set to true only by a complete-pathfinding load in setReferencePathways and never reset
	 * here; until then every lookup uses the reaction-graph map whatever _expUnid holds.
	 */
	private boolean _completePathfindingSet = false;

	// True once the current result has been rescored
	private boolean _rescored = false;
	/**
	 * Scheme name for which rescore keeps the Result as it is and getResultString prints the
	 * reactions-only score getters.
	 */
	public static String REACTIONS_ONLY = "ReactionsOnly";
	/**
	 * Scheme name that scores reference and inferred pathways after both are expanded with all
	 * side compounds from the full network.
	 */
	public static String ALL_COMPOUNDS = "allCompounds";
	/**
	 * Scheme name that prunes dead ends from the inferred pathway before comparison.
	 */
	public static String NO_DEAD_ENDS = "removeDeadEnds";
	/**
	 * Scheme name that lowers the false positive reaction count by the alternative reactions found
	 * in the inferred pathway.
	 */
	public static String NEUTRAL_ALTERNATIVE_REACTIONS = "neutralAlternativeReactions";
	/**
	 * Attribute name handed to the modifier tools, the pruner and the comparer as the comparison
	 * attribute.
	 */
	public  String exclusionAttribute = "ExclusionAttribute"; //default exclusion attribute
	/**
	 * Passed to every conversion between Result and graph, so it must match the way the inferred
	 * pathway was stored.
	 */
	public  boolean directedGraph = false;
	// dead end removal parameters---------
	public boolean reactionSeedsOnly = false; //rescoring assumes all seeds are included, but for some pathways only reaction seeds are written in the pathway files
	/**
	 * When true the iteration count reported by the pruner is stored in the Result; otherwise it
	 * stays 0.
	 */
	public boolean removeDeadEndsIteratively = false; //are dead ends removed iteratively from the inferred pathway or in one go?
	/**
	 * When true terminal reactions are removed from the dead-end scheme's copy of the reference
	 * before comparison.
	 */
	public boolean compoundSeedsOnly = false;
	//-------------------------------------
	
	public boolean countFailedExperimentsAsZero = false; //empty FuPS' counted for accuracies, precisions, etc.
	
	/**
	 * Chooses how the neutral-alternative scheme subtracts: with true it builds the reference and
	 * a comparer and subtracts only alternatives judged against the true positive set, with false
	 * it subtracts the plain count of alternative false positives.
	 */
	public boolean alternativeReactionToTPOnly = false;

	/**
	 * Turns on the standard-output traces of the scheme methods.
	 */
	public boolean verbose = false;

	/**
	 * Basic constructor. 
	 * This creates an accuracy recalculator with empty result and empty graph datalinker.
	 */
	public AccuracyRecalculator() {
		// Leaves the placeholder network and an empty Result, so the all-compounds and dead-end
		// schemes will report missing data until the setters are used.
		init();
	}

	/**
	 * Constructor creates accuracy recalculator with the given Result object and the given scoring method.
	 * @param res
	 * @param scoringMethod
	 */
	public AccuracyRecalculator(Result res, String scoringMethod) {
		// init runs first, so the Result and scoring method given here overwrite its empty
		// defaults.
		init();
		// setResult also clears the rescored flag for this new Result.
		setResult(res);
		setScoringMethod(scoringMethod);
	}

	/**
	 * Resets all state to defaults: a placeholder network whose identifier is "Dummy", three empty
	 * reference maps, an empty scoring method (which raises no warning) and an empty Result with
	 * experiment id 0.
	 */
	private void init() {
		setMetabolicGraphDataLinker(GraphDataLinker.newGraphDataLinker(Graph
				.newGraph("Dummy")));
		_referencePathwayNameVsPathwayReactionGraph = new HashMap<String, GraphDataLinker>();
		_referencePathwayNameVsPathwaySubReactionGraph = new HashMap<String, GraphDataLinker>();
		_referencePathwayNameVsPathwayReactionSpecificSubReactionGraph = new HashMap<String, GraphDataLinker>();
		setScoringMethod("");
		_result = new Result();
		_expUnid = 0;
	}
	
	
	/**
	 * Keeps most counts of the current Result and lowers only the false positive reactions by the
	 * alternative reaction sets found in the inferred pathway. For example, 10 false positive
	 * reactions with 2 alternatives counted as false positives gives 8. When
	 * alternativeReactionToTPOnly is set, a reference pathway is looked up and marked with
	 * exclusion values, and a PathSetComparator supplies the true positive set used to judge the
	 * alternatives. An inferred graph named "Dummy" counts as failure and sets every count to
	 * -100.
	 */
	private Result rescoreWithNeutralAlternativeReactions(){
		Result rescoredResult = new Result();
		PathSetComparator comparer = null;
		GraphDataLinker referencePathway = null;
		Set<Set<String>> alternativeReactions = new HashSet<Set<String>>();
		// Stays an empty set unless the true-positive branch refills it below.
		HashSet falsePositiveReactions = new HashSet();
		boolean failure = false;
		if(alternativeReactionToTPOnly){
			// Only a positive experiment id together with the complete reference set lets the
			// experiment description pick which of the three maps to search; in every other case
			// the reaction-graph map is used.
			if(_expUnid > 0 && _completePathfindingSet){
				List params = DiverseTools.getExperimentDescription(_expUnid);
				// The first element of the experiment description names the graph type; an unknown
				// name is reported and leaves the reference null.
				if(params.get(0).equals("ReactionGraph")){
					referencePathway = this._referencePathwayNameVsPathwayReactionGraph.get(getResult().getPathwayName());
				}
				else if(params.get(0).equals("SubReactionGraph")){
					referencePathway = this._referencePathwayNameVsPathwaySubReactionGraph.get(getResult().getPathwayName());
				}
				else if(params.get(0).equals("ReactionSpecificSubReactionGraph")){
					referencePathway = this._referencePathwayNameVsPathwayReactionSpecificSubReactionGraph.get(getResult().getPathwayName());
				}
				else
					System.err.println(AccuracyRecalculator.class.getName() + " The given expUnid (" + this._expUnid + ") is not valid!");
			}
			else
				referencePathway = this._referencePathwayNameVsPathwayReactionGraph.get(getResult().getPathwayName());
			// Adds exclusion attribute values to the reference before the comparer reads that
			// attribute.
			MetabolicPathwayModifierTools.addExclusionAttributeValues(referencePathway, this.exclusionAttribute);
		}
		// Rebuilds a graph from the Result's stored inferred pathway; the "Dummy" identifier on
		// the returned graph is how this class detects a failed inference.
		GraphDataLinker inferredPathway = BranoTix.getInferredPathwayFromResult(getResult(), this.directedGraph);
		if (!inferredPathway.getGraph().getIdentifier().equals("Dummy")){
			// Alternative reaction sets are only looked for in a real inferred pathway; after a
			// failure the set stays empty.
			alternativeReactions = MetabolicPathwayModifierTools.getAlternativeReactionSets(inferredPathway, this.exclusionAttribute);
			if(verbose)
				System.out.println("alternative reactions: " + alternativeReactions.toString());
		}
		else{
			failure = true;
			if(this.verbose){
				System.out.println(this.getResult().getPathwayName());
				System.out.println(this.getResult().getSeeds());
				System.out.println("Pathway inference failure.");
			}
		}
		// The comparer is built only in this mode, so it is null whenever the other branch later
		// runs.
		if(this.alternativeReactionToTPOnly){
			comparer = new PathSetComparator();
			comparer.setInferredGraphDataLinker(inferredPathway);
			comparer.setReference(referencePathway);
			comparer.setComparisonAttribute(this.exclusionAttribute);
			comparer.setFullGraphDataLinker(this.getMetabolicGraphDataLinker());	
			// Seeds are left out of the counts, which is why the seed list is handed over just
			// below.
			comparer.dontCountSeeds = true;
			ArrayList<String> seedNodes = new ArrayList<String>();
			seedNodes.addAll(this.getResult().getSeeds());
			comparer.setSeedNodes(seedNodes);
			comparer.calculateComparison();
		}
		
		// Identifying fields are copied in both the success and failure cases so the rescored
		// Result still names the same experiment.
		rescoredResult.setPathwayName(this.getResult().getPathwayName());
		rescoredResult.setAlgorithm(this.getResult().getAlgorithm());
		rescoredResult.setRank(this.getResult().getRank());
		rescoredResult.setRuntime(this.getResult().getRuntime());
		rescoredResult.setKWalkRelevances(this.getResult().getKWalkRelevances());
		rescoredResult.setSeeds(this.getResult().getSeeds());
		
		if(!failure){
			BranoTix.putInferredPathwayIntoResult(inferredPathway, rescoredResult, this.directedGraph);
			// Union, true positive, false positive compound and false negative counts are copied
			// from the original Result; only the false positive reaction count is recomputed in
			// this scheme.
			rescoredResult.setUnionCompounds(this.getResult().getUnionCompounds());
			rescoredResult.setUnionReactions(this.getResult().getUnionReactions());
			rescoredResult.setTPCompounds(this.getResult().getTPCompounds());
			rescoredResult.setTPReactions(this.getResult().getTPReactions());
			rescoredResult.setFPCompounds(this.getResult().getFPCompounds());

			//compute new number of false positive reactions:
			if(this.alternativeReactionToTPOnly){
				// The true positive set from the comparer decides which alternative reactions are
				// still counted as false positives and removed from the total.
				falsePositiveReactions = MetabolicPathwayModifierTools.getFalsePositivesInAlternativeReactionList(alternativeReactions, comparer.getTruePositiveSet());
				rescoredResult.setFPReactions(this.getResult().getFPReactions() - falsePositiveReactions.size());
				if(this.verbose)
					System.out.println("Substracted " + falsePositiveReactions.size() + " alternative reactions from number of false positive reactions in pathway " + this.getResult().getPathwayName() + ".");
			}
			else{
				// The count is computed once here and again for the verbose message, so both use
				// the same alternative sets.
				rescoredResult.setFPReactions(this.getResult().getFPReactions() - MetabolicPathwayModifierTools.getNumberOfFalsePositivesInAlternativeReactionList(alternativeReactions));
				if(this.verbose)
					System.out.println("Substracted " + MetabolicPathwayModifierTools.getNumberOfFalsePositivesInAlternativeReactionList(alternativeReactions) + " alternative reactions from number of false positive reactions in pathway " + this.getResult().getPathwayName() + ".");
			}

			rescoredResult.setFNCompounds(this.getResult().getFNCompounds());
			rescoredResult.setFNReactions(this.getResult().getFNReactions());
		}
		else{
			// On failure the original stored inferred pathway is kept and every count becomes the
			// sentinel -100.
			rescoredResult.setInferredPathway(this.getResult().getInferredPathway());
			rescoredResult.setUnionCompounds(-100);
			rescoredResult.setUnionReactions(-100);
			rescoredResult.setTPCompounds(-100);
			rescoredResult.setTPReactions(-100);
			rescoredResult.setFPCompounds(-100);
			rescoredResult.setFPReactions(-100);
			rescoredResult.setFNCompounds(-100);
			rescoredResult.setFNReactions(-100);
		}
		
		return rescoredResult;
	}

	/**
	 * Scores with side compounds included: the reference and the inferred pathway are each
	 * expanded with all side compounds taken from the full metabolic network, then compared on
	 * compounds and reactions, with seeds and their neighbours treated specially. If no reference
	 * pathways are loaded or the network is still the "Dummy" placeholder, it only prints an error
	 * and returns a fresh Result with no fields set.
	 */
	private Result rescoreWithAllCompoundsScoringScheme() {
		Result rescoredResult = new Result();
		PathSetComparator comparer = null;
		String separator = "\t";
		boolean failure = false;
		// Only the reaction-graph map is checked for emptiness, because the complete set always
		// fills it together with the other two.
		if (this._referencePathwayNameVsPathwayReactionGraph.isEmpty() || this.getMetabolicGraphDataLinker().getGraph().getIdentifier().equals("Dummy")) { //no pathways set -> return empty result
			System.err.println("No reference pathways or no metabolic graph set!");
		}
		else {
			// get the reference pathway from the reference-pathway list 
			GraphDataLinker referencePathway = null;
			// The same three-way choice of reference map as in the neutral-alternative scheme,
			// driven by the first element of the experiment description.
			if(_expUnid > 0 && _completePathfindingSet){
				List params = DiverseTools.getExperimentDescription(_expUnid);
				if(params.get(0).equals("ReactionGraph")){
					referencePathway = this._referencePathwayNameVsPathwayReactionGraph.get(getResult().getPathwayName());
				}
				else if(params.get(0).equals("SubReactionGraph")){
					referencePathway = this._referencePathwayNameVsPathwaySubReactionGraph.get(getResult().getPathwayName());
				}
				else if(params.get(0).equals("ReactionSpecificSubReactionGraph")){
					referencePathway = this._referencePathwayNameVsPathwayReactionSpecificSubReactionGraph.get(getResult().getPathwayName());
				}
				else
					System.err.println(AccuracyRecalculator.class.getName() + " The given expUnid (" + this._expUnid + ") is not valid!");
			}
			else
				referencePathway = this._referencePathwayNameVsPathwayReactionGraph.get(getResult().getPathwayName());
			// set exclusion attribute values
			// Note that only the reference pathway is manipulated, not the full metabolic network ...
			MetabolicPathwayModifierTools.addExclusionAttributeValues(referencePathway, this.exclusionAttribute);
			// Expansion needs the exclusion values added just above and the full network, which is
			// why the placeholder network is rejected at the top.
			referencePathway = MetabolicPathwayModifierTools.getPathwayWithAllSideCompounds(referencePathway, this.getMetabolicGraphDataLinker(), this.exclusionAttribute);

			GraphDataLinker inferredPathway = BranoTix.getInferredPathwayFromResult(getResult(), this.directedGraph);
			if (!inferredPathway.getGraph().getIdentifier().equals("Dummy")){
				// The inferred pathway is expanded the same way as the reference, so both sides
				// are compared with the same side compounds.
				inferredPathway = MetabolicPathwayModifierTools.getPathwayWithAllSideCompounds(inferredPathway, this.getMetabolicGraphDataLinker(),this.exclusionAttribute);
				comparer = new PathSetComparator();
				comparer.setInferredGraphDataLinker(inferredPathway);
				comparer.setReference(referencePathway);
				comparer.setComparisonAttribute(this.exclusionAttribute);
				// The full network is given to the comparer because neighbour counting around
				// seeds needs nodes outside the two pathways.
				comparer.setFullGraphDataLinker(this.getMetabolicGraphDataLinker());	
				comparer.dontCountSeeds = true;
				// Together with dontCountSeeds, this tells the comparer how to treat seeds and the
				// nodes next to them; reactionsOnly false makes compounds count as well.
				comparer.countSeedsAndTheirNeighbors = true;
				comparer.reactionsOnly = false;
				ArrayList<String> seedNodes = new ArrayList<String>();
				seedNodes.addAll(this.getResult().getSeeds());
				comparer.setSeedNodes(seedNodes);
				comparer.calculateComparison();
				if(this.verbose){
					System.out.println(this.getResult().getPathwayName());
					System.out.println(this.getResult().getSeeds());
					System.out.println(comparer.toString());
					System.out.println(comparer.getGeometricAccuracy());
					System.out.println(separator + comparer.getGeometricAccuracy() + separator);
				}
			}
			else{
				failure = true;
				if(this.verbose){
					System.out.println(this.getResult().getPathwayName());
					System.out.println(this.getResult().getSeeds());
					System.out.println("Pathway inference failure.");
				}
			}
			
			// Identifying fields are copied before the success check so failed experiments still
			// show up by name and seeds.
			rescoredResult.setPathwayName(this.getResult().getPathwayName());
			rescoredResult.setAlgorithm(this.getResult().getAlgorithm());
			rescoredResult.setRank(this.getResult().getRank());
			rescoredResult.setRuntime(this.getResult().getRuntime());
			rescoredResult.setKWalkRelevances(this.getResult().getKWalkRelevances());
			rescoredResult.setSeeds(this.getResult().getSeeds());
			if(!failure){
				// The expanded inferred pathway, not the original one, is written into the
				// rescored Result.
				BranoTix.putInferredPathwayIntoResult(inferredPathway, rescoredResult, this.directedGraph);
				
				// All eight counts come from the comparer, replacing the original Result's values.
				rescoredResult.setUnionCompounds(comparer.getUnionCompounds());
				rescoredResult.setUnionReactions(comparer.getUnionReactions());
				rescoredResult.setTPCompounds(comparer.getTruePositiveCompounds());
				rescoredResult.setTPReactions(comparer.getTruePositiveReactions());
				rescoredResult.setFPCompounds(comparer.getFalsePositiveCompounds());
				rescoredResult.setFPReactions(comparer.getFalsePositiveReactions());
				rescoredResult.setFNCompounds(comparer.getFalseNegativeCompounds());
				rescoredResult.setFNReactions(comparer.getFalseNegativeReactions());
			}
			else{
				// Failure keeps the original stored inferred pathway and marks every count with
				// -100.
				rescoredResult.setInferredPathway(this.getResult().getInferredPathway());
				rescoredResult.setUnionCompounds(-100);
				rescoredResult.setUnionReactions(-100);
				rescoredResult.setTPCompounds(-100);
				rescoredResult.setTPReactions(-100);
				rescoredResult.setFPCompounds(-100);
				rescoredResult.setFPReactions(-100);
				rescoredResult.setFNCompounds(-100);
				rescoredResult.setFNReactions(-100);
			}
		}
		return rescoredResult;
	}

	/**
	 * Prunes dead ends from the inferred pathway, seeds kept, then compares the pruned graph with
	 * a copy of the reaction-graph reference. Pruning runs once, or repeatedly with the iteration
	 * count recorded when removeDeadEndsIteratively is set. The same checks for missing
	 * references, placeholder network and failed inference apply as in the all-compounds scheme,
	 * and failure also sets the iteration count to -100.
	 */
	private Result rescoreWithoutDeadEndNodes(){
		Result rescoredResult = new Result();
		String separator = "\t";
		PathSetComparator comparer = null;
		// Stays 0 for one-pass pruning, so the stored iteration count is 0 unless iterative
		// pruning ran.
		int iterations = 0;
		boolean failure = false;
		if (this._referencePathwayNameVsPathwayReactionGraph.isEmpty() || this.getMetabolicGraphDataLinker().getGraph().getIdentifier().equals("Dummy")) { //no pathways set -> return empty result
			System.err.println("No reference pathways or no metabolic graph set!");
		}
		else{
			GraphDataLinker inferredPathway = BranoTix.getInferredPathwayFromResult(getResult(), this.directedGraph);
			if (!inferredPathway.getGraph().getIdentifier().equals("Dummy")){
				// The pruner receives the seeds so it can tell seed nodes apart from removable
				// dead ends.
				PathwayPruner pruner = new PathwayPruner(inferredPathway, getResult().getSeeds(), this.exclusionAttribute);
				if(this.removeDeadEndsIteratively){
					pruner.pruneIteratively();
					iterations = pruner.getIterationNumber();
				}
				else{
					pruner.prune();
				}
				// The pruned graph replaces the inferred pathway, so both the comparison and the
				// pathway stored in the Result use the pruned form.
				inferredPathway = pruner.getPathway();
				// This scheme always uses the reaction-graph map and ignores the experiment id.
				GraphDataLinker referencePathway = BranoTix.copyGraphDataLinker(this._referencePathwayNameVsPathwayReactionGraph.get(getResult().getPathwayName())); //there are different possibilities how to score
				// The return value is not used, so this call, like the two terminal removals
				// below, acts on the copy, and the stored reference graph stays as read.
				BranoTix.removeBioPoolCompounds(referencePathway);
				// Terminal compounds are removed when pathway files list only reaction seeds, so
				// the reference matches the seeds the inferred pathway was built from.
				if(this.reactionSeedsOnly)
					MetabolicPathwayModifierTools.removeTerminalCompounds(referencePathway);
				if(this.compoundSeedsOnly)
					MetabolicPathwayModifierTools.removeTerminalReactions(referencePathway);
				
				comparer = new PathSetComparator();
				comparer.setInferredGraphDataLinker(inferredPathway);
				comparer.setReference(referencePathway);
				comparer.setComparisonAttribute(this.exclusionAttribute);
				// Unlike the all-compounds scheme, no full network is given to this comparer and
				// neighbour counting is not turned on.
				comparer.dontCountSeeds = true;
				ArrayList<String> seedNodes = new ArrayList<String>();
				seedNodes.addAll(this.getResult().getSeeds());
				comparer.setSeedNodes(seedNodes);
				comparer.calculateComparison();

				if(this.verbose){
					System.out.println(this.getResult().getPathwayName());
					System.out.println(this.getResult().getSeeds());
					System.out.println(comparer.toString());
					System.out.println(comparer.getGeometricAccuracy());
					System.out.println(separator + comparer.getGeometricAccuracy() + separator);
				}
			}
			else{
				failure = true;
				if(this.verbose){
					System.out.println(this.getResult().getPathwayName());
					System.out.println(this.getResult().getSeeds());
					System.out.println("Pathway inference failure.");
				}
			}
			
			rescoredResult.setPathwayName(this.getResult().getPathwayName());
			rescoredResult.setAlgorithm(this.getResult().getAlgorithm());
			rescoredResult.setRank(this.getResult().getRank());
			rescoredResult.setRuntime(this.getResult().getRuntime());
			rescoredResult.setKWalkRelevances(this.getResult().getKWalkRelevances());
			rescoredResult.setSeeds(this.getResult().getSeeds());
			
			if(!failure){
				// The pruned pathway is stored, so later node and reaction counts of the inferred
				// pathway reflect the removal.
				BranoTix.putInferredPathwayIntoResult(inferredPathway, rescoredResult, this.directedGraph);
				
				rescoredResult.setUnionCompounds(comparer.getUnionCompounds());
				rescoredResult.setUnionReactions(comparer.getUnionReactions());
				rescoredResult.setTPCompounds(comparer.getTruePositiveCompounds());
				rescoredResult.setTPReactions(comparer.getTruePositiveReactions());
				rescoredResult.setFPCompounds(comparer.getFalsePositiveCompounds());
				rescoredResult.setFPReactions(comparer.getFalsePositiveReactions());
				rescoredResult.setFNCompounds(comparer.getFalseNegativeCompounds());
				rescoredResult.setFNReactions(comparer.getFalseNegativeReactions());
				// Records 0 for one-pass pruning or the pruner's count for iterative pruning.
				rescoredResult.setDeadEndRemovalIterations(iterations);
			}
			else{
				// Failure keeps the original inferred pathway and uses -100 for every count,
				// including the iteration count.
				rescoredResult.setInferredPathway(this.getResult().getInferredPathway());
				rescoredResult.setUnionCompounds(-100);
				rescoredResult.setUnionReactions(-100);
				rescoredResult.setTPCompounds(-100);
				rescoredResult.setTPReactions(-100);
				rescoredResult.setFPCompounds(-100);
				rescoredResult.setFPReactions(-100);
				rescoredResult.setFNCompounds(-100);
				rescoredResult.setFNReactions(-100);
				rescoredResult.setDeadEndRemovalIterations(-100);
			}
		}
		return(rescoredResult);
	}



	/**
	 * Recalculates all accuracies of the current result object with the scoring method set for this recalculator.
	 * The rescored result replaces the current result.
	 */
	public void rescore() {
		// Dispatches on the scoring method; REACTIONS_ONLY and any unknown name keep the same
		// Result object, since their scores come from getters of Result itself.
		Result rescoredResult = new Result();
		if (this.getScoringMethod().equals(AccuracyRecalculator.ALL_COMPOUNDS)){
			rescoredResult = rescoreWithAllCompoundsScoringScheme();
		}
		else if(this.getScoringMethod().equals(AccuracyRecalculator.REACTIONS_ONLY)){
			rescoredResult = getResult();
		}
		else if(this.getScoringMethod().equals(AccuracyRecalculator.NO_DEAD_ENDS)){
			rescoredResult = rescoreWithoutDeadEndNodes();
		}
		else if(this.getScoringMethod().equals(AccuracyRecalculator.NEUTRAL_ALTERNATIVE_REACTIONS)){
			rescoredResult = rescoreWithNeutralAlternativeReactions();
		}
		else{
			rescoredResult = getResult();
		}
		// setResult clears the rescored flag, so the flag must be set after this call or it would
		// always read false.
		this.setResult(rescoredResult);
		this._rescored = true;
	}
	
	/**
	 * Rescores the set result with the set scheme. Before rescoring, the given exp unid is stored.
	 * @param expUnid
	 */
	public void rescore(int expUnid) {
		// Stored before rescoring because the scheme methods read the field instead of taking a
		// parameter.
		this._expUnid = expUnid;
		this.rescore();
	}

	/**
	 * Returns a tab-separated line with the statistics of the current result.
	 * @param conf
	 */
	public String getResultString(Configuration conf) {
		// Builds a single line of 25 tab-separated columns ending in a newline; the rank is
		// written plus one, so rank 0 prints as 1. For ALL_COMPOUNDS and REACTIONS_ONLY the line
		// is produced only when the annotated pathway has more reactions than there are seed
		// nodes: 5 annotated reactions with 5 seeds gives an empty string. Other scoring methods
		// always produce a line.
		String resultString = "";
		String separator = "\t";
		// Boxed Double, so filled-in zero columns print as "0.0".
		Double zero = 0.0;
		// Only a warning: the line is still built from whatever Result is stored.
		if (!this._rescored)
			System.out.println(AccuracyRecalculator.class.getName() + " WARNING: You did not rescore yet!");
		if (this.getScoringMethod().equals(AccuracyRecalculator.ALL_COMPOUNDS)){
			// Whether seeds count as true positives in the configuration changes the annotated
			// counts used in this filter and in the output.
			if(this.getResult().getNumberOfReactionsInAnnotatedPathway(conf.isSeedsTP()) > this.getResult().getSeedNodeNumber()){
				// An empty Result only gets zero columns when failed experiments are counted; in
				// that case the inferred node and reaction counts and the four scores print as
				// 0.0, while the other counts are read from the Result.
				if(this.getResult().isEmpty() && this.countFailedExperimentsAsZero){
					resultString += this.getResult().getPathwayName() + separator +
					this.getResult().getAlgorithm() + separator + 
					(this.getResult().getRank()+1) + separator +
					this.getResult().getRuntime() + separator +
					this.getResult().getNumberOfNodesInAnnotatedPathway(conf.isSeedsTP()) + separator + 
					this.getResult().getNumberOfReactionsInAnnotatedPathway(conf.isSeedsTP()) + separator +
					zero + separator +
					zero + separator +
					this.getResult().getUnionCompounds() + separator + 
					this.getResult().getUnionReactions() + separator +
					this.getResult().getTruePositives() + separator +
					this.getResult().getTPCompounds() + separator + 
					this.getResult().getTPReactions() + separator +
					this.getResult().getFalseNegatives() + separator +
					this.getResult().getFNCompounds() + separator + 
					this.getResult().getFNReactions() + separator +
					this.getResult().getFalsePositives() + separator + 
					this.getResult().getFPCompounds() + separator + 
					this.getResult().getFPReactions() + separator + 
					zero + separator + 
					zero + separator +
					zero + separator +
					zero + separator + 
					this.getResult().getSeedNodeNumber() + separator +
					this.getResult().getSeeds()+"\n";
				}
				else{
					// The four score columns use the all-node getters of Result.
					resultString += this.getResult().getPathwayName() + separator +
					this.getResult().getAlgorithm() + separator + 
					(this.getResult().getRank()+1) + separator +
					this.getResult().getRuntime() + separator +
					this.getResult().getNumberOfNodesInAnnotatedPathway(conf.isSeedsTP()) + separator + 
					this.getResult().getNumberOfReactionsInAnnotatedPathway(conf.isSeedsTP()) + separator +
					this.getResult().getNumberOfNodesInInferredPathway() + separator + 
					this.getResult().getNumberOfReactionsInInferredPathway() + separator +
					this.getResult().getUnionCompounds() + separator + 
					this.getResult().getUnionReactions() + separator +
					this.getResult().getTruePositives() + separator +
					this.getResult().getTPCompounds() + separator + 
					this.getResult().getTPReactions() + separator +
					this.getResult().getFalseNegatives() + separator +
					this.getResult().getFNCompounds() + separator + 
					this.getResult().getFNReactions() + separator +
					this.getResult().getFalsePositives() + separator + 
					this.getResult().getFPCompounds() + separator + 
					this.getResult().getFPReactions() + separator + 
					this.getResult().getSensitivity() + separator + 
					this.getResult().getPPV() + separator +
					this.getResult().getArithmeticAccuracy() + separator +
					this.getResult().getGeometricAccuracy() + separator + 
					this.getResult().getSeedNodeNumber() + separator +
					this.getResult().getSeeds()+"\n";
				}
			}
		}
		else if (this.getScoringMethod().equals(AccuracyRecalculator.REACTIONS_ONLY)){
			// Same seed filter as the all-compounds branch.
			if(this.getResult().getNumberOfReactionsInAnnotatedPathway(conf.isSeedsTP()) > this.getResult().getSeedNodeNumber()){
				if(this.getResult().isEmpty() && this.countFailedExperimentsAsZero){
					resultString += this.getResult().getPathwayName() + separator +
					this.getResult().getAlgorithm() + separator + 
					(this.getResult().getRank()+1) + separator +
					this.getResult().getRuntime() + separator +
					this.getResult().getNumberOfNodesInAnnotatedPathway(conf.isSeedsTP()) + separator + 
					this.getResult().getNumberOfReactionsInAnnotatedPathway(conf.isSeedsTP()) + separator +
					zero + separator +
					zero + separator +
					this.getResult().getUnionCompounds() + separator + 
					this.getResult().getUnionReactions() + separator +
					this.getResult().getTruePositives() + separator +
					this.getResult().getTPCompounds() + separator + 
					this.getResult().getTPReactions() + separator +
					this.getResult().getFalseNegatives() + separator +
					this.getResult().getFNCompounds() + separator + 
					this.getResult().getFNReactions() + separator +
					this.getResult().getFalsePositives() + separator + 
					this.getResult().getFPCompounds() + separator + 
					this.getResult().getFPReactions() + separator + 
					zero + separator + 
					zero + separator +
					zero + separator +
					zero + separator + 
					this.getResult().getSeedNodeNumber() + separator +
					this.getResult().getSeeds()+"\n";
				}
				else{
					// Identical column order, but the four scores come from the reactions-only
					// getters of Result.
					resultString += this.getResult().getPathwayName() + separator +
					this.getResult().getAlgorithm() + separator + 
					(this.getResult().getRank()+1) + separator +
					this.getResult().getRuntime() + separator +
					this.getResult().getNumberOfNodesInAnnotatedPathway(conf.isSeedsTP()) + separator + 
					this.getResult().getNumberOfReactionsInAnnotatedPathway(conf.isSeedsTP()) + separator +
					this.getResult().getNumberOfNodesInInferredPathway() + separator + 
					this.getResult().getNumberOfReactionsInInferredPathway() + separator +
					this.getResult().getUnionCompounds() + separator + 
					this.getResult().getUnionReactions() + separator +
					this.getResult().getTruePositives() + separator +
					this.getResult().getTPCompounds() + separator + 
					this.getResult().getTPReactions() + separator +
					this.getResult().getFalseNegatives() + separator +
					this.getResult().getFNCompounds() + separator + 
					this.getResult().getFNReactions() + separator +
					this.getResult().getFalsePositives() + separator + 
					this.getResult().getFPCompounds() + separator + 
					this.getResult().getFPReactions() + separator + 
					this.getResult().getSensitivityReactionsOnly() + separator + 
					this.getResult().getPPVReactionsOnly() + separator +
					this.getResult().getArithmeticAccuracyReactionsOnly() + separator +
					this.getResult().getGeometricAccuracyReactionsOnly() + separator + 
					this.getResult().getSeedNodeNumber() + separator +
					this.getResult().getSeeds()+"\n";
				}
			}
		}
		else{
			// No seed filter here, so every Result yields a line in this branch.
			if(this.getResult().isEmpty() && this.countFailedExperimentsAsZero){
				resultString += this.getResult().getPathwayName() + separator +
				this.getResult().getAlgorithm() + separator + 
				(this.getResult().getRank()+1) + separator +
				this.getResult().getRuntime() + separator +
				this.getResult().getNumberOfNodesInAnnotatedPathway(conf.isSeedsTP()) + separator + 
				this.getResult().getNumberOfReactionsInAnnotatedPathway(conf.isSeedsTP()) + separator +
				zero + separator +
				zero + separator +
				this.getResult().getUnionCompounds() + separator + 
				this.getResult().getUnionReactions() + separator +
				this.getResult().getTruePositives() + separator +
				this.getResult().getTPCompounds() + separator + 
				this.getResult().getTPReactions() + separator +
				this.getResult().getFalseNegatives() + separator +
				this.getResult().getFNCompounds() + separator + 
				this.getResult().getFNReactions() + separator +
				this.getResult().getFalsePositives() + separator + 
				this.getResult().getFPCompounds() + separator + 
				this.getResult().getFPReactions() + separator + 
				zero + separator + 
				zero + separator +
				zero + separator +
				zero + separator + 
				this.getResult().getSeedNodeNumber() + separator +
				this.getResult().getSeeds()+"\n";
			}
			else{
				// Same 25 columns as above, with the all-node score getters.
				resultString += this.getResult().getPathwayName() + separator +
				this.getResult().getAlgorithm() + separator + 
				(this.getResult().getRank()+1) + separator +
				this.getResult().getRuntime() + separator +
				this.getResult().getNumberOfNodesInAnnotatedPathway(conf.isSeedsTP()) + separator + 
				this.getResult().getNumberOfReactionsInAnnotatedPathway(conf.isSeedsTP()) + separator +
				this.getResult().getNumberOfNodesInInferredPathway() + separator + 
				this.getResult().getNumberOfReactionsInInferredPathway() + separator +
				this.getResult().getUnionCompounds() + separator + 
				this.getResult().getUnionReactions() + separator +
				this.getResult().getTruePositives() + separator +
				this.getResult().getTPCompounds() + separator + 
				this.getResult().getTPReactions() + separator +
				this.getResult().getFalseNegatives() + separator +
				this.getResult().getFNCompounds() + separator + 
				this.getResult().getFNReactions() + separator +
				this.getResult().getFalsePositives() + separator + 
				this.getResult().getFPCompounds() + separator + 
				this.getResult().getFPReactions() + separator + 
				this.getResult().getSensitivity() + separator + 
				this.getResult().getPPV() + separator +
				this.getResult().getArithmeticAccuracy() + separator +
				this.getResult().getGeometricAccuracy() + separator + 
				this.getResult().getSeedNodeNumber() + separator +
				this.getResult().getSeeds()+"\n";
			}
		}
		return resultString;
	}

	/**
	 * Sets the location of the pathway files for the reference pathways.
	 * @param referencePathwayLocation directory to load pathway files from.
	 * @param completePathfinding true if the reaction, sub-reaction and reaction-specific sub-reaction versions of the pathway files are available
	 * @param organism only required if completePathfinding=true, specifies on which organism the pathway files were derived. "ecoli", "yeast", or "human" 
	 */
	public void setReferencePathways(String referencePathwayLocation, boolean completePathfinding, String organism) {
		// An empty location only prints a warning; the maps stay as they were.
		if (referencePathwayLocation.equals("")){
			System.out.println(AccuracyRecalculator.class.getName() + " WARNING: Empty reference pathway location given! No pathway loaded!");
		}
		else{
			// The complete load needs a supported organism to name the three sub-directories; an
			// unknown name returns before anything is read and leaves the complete-set flag
			// unchanged.
			if(completePathfinding){
				String subreactionRepository = "";
				String reactionRepository = "";
				String reactionSpecRepository = "";
				if(organism.equals("ecoli")){
					reactionRepository = referencePathwayLocation + PathwayinferenceConstants.PATH_SEPARATOR + "Linear_aMAZE_annotated_Ecoli_pathways";
					subreactionRepository = referencePathwayLocation + PathwayinferenceConstants.PATH_SEPARATOR + "Linear_subreaction_aMAZE_annotated_Ecoli_pathways";
					reactionSpecRepository = referencePathwayLocation + PathwayinferenceConstants.PATH_SEPARATOR + "Linear_reactionSubreaction_aMAZE_annotated_Ecoli_pathways";
				}
				else if(organism.equals("yeast")){
					reactionRepository = referencePathwayLocation + PathwayinferenceConstants.PATH_SEPARATOR + "Linear_aMAZE_annotated_yeast_pathways";
					subreactionRepository = referencePathwayLocation + PathwayinferenceConstants.PATH_SEPARATOR + "Linear_subreaction_aMAZE_annotated_yeast_pathways";
					reactionSpecRepository = referencePathwayLocation + PathwayinferenceConstants.PATH_SEPARATOR + "Linear_reactionSubreaction_aMAZE_annotated_yeast_pathways";
				}
				else if(organism.equals("human")){
					reactionRepository = referencePathwayLocation + PathwayinferenceConstants.PATH_SEPARATOR + "Linear_aMAZE_annotated_human_pathways";
					subreactionRepository = referencePathwayLocation + PathwayinferenceConstants.PATH_SEPARATOR + "Linear_subreaction_aMAZE_annotated_human_pathways";
					reactionSpecRepository = referencePathwayLocation + PathwayinferenceConstants.PATH_SEPARATOR + "Linear_reactionSubreaction_aMAZE_annotated_human_pathways";
				}
				else{
					System.err.println(AccuracyRecalculator.class.getName() + " Given organism name (" + organism + ") is not valid!");
					return;
				}

				//reaction repository
				MetabolicPathwaysReader reader = new MetabolicPathwaysReader(reactionRepository);
				reader.readPathwayFilesInDirectory();
				Vector<GraphDataLinker> pathwayVector = reader.getGraphDataLinkerVector();
				for (GraphDataLinker pathway : pathwayVector){
					// The maps are never cleared, so a second call adds to or overwrites what the
					// first one loaded.
					this._referencePathwayNameVsPathwayReactionGraph.put(pathway.getGraph().getIdentifier(), pathway);
				}
				System.out.println(AccuracyRecalculator.class.getName() + " INFO: " + pathwayVector.size() + " metabolic reference pathways for reaction graph set.");

				//sub-reaction repository
				reader = new MetabolicPathwaysReader(subreactionRepository);
				reader.readPathwayFilesInDirectory();
				pathwayVector = reader.getGraphDataLinkerVector();
				for (GraphDataLinker pathway : pathwayVector)
					this._referencePathwayNameVsPathwaySubReactionGraph.put(pathway.getGraph().getIdentifier(), pathway);
				System.out.println(AccuracyRecalculator.class.getName() + " INFO: " + pathwayVector.size() + " metabolic reference pathways for sub-reaction graph set.");

				//reaction-specific sub-reaction repository
				reader = new MetabolicPathwaysReader(reactionSpecRepository);
				reader.readPathwayFilesInDirectory();
				pathwayVector = reader.getGraphDataLinkerVector();
				for (GraphDataLinker pathway : pathwayVector)
					this._referencePathwayNameVsPathwayReactionSpecificSubReactionGraph.put(pathway.getGraph().getIdentifier(), pathway);
				System.out.println(AccuracyRecalculator.class.getName() + " INFO: " + pathwayVector.size() + " metabolic reference pathways for reaction-specific sub-reaction graph set.");
				// Set only after all three repositories are read, which lets the scheme methods
				// pick a map through the experiment description.
				_completePathfindingSet = true;
			}
			else{
				// A simple load fills only the reaction-graph map, and the complete-set flag keeps
				// its earlier value.
				MetabolicPathwaysReader reader = new MetabolicPathwaysReader(referencePathwayLocation);
				reader.readPathwayFilesInDirectory();
				Vector<GraphDataLinker> pathwayVector = reader.getGraphDataLinkerVector();
				for (GraphDataLinker pathway : pathwayVector){
					this._referencePathwayNameVsPathwayReactionGraph.put(pathway.getGraph().getIdentifier(), pathway);
				}
				System.out.println(AccuracyRecalculator.class.getName() + " INFO: " + pathwayVector.size() + " metabolic reference pathways set.");
			}
		}
	}

	/**
	 * The all-compounds and dead-end schemes need a network whose identifier is not "Dummy".
	 */
	public void setMetabolicGraphDataLinker(GraphDataLinker metabolicGraphDataLinker) {
		this._metabolicGraphDataLinker = metabolicGraphDataLinker;
	}

	public GraphDataLinker getMetabolicGraphDataLinker() {
		return this._metabolicGraphDataLinker;
	}

	/**
	 * Only prints a warning for REACTIONS_ONLY; any string is accepted, and unknown ones act like
	 * REACTIONS_ONLY in rescore.
	 */
	public void setScoringMethod(String scoringMethod) {
		_scoringMethod = scoringMethod;
		if(this._scoringMethod.equals(AccuracyRecalculator.REACTIONS_ONLY)){
			System.out.println(AccuracyRecalculator.class.getName() + " WARNING: For scoring method " + AccuracyRecalculator.REACTIONS_ONLY + " no change of result object! Instead, use result object reactionsOnly methods.");
		}
	}

	public String getScoringMethod() {
		return _scoringMethod;
	}

	/**
	 * Sets the result object to be (re)scored. 
	 * @param result
	 */
	public void setResult(Result result) {
		// Clears the flag first, so a new Result is always marked as not yet rescored.
		this._rescored = false;
		_result = result;
	}

	/**
	 * Returns the stored object itself, so it is the rescored Result once rescore has run.
	 */
	public Result getResult() {
		return _result;
	}
	
	public static void main(String[] args) {
	}

}
