/*
 * Ant task that runs a pathway inference evaluation and stores the results in a PostgreSQL
 * database. Ant passes every attribute as a string, and the setters parse each one into a typed
 * field. When the task runs, execute reads those fields into three Data configurations: k shortest
 * path, pathway inference and evaluation. It then builds the evaluator that matches the seed
 * selection mode, copies run flags onto it and opens a JDBC connection. Before calling evaluate it
 * assigns an experiment id, and it closes the connection afterwards. All attributes execute reads
 * must be set before the task runs.
 */
package be.ac.valtevel.bigre.pathwayinference.core.task;

import be.ac.valtevel.bigre.pathwayinference.core.database.ConnectionHelper;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.valtevel.bigre.pathwayinference.core.validation.BasicPathwayinferenceEvaluator;
import be.ac.valtevel.bigre.pathwayinference.core.validation.EvaluationPreparer;
import be.ac.valtevel.bigre.pathwayinference.core.validation.EvaluationTools;
import be.ac.valtevel.bigre.pathwayinference.core.validation.PathwayinferenceEvaluatorPathfinding;
import be.ac.valtevel.bigre.pathwayinference.core.validation.PathwayinferenceEvaluatorRandomSeeds;
import be.ac.valtevel.bigre.pathwayinference.core.validation.PathwayinferenceEvaluatorTerminalSeeds;
import be.ac.valtevel.bigre.pathwayinference.core.validation.PathwayinferenceEvaluatorTerminalSeedsIncreasing;
import be.ac.valtevel.scmbb.snow.graph.core.Data;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.JDBCTask;
import org.apache.tools.ant.types.Path;

/**
 * Ant creates the task, calls one setter per attribute in the build file, and then calls execute
 * once; nothing here is read before execute.
 */
public class PathwayinferenceEvaluationTask extends JDBCTask{
		
	/**
	 * Host name of the results database server; it is placed straight into the JDBC URL built in
	 * execute.
	 */
	private String _host;
	private Integer _maxWeight;
	private Integer _maxLevel;
	private String _exclusionAttribute;
	private boolean _exclusionGroups;
	private Double _inflationParam;
	private String _weightPolicy;
	private String _reaExecutableLocation;
	/**
	 * The kWalks, compSteiner and directory locations start as empty strings because execute tests
	 * them with equals(""), so an attribute that is never set counts as "not given" instead of
	 * causing a null dereference.
	 */
	private String _kWalksServerUrl = "";
	private String _kWalksAlgorithmLocation = "";
	private String _compSteinerAlgorithmLocation = "";
	/**
	 * Boolean flags default to false when their attribute is absent, and so does any attribute
	 * value other than a case-insensitive "true".
	 */
	private boolean _reaGraph;
	private boolean _kWalksGraph;
	private boolean _standardGraph;
	private boolean _upto;
	/**
	 * Integer and Double wrapper fields stay null when the attribute is not set, and execute
	 * passes that null into the Data configuration unchanged.
	 */
	private Integer _maxStep;
	private boolean _limited;
	private Double _percentage;
	private Integer _extractionMode;
	private String _subgraphExtraction;
	/**
	 * Number of kWalks iterations; execute turns any value above zero on, and zero or below off.
	 */
	private int _iterations;
	private boolean _reuseKWalksWeights;
	private boolean _inflateAfterIteration;
	private String _antDirectory = "";
	private Integer _timeOut;
	private boolean _distributedComputing;
	/**
	 * Graph organism identifiers split from a "/"-separated attribute; execute reads its length,
	 * so the attribute must be set.
	 */
	private String[] _graphOrganisms;
	private String _graphDB;
	private String _pathwayOrg;
	private String _pathwayDB;
	private boolean _graphAll;
	/**
	 * Graph structure code; execute treats 1 as undirected, and any value above zero makes it log
	 * a warning that the caller supplied the graph structure.
	 */
	private int _graphStructure;
	private String _mainSideAnnotation;
	private String _subreactionType;
	private boolean _ubicompoundsFiltered;
	private Integer _maxRank;
	private Integer _maxSeedNodeNumber;
	private Integer _minSeedNodeNumber;
	private boolean _reactionSeedsOnly;
	private boolean _dontCountSeeds;
	private boolean _dontCountAlternativeReactions;
	private String _seedNodeSelection;
	private boolean _multipleInterNodes;
	private boolean _singleInterNodes;
	private String _pathwayDirectory;
	private String _graphDataLinkerLocation;
	private String _resultDirectory = "";
	private String _rpairsFileLocation;
	private String _rpairsGraphLocation;
	private boolean _pathwayFile;
	private boolean _local;
	private boolean _saveTempResults;
	private boolean _preprocessSeeds;
	private boolean _repeatComb;
	private boolean _test;
	private Integer _testNumber;
	private boolean _verbose;
	private boolean _resume;
	private boolean _log;
	private boolean _saveResults;
	private boolean _amazeGraph;
	/**
	 * Algorithm names split from a "/"-separated attribute, later copied into the additional
	 * algorithm list handed to the evaluator.
	 */
	private String[] _algorithms;
	/**
	 * Experiment id, where 0 means none was given; execute then asks the database for a new or
	 * latest id instead of using this one.
	 */
	private Integer _expUnid = 0;
	
	

	/**
	 * Builds all configurations from the attributes, selects and configures an evaluator, then
	 * gets a connection, assigns the experiment id and runs the evaluation. Configuration must be
	 * complete before the connection step, because prepareEvaluation stores the same three Data
	 * objects.
	 */
	public void execute() {				
		// boolean that should be set via ANT task!
		boolean setConnFromAnt = false;
		
		
		// boolean what to do if there are duplicates
		boolean allowDuplicates = true;
		// allowDuplicates is passed when a new experiment id is created, and override is passed
		// when the caller supplied an explicit id.
		boolean override = true;
				
		// set boolean for saving relevances obtained from k shortest paths algorithm
		boolean saveRelevances = true;
		// Only relevances saved by the k shortest paths step are requested; saveAllRelevances
		// keeps the full set off.
		boolean saveAllRelevances = false;
		
		// set integer for minimal level of k shortest path algorithm
		int minLevel = 1;
		
		// set specifications for given rpairs file
		String mainSideRpairs = "rpairs";
		// mainSideRpairs is the substring that switches on rpairs graphs, and delimiter is given
		// only to the evaluator constructors that read pathway files.
		String delimiter = " ";
		
		// set list of algorithms for pathway inference evaluation
		ArrayList<String> additionalAlgorithms = new ArrayList<String>();
		
		// set rpairs file location
		String rpairsFileLocation = "";
		// Overwrites any rpairsFileLocation attribute with an empty string before it is copied
		// into the configuration below.
		setRpairsFileLocation(rpairsFileLocation);
		
		// set rpairs graph file location
		String rpairsGraphFileLocation = "";
		// Same for the rpairs graph location, so both rpairs entries in the configuration are
		// empty strings.
		setRpairsGraphLocation(rpairsGraphFileLocation);
		
		
		// Build connection URL of database where pathway inference evaluation results are stored		
		String databaseName = "evaluationResults";		
		String properties = "";		
		String port = "5432";
		String url = "jdbc:postgresql://" + getHost() + ":" + port + "/" + databaseName + properties;
		System.out.println("DB URL: " + url);
		
		// build the configuration for the k Shortest Path Algorithm
		Data kspaConfigData = Data.newData("k shortest path data");
		// Every entry goes under the "PARAM" group; the keys here are the names the k shortest
		// path code looks up.
		kspaConfigData.put("PARAM", "MAX_WEIGHT", getMaxWeight());
		kspaConfigData.put("PARAM", "MAX_LEVEL", getMaxLevel());
		kspaConfigData.put("PARAM", "EXCLUSION_ATTRIBUTE", getExclusionAttribute());
		kspaConfigData.put("PARAM", "NB_RANK", getMaxRank());
		// minLevel is fixed at 1 here, while MAX_LEVEL comes from the attribute.
		kspaConfigData.put("PARAM", "MIN_LEVEL", minLevel);
		if(isExclusionGroups()){
			// The exclusion group key is added only when the flag is set, so with the flag off the
			// configuration has no such entry at all.
			kspaConfigData.put("PARAM", "Exclusion.Group.Key", "Exclusion.Group");
		}
		
		// build configuration for pathway inference algorithm
		Data pathwayinferenceConfigData = Data.newData("pathwayinference config data");
		pathwayinferenceConfigData.put("PARAM", "Seed_Preproc", isPreprocessSeeds());
		pathwayinferenceConfigData.put("PARAM", "rpairs", getRpairsFileLocation());
		pathwayinferenceConfigData.put("PARAM", "rpairsGraph", getRpairsGraphLocation());
		// Needs mainSideAnnotation to be set; a value such as "main_rpairs" contains "rpairs" and
		// sets graphWithRpairs, and otherwise the key is left out.
		if(getMainSideAnnotation().contains(mainSideRpairs)){
			pathwayinferenceConfigData.put("PARAM", "graphWithRpairs", true);
		}
		
		// The k shortest path algorithm is always REA in this task, run from the executable
		// location given by the attribute.
		pathwayinferenceConfigData.put("PARAM", "kShortestPathAlgorithm", "REA");
		pathwayinferenceConfigData.put("PARAM", "kShortestPathAlg.Executable", getREAExecutableLocation());
		pathwayinferenceConfigData.put("PARAM", "MetabolicStandardGraph", new Boolean(isStandardGraph()));
		pathwayinferenceConfigData.put("PARAM", "EXCLUSION_ATTRIBUTE", getExclusionAttribute());
		pathwayinferenceConfigData.put("PARAM", "REAGraph", new Boolean(isReaGraph()));
		pathwayinferenceConfigData.put("PARAM", "KWalksGraph", new Boolean(isKWalksGraph()));
		
		// set k walks server url vs. local kWalks algorithm
		if(!getKWalksServerUrl().equals("") && getKWalksAlgorithmLocation().equals("")){
			this.log("Configuring kWalks for server call...");
			pathwayinferenceConfigData.put("PARAM", "Alg.Url", getKWalksServerUrl());
			if(isKWalksGraph()){
				// A stored kWalks graph cannot be sent with a server call, so the flag only
				// triggers this warning.
				this.log("WARNING: kWalks graph file is ignored if kWalks is called on server.");
			}
		}else if(!getKWalksAlgorithmLocation().equals("")){
			this.log("Configuring kWalks for local call...");
			// The local branch sets the local flag and the executable path, and adds no Alg.Url
			// entry.
			pathwayinferenceConfigData.put("PARAM", "local", new Boolean(true));
			pathwayinferenceConfigData.put("PARAM", "kWalks.Executable", getKWalksAlgorithmLocation());
		}else{
			// With neither value given, no kWalks location key is added, and the kWalks code falls
			// back to its own default server.
			this.log("WARNING: Neither kWalks server url nor kWalks algorithm location specified. kWalks will be run on default server.");
		}
		
		// The limited flag chooses between the two KWalksType string values.
		if(isLimited()){
      pathwayinferenceConfigData.put("PARAM", "KWalksType", "Limited");
    }else{
      pathwayinferenceConfigData.put("PARAM", "KWalksType", "Unlimited");
    }
		pathwayinferenceConfigData.put("PARAM", "UpTo", isUpto());
    pathwayinferenceConfigData.put("PARAM", "MaxStepNumber", this.getMaxStep());
    pathwayinferenceConfigData.put("PARAM", "SubgraphExtraction", getSubgraphExtraction());
    pathwayinferenceConfigData.put("PARAM", "ExtractionModus", getExtractionMode());
    pathwayinferenceConfigData.put("PARAM", "ExtractionPercentage", getPercentage());
    // For example, iterations = 3 stores IterationNumber 3 with Iteration true, while 0 stores
    // only Iteration false.
    if(getIterations() > 0){
			pathwayinferenceConfigData.put("PARAM", "IterationNumber", getIterations());
			pathwayinferenceConfigData.put("PARAM", "Iteration", true);
		}else{
			pathwayinferenceConfigData.put("PARAM", "Iteration", false);
		}
    
    // Structure 1 is undirected, so reverse arcs are not added; every other code, 0 included, asks
    // for reverse arcs.
    if(getGraphStructure() == 1){
			pathwayinferenceConfigData.put("PARAM", "AddReverseArcs", false);
		}else{
			pathwayinferenceConfigData.put("PARAM", "AddReverseArcs", true);
		}
    
    pathwayinferenceConfigData.put("PARAM", "Save.Relevances", saveRelevances);
		pathwayinferenceConfigData.put("PARAM", "Save.all.relevances", saveAllRelevances);
    // Names the integer node attribute under which kWalks values are stored, so later steps can
    // read it by this key.
    pathwayinferenceConfigData.put("PARAM", "NodeIntegerAttributeKey", "NodeIntegerKWalks");
    pathwayinferenceConfigData.put("PARAM", "ReuseKWalksWeights", isReuseKWalksWeights());
    pathwayinferenceConfigData.put("PARAM", "InflationAfterIteration", isInflateAfterIteration());
    // compSteiner location defaults to the empty string when the attribute is not set.
    pathwayinferenceConfigData.put("PARAM", "compSteiner.Executable", getCompSteinerAlgorithmLocation());
        
    // build configuration for pathwayinference evaluation
    Data evaluationConfigData = Data.newData("evalutation config data");
    // Seeds count as true positives unless dontCountSeeds is set, so the flag is inverted here.
    boolean seedsAsTP = !isDontCountSeeds();
	  Vector<String> graphOrgs = new Vector<String>();
    // Copies the organism array into a Vector because that is the collection type stored under
    // GraphOrgs.
    for(int i = 0; i < getGraphOrganisms().length; i++){
      graphOrgs.add(getGraphOrganisms()[i]);
    }
    
    evaluationConfigData.put("PARAM", "SeedsAsTP", seedsAsTP);
    evaluationConfigData.put("PARAM", "AnnotatedPathwaysDB", getPathwayDB());
    evaluationConfigData.put("PARAM", "AnnotatedPathwaysOrg", getPathwayOrg());
    evaluationConfigData.put("PARAM", "GraphDB", getGraphDB());
    evaluationConfigData.put("PARAM", "GraphOrgs", graphOrgs);
    evaluationConfigData.put("PARAM", "allAnnotatedCompoundsAndReactions", isGraphAll());
    evaluationConfigData.put("PARAM", "SeedSelectionModus", getSeedNodeSelection());
    evaluationConfigData.put("PARAM", "SingleInterNodes", isSingleInterNodes());
    evaluationConfigData.put("PARAM", "MultipleInterNodes", isMultipleInterNodes());
    evaluationConfigData.put("PARAM", "MinimalSeedNodeNumber", getMinSeedNodeNumber());
    evaluationConfigData.put("PARAM", "MaximalSeedNodeNumber", getMaxSeedNodeNumber());
    evaluationConfigData.put("PARAM", "ReactionsOnly", isReactionSeedsOnly());
    evaluationConfigData.put("PARAM", "MaxRank", getMaxRank());
    evaluationConfigData.put("PARAM", "Graph.Structure", getGraphStructure());
    evaluationConfigData.put("PARAM", "MainSideAnnotation", getMainSideAnnotation());
    evaluationConfigData.put("PARAM", "RPAIRS.Linkage.Type", getSubreactionType());
    evaluationConfigData.put("PARAM", "UbicompoundsFiltered", isUbicompoundsFiltered());
    evaluationConfigData.put("PARAM", "Inflation_Param", getInflationParam());
    evaluationConfigData.put("PARAM", "Weight.Policy", getWeightPolicy());
    
    // Any structure code above zero means the graph is taken as given and not checked, hence only
    // a warning.
    if(getGraphStructure() > 0){
			this.log("WARNING: It is your responsability to provide a graph with the right structure! The pathway inference launcher task assumes that a graph with correct structure has been given.");
		}
    
    // Weighting is not re-applied to stored REA or kWalks graph files, so the warnings remind the
    // caller to match them.
    if(isReaGraph()){
			this.log("WARNING: Be aware that the chosen weighting scheme has to be applied to the stored REA graph file as well!");
		}
    
    if(isKWalksGraph()){
			this.log("WARNING: Be aware that the chosen weighting scheme has to be applied to the stored kWalks graph file as well!");
		}
    
    // check if ant directory has been given
    if(getAntDirectory().equals("") && isDistributedComputing()){
    	this.log(getTaskName() + " SEVERE: For distributed computing, ant directory is needed!");
    	System.exit(-1);
    }
    evaluationConfigData.put("PARAM", "ant_directory", getAntDirectory());
    
    // An empty result directory is allowed, but distributed output then goes to the current
    // directory.
    if(getResultDirectory().equals("")){
    	this.log(getTaskName() + " WARNING: Given result directory is empty! If no result directory is specified, output of distributed computing will be temporarily saved in current directory!");
    }
    evaluationConfigData.put("PARAM", "working_directory", getResultDirectory());
    
    evaluationConfigData.put("PARAM", "timeout", getTimeOut());
    
    // Each "/"-separated algorithm name becomes one entry; the attribute must be set, or the
    // length read fails.
    for(int j = 0; j < getAlgorithms().length; j++){
			additionalAlgorithms.add(getAlgorithms()[j]);
		}
        
    // create evaluator precessing the results
    BasicPathwayinferenceEvaluator evaluator = null;    
		// Mode names are compared exactly and are case sensitive. Each mode has two constructors:
		// with delimiter when pathways come from a file, and without it otherwise.
		if(getSeedNodeSelection().equals("Random")){
			if(isPathwayFile()){
				evaluator = new PathwayinferenceEvaluatorRandomSeeds(getGraphDataLinkerLocation(), getPathwayDirectory(), delimiter, kspaConfigData, pathwayinferenceConfigData, evaluationConfigData, additionalAlgorithms);
			}else{
				evaluator = new PathwayinferenceEvaluatorRandomSeeds(getGraphDataLinkerLocation(), getPathwayDirectory(), kspaConfigData, pathwayinferenceConfigData, evaluationConfigData, additionalAlgorithms);
			}
		}else if(getSeedNodeSelection().equals("Terminal")){
			if(isPathwayFile()){
				evaluator = new PathwayinferenceEvaluatorTerminalSeeds(getGraphDataLinkerLocation(), getPathwayDirectory(), delimiter, kspaConfigData, pathwayinferenceConfigData, evaluationConfigData, additionalAlgorithms);
			}else{
				evaluator = new PathwayinferenceEvaluatorTerminalSeeds(getGraphDataLinkerLocation(), getPathwayDirectory(), kspaConfigData, pathwayinferenceConfigData, evaluationConfigData, additionalAlgorithms);
			}			
		}else if(getSeedNodeSelection().equals("Terminal_Increasing")){
			if(isPathwayFile()){
				evaluator = new PathwayinferenceEvaluatorTerminalSeedsIncreasing(getGraphDataLinkerLocation(), getPathwayDirectory(), delimiter, kspaConfigData, pathwayinferenceConfigData, evaluationConfigData, additionalAlgorithms);
			}else{
				evaluator = new PathwayinferenceEvaluatorTerminalSeedsIncreasing(getGraphDataLinkerLocation(), getPathwayDirectory(), kspaConfigData, pathwayinferenceConfigData, evaluationConfigData, additionalAlgorithms);
			}
		}else if(getSeedNodeSelection().equals("Pathfinding")){
			if(isPathwayFile()){
				evaluator = new PathwayinferenceEvaluatorPathfinding(getGraphDataLinkerLocation(), getPathwayDirectory(), delimiter, kspaConfigData, pathwayinferenceConfigData, evaluationConfigData, additionalAlgorithms);
			}else{
				evaluator = new PathwayinferenceEvaluatorPathfinding(getGraphDataLinkerLocation(), getPathwayDirectory(), kspaConfigData, pathwayinferenceConfigData, evaluationConfigData, additionalAlgorithms);
			}
			// Only the Pathfinding evaluator is told to save distances.
			evaluator.saveDistances = true;
		} else{
			// An unknown or unset mode is logged as severe and System.exit ends the JVM before the
			// evaluator is used.
			this.log(getTaskName() + " SEVERE: No seed node selection modus specified!");
    	System.exit(-1);
		}
		
		// Fixed seed combinations to rerun, keyed by a pathway file name; they are passed to the
		// evaluator only when repeatComb is set.
		HashMap<String,Set<Set<String>>> pathwayAndSeedsToRepeat = new HashMap<String,Set<Set<String>>>();
		Set<Set<String>> pathwaySeeds = new HashSet<Set<String>>();
		// Each following set repeats the previous one plus one more reaction, giving four distinct
		// nested sets of 14 to 17 reactions.
		Set<String> comb1 = DiverseTools.stringToSet("[PGLUCISOM-RXN, PYRUVFORMLY-RXN, ALCOHOL-DEHYDROG-RXN, ACETALD-DEHYDROG-RXN, HYDROGEN-DEHYDROGENASE-RXN, ACETOLACTATE-DECARBOXYLASE-RXN, PEPDEPHOS-RXN, 6PFRUCTPHOS-RXN, (R,R)-BUTANEDIOL-DEHYDROGENASE-RXN, TRIOSEPISOMERIZATION-RXN, R81-RXN, 3PGAREARR-RXN, ACETOLACTSYN-RXN, DLACTDEHYDROGNAD-RXN]");
		Set<String> comb2 = DiverseTools.stringToSet("[PGLUCISOM-RXN, PYRUVFORMLY-RXN, ALCOHOL-DEHYDROG-RXN, ACETALD-DEHYDROG-RXN, HYDROGEN-DEHYDROGENASE-RXN, ACETOLACTATE-DECARBOXYLASE-RXN, PEPDEPHOS-RXN, 6PFRUCTPHOS-RXN, (R,R)-BUTANEDIOL-DEHYDROGENASE-RXN, TRIOSEPISOMERIZATION-RXN, R81-RXN, 3PGAREARR-RXN, ACETOLACTSYN-RXN, DLACTDEHYDROGNAD-RXN, GAPOXNPHOSPHN-RXN]");
		Set<String> comb3 = DiverseTools.stringToSet("[PGLUCISOM-RXN, PYRUVFORMLY-RXN, ALCOHOL-DEHYDROG-RXN, ACETALD-DEHYDROG-RXN, HYDROGEN-DEHYDROGENASE-RXN, ACETOLACTATE-DECARBOXYLASE-RXN, PEPDEPHOS-RXN, 6PFRUCTPHOS-RXN, (R,R)-BUTANEDIOL-DEHYDROGENASE-RXN, TRIOSEPISOMERIZATION-RXN, R81-RXN, 3PGAREARR-RXN, ACETOLACTSYN-RXN, DLACTDEHYDROGNAD-RXN, GAPOXNPHOSPHN-RXN, PHOSGLYPHOS-RXN]");
		Set<String> comb4 = DiverseTools.stringToSet("[PGLUCISOM-RXN, PYRUVFORMLY-RXN, ALCOHOL-DEHYDROG-RXN, ACETALD-DEHYDROG-RXN, HYDROGEN-DEHYDROGENASE-RXN, ACETOLACTATE-DECARBOXYLASE-RXN, PEPDEPHOS-RXN, 6PFRUCTPHOS-RXN, (R,R)-BUTANEDIOL-DEHYDROGENASE-RXN, TRIOSEPISOMERIZATION-RXN, R81-RXN, 3PGAREARR-RXN, ACETOLACTSYN-RXN, DLACTDEHYDROGNAD-RXN, GAPOXNPHOSPHN-RXN, PHOSGLYPHOS-RXN, 2PGADEHYDRAT-RXN]");
		pathwaySeeds.add(comb1);
		pathwaySeeds.add(comb2);
		pathwaySeeds.add(comb3);
		pathwaySeeds.add(comb4);
		// The map holds this single pathway key with its four seed sets.
		pathwayAndSeedsToRepeat.put("butanediol fermentation.gdl", pathwaySeeds);		
		
		// Structure 1 also marks the evaluator's graph as undirected, matching AddReverseArcs
		// false above.
		if(getGraphStructure() == 1){
			evaluator.undirectedGraph = true;
		}
		evaluator.local = isLocal();
		evaluator.log = isLog();
		evaluator.amazeGraph = isAmazeGraph();
		evaluator.distributedComputing = isDistributedComputing();
		evaluator.saveTempResults = isSaveTempResults();
		if(isRepeatComb()){
			evaluator.setPathwayAndSeedsToRepeat(pathwayAndSeedsToRepeat);
    }
				// testMaxNumber takes the Integer from the testNumber attribute, so it stays null
				// if that attribute was never set.
				evaluator.test = isTest();
				evaluator.testMaxNumber = getTestNumber();
		evaluator.verbose = isVerbose();
		evaluator.saveResults = isSaveResults();
		
		// store pathway inference evaluation results in specified database
		Connection con = null;
		
		// Chooses between a connection built by Ant's JDBCTask machinery and one from
		// ConnectionHelper; with the flag set to false above, the ConnectionHelper branch is the
		// one taken.
		if(setConnFromAnt){
			Path classpath = this.createClasspath();
			// The driver jar path is relative, so it resolves against the directory the build runs
			// in.
			File location = new File("../be.ac.valtevel.scmbb.pathwayinference.deploy/extlib/postgresql-8.2-504.jdbc3.jar");
			classpath.setLocation(location);
			this.setClasspath(classpath);
			
			// Driver, URL, user id and password must be set before getConnection, which reads them
			// from the JDBCTask state.
			this.setDriver("org.postgresql.Driver");
			this.setUrl(url);
			this.setUserid("evaluser");
			this.setPassword("DB_PASSWORD_PLACEHOLDER");
					
			try{
				con = this.getConnection();				
				
				// A new run with saving on either creates a new experiment id (expUnid 0) or
				// reuses the given id and prepares it with override.
				if(!isResume()){   
					if(isSaveResults()){
						if(getExpUnid().intValue() == 0){
		          // prepareEvaluation stores the three configurations and returns the new
		          // experiment id, which the evaluator then uses.
		          evaluator.setExpUnid(EvaluationPreparer.prepareEvaluation(kspaConfigData, pathwayinferenceConfigData, evaluationConfigData, additionalAlgorithms, allowDuplicates, con));
		        }else{
		          this.log("WARNING: The given expUnid is used. Note that if there is already an entry for the given expUnid, this entry will be overwritten!");
		          evaluator.setExpUnid(this.getExpUnid());
		          EvaluationPreparer.prepareEvaluation(kspaConfigData, pathwayinferenceConfigData, evaluationConfigData, additionalAlgorithms, override, con, this.getExpUnid().intValue());
		        }
					}		       
		    }else{
		    	// A resumed run prepares nothing; it takes the given id, or, when expUnid is 0,
		    	// the id of the latest experiment in the database.
		    	if(isSaveResults()){
		    		if(this.getExpUnid().intValue() != 0){
		    			evaluator.setExpUnid(this.getExpUnid());
		    		}else{
		    			evaluator.setExpUnid(EvaluationTools.getIdOfLatestExperiment(con));
		    		}	        		        
		    	}
		    }			  
			  // The connection is set after the id so that evaluate sees both; if saving is off,
			  // no id is assigned at all.
			  evaluator.setConnection(con);			   
							
				evaluator.evaluate();				
				
				
			}catch(SQLException e){
				// In this branch SQL and driver errors are only printed, so the build still
				// succeeds.
				e.printStackTrace();					
			}catch(ClassNotFoundException ce){
				ce.printStackTrace();					
			}finally{
				// The connection is closed whether evaluate finishes or throws, and a failed close
				// is only printed.
				if (con != null) {
					try { con.close(); } catch(SQLException ex) { ex.printStackTrace(); }
				}
			}	 
			
					
			
		}else{
			try{
				// ConnectionHelper receives only the URL; driver and credentials are resolved
				// inside that helper.
				con = ConnectionHelper.getConnection(url);				
				
				// Same experiment id rules as the Ant branch: new id or given id with override for
				// a new run, and given or latest id when resuming.
				if(!isResume()){   
					if(isSaveResults()){
						if(getExpUnid().intValue() == 0){
		          evaluator.setExpUnid(EvaluationPreparer.prepareEvaluation(kspaConfigData, pathwayinferenceConfigData, evaluationConfigData, additionalAlgorithms, allowDuplicates, con));
		        }else{
		          this.log("WARNING: The given expUnid is used. Note that if there is already an entry for the given expUnid, this entry will be overwritten!");
		          evaluator.setExpUnid(this.getExpUnid());
		          EvaluationPreparer.prepareEvaluation(kspaConfigData, pathwayinferenceConfigData, evaluationConfigData, additionalAlgorithms, override, con, this.getExpUnid().intValue());
		        }
					}		       
		    }else{
		    	if(isSaveResults()){
		    		if(this.getExpUnid().intValue() != 0){
		    			evaluator.setExpUnid(this.getExpUnid());
		    		}else{
		    			evaluator.setExpUnid(EvaluationTools.getIdOfLatestExperiment(con));
		    		}	        		        
		    	}
		    }			  
			  // The evaluator uses this connection while evaluate runs; the finally block closes
			  // it right afterwards.
			  evaluator.setConnection(con);			   
							
				evaluator.evaluate();				
				
				
			}catch(SQLException e){
				// Here failures are wrapped in BuildException, so Ant reports the task as failed.
				throw new BuildException(e);
			}catch(ClassNotFoundException ce){
				throw new BuildException(ce);
			}finally{
				if (con != null) {
					try { con.close(); } catch(SQLException ex) { ex.printStackTrace(); }
				}
			}	 
		}			
	}
	
	/**
	 * Ant passes numbers as text; a value that is not an integer makes parseInt throw
	 * NumberFormatException.
	 */
	public void setMaxWeight(String maxWeight) {
		_maxWeight = Integer.parseInt(maxWeight);
	}
	
	public Integer getMaxWeight() {
		return _maxWeight;
	}
	
	public void setMaxLevel(String maxLevel) {
		_maxLevel = Integer.parseInt(maxLevel);
	}
	
	public Integer getMaxLevel() {
		return _maxLevel;
	}
	
	public void setExclusionAttribute(String exclusionAttribute) {
		_exclusionAttribute = exclusionAttribute;
	}
	
	public String getExclusionAttribute() {
		return _exclusionAttribute;
	}
	
	public void setREAExecutableLocation(String reaExecutableLocation) {
		_reaExecutableLocation = reaExecutableLocation;
	}
	
	public String getREAExecutableLocation() {
		return _reaExecutableLocation;
	}
	
	/**
	 * parseBoolean returns true only for "true" in any case, so "yes" or "1" gives false.
	 */
	public void setReaGraph(String reaGraph) {
		_reaGraph = Boolean.parseBoolean(reaGraph);
	}
	
	public boolean isReaGraph() {
		return _reaGraph;
	}
	
	public void setStandardGraph(String standardGraph) {
		_standardGraph = Boolean.parseBoolean(standardGraph);
	}
	
	public boolean isStandardGraph() {
		return _standardGraph;
	}
	
	public void setAntDirectory(String antDirectory) {
		_antDirectory = antDirectory;
	}
	
	public String getAntDirectory() {
		return _antDirectory;
	}
	
	/**
	 * Timeout is parsed to an Integer and copied into the evaluation configuration under
	 * "timeout".
	 */
	public void setTimeOut(String timeOut) {
		_timeOut = Integer.parseInt(timeOut);
	}
	
	public Integer getTimeOut() {
		return _timeOut;
	}
	
	public void setDistributedComputing(String distributedComputing) {
		_distributedComputing = Boolean.parseBoolean(distributedComputing);
	}
	
	public boolean isDistributedComputing() {
		return _distributedComputing;
	}	
	
	public void setTest(String test) {
		_test = Boolean.parseBoolean(test);
	}
	
	public boolean isTest() {
		return _test;
	}
	
	/**
	 * Parsed limit handed to the evaluator as testMaxNumber.
	 */
	public void setTestNumber(String testNumber) {
		_testNumber = Integer.parseInt(testNumber);
	}
	
	public Integer getTestNumber() {
		return _testNumber;
	}
	
	public void setVerbose(String verbose) {
		_verbose = Boolean.parseBoolean(verbose);
	}
	
	public boolean isVerbose() {
		return _verbose;
	}
	
	public void setSaveResults(String saveResults) {
		_saveResults = Boolean.parseBoolean(saveResults);
	}
	
	public boolean isSaveResults() {
		return _saveResults;
	}
	
	public void setMaxRank(String maxRank) {
		_maxRank = Integer.parseInt(maxRank);
	}
	
	public Integer getMaxRank() {
		return _maxRank;
	}
	
	public void setMaxSeedNodeNumber(String maxSeedNodeNumber) {
		_maxSeedNodeNumber = Integer.parseInt(maxSeedNodeNumber);
	}
	
	public Integer getMaxSeedNodeNumber() {
		return _maxSeedNodeNumber;
	}
	
	public void setMinSeedNodeNumber(String minSeedNodeNumber) {
		_minSeedNodeNumber = Integer.parseInt(minSeedNodeNumber);
	}
	
	public Integer getMinSeedNodeNumber() {
		return _minSeedNodeNumber;
	}
	
	public void setResultDirectory(String resultDirectory) {
		_resultDirectory = resultDirectory;
	}
	
	public String getResultDirectory() {
		return _resultDirectory;
	}
	
	public void setPathwayDirectory(String pathwayDirectory) {
		_pathwayDirectory = pathwayDirectory;
	}
	
	public String getPathwayDirectory() {
		return _pathwayDirectory;
	}
	
	public void setGraphDataLinkerLocation(String graphDataLinkerLocation) {
		_graphDataLinkerLocation = graphDataLinkerLocation;
	}
	
	public String getGraphDataLinkerLocation() {
		return _graphDataLinkerLocation;
	}
	
	public void setAmazeGraph(String amazeGraph) {
		_amazeGraph = Boolean.parseBoolean(amazeGraph);
	}
	
	public boolean isAmazeGraph() {
		return _amazeGraph;
	}
	
	/**
	 * Must be one of Random, Terminal, Terminal_Increasing or Pathfinding, or execute exits.
	 */
	public void setSeedNodeSelection(String seedNodeSelection) {
		_seedNodeSelection = seedNodeSelection;
	}
	
	public String getSeedNodeSelection() {
		return _seedNodeSelection;
	}
	
	/**
	 * "REA/kWalks" becomes two entries; a value without "/" becomes a one-element array. A null
	 * value throws on contains.
	 */
	public void setAlgorithms(String algorithms) {		
		if(algorithms.contains("/")){
			_algorithms = algorithms.split("/");
		}else{
	    _algorithms = new String[1];
	    _algorithms[0] = algorithms;
    }						
	}
	
	public String[] getAlgorithms() {
		return _algorithms;
	}
	
	/**
	 * Selects the evaluator constructor that takes the pathway file delimiter.
	 */
	public void setPathwayFile(String pathwayFile) {
		_pathwayFile = Boolean.parseBoolean(pathwayFile);
	}
	
	public boolean isPathwayFile() {
		return _pathwayFile;
	}
	
	public void setReactionSeedsOnly(String reactionSeedsOnly) {
		_reactionSeedsOnly = Boolean.parseBoolean(reactionSeedsOnly);
	}
	
	public boolean isReactionSeedsOnly() {
		return _reactionSeedsOnly;
	}
	
	public void setLocal(String local) {
		_local = Boolean.parseBoolean(local);
	}
	
	public boolean isLocal() {
		return _local;
	}
	
	public void setSaveTempResults(String saveTempResults) {
		_saveTempResults = Boolean.parseBoolean(saveTempResults);
	}
	
	public boolean isSaveTempResults() {
		return _saveTempResults;
	}
	
	/**
	 * Switches execute from preparing a new experiment to reusing an existing experiment id.
	 */
	public void setResume(String resume) {
		_resume = Boolean.parseBoolean(resume);
	}
	
	public boolean isResume() {
		return _resume;
	}
	
	public void setLog(String log) {
		_log = Boolean.parseBoolean(log);
	}
	
	public boolean isLog() {
		return _log;
	}
	
	public void setDontCountSeeds(String dontCountSeeds) {
		_dontCountSeeds = Boolean.parseBoolean(dontCountSeeds);
	}
	
	public boolean isDontCountSeeds() {
		return _dontCountSeeds;
	}
	
	public void setMultipleInterNodes(String multipleInterNodes) {
		_multipleInterNodes = Boolean.parseBoolean(multipleInterNodes);
	}
	
	public boolean isMultipleInterNodes() {
		return _multipleInterNodes;
	}
	
	public void setSingleInterNodes(String singleInterNodes) {
		_singleInterNodes = Boolean.parseBoolean(singleInterNodes);
	}
	
	public boolean isSingleInterNodes() {
		return _singleInterNodes;
	}
	
	public void setUpto(String upto) {
		_upto = Boolean.parseBoolean(upto);
	}
	
	public boolean isUpto() {
		return _upto;
	}
	
	public void setMaxStep(String maxStep) {
		_maxStep = Integer.parseInt(maxStep);
	}
	
	public Integer getMaxStep() {
		return _maxStep;
	}
	
	public void setLimited(String limited) {
		_limited = Boolean.parseBoolean(limited);
	}
	
	public boolean isLimited() {
		return _limited;
	}
	
	/**
	 * Parsed with Double.parseDouble, so "0.5" and "50" are both accepted as they are.
	 */
	public void setPercentage(String percentage) {
		_percentage = Double.parseDouble(percentage);
	}
	
	public Double getPercentage() {
		return _percentage;
	}
	
	public void setExtractionMode(String extractionMode) {
		_extractionMode = Integer.parseInt(extractionMode);
	}
	
	public Integer getExtractionMode() {
		return _extractionMode;
	}
	
	public void setSubgraphExtraction(String subgraphExtraction) {
		_subgraphExtraction = subgraphExtraction;
	}
	
	public String getSubgraphExtraction() {
		return _subgraphExtraction;
	}
	 
	/**
	 * "eco/sce" gives two organisms; "eco" alone gives a one-element array.
	 */
	public void setGraphOrganisms(String graphOrganisms){
		if(graphOrganisms.contains("/")){
			_graphOrganisms = graphOrganisms.split("/");
		}else{
	    _graphOrganisms = new String[1];
	    _graphOrganisms[0] = graphOrganisms;
    }
	}
	
	public String[] getGraphOrganisms(){
		return _graphOrganisms;
	}
	
	public void setGraphDB(String graphDB) {
		_graphDB = graphDB;
	}
	
	public String getGraphDB() {
		return _graphDB;
	}
	
	public void setPathwayOrg(String pathwayOrg) {
		_pathwayOrg = pathwayOrg;
	}
	
	public String getPathwayOrg() {
		return _pathwayOrg;
	}
	
	public void setPathwayDB(String pathwayDB) {
		_pathwayDB = pathwayDB;
	}
	
	public String getPathwayDB() {
		return _pathwayDB;
	}
	
	public void setGraphAll(String graphAll) {
		_graphAll = Boolean.parseBoolean(graphAll);
	}
	
	public boolean isGraphAll() {
		return _graphAll;
	}
	
	/**
	 * Host is concatenated into the JDBC URL without a check, so it must be set before execute.
	 */
	public void setHost(String host) {
		_host = host;
	}
	
	public String getHost() {
		return _host;
	}
	
	public void setKWalksServerUrl(String kWalksServerUrl) {
		_kWalksServerUrl = kWalksServerUrl;
	}
	
	public String getKWalksServerUrl() {
		return _kWalksServerUrl;
	}
	
	/**
	 * Any nonzero value makes execute use this id instead of creating one, and a new run then
	 * overwrites that experiment's entry.
	 */
	public void setExpUnid(String expUnid) {
		_expUnid = Integer.parseInt(expUnid);
	}
	
	public Integer getExpUnid() {
		return _expUnid;
	}
	
	/**
	 * Parsed as int, so a value above zero turns iteration on in execute.
	 */
	public void setIterations(String iterations) {
		_iterations = Integer.parseInt(iterations);
	}
	
	public int getIterations() {
		return _iterations;
	}
	
	/**
	 * Parsed code read by execute: 1 for undirected, above zero for a caller-supplied structure.
	 */
	public void setGraphStructure(String graphStructure) {
		_graphStructure = Integer.parseInt(graphStructure);
	}
	
	public int getGraphStructure() {
		return _graphStructure;
	}
	
	public void setKWalksAlgorithmLocation(String kWalksAlgorithmLocation) {
		_kWalksAlgorithmLocation = kWalksAlgorithmLocation;
	}
	
	public String getKWalksAlgorithmLocation() {
		return _kWalksAlgorithmLocation;
	}
	
	public void setKWalksGraph(String kWalksGraph) {
		_kWalksGraph = Boolean.parseBoolean(kWalksGraph);
	}
	
	public boolean isKWalksGraph() {
		return _kWalksGraph;
	}
	
	public void setInflationParam(String inflationParam) {
		_inflationParam = Double.parseDouble(inflationParam);
	}
	
	public Double getInflationParam() {
		return _inflationParam;
	}
	
	public void setWeightPolicy(String weightPolicy) {
		_weightPolicy = weightPolicy;
	}
	
	public String getWeightPolicy() {
		return _weightPolicy;
	}
	
	/**
	 * Checked for the substring "rpairs" and also stored whole in the evaluation configuration.
	 */
	public void setMainSideAnnotation(String mainSideAnnotation) {
		_mainSideAnnotation = mainSideAnnotation;
	}
	
	public String getMainSideAnnotation() {
		return _mainSideAnnotation;
	}
	
	public void setExclusionGroups(String exclusionGroups) {
		_exclusionGroups = Boolean.parseBoolean(exclusionGroups);
	}
	
	public boolean isExclusionGroups() {
		return _exclusionGroups;
	}
	
	public void setSubreactionType(String subreactionType) {
		_subreactionType = subreactionType;
	}
	
	public String getSubreactionType() {
		return _subreactionType;
	}
	
	public void setUbicompoundsFiltered(String ubicompoundsFiltered) {
		_ubicompoundsFiltered = Boolean.parseBoolean(ubicompoundsFiltered);
	}
	
	public boolean isUbicompoundsFiltered() {
		return _ubicompoundsFiltered;
	}
	
	public void setReuseKWalksWeights(String reuseKWalksWeights) {
		_reuseKWalksWeights = Boolean.parseBoolean(reuseKWalksWeights);
	}
	
	public boolean isReuseKWalksWeights() {
		return _reuseKWalksWeights;
	}
	
	public void setInflateAfterIteration(String inflateAfterIteration) {
		_inflateAfterIteration = Boolean.parseBoolean(inflateAfterIteration);
	}
	
	public boolean isInflateAfterIteration() {
		return _inflateAfterIteration;
	}
	
	public void setDontCountAlternativeReactions(String dontCountAlternativeReactions) {
		_dontCountAlternativeReactions = Boolean.parseBoolean(dontCountAlternativeReactions);
	}
	
	public boolean isDontCountAlternativeReactions() {
		return _dontCountAlternativeReactions;
	}
	
	/**
	 * Enables handing the fixed seed combination map to the evaluator.
	 */
	public void setRepeatComb(String repeatComb) {
		_repeatComb = Boolean.parseBoolean(repeatComb);
	}
	
	public boolean isRepeatComb() {
		return _repeatComb;
	}
	
	public void setPreprocessSeeds(String preprocessSeeds) {
		_preprocessSeeds = Boolean.parseBoolean(preprocessSeeds);
	}
	
	public boolean isPreprocessSeeds() {
		return _preprocessSeeds;
	}
	
	/**
	 * execute sets this to an empty string itself, so a value passed through the attribute is
	 * replaced.
	 */
	public void setRpairsFileLocation(String rpairsFileLocation) {
		_rpairsFileLocation = rpairsFileLocation;
	}
	
	public String getRpairsFileLocation() {
		return _rpairsFileLocation;
	}
	
	public void setRpairsGraphLocation(String rpairsGraphLocation) {
		_rpairsGraphLocation = rpairsGraphLocation;
	}
	
	public String getRpairsGraphLocation() {
		return _rpairsGraphLocation;
	}
	
	/**
	 * Path stored under compSteiner.Executable; left empty when the attribute is absent.
	 */
	public void setCompSteinerAlgorithmLocation(String compSteinerAlgorithmLocation) {
		_compSteinerAlgorithmLocation = compSteinerAlgorithmLocation;
	}
	
	public String getCompSteinerAlgorithmLocation() {
		return _compSteinerAlgorithmLocation;
	}
	
}
