/*
 * Builds the row and column layout of an HTML results table for pathway inference and passes it to
 * ResultTableHTMLWriter. The constructor validates the experiment ids and annotated pathway
 * directories, widening a single directory to one per experiment, and turns on the annotated
 * pathway column for every experiment. prepare() must run before the rows or columns are read: it
 * fills a TreeMap of column descriptors keyed by position and a list of .gdl file names from the
 * first directory. main wires a preparer to a writer configured with a reference graph and table
 * options.
 */
package be.ac.valtevel.bigre.pathwayinference.core.publish;

import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class HTMLTablePreparer {
	
	/**
	 * Holds one directory per experiment, index-aligned with _experiments once
	 * setAnnotatedPathwayDirectories has expanded a single entry.
	 */
	private ArrayList<String> _annotatedPathwayDirectories;
	private ArrayList<Integer> _experiments;
	private ArrayList<String> _tableRows;
	private ArrayList<Boolean> _showAnnotatedPathways;
	/**
	 * Maps each column position to its descriptor: the experiment id, a column kind constant, and
	 * for annotated columns the pathway directory.
	 */
	private TreeMap<Integer, ArrayList<Object>> _tableColumns;
	/**
	 * When test is true, defineTableRows keeps only the first testNumber .gdl files.
	 */
	public boolean test = false;
	public int testNumber = 2;
	
	
	public HTMLTablePreparer(ArrayList<String> annotatedPathwayDirectories, ArrayList<Integer> experimentIds)
	{
		// Experiments must be set first, because setAnnotatedPathwayDirectories checks against the
		// experiment count and expands to it.
		this.setExperiments(experimentIds);
		this.setAnnotatedPathwayDirectories(annotatedPathwayDirectories);
		this._tableRows = new ArrayList<String>();
		this._tableColumns = new TreeMap<Integer, ArrayList<Object>>();
		// Holds one flag per experiment, index-aligned with _experiments and read by
		// defineTableColumns.
		this.setShowAnnotatedPathways(new ArrayList<Boolean>());
//		showAnnotatedPathways is true by default
		for (int index=0; index < this.getExperiments().size(); index++)
		{
			this.getShowAnnotatedPathways().add(true);
		}
	}
	
	/*
	 * Defines the table columns according the given experiment identifiers
	 * The type of the column depends on the given column-specific boolean "showAnnotatedPathways"
	 */
	private void defineTableColumns()
	{
		ArrayList<Object> annotatedPathwayColumnParameters = new ArrayList<Object>();
		ArrayList<Object> inferredPathwayStatisticsColumnParameters = new ArrayList<Object>();
		ArrayList<Object> inferredPathwayGraphsColumnParameters = new ArrayList<Object>();
		int counter = 0;
		
		for (int index=0; index < this.getExperiments().size(); index++)
		{
			// Fresh lists on each pass give each column key its own descriptor instead of one
			// shared, repeatedly mutated list.
			annotatedPathwayColumnParameters = new ArrayList<Object>();
			inferredPathwayGraphsColumnParameters = new ArrayList<Object>();
			inferredPathwayStatisticsColumnParameters = new ArrayList<Object>();
			
			annotatedPathwayColumnParameters.add(this.getExperiments().get(index));
			annotatedPathwayColumnParameters.add(ResultTableHTMLWriter.ANNOTATED_GRAPH);
			annotatedPathwayColumnParameters.add(this.getAnnotatedPathwayDirectories().get(index));
			inferredPathwayGraphsColumnParameters.add(this.getExperiments().get(index));
			inferredPathwayGraphsColumnParameters.add(ResultTableHTMLWriter.GRAPH_FILE);
			inferredPathwayStatisticsColumnParameters.add(this.getExperiments().get(index));
			inferredPathwayStatisticsColumnParameters.add(ResultTableHTMLWriter.STATS_FILE);
			// Each experiment reserves three slots, and a false flag leaves its first slot unused.
			// For example, with three experiments and only the second hidden, the keys are 0, 1,
			// 2, 4, 5, 6, 7, 8.
			if(this.getShowAnnotatedPathways().get(index))
				this.getTableColumns().put(counter, annotatedPathwayColumnParameters);
			this.getTableColumns().put(counter+1, inferredPathwayGraphsColumnParameters);
			this.getTableColumns().put(counter+2, inferredPathwayStatisticsColumnParameters);
			counter = counter + 3;
		}
	}
	

	/*
	 * Defines the table rows according the first annotated pathway directory
	 */
	private void defineTableRows()
	{
		// Gets the annotated pathway files of the first annotated pathway directory.
		File directory = new File(this.getAnnotatedPathwayDirectories().get(0));
		// listFiles returns null when the path is not a directory or cannot be read, which is
		// turned into an exception here.
		File[] files = directory.listFiles();
		if (files == null)
			throw new IllegalArgumentException("Given annotated pathway directory " + directory + " is not a readable directory!");
		int counter = 0;
		// Rows follow the order listFiles returns, and File.listFiles guarantees no particular
		// order.
		for (File file : files)
		{
			if(file.getName().endsWith(".gdl"))
			{
				// The counter counts only .gdl files. With test true and testNumber 2, the loop
				// stops at the third .gdl file, so two names are kept.
				if(counter == testNumber && test)
					break;
				else
				{
					// Only the bare file name is stored, not the directory path.
					this.getTableRows().add(file.getName());
					counter++;
				}
			}
		}
	}
	
	/*
	 * Defines  and sets the table rows and columns  
	 */
	public void prepare()
	{
		// Each call appends to the existing row list, while column entries are put again under the
		// same keys.
		this.defineTableColumns();
		this.defineTableRows();
	}

	public void setAnnotatedPathwayDirectories(
			ArrayList<String> annotatedPathwayDirectories) {
		// Accepts a list of exactly one directory or exactly one per experiment. An empty list
		// passes this check and is rejected by the next one.
		if(annotatedPathwayDirectories.size() > 1 && annotatedPathwayDirectories.size() != this.getExperiments().size())
			throw new IllegalArgumentException("Given annotated pathway directory list should either contain only one pathway directory or as many pathway directories as experiments have been given!");
		if(annotatedPathwayDirectories.isEmpty())
			throw new IllegalArgumentException("Given annotated pathway directory list is empty!");
		// Expands the caller's own list in place. For example, one directory and three experiments
		// yields three copies of that directory.
		if(annotatedPathwayDirectories.size() == 1 && this.getExperiments().size() > 1)
		{
			String pathwayDir = annotatedPathwayDirectories.get(0);
			for (int index = 1; index < this.getExperiments().size(); index++)
			{
				annotatedPathwayDirectories.add(pathwayDir);
			}
		}
		this._annotatedPathwayDirectories = annotatedPathwayDirectories;
	}

	public ArrayList<String> getAnnotatedPathwayDirectories() {
		return _annotatedPathwayDirectories;
	}

	public void setExperiments(ArrayList<Integer> experiments) {
		// An empty list is rejected here, and a null list fails on the isEmpty call.
		if(experiments.isEmpty())
			throw new IllegalArgumentException("Given experiment identifier list is empty!");
		this._experiments = experiments;
	}

	public ArrayList<Integer> getExperiments() {
		return _experiments;
	}

	public void setTableRows(ArrayList<String> tableRows) {
		this._tableRows = tableRows;
	}

	public ArrayList<String> getTableRows() {
		return _tableRows;
	}

	public void setTableColumns(TreeMap<Integer, ArrayList<Object>> tableColumns) {
		this._tableColumns = tableColumns;
	}

	public TreeMap<Integer, ArrayList<Object>> getTableColumns() {
		return _tableColumns;
	}

	public void setShowAnnotatedPathways(ArrayList<Boolean> showAnnotatedPathways) {
		this._showAnnotatedPathways = showAnnotatedPathways;
	}

	public ArrayList<Boolean> getShowAnnotatedPathways() {
		return _showAnnotatedPathways;
	}

	/**
	 * Sample run with three experiments that share one annotated pathway directory, so every
	 * column reads the same pathway files.
	 */
	public static void main(String[] args) {
		
		// S.cerevisiae for BioCyc III
		ArrayList<Integer> experimentIds = new ArrayList<Integer>();
		ArrayList<String> pathwayDirectories = new ArrayList<String>();
		String pathwayDirectory = "/Users/jdoe/Documents/dev_workspace/be.ac.valtevel.scmbb.core.www/data/annotated_metabolic_pathways/BioCyc_Pathways/scer_s28_01cyc_valid_filtered/";
		
		pathwayDirectories.add(pathwayDirectory);
		experimentIds.add(11);
		experimentIds.add(21);
		experimentIds.add(22);
	
		HTMLTablePreparer preparer = new HTMLTablePreparer(pathwayDirectories, experimentIds);
		preparer.test = false;
		preparer.testNumber = 2;
		preparer.prepare();
		
		String title = "Results of pathway inference with S.cerevisiae pathways annotated in BioCyc III";
		String tableId = "pathwayinference_Results_Biocyc_Scer_id_3";
		
		HashMap<String, Object> tableConfig = new HashMap<String, Object>();
		tableConfig.put(ResultTableHTMLWriter.SHOW_BORDER, true);
		tableConfig.put(ResultTableHTMLWriter.TABLE_HEADER, title);
		tableConfig.put(ResultTableHTMLWriter.STATS_COLUMN_WIDTH, 40);
		tableConfig.put(ResultTableHTMLWriter.GRAPH_COLUMN_WIDTH, 40);
		tableConfig.put(ResultTableHTMLWriter.SHOW_SEED_NODE_NUMBER, true);
		
		System.out.println("Reading in reference gdl");
		// The reference graph is loaded from a relative path, which is resolved against the
		// working directory.
		GraphDataLinker referenceGraphDataLinker	= GraphDataLinker.newGraphDataLinker(
		        "GDLfiles/Metacyc_26_03_2007.gdl");
		
		System.out.println("Start writing table");
		ResultTableHTMLWriter htmlTableWriter = new ResultTableHTMLWriter(tableId, tableConfig);
		htmlTableWriter.verbose = true;
		htmlTableWriter.override = false;
		htmlTableWriter.showFalseNegatives = false;
		htmlTableWriter.maxRank = 5;
		htmlTableWriter.removeTerminalCompounds = true;
		
		htmlTableWriter.setReferenceMetabolicGraphDataLinker(referenceGraphDataLinker);
		// The static root directory is assigned before resultsToTable runs.
		ResultTableHTMLWriter.ROOT_DIRECTORY = "/Users/jdoe/Documents/Documents_Jdoe/PathwayInference/Results/ResultTable";
		
		// The .gdl file names found by prepare() become the table's pathways, one per row.
		htmlTableWriter.setPathways(preparer.getTableRows());
		
		htmlTableWriter.setTableColumns(preparer.getTableColumns());
		htmlTableWriter.resultsToTable();
		
		
		
		
		
	}

}
