/*
 * Builds evaluation reports for one experiment stored in a relational database. It reads the
 * experiment, its configuration and its results through DAO classes, re-scores each result with an
 * AccuracyRecalculator, and writes a tab-separated table; it can also export the inferred pathways
 * and kWalk relevance vectors as files. The experiment identifier and connection are set at
 * construction, and each export reads them, fetching results again through getResultList, which
 * drops repeated pathway and seed-number pairs and, in test mode, trims the list. Call the setters
 * for the reference pathways and metabolic graph before resultTableToASCII, because that method
 * copies them into the shared recalculator when it starts. Static HTML helpers render the same
 * parameter blocks without needing an instance.
 */
package be.ac.valtevel.bigre.pathwayinference.core.validation;

import be.ac.valtevel.bigre.pathwayinference.core.core.PathwayinferenceConstants;
import be.ac.valtevel.bigre.pathwayinference.core.database.ConnectionHelper;
import be.ac.valtevel.bigre.pathwayinference.core.database.JDBCConfigurationDAO;
import be.ac.valtevel.bigre.pathwayinference.core.database.JDBCExperimentDAO;
import be.ac.valtevel.bigre.pathwayinference.core.database.JDBCResultDAO;
import be.ac.valtevel.bigre.pathwayinference.core.io.AttributeReader;
import be.ac.valtevel.bigre.pathwayinference.core.io.AttributeWriter;
import be.ac.valtevel.bigre.pathwayinference.core.io.GraphFlatFileImporter;
import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ResultProvider
{
	/**
	 * Identifier of the experiment whose results are reported; it also becomes the path segment
	 * Exp_unid_<id> when a result directory is set.
	 */
	private int _expUnid;
	private Connection _conn;
	private String _resultDirectory;
	/**
	 * Column names in output order; the same list drives getHeader, the HTML row and the
	 * explanation block, so a new column here needs a matching entry in _headerMap.
	 */
	private ArrayList<String> _header;
	/**
	 * Maps each column name to its explanation text, keyed by the exact strings held in _header.
	 */
	private HashMap<String,String> _headerMap;
	private String _referencePathwayLocation;
	/**
	 * One recalculator is shared by all results of a table; resultToString reapplies its
	 * per-result settings before each re-scoring.
	 */
	private AccuracyRecalculator _recalculator;
	/**
	 * Starts in init as an empty graph named Dummy, so the recalculator never receives a null
	 * graph; replace it with setMetabolicGraph before building a table.
	 */
	private GraphDataLinker _metabolicGraph;
	
	/**
	 * Joins the parts of the generated file names for inferred pathways and relevance vectors.
	 */
	private static final String NAME_SEPARATOR = "-";
	/**
	 * Prefix of the column header line in the ASCII table, setting it apart from the # comment
	 * lines above it.
	 */
	private static final String HEADER_SYMBOL = ";";
	private static final String PARAM_VALUE_SEPARATOR = "=";
	static String PARAGRAPH_SEPARATOR = "#---------------------------\n"; 
	
	/**
	 * Re-scoring switches read by getRescoringMethod; when several are true, neighboringCompounds
	 * wins, then reactionsOnly, then removeDeadEndNodes.
	 */
	public boolean reactionsOnly = false;
	public boolean neighboringCompounds = false;
	public boolean removeDeadEndNodes = false;
	/**
	 * Copied into the recalculator for every result just before it is re-scored.
	 */
	public boolean countFailedExperimentsAsZero = false;
	
	/**
	 * Test mode trims the result list in getResultList and makes the recalculator verbose.
	 */
	public boolean test = false;
	public int testNumber = 5;
	
	/**
	 * Leaves the experiment identifier at 0 and the connection null, so both setters must be
	 * called before any database method.
	 */
	public ResultProvider()
	{
		this.init();
	}
	
	/**
	 * init runs first so the header and recalculator exist before the identifier and connection
	 * are stored.
	 */
	public ResultProvider(int expUnid, Connection conn)
	{
		this.init();
		this.setExpUnid(expUnid);
		this.setConnection(conn);
	}
	
	/**
	 * Picks the most recent experiment in the database; the lookup runs before the connection is
	 * stored in the field, which is why conn is passed to it directly.
	 */
	public ResultProvider(Connection conn) throws SQLException
	{
		this.init();
		this.setExpUnid(EvaluationTools.getIdOfLatestExperiment(conn));
		this.setConnection(conn);
	}
	
	/**
	 * Uses the experiment closest to the given date, converting the Calendar to a Date for the
	 * lookup.
	 */
	public ResultProvider(Calendar date, Connection conn) throws SQLException
	{
		this.init();
		this.setExpUnid(EvaluationTools.getIdOfExperimentClosestToGivenDate(date.getTime(), conn));
		this.setConnection(conn);
	}
	
	/**
	 * Delegates to the identifier and connection constructor, then replaces the empty result
	 * directory that init set.
	 */
	public ResultProvider(int expUnid, Connection conn, String resultDirectory)
	{
		this(expUnid, conn);
		this.setResultDirectory(resultDirectory);
	}
	
	
	private void init()
	{
		// An empty result directory means the names passed to the export methods are used as
		// given.
		this.setResultDirectory("");
		this.fillHeaderMap();
		_recalculator = new AccuracyRecalculator();
		_referencePathwayLocation = "";
		_metabolicGraph = GraphDataLinker.newGraphDataLinker(Graph.newGraph("Dummy"));
	}
	
	
	/**
	 * Called at the start of resultTableToASCII so it picks up the current metabolic graph,
	 * reference pathway location and test flag; values changed after that call reach the
	 * recalculator only with the next table.
	 */
	private void initAccuracyRecalculator()
	{
		_recalculator.exclusionAttribute = "ExclusionAttribute";
		// Fixed re-scoring options that the public flags of this class cannot change.
		_recalculator.reactionSeedsOnly = true;
		_recalculator.compoundSeedsOnly = false;
		_recalculator.removeDeadEndsIteratively = true;
		_recalculator.verbose = test;
		_recalculator.setMetabolicGraphDataLinker(_metabolicGraph);
		_recalculator.setReferencePathways(_referencePathwayLocation, false, "");
	}
	
	
	/**
	 * Builds the 25 column names and their explanations; each put uses an index that relies on the
	 * order of the add calls, so inserting a column shifts every later index.
	 */
	private void fillHeaderMap()
	{
		// Fill header array
		
		_header = new ArrayList<String>();
		
		_header.add("annotated pathway");
		_header.add("algorithm");
		_header.add("rank");
		_header.add("runtime in ms");
		_header.add("number of nodes in annotated pathway");
		_header.add("number of reactions in annotated pathway");
		_header.add("number of nodes in inferred pathway");
		_header.add("number of reactions in inferred pathway");
		_header.add("compound union");
		_header.add("reaction union");
		_header.add("true positives");
		_header.add("true positive compounds");
		_header.add("true positive reactions");
		_header.add("false negatives");
		_header.add("false negative compounds");
		_header.add("false negative reactions");
		_header.add("false positives");
		_header.add("false positive compounds");
		_header.add("false positive reactions");		
		_header.add("sensitivity");
		_header.add("positive predictive value");
		_header.add("arithmetic accuracy");
		_header.add("geometric accuracy");
		_header.add("seed node number");
		_header.add("seed node identifiers");
		
		// Fill header-explanation map
		
		this.setHeaderMap(new HashMap<String,String>());
		
		this.getHeaderMap().put(_header.get(0), "pathway stored in metabolic database");
		this.getHeaderMap().put(_header.get(1), "pathway inference algorithm used");
		this.getHeaderMap().put(_header.get(2), "rank of inferred pathway");
		this.getHeaderMap().put(_header.get(3), "runtime of pathway inference algorithm in milliseconds to compute all ranks");
		this.getHeaderMap().put(_header.get(4), "node number includes reaction and compound nodes in annotated pathway");
		this.getHeaderMap().put(_header.get(5), "number of reactions in annotated pathway");
		this.getHeaderMap().put(_header.get(6), "node number includes reaction and compound nodes in inferred pathway");
		this.getHeaderMap().put(_header.get(7), "number of reactions in inferred pathway");
		this.getHeaderMap().put(_header.get(8), "union of compound node sets of inferred and of annotated pathway (including seed nodes)");
		this.getHeaderMap().put(_header.get(9), "union of reaction node sets of inferred and of annotated pathway (including seed nodes)");
		this.getHeaderMap().put(_header.get(10), 
				"compounds and reactions present in the annotated and in the inferred pathway (whether or not seeds are included is described by parameter: seeds_are_true_positives)");
		this.getHeaderMap().put(_header.get(11), 
				"compounds present in the annotated and in the inferred pathway (whether or not seeds are included is described by parameter: seeds_are_true_positives)");
		this.getHeaderMap().put(_header.get(12), 
				"reactions present in the annotated and in the inferred pathway (whether or not seeds are included is described by parameter: seeds_are_true_positives)");
		this.getHeaderMap().put(_header.get(13), "compounds and reactions present in the annotated pathway but absent in the inferred pathway");
		this.getHeaderMap().put(_header.get(14), "compounds present in the annotated pathway but absent in the inferred pathway");
		this.getHeaderMap().put(_header.get(15), "reactions present in the annotated pathway but absent in the inferred pathway");		
		this.getHeaderMap().put(_header.get(16), "compounds and reactions present in the inferred pathway but absent in the annotated pathway");
		this.getHeaderMap().put(_header.get(17), "compounds present in the inferred pathway but absent in the annotated pathway");
		this.getHeaderMap().put(_header.get(18), "reactions present in the inferred pathway but absent in the annotated pathway");
		this.getHeaderMap().put(_header.get(19), "sensitivity Sn = TP/(TP+FN), TP = true positives, FN = false negatives");		
		this.getHeaderMap().put(_header.get(20), "positive predictive value PPV = TP/(TP+FP), FP = false positives");
		this.getHeaderMap().put(_header.get(21), "arithmetic accuracy = (Sn+PPV)/2");
		this.getHeaderMap().put(_header.get(22), "geometric accuracy = sqrt(Sn*PPV)");
		this.getHeaderMap().put(_header.get(23), "the number of seed nodes used for pathway inference");
		this.getHeaderMap().put(_header.get(24), "identifiers of seed nodes");
	}
	
	
	/**
	 * Keeps results in input order: the first is always kept, and each later one only if its
	 * [pathway name, seed node number] list is absent from the set that collectInferences builds
	 * from the kept results, since contains compares against such a list.
	 */
	private List<Result> filterResults(List<Result> results)
	{
		List<Result> filteredList = new ArrayList<Result>();
		
		List resList = new ArrayList<String>();
		Set<List> inferences;
		
		for (Result res : results)
		{			
			if (!filteredList.isEmpty())
			{
				// skip results whose pathway name and seed node number were already collected
				inferences = EvaluationTools.collectInferences(filteredList);
				resList = new ArrayList<String>();
				resList.add(res.getPathwayName());
				resList.add(res.getSeedNodeNumber());
				
				if (!inferences.contains(resList))
				{
					filteredList.add(res);
				}
			}
			else filteredList.add(res);
		}
		
		return filteredList;
	}
	
	
	/**
	 * Each call queries the database again, so running several exports re-reads and re-filters the
	 * results every time.
	 */
	private ArrayList<Result> getResultList() throws SQLException
	{
		ArrayList<Result> resultList = new ArrayList<Result>();
		JDBCResultDAO dao = new JDBCResultDAO(this.getConnection());
		// The cast relies on the DAO returning an ArrayList; filterResults builds one, so the
		// second cast holds.
		resultList = (ArrayList<Result>) dao.getResults(this.getExpUnid());
		System.out.println("Size of result list before filtering: " + resultList.size());
		resultList = (ArrayList<Result>) this.filterResults(resultList);
		System.out.println("Size of result list after filtering: " + resultList.size());
		
		// In test mode only the first testNumber results and the last one are kept and those in
		// between are dropped. With 10 results and testNumber 5, indices 0 to 4 and 9 remain.
		// With no more than testNumber results, all are kept.
		if (test && resultList.size() > testNumber)
			resultList.subList(testNumber,resultList.size()-1).clear();
		
		return resultList;
	}	
	
	
	/**
	 * Returns the AccuracyRecalculator constant for the first true flag in priority order, or an
	 * empty string when none is set.
	 */
	private String getRescoringMethod()
	{
		String recalcMethod = "";
		if (neighboringCompounds)
			recalcMethod = AccuracyRecalculator.ALL_COMPOUNDS;
		else if (reactionsOnly)
			recalcMethod = AccuracyRecalculator.REACTIONS_ONLY;
		else if (removeDeadEndNodes)
			recalcMethod = AccuracyRecalculator.NO_DEAD_ENDS;
		
		return recalcMethod;
	}
	
	
	/**
	 * Settings go into the shared recalculator first, then the result, then rescore, and only then
	 * is the row formatted, so each row reflects the current flags.
	 */
	private String resultToString(Result res, Configuration conf)
	{
		// Re-score pathway
		_recalculator.countFailedExperimentsAsZero = this.countFailedExperimentsAsZero;
		_recalculator.setScoringMethod(this.getRescoringMethod());
		_recalculator.setResult(res);
		_recalculator.rescore();
		
		return _recalculator.getResultString(conf);
	}
	
	
	/**
	 * Renders the configuration as #-prefixed key=value lines for the top of the ASCII table; the
	 * keys match those of configurationToHTMLString.
	 */
	public String configurationToString(Configuration conf)
	{
		String confString = "";
		
		confString+="# Pathway inference evaluation configuration parameter" + "\n";
		confString+="# seeds_are_true_positives=" + conf.isSeedsTP() + "\n";
		confString+="# weight_policy=" + conf.getWeightPolicy() + "\n";
		confString+="# inference_timeout_in_minutes=" + conf.getTimeout() + "\n";
		confString+="# weights_on_arcs=" + conf.isArcWeights() + "\n";
		confString+="# k_shortest_path_algorithm=" + conf.getKShortestPathAlg() + "\n";
		confString+="# maximal_path_length=" + conf.getMaxL() + "\n";
		confString+="# maximal_weight=" + conf.getMaxW() + "\n";
		confString+="# exclusion_attribute=" + conf.getExclusionAttribute() + "\n";
		confString+="# kWalks_limited=" + conf.isLimited() + "\n";
		confString+="# kWalks_up_to_maximal_step_number=" + conf.isUpTo() + "\n";
		confString+="# kWalks_restricted=" + conf.isRestricted() + "\n";
		confString+="# kWalks_maximal_step_number=" + conf.getMaxS() + "\n";
		confString+="# kWalks_subgraph_extraction=" + conf.getSubgraphExtraction() + "\n";
		confString+="# kWalks_extraction_modus=" + conf.getExtractionModus() + "\n";
		confString+="# kWalks_extraction_percentage=" + conf.getPercentage() + "\n";
		confString+="# kWalks_iteration_number=" + conf.getIterations()  + "\n";
		
		return confString;
	}
	
	
	/**
	 * Static so the block can be rendered without a provider; it has the same keys as
	 * configurationToString, with <br> line breaks and an underlined title.
	 */
	public static String configurationToHTMLString(Configuration conf)
	{
		String confString = "";
		
		confString+="<u>Pathway inference evaluation configuration parameter</u><br>\n";
		confString+="# seeds_are_true_positives=" + conf.isSeedsTP() + "<br>\n";
		confString+="# weight_policy=" + conf.getWeightPolicy() + "<br>\n";
		confString+="# inference_timeout_in_minutes=" + conf.getTimeout() + "<br>\n";
		confString+="# weights_on_arcs=" + conf.isArcWeights() + "<br>\n";
		confString+="# k_shortest_path_algorithm=" + conf.getKShortestPathAlg() + "<br>\n";
		confString+="# maximal_path_length=" + conf.getMaxL() + "<br>\n";
		confString+="# maximal_weight=" + conf.getMaxW() + "<br>\n";
		confString+="# exclusion_attribute=" + conf.getExclusionAttribute() + "<br>\n";
		confString+="# kWalks_limited=" + conf.isLimited() + "<br>\n";
		confString+="# kWalks_up_to_maximal_step_number=" + conf.isUpTo() + "<br>\n";
		confString+="# kWalks_restricted=" + conf.isRestricted() + "<br>\n";
		confString+="# kWalks_maximal_step_number=" + conf.getMaxS() + "<br>\n";
		confString+="# kWalks_subgraph_extraction=" + conf.getSubgraphExtraction() + "<br>\n";
		confString+="# kWalks_extraction_modus=" + conf.getExtractionModus() + "<br>\n";
		confString+="# kWalks_extraction_percentage=" + conf.getPercentage() + "<br>\n";
		confString+="# kWalks_iteration_number=" + conf.getIterations()  + "<br>\n";
		
		return confString;
	}	
	
	
	/**
	 * Writes the stored identifier rather than one taken from exp, so exp should be the experiment
	 * loaded for getExpUnid.
	 */
	public String experimentToString(Experiment exp)
	{
		String expString = "";
		
		expString +="# Pathway inference evaluation experiment parameter" + "\n";
		expString +="# experiment_identifier=" + this.getExpUnid() + "\n";	
		expString +="# experiment_date=" + exp.getDate() +"\n";
		expString +="# annotated_pathway_database=" +  exp.getPathwayDB() +"\n";
		expString +="# annotated_pathway_organism=" +  exp.getPathwayOrg() +"\n";
		expString +="# input_graph_database=" +  exp.getGraphDB() +"\n";
		expString +="# input_graph_organisms=" +  exp.getGraphOrg() +"\n";
		expString +="# input_graph_constructed_from_all_annotated_compounds_and_reactions=" + exp.isGraphAll() +"\n";
		expString +="# seed_selection_modus=" +  exp.getSeedSelectionModus() +"\n";
		expString +="# algorithms=" +  exp.getAlgorithms() +"\n";
		expString +="# graph_type=" +  exp.getGraphStructure() +"\n";
		expString +="# main_side_compound_annotation=" +  exp.getMainSideAnnotation() +"\n";
		expString +="# allowed_subreaction_types=" +  exp.getSubreactionType() +"\n";
		expString +="# highly_connected_compounds_filtered=" +  exp.isUbicompoundsFiltered() +"\n";
		
		return expString;
	}
	
	
	/**
	 * Static counterpart of experimentToString; it takes the identifier as a parameter because
	 * there is no instance field to read.
	 */
	public static String experimentToHTMLString(Experiment exp,int expUnid)
	{
		String expString = "";
		
		expString +="<u>Pathway inference evaluation experiment parameter</u><br>\n";
		expString +="# experiment_identifier=" + expUnid + "<br>\n";	
		expString +="# experiment_date=" + exp.getDate() +"<br>\n";
		expString +="# annotated_pathway_database=" +  exp.getPathwayDB() +"<br>\n";
		expString +="# annotated_pathway_organism=" +  exp.getPathwayOrg() +"<br>\n";
		expString +="# input_graph_database=" +  exp.getGraphDB() +"<br>\n";
		expString +="# input_graph_organisms=" +  exp.getGraphOrg() +"<br>\n";
		expString +="# input_graph_constructed_from_all_annotated_compounds_and_reactions=" + exp.isGraphAll() +"<br>\n";
		expString +="# seed_selection_modus=" +  exp.getSeedSelectionModus() +"<br>\n";
		expString +="# algorithms=" +  exp.getAlgorithms() +"<br>\n";
		expString +="# graph_type=" +  exp.getGraphStructure() +"<br>\n";
		expString +="# main_side_compound_annotation=" +  exp.getMainSideAnnotation() +"<br>\n";
		expString +="# allowed_subreaction_types=" +  exp.getSubreactionType() +"<br>\n";
		expString +="# highly_connected_compounds_filtered=" +  exp.isUbicompoundsFiltered() +"<br>\n";
		
		return expString;
	}
	
	/**
	 * Prints a table of results for all pathways and all algorithms in an ASCII file.
	 * The header of the file informs about the experiment parameters, the re-scoring method, the used
	 * configuration and explains the columns of the table. 
	 * Each result is re-scored with the {@link AccuracyRecalculator} before it is written.
	 * 
	 * @param fileName A string representing the desired file location (Beware of platform dependencies!)
	 * @throws SQLException If results cannot be retrieved from the database
	 */
	public void resultTableToASCII(String fileName) throws SQLException
	{
		// Must run before any result is re-scored so the recalculator sees the current graph and
		// reference pathways.
		this.initAccuracyRecalculator();
		
		String asciiTable = "";
		String directory = "";
		
		// With result directory out, experiment 7 and file table.txt, the path is out, Exp_unid_7
		// and table.txt joined by PATH_SEPARATOR; with an empty result directory the file name is
		// used alone.
		if (!this.getResultDirectory().equals(""))
			directory = this.getResultDirectory()+PathwayinferenceConstants.PATH_SEPARATOR+"Exp_unid_"+this.getExpUnid()+PathwayinferenceConstants.PATH_SEPARATOR+fileName;
		else directory = fileName;
		
		// Both lookups use the same identifier, so the header blocks describe the experiment whose
		// results follow.
		Experiment exp = this.getExperiment();
		Configuration conf = this.getConfiguration();
		
		// Provide explanation for table first
		asciiTable += this.experimentToString(exp);
		// This line stays empty after the colon when no re-scoring flag is set.
		asciiTable += "# Re-scoring method: " + this.getRescoringMethod() + "\n"; // Re-scoring parameters
		asciiTable += PARAGRAPH_SEPARATOR;
		asciiTable += this.configurationToString(conf);
		asciiTable += PARAGRAPH_SEPARATOR;
		asciiTable += this.getHeaderExplanation();
		asciiTable += PARAGRAPH_SEPARATOR;		
		// The column header line comes last, directly before the data rows.
		asciiTable += this.getHeader();
		
		ArrayList<Result> resultList = this.getResultList();
		
		for (Result res : resultList)
		{
			// Every row is re-scored against the same configuration conf.
			asciiTable += this.resultToString(res,conf);
		}
		
		// The whole table is built in memory as one string and written in a single call.
		IOTools.exportStringToFile(asciiTable, directory);
	}
	
	/**
	 * Saves all inferred pathways as gdl files, in one folder per pathway.
	 * The folder with path folderName does not need to be already present in the file system (it is created).
	 * 
	 * @param folderName A string representing the desired file location (Beware of platform dependencies!)
	 * @throws SQLException If results cannot be retrieved from the database
	 */
	public void saveInferredPathways(String folderName) throws SQLException
	{
		String directory = "";
		String pathwayFolder = "";
		String inferredGDLId = ""; // id of inferred pathway, also used as file name
		String fileName = "";
		int counter = 0;
		
		GraphFlatFileImporter reader = null;
		GraphDataLinker inferredPathway = null;
		
		// Same location rule as resultTableToASCII, but the last segment is a folder, created
		// below if it is absent.
		if (!this.getResultDirectory().equals(""))
			directory = this.getResultDirectory()+PathwayinferenceConstants.PATH_SEPARATOR+"Exp_unid_"+this.getExpUnid()+PathwayinferenceConstants.PATH_SEPARATOR+folderName;
		else directory = folderName;
		
		File dir = new File(directory);
		if(!dir.exists()) dir.mkdirs();
		
		ArrayList<Result> results = this.getResultList();
		
		// Results are handled in list order; the index in each file name counts results within a
		// pathway folder.
		for (int index=0; index<results.size(); index++)
		{
			pathwayFolder = directory+PathwayinferenceConstants.PATH_SEPARATOR+results.get(index).getPathwayName();
			dir = new File(pathwayFolder);
			// The counter restarts only when the pathway folder has to be created; otherwise it
			// continues from the previous result, so the numbering depends on the order of the
			// result list.
			if (!IOTools.folderPresentInDirectory(results.get(index).getPathwayName(), directory))
			{
				dir.mkdirs();
				counter = 0; // new pathway
			}
							
			// With pathway P, algorithm A, seed node number 3, counter 0 and stored rank 0, the id
			// is P-A-seed_number-3-index-0-rank-1, because the rank is written one higher than
			// stored.
			inferredGDLId = results.get(index).getPathwayName()+NAME_SEPARATOR+
							results.get(index).getAlgorithm()+NAME_SEPARATOR+
							"seed_number"+NAME_SEPARATOR+
							results.get(index).getSeedNodeNumber()+NAME_SEPARATOR+
							"index"+NAME_SEPARATOR+
							counter+NAME_SEPARATOR+
							"rank"+NAME_SEPARATOR+
							(results.get(index).getRank()+1);
			
			// Incremented even when no file is saved below, so indices follow results rather than
			// files.
			counter++;
			
			reader = new GraphFlatFileImporter(inferredGDLId);			
			
			// If there is no pathway to be imported, do nothing
			if (!results.get(index).getInferredPathway().equals("Dummy"))
			{
				reader.parseWithPredefAttribs(results.get(index).getInferredPathway(),true,false,false);
				inferredPathway = reader.getParsedGraphDataLinker();
				fileName = pathwayFolder+PathwayinferenceConstants.PATH_SEPARATOR+inferredGDLId+".gdl";
				// The file goes into the pathway's folder, named after the id with a .gdl
				// extension.
				inferredPathway.save(fileName);
			}
		}		
	}
	
	/**
	 * Saves all kWalk relevance vectors (if existing) as tab files in a list of folders (one for each pathway).
	 * Each tab file contains the relevances of the nodes stored for a result.
	 * 
	 * @param folderName A string representing the desired folder location
	 * @throws SQLException If results cannot be retrieved from the database
	 */
	public void saveKWalkRelevances(String folderName) throws SQLException
	{
		String directory = "";
		String pathwayFolder = "";		
		String kWalksRelevancesId = ""; // id of inferred pathway, also used as file name
		GraphDataLinker kwalksRelevancesGDL = GraphDataLinker.newGraphDataLinker(Graph.newGraph("kwalks relevances"));
		String fileName = "";
		int counter = 0;
		
		// One weight column of type Double is read and written for each relevance vector.
		List<String> attributes = new ArrayList<String>();
		attributes.add("weight");
		
		List<String> types = new ArrayList<String>();
		types.add("java.lang.Double");
		
		AttributeReader reader = null;
		AttributeWriter writer = null;
		
		if (!this.getResultDirectory().equals(""))
			directory = this.getResultDirectory()+PathwayinferenceConstants.PATH_SEPARATOR+"Exp_unid_"+this.getExpUnid()+PathwayinferenceConstants.PATH_SEPARATOR+folderName;
		else directory = folderName;
		
		File dir = new File(directory);
		if(!dir.exists()) dir.mkdirs();
		
		ArrayList<Result> results = this.getResultList();
		
		for (int index=0; index<results.size(); index++)
		{
			// A new graph for each result keeps the relevances of earlier results out of later
			// files.
			kwalksRelevancesGDL = GraphDataLinker.newGraphDataLinker(Graph.newGraph("kwalks relevances"));
						
			pathwayFolder = directory+PathwayinferenceConstants.PATH_SEPARATOR+results.get(index).getPathwayName();
			dir = new File(pathwayFolder);
			if (!IOTools.folderPresentInDirectory(results.get(index).getPathwayName(), directory))
			{
				dir.mkdirs();
				counter = 0; // new pathway
			}
							
			kWalksRelevancesId = results.get(index).getPathwayName()+NAME_SEPARATOR+
							   results.get(index).getAlgorithm()+NAME_SEPARATOR+
							   "seed_number"+NAME_SEPARATOR+
							   results.get(index).getSeedNodeNumber()+NAME_SEPARATOR+
							   "index"+NAME_SEPARATOR+
							   counter+NAME_SEPARATOR+
							   "rank"+NAME_SEPARATOR+
							   (results.get(index).getRank()+1);
			
			counter++;
			
			
			reader = new AttributeReader(kWalksRelevancesId, attributes, types);
			
			// If there is no appropriate kWalk relevances vector to be saved, do nothing
			if (!results.get(index).getKWalkRelevances().equals("Dummy") &&
				!results.get(index).getKWalkRelevances().equals(""))
			{
				reader.readAttributeString(results.get(index).getKWalkRelevances());
				kwalksRelevancesGDL.addData(reader.getAttributeData());
				fileName = pathwayFolder+PathwayinferenceConstants.PATH_SEPARATOR+kWalksRelevancesId+".tab";
				
				// The writer exports only the weight attribute listed above.
				writer = new AttributeWriter(kwalksRelevancesGDL, attributes);
				
				writer.exportToAttributeFile(fileName);
			}
		}		
	}
	
	
	public void setExpUnid(int expUnid)
	{
		// This check runs only when the JVM has assertions enabled; otherwise any value, negative
		// included, is stored.
		assert expUnid>=0 : new NumberFormatException("Id of experiment should not be negative!");
		_expUnid = expUnid;
	}
	
	
	public int getExpUnid()
	{
		return _expUnid;
	}
	
	
	/**
	 * Starts with ; and separates the 25 names with tabs, so the line has 24 tabs and ends with a
	 * newline after the last name.
	 */
	public String getHeader()
	{
		String separator = "\t";
		String header = HEADER_SYMBOL;
		
		for (int index=0; index<_header.size(); index++)
		{
			header+=_header.get(index);
			if (index<_header.size()-1)
				header+=separator;
			else header+="\n";
		}
		
		return header;
	}
	
	
	/**
	 * Same column order as getHeader, laid out as one HTML table row whose cells are split by
	 * </td><td>.
	 */
	public String getHeaderAsHTMLRow()
	{
		String separator = "</td><td>";
		String header = "";
		
		header+="<tr><td>";
		
		for (int index=0; index<_header.size(); index++)
		{
			header+=_header.get(index);
			if (index<_header.size()-1)
				header+=separator;
			else header+="</td></tr>\n";
		}
		
		return header;
	}
	
	
	/**
	 * Writes one #-prefixed line per column, name then explanation; a column missing from the
	 * header map prints null as its explanation.
	 */
	public String getHeaderExplanation()
	{
		String explanationSeparator = ": ";
		String explanation = "# Explanation of columns"+"\n";
		
		for (int index=0; index<_header.size(); index++)
		{
			explanation+="# "+_header.get(index)+explanationSeparator+
							  this.getHeaderMap().get(_header.get(index))+"\n";
		}
		
		return explanation;
	}
	
	
	/**
	 * HTML form of getHeaderExplanation, with the same order and text.
	 */
	public String getHeaderExplanationAsHTML()
	{
		String explanationSeparator = ": ";
		String explanation = "<u>Explanation of columns</u><br>\n";
		
		for (int index=0; index<_header.size(); index++)
		{
			explanation+="# "+_header.get(index)+explanationSeparator+
							  this.getHeaderMap().get(_header.get(index))+"<br>\n";
		}
		
		return explanation;
	}
	
	
	public Configuration getConfiguration() throws SQLException
	{	
		// The new instance is replaced by the DAO result, so what comes back for an unknown
		// identifier depends on JDBCConfigurationDAO.
		Configuration conf = new Configuration();
		JDBCConfigurationDAO dao = new JDBCConfigurationDAO(this.getConnection());
		conf = dao.getConfiguration(this.getExpUnid());

		return conf;
	}
	
	
	public Experiment getExperiment() throws SQLException
	{	
		// Replaced by the DAO result, as in getConfiguration.
		Experiment exp = new Experiment();
		JDBCExperimentDAO dao = new JDBCExperimentDAO(this.getConnection());
		exp = dao.getExperiment(this.getExpUnid());

		return exp;
	}
	
	
	public void setConnection(Connection conn)
	{
		_conn = conn;
	}
	
	
	public Connection getConnection()
	{
		return _conn;
	}
	
	
	public void setResultDirectory(String resultDirectory)
	{
		_resultDirectory = resultDirectory;
	}
	
	
	public String getResultDirectory()
	{
		return _resultDirectory;
	}	
	
	
	public void setHeaderMap(HashMap<String,String> headerMap)
	{
		_headerMap = headerMap;
	}
	
	
	public HashMap<String,String> getHeaderMap()
	{
		return _headerMap;
	}
	
	
	/**
	 * Only stored here; the location reaches the recalculator when the next table is built.
	 */
	public void setReferencePathways(String referencePathwayLocation)
	{
		_referencePathwayLocation = referencePathwayLocation;
	}
	
	
	/**
	 * Sets the metabolic graph that is handed to the accuracy recalculator for re-scoring the results.
	 * 
	 * @param metabolicGraph the metabolic graph
	 */
	public void setMetabolicGraph(GraphDataLinker metabolicGraph)
	{
    	// Checked only with assertions enabled; without them a null graph would be handed to the
    	// recalculator on the next table.
    	assert metabolicGraph!=null;
    	assert metabolicGraph.getGraph()!=null;
    	_metabolicGraph = metabolicGraph;
    	System.out.println("metabolic graph set");
	}
	
	
	public static void main(String args[])
	{
		// Connects to the evaluationResults database on the evaluation host at port 5432, the
		// usual PostgreSQL port.
		String url = "jdbc:postgresql://" + ConnectionHelper.getEvaluationHost() + ":5432/evaluationResults";
		Connection conn = null;
		
		try
		{
			conn = ConnectionHelper.getConnection(url);
			
			// Writes the table for a fixed experiment identifier to a file in the working
			// directory, since no result directory is set.
			ResultProvider provider = new ResultProvider(245,conn);
			provider.resultTableToASCII("PathwayinferenceEvaluation.txt");
		} 
		catch (SQLException e)
		{
			e.printStackTrace();
		} 
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Closing in finally releases the connection whether or not the export failed.
			try
			{
				if (conn != null)
					conn.close();
			} 
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	

}
