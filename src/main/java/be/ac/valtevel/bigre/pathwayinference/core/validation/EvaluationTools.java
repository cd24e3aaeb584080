/*
 * Static helpers for evaluating pathway inference experiments: they read experiment ids,
 * configurations, experiments and results through the JDBC DAO classes, build Configuration and
 * Experiment objects from the "PARAM" annotations of Data objects, save them, and write one
 * experiment's results and statistics into its own folder. Most database helpers come in pairs.
 * The variant taking a url string opens and closes its own connection and prints caught SQL and
 * driver exceptions. The variant taking a Connection uses the caller's connection, leaves it open
 * and lets SQLException propagate. The save methods first derive their object with
 * getConfigurationFromDatas or getExperiment(Data, ...).
 */
package be.ac.valtevel.bigre.pathwayinference.core.validation;

import be.ac.valtevel.bigre.pathwayinference.core.core.PathwayinferenceConstants;
import be.ac.valtevel.bigre.pathwayinference.core.database.ConnectionHelper;
import be.ac.valtevel.bigre.pathwayinference.core.database.JDBCConfigurationDAO;
import be.ac.valtevel.bigre.pathwayinference.core.database.JDBCExperimentDAO;
import be.ac.valtevel.bigre.pathwayinference.core.database.JDBCResultDAO;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Holds only static methods and no fields, so calls share no state apart from the database they
 * reach.
 */
public class EvaluationTools {

	/**
	 * Check whether the given annotated pathway has at least the given
	 * number of nodes
	 * @param annotatedPathway
	 * @param nodeNumber
	 * @return false if the pathway has fewer nodes than the given node number,
	 *         true otherwise
	 */
	public static boolean filterPathwayLength(GraphDataLinker annotatedPathway, int nodeNumber) {
		boolean isOK = true;
		// Copying the nodes into a HashSet counts a repeated node once; with 4 distinct nodes and
		// nodeNumber 5 the result is false, and with nodeNumber 4 it is true.
		HashSet<be.ac.valtevel.scmbb.snow.graph.core.Node> nodes = new HashSet(annotatedPathway.getGraph().getNodes());
		if (nodes.size() < nodeNumber) {
			isOK = false;
		}
		return isOK;
	}

	
	/**
	 * Asks the experiment DAO for the ids whose date is closest to the given one; an empty url
	 * selects ConnectionHelper.getConnection() without arguments, any other value is passed on as
	 * the connection url.
	 */
	public static int getIdOfExperimentClosestToGivenDate(Date date, String url) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		JDBCExperimentDAO dao = null;
		try {
			if(url.equals("")) 	dao = new JDBCExperimentDAO(ConnectionHelper.getConnection());
			else dao = new JDBCExperimentDAO(ConnectionHelper.getConnection(url));
			ids = dao.getIdOfExperimentsClosestToGivenDate(date);
		} catch (SQLException e) {
			e.printStackTrace();
		}catch (ClassNotFoundException e){
			e.printStackTrace();
		}
		finally{
			// dao stays null when getConnection throws.
			if (dao != null) dao.closeConnection();
		}
		// Several experiments can share the closest date; the warning only reports this, and the
		// first id returned by the DAO is then used.
		if(ids.size() > 1){
			System.out.println(EvaluationTools.class.getName() + " More than one " +
					"experiment is closest to given date! One of them is chosen arbitrarily." );
		}
		// Only one of the closest experiment ids is used. An empty list from the query, or one
		// left empty after a caught exception, gives -100, as getIdOfLatestExperiment does.
		if (ids.isEmpty()) return -100;
		return ids.get(0);
	}
	
	/**
	 * Uses the caller's connection and leaves it open; unlike the url variant there is no empty
	 * check, so a query returning no ids makes ids.get(0) throw IndexOutOfBoundsException.
	 */
	public static int getIdOfExperimentClosestToGivenDate(Date date, Connection conn) throws SQLException {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		JDBCExperimentDAO dao = new JDBCExperimentDAO(conn);
		ids = dao.getIdOfExperimentsClosestToGivenDate(date);
		if(ids.size() > 1){
			System.out.println(EvaluationTools.class.getName() + " More than one " +
					"experiment is closest to given date! One of them is chosen arbitrarily." );
		}
		return ids.get(0);
	}
	
	public static int getIdOfLatestExperiment(String url) {
		// -100 is what callers get when the connection or the query fails, since the DAO call then
		// never assigns expUnid.
		int expUnid = -100;
		JDBCExperimentDAO dao = null;
		try {
			if(url.equals("")) 	dao = new JDBCExperimentDAO(ConnectionHelper.getConnection());
			else dao = new JDBCExperimentDAO(ConnectionHelper.getConnection(url));
			expUnid = dao.getIdOfLatestExperiment();
		} catch (SQLException e) {
			e.printStackTrace();
		}catch (ClassNotFoundException e){
			e.printStackTrace();
		}
		finally{
			if (dao != null) dao.closeConnection();
		}
		return expUnid;
	}
	
	/**
	 * Works on the caller's connection without closing it; SQL errors reach the caller instead of
	 * being printed.
	 */
	public static int getIdOfLatestExperiment(Connection conn) throws SQLException {
		int expUnid = -100;
		JDBCExperimentDAO dao = new JDBCExperimentDAO(conn);
		expUnid = dao.getIdOfLatestExperiment();
		return expUnid;
	}
	
	/**
	 * Always opens the default connection from ConnectionHelper; on a caught exception the
	 * Configuration built with its no-argument constructor is returned unchanged.
	 */
	public static Configuration getConfiguration(int expUnid){
		Configuration conf = new Configuration();
		Connection con = null;
		try {
			con = ConnectionHelper.getConnection();
			JDBCConfigurationDAO confDAO = new JDBCConfigurationDAO(con);
			conf = confDAO.getConfiguration(expUnid);
		} catch (SQLException e) {
			e.printStackTrace();
		}catch (ClassNotFoundException e){
			e.printStackTrace();
		}finally {
			try {
				con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return conf;
	}
	
	/**
	 * Reads optional "PARAM" annotations from the three Data objects; each missing key leaves that
	 * Configuration field at its constructor value, and a value of another type than the cast
	 * expects throws ClassCastException.
	 */
	public static Configuration getConfigurationFromDatas(Data kShortestPathData, Data pathwayinferenceData, Data evaluationData){
		Configuration conf = new Configuration();

		// get k-shortest-path parameters
		if(kShortestPathData.hasAnnotation("PARAM", "EXCLUSION_ATTRIBUTE")) conf.setExclusionAttribute((String)kShortestPathData.getAnnotation("PARAM", "EXCLUSION_ATTRIBUTE"));
		if(kShortestPathData.hasAnnotation("PARAM", "MAX_WEIGHT")) conf.setMaxW((Integer)kShortestPathData.getAnnotation("PARAM", "MAX_WEIGHT"));
		if(kShortestPathData.hasAnnotation("PARAM", "MAX_LEVEL")) conf.setMaxL((Integer)kShortestPathData.getAnnotation("PARAM", "MAX_LEVEL"));
		
		//get PathwayInference parameters
		if(pathwayinferenceData.hasAnnotation("PARAM", "ExtractionModus"))
			conf.setExtractionModus((Integer)pathwayinferenceData.getAnnotation("PARAM", "ExtractionModus"));
		if(pathwayinferenceData.hasAnnotation("PARAM", "kShortestPathAlgorithm")) 
			conf.setKShortestPathAlg((String)pathwayinferenceData.getAnnotation("PARAM", "kShortestPathAlgorithm"));
		if(pathwayinferenceData.hasAnnotation("PARAM", "KWalksType")){
			// equals is called on the annotation object itself, so only a value equal to the
			// string "Limited" sets limited; any other value sets it to false.
			if(pathwayinferenceData.getAnnotation("PARAM", "KWalksType").equals("Limited"))
				conf.setLimited(true);
			else conf.setLimited(false);
		}
		if(pathwayinferenceData.hasAnnotation("PARAM", "UpTo")) 
			conf.setUpTo((Boolean)pathwayinferenceData.getAnnotation("PARAM", "UpTo"));
		if(pathwayinferenceData.hasAnnotation("PARAM", "Restricted")) 
			conf.setRestricted((Boolean)pathwayinferenceData.getAnnotation("PARAM", "Restricted"));
		if(pathwayinferenceData.hasAnnotation("PARAM", "SubgraphExtraction")) 
			conf.setSubgraphExtraction((String)pathwayinferenceData.getAnnotation("PARAM", "SubgraphExtraction"));
		if(pathwayinferenceData.hasAnnotation("PARAM", "ExtractionModus")) 
			conf.setExtractionModus((Integer)pathwayinferenceData.getAnnotation("PARAM", "ExtractionModus"));
		if(pathwayinferenceData.hasAnnotation("PARAM", "MaxStepNumber")) 
			conf.setMaxS((Integer)pathwayinferenceData.getAnnotation("PARAM", "MaxStepNumber"));
		if(pathwayinferenceData.hasAnnotation("PARAM", "ExtractionPercentage")) 
			conf.setPercentage((Double)pathwayinferenceData.getAnnotation("PARAM", "ExtractionPercentage"));
		// Iterations take IterationNumber only when both keys exist and Iteration is true; for
		// example Iteration=false with IterationNumber=5 gives 0, and a missing IterationNumber
		// also gives 0.
		if(pathwayinferenceData.hasAnnotation("PARAM", "Iteration")
				&& pathwayinferenceData.hasAnnotation("PARAM", "IterationNumber") ){
			if((Boolean)pathwayinferenceData.getAnnotation("PARAM", "Iteration"))
				conf.setIterations((Integer)pathwayinferenceData.getAnnotation("PARAM", "IterationNumber"));
			else conf.setIterations(0);
		} 
		else conf.setIterations(0);
		
		//get evaluation parameters
		if(evaluationData.hasAnnotation("PARAM", "timeout")) 
			conf.setTimeout((Integer)evaluationData.getAnnotation("PARAM", "timeout"));
		if(evaluationData.hasAnnotation("PARAM", "SeedsAsTP")) 
			conf.setSeedsTP((Boolean)evaluationData.getAnnotation("PARAM", "SeedsAsTP"));
		// The empty string marks an absent weight policy for the check below.
		String weightPolicy ="";
		if(evaluationData.hasAnnotation("PARAM", "Weight.Policy")) 
			weightPolicy = (String)evaluationData.getAnnotation("PARAM", "Weight.Policy");
		// -100.0 marks an absent inflation parameter; any value below zero counts as absent.
		Double inflation = -100.0;
		if(evaluationData.hasAnnotation("PARAM", "Inflation_Param")) 
			inflation = (Double)evaluationData.getAnnotation("PARAM", "Inflation_Param");
		// The weight policy index is set only when both a policy name and a non-negative inflation
		// are given; a policy without Inflation_Param leaves the Configuration default.
		if(inflation >= 0 && !weightPolicy.equals(""))
			conf.setWeightPolicy(Configuration.getIndexOfWeightPolicy(weightPolicy, inflation));
		return conf;
	}
	
	/**
	 * Same pattern as getConfiguration(int): default connection, and the blank Experiment is
	 * returned if the query fails.
	 */
	public static Experiment getExperiment(int expUnid){
		Experiment exp = new Experiment();
		Connection con = null;
		try {
			con = ConnectionHelper.getConnection();
			JDBCExperimentDAO expDAO = new JDBCExperimentDAO(con);
			exp = expDAO.getExperiment(expUnid);
		} catch (SQLException e) {
			e.printStackTrace();
		}catch (ClassNotFoundException e){
			e.printStackTrace();
		}finally {
			try {
				con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return exp;
	}
	
	
	/**
	 * Builds the Experiment to be saved: the date is the current time and the algorithm list is
	 * turned into a set, so repeated names are kept once.
	 */
	public static Experiment getExperiment(Data evaluationData, ArrayList<String> algorithms){
		Experiment exp = new Experiment();
//Important parameters:
		exp.setDate(new Date());
		exp.setAlgorithms(new HashSet<String>(algorithms));
		// Every key below is required; they are checked in this order and the first missing one
		// throws IllegalArgumentException, so no partially filled Experiment is returned.
		if(evaluationData.hasAnnotation("PARAM", "AnnotatedPathwaysDB")) 
			exp.setPathwayDB((String)evaluationData.getAnnotation("PARAM", "AnnotatedPathwaysDB"));
		else throw new IllegalArgumentException("Evaluation config data doesn't contain annotated pathways database!");
		if(evaluationData.hasAnnotation("PARAM", "AnnotatedPathwaysOrg")) 
			exp.setPathwayOrg((String)evaluationData.getAnnotation("PARAM", "AnnotatedPathwaysOrg"));
		else throw new IllegalArgumentException("Evaluation config data doesn't contain annotated pathways organism!");
		if(evaluationData.hasAnnotation("PARAM", "GraphDB")) 
			exp.setGraphDB((String)evaluationData.getAnnotation("PARAM", "GraphDB"));
		else throw new IllegalArgumentException("Evaluation config data doesn't contain input graph database!");
		if(evaluationData.hasAnnotation("PARAM", "GraphOrgs")) {
			HashSet<String> organisms = new HashSet<String>();
			// GraphOrgs must be stored as a Vector of strings; copying into a HashSet drops
			// repeated organisms.
			organisms.addAll((Vector<String>)evaluationData.getAnnotation("PARAM", "GraphOrgs"));
			exp.setGraphOrg(organisms);
		}
		else throw new IllegalArgumentException("Evaluation config data doesn't contain input graph organisms!");
		if(evaluationData.hasAnnotation("PARAM", "allAnnotatedCompoundsAndReactions")) 
			exp.setGraphAll((Boolean)evaluationData.getAnnotation("PARAM", "allAnnotatedCompoundsAndReactions"));
		else throw new IllegalArgumentException("Evaluation config data doesn't state whether or not input graph was constructed from all annotated " +
				"reactions and compounds for given organisms or from pathways only!");
		if(evaluationData.hasAnnotation("PARAM", "SeedSelectionModus")) {
			exp.setSeedSelectionModus((String)evaluationData.getAnnotation("PARAM", "SeedSelectionModus"));
		}
		else throw new IllegalArgumentException("Evaluation config data doesn't contain seed selection modus!");
		if(evaluationData.hasAnnotation("PARAM", "Graph.Structure")) 
			exp.setGraphStructure((Integer)evaluationData.getAnnotation("PARAM", "Graph.Structure"));
		else throw new IllegalArgumentException("Evaluation config data doesn't contain graph structure!");
		if(evaluationData.hasAnnotation("PARAM", "MainSideAnnotation")) 
			exp.setMainSideAnnotation((String)evaluationData.getAnnotation("PARAM", "MainSideAnnotation"));
		else throw new IllegalArgumentException("Evaluation config data doesn't contain information on main/side compound annotation usage!");
		if(evaluationData.hasAnnotation("PARAM", "RPAIRS.Linkage.Type")) 
			exp.setSubreactionType((String)evaluationData.getAnnotation("PARAM", "RPAIRS.Linkage.Type"));
		else throw new IllegalArgumentException("Evaluation config data doesn't contain information on RPair types used to build the graph!");
		if(evaluationData.hasAnnotation("PARAM", "UbicompoundsFiltered")) 
			exp.setUbicompoundsFiltered((Boolean)evaluationData.getAnnotation("PARAM", "UbicompoundsFiltered"));
		else throw new IllegalArgumentException("Evaluation config data doesn't contain information on whether or not " +
				"ubiquitous compounds have been filtered!");

		return exp;
	}
	
	
	/**
	 * Reads the results of one experiment restricted to one pathway name over the default
	 * connection; returns an empty list when the query fails.
	 */
	public static List<Result> getResults(int expUnid, String pathway){
		List<Result> results = new ArrayList<Result>();
		Connection con = null;
		try {
			con = ConnectionHelper.getConnection();
			JDBCResultDAO resultDAO = new JDBCResultDAO(con);
			results = resultDAO.getResultsGivenExpUnidAndPathway(expUnid, pathway);
		} catch (SQLException e) {
			e.printStackTrace();
		}catch (ClassNotFoundException e){
			e.printStackTrace();
		}finally {
			try {
				con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return results;
	}

	/**
	 * Same as the pathway-filtered variant, but returns every result of the experiment.
	 */
	public static List<Result> getResults(int expUnid){
		List<Result> results = new ArrayList<Result>();
		Connection con = null;
		try {
			con = ConnectionHelper.getConnection();
			JDBCResultDAO resultDAO = new JDBCResultDAO(con);
			results = resultDAO.getResults(expUnid);
		} catch (SQLException e) {
			e.printStackTrace();
		}catch (ClassNotFoundException e){
			e.printStackTrace();
		}finally {
			try {
				con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return results;
	}
	
	
	
	/**
	 * Writes the evaluation of one experiment into resultFolder/Exp_unid_<expUnid>: a result
	 * table, optionally the inferred pathways and kWalk relevances in the subfolder
	 * EvaluationResults, and optionally statistics.
	 */
	public static void storeExperimentInResultFolder(int expUnid, String resultFolder, boolean storeInferredPathways, boolean storeKWalkRelevances,
			boolean generateStats, boolean singleInterSeed, boolean reactionsOnly, boolean sideCompounds, boolean removeDeadEndNodes, 
			boolean countFailedAsZero, String referencePathwayLocation, GraphDataLinker metabolicGraph) {
		ResultProvider provider;
		StatisticsProvider statsProvider;
		String subFolderName = "EvaluationResults";
		// Stays null until the experiment configuration has been read; it is only passed on after
		// that assignment.
		Boolean dontCountSeeds = null;
		//Create project directory
		String directoryName = resultFolder+PathwayinferenceConstants.PATH_SEPARATOR+"Exp_unid_"+expUnid;
		File directory = new File(directoryName);
		// The existence check keeps an earlier evaluation from being overwritten; if the folder
		// exists nothing is written and only the warning below is printed.
		if(!directory.exists()){
			directory.mkdirs();
			Connection conn = null;
			try {
				conn = ConnectionHelper.getConnection();

				// The provider writes into the experiment folder, while setResultDirectory below
				// receives the parent result folder.
				provider = new ResultProvider(expUnid, conn, directoryName);
				provider.reactionsOnly = reactionsOnly;
				provider.removeDeadEndNodes = removeDeadEndNodes;
				provider.neighboringCompounds = sideCompounds;
				provider.test = false;
				provider.testNumber = 10;
				provider.countFailedExperimentsAsZero = countFailedAsZero;
				provider.setReferencePathways(referencePathwayLocation);
				provider.setMetabolicGraph(metabolicGraph);
				provider.setResultDirectory(resultFolder);
				// The table is written before the optional exports and statistics, which all use
				// the same configured provider.
				provider.resultTableToASCII("PathwayinferenceEvaluation.txt");

				// dontCountSeeds is the inverse of the stored SeedsAsTP setting: when seeds are
				// counted as true positives they must not be excluded from the statistics.
				if(provider.getConfiguration().isSeedsTP()) dontCountSeeds=false;
				else dontCountSeeds = true;

				System.out.println(dontCountSeeds);
				
				if(storeInferredPathways) provider.saveInferredPathways(subFolderName);
				if(storeKWalkRelevances) provider.saveKWalkRelevances(subFolderName);

				if(generateStats){
					// The statistics provider receives the parent result folder and the experiment
					// id, not the experiment folder built above.
					statsProvider = new StatisticsProvider(dontCountSeeds, singleInterSeed, resultFolder, "", expUnid);
					statsProvider.verbose = true;
					statsProvider.provideStatistics();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}catch (ClassNotFoundException e){
				e.printStackTrace();
			}finally {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		else System.err.println("Warning: a result directory for the given experiment id ("+expUnid+") exists already! Please delete this directory first before proceeding.");
	}
	
	/**
	 * The configuration is derived from the Data objects before any connection is opened, so a
	 * ClassCastException from a badly typed annotation propagates and no connection is left
	 * behind.
	 */
	public static void saveConfiguration(Data kShortestPathData, Data pathwayinferenceData, Data evaluationData, int expUnid, String url){
		Configuration conf = getConfigurationFromDatas(kShortestPathData, pathwayinferenceData, evaluationData);
    	//Save configuration
		Connection conn = null;
		try {
			if(url.equals("")) 	conn = ConnectionHelper.getConnection();
			else conn = ConnectionHelper.getConnection(url);
    		JDBCConfigurationDAO dao = new JDBCConfigurationDAO(conn);
			dao.saveConfiguration(conf, expUnid);
		} catch (SQLException e) {
			e.printStackTrace();
		}catch (ClassNotFoundException e){
			e.printStackTrace();
		}finally {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Caller-owned connection variant: it is not closed, and SQLException propagates.
	 */
	public static void saveConfiguration(Data kShortestPathData, Data pathwayinferenceData, Data evaluationData, int expUnid, Connection conn) throws SQLException{
		Configuration conf = getConfigurationFromDatas(kShortestPathData, pathwayinferenceData, evaluationData);
		JDBCConfigurationDAO dao = new JDBCConfigurationDAO(conn);
		dao.saveConfiguration(conf, expUnid);
	}

	/**
	 * getExperiment runs before the connection is opened, so a missing required annotation throws
	 * IllegalArgumentException to the caller, as only SQL and driver exceptions are caught here.
	 */
	public static void saveExperiment(Data evaluationData, ArrayList<String> algorithms, boolean saveDuplicates, String url) {
		Experiment exp = getExperiment(evaluationData, algorithms);
		//Save experiment
		Connection conn = null;
		try {
			if(url.equals("")) 	conn = ConnectionHelper.getConnection();
			else conn = ConnectionHelper.getConnection(url);
			JDBCExperimentDAO dao = new JDBCExperimentDAO(conn);
			// saveDuplicates is passed to the DAO, which decides what happens when an equal
			// experiment is already stored.
			dao.saveExperiment(exp, saveDuplicates);
		} catch (SQLException e) {
			e.printStackTrace();
		}catch (ClassNotFoundException e){
			e.printStackTrace();
		}finally {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}
	
	public static void saveExperiment(Data evaluationData, ArrayList<String> algorithms, boolean saveDuplicates, Connection conn) throws SQLException, ClassNotFoundException{
		Experiment exp = getExperiment(evaluationData, algorithms);
		JDBCExperimentDAO dao = new JDBCExperimentDAO(conn);
		dao.saveExperiment(exp, saveDuplicates);
	}
	
	/**
	 * Stores the experiment under the given id instead of letting the DAO choose one; override is
	 * passed on and decides the DAO's handling of an existing entry with that id.
	 */
	public static void saveExperiment(Data evaluationData, ArrayList<String> algorithms, boolean override,	Connection conn, int expUnid) throws SQLException, ClassNotFoundException{
		Experiment exp = getExperiment(evaluationData, algorithms);
		JDBCExperimentDAO dao = new JDBCExperimentDAO(conn);
		dao.saveExperimentWithGivenUnid(exp, override, expUnid);
	}

	/**
	 * Each result becomes a two-element list of pathway name and seed node number; since List
	 * equality compares elements, results (A,3), (A,3) and (A,5) give two entries.
	 */
	public static Set<List> collectInferences(List<Result> results) {
		Set<List> inferences = new HashSet<List>();
		List inference = new ArrayList();
		for(Result res: results){
			// A new list per result is required: reusing one list would change elements already
			// inside the HashSet and break their hash lookup.
			inference = new ArrayList();
			inference.add(res.getPathwayName());
			inference.add(res.getSeedNodeNumber());
			inferences.add(inference);
		}
		return inferences;
		
	}
	
	/**
	 * Counts distinct pathway names; results for A, A and B give 2, and an empty list gives 0.
	 */
	public static int countPathways(List<Result> results) {
		int pathwayNumber = 0;
		Set<String> pathways = new HashSet<String>();
		for(Result res: results){
			pathways.add(res.getPathwayName());
		}
		pathwayNumber = pathways.size();
		return pathwayNumber;
	}
	
	/**
	 * Same distinct-name set that countPathways measures, so countPathways(r) equals
	 * getPathways(r).size().
	 */
	public static Set<String> getPathways(List<Result> results) {
		Set<String> pathways = new HashSet<String>();
		for(Result res: results){
			pathways.add(res.getPathwayName());
		}
		return pathways;
	}


	/**
	 * Runs storeExperimentInResultFolder for one fixed experiment id, writing only the result
	 * table and statistics while removing dead-end nodes.
	 */
	public static void main(String[] args) {
		int expUnid = 253;
		String resultFolder="/Users/user/Documents/Documents_user/PathwayInference/Validation/Evaluation_of_pathway_inference";
		boolean storeInferredPathways=false;
		boolean	 storeKWalkRelevances=false;
		boolean	 generateStats=true;
		boolean	 singleInterSeed=false;
		boolean	 reactionsOnly=false;
		boolean	 sideCompounds=false;
		boolean	 countFailedAsZero=false;
		boolean	 removeDeadEndNodes=true;
		String referencePathwayLocation="/Users/user/Documents/dev_workspace/be.ac.valtevel.scmbb.core.www/data/annotated_metabolic_pathways/BioCyc_Pathways/scer_s28_01cyc_valid_filtered/";
		// The graph file path is relative, so it is resolved against the working directory the
		// program is started from.
		GraphDataLinker metabolicGDL =GraphDataLinker.newGraphDataLinker("GDLfiles/kWalksREA_evaluation_directed_WP0_kWalks_REA.gdl");
		EvaluationTools.storeExperimentInResultFolder(expUnid, resultFolder, storeInferredPathways, storeKWalkRelevances,
				generateStats, singleInterSeed, reactionsOnly, sideCompounds, removeDeadEndNodes, countFailedAsZero,
				referencePathwayLocation, metabolicGDL);

	}

}
