package be.ac.valtevel.bigre.pathwayinference.core.publish;

import be.ac.valtevel.bigre.pathwayinference.core.core.PathwayinferenceConstants;
import be.ac.valtevel.bigre.pathwayinference.core.io.GraphFlatFileImporter;
import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.CommandExecutor;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.bigre.pathwayinference.core.util.MetabolicPathwayModifierTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.SimplePathwayMapper;
import be.ac.valtevel.bigre.pathwayinference.core.validation.Configuration;
import be.ac.valtevel.bigre.pathwayinference.core.validation.EvaluationTools;
import be.ac.valtevel.bigre.pathwayinference.core.validation.Experiment;
import be.ac.valtevel.bigre.pathwayinference.core.validation.Result;
import be.ac.valtevel.bigre.pathwayinference.core.validation.ResultComparator;
import be.ac.valtevel.bigre.pathwayinference.core.validation.ResultProvider;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Class to write results evaluation report into a flat HTML file.
 */
class ResultTableHTMLWriter extends ParameterProvider {
	
	
	private HashMap<String, Object> _tableConfigData;
	private ResultProvider _provider;
	private String _exclusionAttribute;
	private ArrayList<HashMap<String, GraphDataLinker>> _pathwayVsAnnotatedPathwayList;
	private GraphDataLinker _referenceMetabolicGraphDataLinker;
	

	
	/** system property naming the graphviz dot command written into the conversion script */
	public static final String DOT_COMMAND_PROPERTY = "dot.command";
	
	private static String PATHWAYINFERENCE_FAILURE = "Pathway inference failure!";
	private static String NO_RESULTS = "No results obtained!";
	private static String NO_ANNOTATED_PATHWAY = "No annotated pathway found!";
	private Integer _pathwayDirectoryCounter = -1;
	private Integer _pathwayCounter = 0;
	private boolean _referenceSet = false;
	private TreeSet<Integer> _expUnids;
	
	public boolean verbose = false;
	public int maxRank = 5;
	public boolean override = false;
	public boolean removeTerminalCompounds = false;
	public boolean showFalseNegatives = false;
	
	
	/**
	 * Alternative to default constructor.
	 * 
	 * @param tableId Identifier of the table.
	 * @param tableConfigData Table configuration data (e.g. SHOW_BORDER, TABLE_HEADER,
	 * STATS_COLUMN_WIDTH, GRAPH_COLUMN_WIDTH, SHOW_SEED_NODE_NUMBER).
	 */
	public ResultTableHTMLWriter(String tableId, HashMap<String, Object> tableConfigData) {
		super.setTableId(tableId);
		this.setTableConfigData(tableConfigData);
		this._provider = new ResultProvider();
		ParameterProvider.ROOT_DIRECTORY = "ResultTableRoot";
		ParameterProvider.DOCUMENT_DIRECTORY = "Documents";
		ParameterProvider.GRAPH_DIRECTORY = "Graphs";
		ParameterProvider.ANNOTATED_GRAPH_DIRECTORY = "AnnotatedGraphs";		
		this.setExclusionAttribute("ReferencedObject.PublicId");
		this._pathwayVsAnnotatedPathwayList = new ArrayList<HashMap<String, GraphDataLinker>>();
		this._expUnids = new TreeSet<Integer>();
	}
	
	
	
	/**
	 * Generates one table line per given pathway.
	 * 
	 * @param pathway Name of a pathway.
	 * @return Row for HTML file.
	 */
	private String buildRow(String pathway) {
		// Strips both file suffixes only for display; the unmodified name is still passed on as
		// the lookup key for results and annotated pathways.
		String pathwayText = pathway;
		pathwayText = pathwayText.replace(".gdl", "");
		pathwayText = pathwayText.replace(".dat", "");
		String tableRow = "<tr>\n";
		ArrayList<Object> columnParameters = new ArrayList<Object>();		
		// write pathway name in first column
		tableRow += "<td>" + pathwayText + "</td>\n";
		// iterate over columns
		for (Integer column : super.getTableColumns().keySet()) {
			// obtain column configuration parameters
			columnParameters = super.getTableColumns().get(column);
			// Only columns carrying a third parameter (an annotated pathway location) advance the
			// counter, so each such column owns one map slot in _pathwayVsAnnotatedPathwayList,
			// indexed from 0 in column order.
			if(columnParameters.size() > 2) {
				// Graph columns read the slot of the most recent annotated column to their left,
				// so an annotated column has to come earlier in the column order than the graph
				// columns that are colored against it; graph columns with none before them stay
				// uncolored.
				this._pathwayDirectoryCounter++;
				// create new empty map list in case it does not exist already
				if (this._pathwayVsAnnotatedPathwayList.size() < this._pathwayDirectoryCounter + 1)
					this._pathwayVsAnnotatedPathwayList.add(new HashMap<String, GraphDataLinker>());
			}
			// generate column for table row
			tableRow += this.getColumn(pathway, columnParameters);
		}
		// Reset to -1 so the next row's first annotated column maps to slot 0 again.
		this._pathwayDirectoryCounter = -1;
		tableRow += "</tr>\n";
		return tableRow;
	}
	
	
	
	/**
	 * HTML header for table file.
	 * 
	 * @return HTML header of table file.
	 */
	private String buildTableHeader() {
		String header = "<tr>\n";
		header += "<td>" + "<h2>name of annotated metabolic pathway</h2>" + "</td>\n";
		ArrayList<Object> columnParameters = new ArrayList<Object>();
		int expUnid = 0;
		for (Integer column : super.getTableColumns().keySet()) {
			header += "<td>\n";
			columnParameters = super.getTableColumns().get(column);
			// Column parameters are positional: index 0 is the experiment unid (an Integer), index
			// 1 the feature, and index 2 the optional annotated pathway directory.
			expUnid = (Integer) columnParameters.get(0);
			if (columnParameters.get(1).equals(ParameterProvider.ANNOTATED_GRAPH))
				header += "<h2>annotated metabolic pathway</h2>";
			else if (columnParameters.get(1).equals(ParameterProvider.STATS_FILE))
				header += "<h2>comparison of inferred to annotated pathway for experiment with id " + expUnid + "</h2>";
			else if (columnParameters.get(1).equals(ParameterProvider.GRAPH_FILE))
				header += "<h2>png files of inferred pathways for experiment with id " + expUnid + "</h2>";
			else
				System.err.println(ResultTableHTMLWriter.class.getName() + " Given column feature " + columnParameters.get(1) + " unknown!");
			header += "</td>\n";
		}
		header += "</tr>\n";
		return header;
	}

	
	
	
	/**
	 * Builds whole HTML table containing links to evaluation result
	 * reports of pathways and inference results pictures.
	 * 
	 * @return HTML file containing table with links to evaluation result
	 * reports and pictures.
	 */
	private String buildTable() {
		String title = "";
		if (this.getTableConfigData().containsKey(ParameterProvider.TABLE_HEADER))
			title = (String) this.getTableConfigData().get(ParameterProvider.TABLE_HEADER);
		else
			title += "Results of pathway inference";
		String header = HTMLProvider.htmlHeader(title);
		// Sorts the caller's pathway list in place, so rows appear alphabetically and the caller
		// sees the reordered list.
		Collections.sort(super.getPathways());
		Date today = new Date();
		// Directories must exist before any row is built, because building rows writes statistics
		// files, dot files and pictures into them.
		this.prepareDirectories();
		String border = "";
		// The value is compared with Boolean true, so a String "true" in the configuration does
		// not enable the border.
		if (this.getTableConfigData().containsKey(ParameterProvider.SHOW_BORDER) && this.getTableConfigData().get(ParameterProvider.SHOW_BORDER).equals(true))
			border = "border=\"1\"";
		String table = "";
		table += "<h1>" + title + "</h1>\n";
		table += "# Results generated: " + today + "\n<br>\n<br>\n";
		table += "<table " + border + ">\n";
		table += this.buildTableHeader();
		for (String pathway: super.getPathways())
			table += this.buildRow(pathway);
		table += "</table>\n";
		String html = "<html>\n";
		html += header;
		html += "<body bgcolor=\"white\">\n";
		html += table;
		// Must come after the rows are built: getColumn fills _expUnids while rows are generated,
		// and an earlier call would describe no experiments.
		html += this.generateExperimentDescriptions();
		html += "</body>\n";
		html += "</html>\n";
		return html;
	}
	
	
	
	/**
	 * Checks whether the annotated pathway locations given in all columns
	 * that have one match each other.
	 * 
	 * @return TRUE if all annotated pathway locations match each other,
	 * FALSE otherwise.
	 */
	private boolean checkIfAllPathwaySetsAreIdentical() {
		// With zero or one annotated column there is nothing to compare and the result is true.
		boolean allPathwaySetsIdentical = true;
		ArrayList<Object> params = new ArrayList<Object>();
		String pathwaySet = "";
		String newPathwaySet = "";
		int counter = 0;
		for (Integer columnIndex : super.getTableColumns().keySet()) {
			params = super.getTableColumns().get(columnIndex);
			if (params.size() > 2) {
				newPathwaySet = (String) params.get(2);
				// The first annotated column only seeds the comparison; every later one is
				// compared with its predecessor.
				if (counter > 0) {
					if(!newPathwaySet.equals(pathwaySet))
						allPathwaySetsIdentical = false;
				}
				pathwaySet = newPathwaySet;
				counter++;
			}
		}
		return allPathwaySetsIdentical;
	}
	
	
	
	/**
	 * Converts dot file at dotFileLocation to png file with location pngFileLocation.
	 * 
	 * @param dotFileLocation Location of dot file.
	 * @param pngFileLocation Location of resulting picture file in png format.
	 * @param location Where to write script into which execution string is externalized.
	 */
	private void convertDotToPng(String dotFileLocation, String pngFileLocation, String location) {	
		// The command is written to a script and run through bash rather than executed directly,
		// so the output redirection into the png file is done by the shell.
		String bashScript = "#!/bin/bash\n#\n#task: execute conversion of dot files into png\n";
		// Both paths are single-quoted so spaces or shell characters in file names stay part of
		// one argument.
		bashScript += System.getProperty(DOT_COMMAND_PROPERTY, "/usr/local/bin/dot") + " -Tpng " + shellQuote(dotFileLocation) + " > " + shellQuote(pngFileLocation) + "\n";
		String scriptName = "dot2png_" + DiverseTools.getTempFileName() + ".sh";
		IOTools.exportStringToFile(bashScript, location + PathwayinferenceConstants.PATH_SEPARATOR + scriptName);
		DiverseTools.makeScriptExecutable(scriptName, location);
		// execute created bash script
		String[] cmd = {"bash", "-x", location + PathwayinferenceConstants.PATH_SEPARATOR + scriptName};
		CommandExecutor cmdExe = new CommandExecutor(cmd, location, this.verbose);
		cmdExe.call();
		if (this.verbose)
			System.out.println(cmdExe.getOutputString());
		// The error stream is printed even when verbose is off, so conversion problems stay
		// visible.
		System.err.println(cmdExe.getErrorString());
		// delete created bash script again
		IOTools.deleteFileInDirectory(scriptName, location);		
	}
	
	
	
	/**
	 * Wraps a value in single quotes so the shell treats it as one literal word.
	 * 
	 * @param value Value to quote.
	 * @return Quoted value.
	 */
	private static String shellQuote(String value) {
		// Each embedded single quote closes the quoting, adds an escaped quote and reopens it; for
		// example a'b becomes 'a'\''b'. A null value becomes the literal word 'null'.
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}
	
	
	
	/**
	 * Generates a HTML formatted list of a given configuration's parameter values.
	 * 
	 * @param conf Given configuration.
	 * @return Given configuration as HTML representation.
	 */
	private String configurationToString(Configuration conf) {
		return ResultProvider.configurationToHTMLString(conf);
	}
	
	
	
	/**
	 * Generates an HTML formatted list from a given experiment.
	 * 
	 * @param exp Given experiment.
	 * @param expUnid Experiment UNID.
	 * @return HTML representation of given experiment.
	 */
	private String experimentToString(Experiment exp, int expUnid) {
		return ResultProvider.experimentToHTMLString(exp, expUnid);
	}
	
	
	
	/**
	 * Creates evaluation result description file for a particular seed 
	 * experiment and writes it to a file.
	 * 
	 * @param res Result of pathway inference and subsequent comparison to 
	 * annotated pathway.
	 * @param expUnid Unique experiment identifier.
	 * @param conf Configuration to which the result 'res' belongs
	 * @return Name of created file.
	 */
	private String generateStatisticsFile(Result res, int expUnid, Configuration conf) {
		boolean presentInDir = false;
		String border = "";
		if (this.getTableConfigData().containsKey(ParameterProvider.SHOW_BORDER) && this.getTableConfigData().get(ParameterProvider.SHOW_BORDER).equals(true))
			border = "border=\"1\"";
		// generate file name for result file and make sure it is graphviz compatible
		String fileName = prepareGraphId(res.getPathwayName()) + "_" + res.getRank() + "_";
		for (String seed : res.getSeeds())
			fileName += seed + "_";
		// The whole name is cleaned a second time because seed identifiers may also contain
		// characters that prepareGraphId replaces, and the length limit applies to the full name.
		fileName = prepareGraphId(fileName);
		fileName += expUnid + ParameterProvider.STATISTIC_FILE_SUFFIX;
		String location = ParameterProvider.ROOT_DIRECTORY + PathwayinferenceConstants.PATH_SEPARATOR + ParameterProvider.DOCUMENT_DIRECTORY + PathwayinferenceConstants.PATH_SEPARATOR + this.getTableId();
		// Existing files are reused across runs unless override is set, so changing the report
		// format needs override to take effect on old files.
		presentInDir = IOTools.filePresentInDirectory(fileName, location);
		// write result file only if it does not exist already
		if (!presentInDir || this.override) {
			String separator = "</td><td>\n";
			String explanations = "# experiment id: " + expUnid + "<br>\n";
			explanations +=  this._provider.getHeaderExplanationAsHTML();
			// A negative count of true positive compounds marks a failed inference.
			if (res.getTPCompounds() < 0)
				explanations += "# " + PATHWAYINFERENCE_FAILURE + "<br>\n";
			String table = "<table " + border + ">\n";
			table += this._provider.getHeaderAsHTMLRow();
			table += "<tr><td>" + res.getPathwayName() + separator +
					res.getAlgorithm() + separator +
					(res.getRank()+1) + separator +
					res.getRuntime() + separator +
					res.getNumberOfNodesInAnnotatedPathway(conf.isSeedsTP()) + separator +
					res.getNumberOfReactionsInAnnotatedPathway(conf.isSeedsTP()) + separator +
					res.getNumberOfNodesInInferredPathway() + separator +
					res.getNumberOfReactionsInInferredPathway() + separator +
					res.getUnionCompounds() + separator +
					res.getUnionReactions() + separator +
					res.getTruePositives() + separator +
					res.getTPCompounds() + separator +
					res.getTPReactions() + separator +
					res.getFalseNegatives() + separator +
					res.getFNCompounds() + separator +
					res.getFNReactions() + separator +
					res.getFalsePositives() + separator +
					res.getFPCompounds() + separator +
					res.getFPReactions() + separator +
					res.getSensitivity() + separator +
					res.getPPV() + separator +
					res.getArithmeticAccuracy()+ separator +
					res.getGeometricAccuracy() + separator +
					res.getSeedNodeNumber() + separator +
					res.getSeeds() + "</td></tr>\n";
			table += "</table>\n";
			String header = HTMLProvider.htmlHeader("statistics file");
			String html = "<html>\n";		
			html += header;
			html += "<body bgcolor=\"white\">\n";
			html += "<h1>Comparison result</h1>\n";
			html += explanations;
			html += table;
			html += "</body>\n";
			html += "</html>\n";
			// export file
			IOTools.exportStringToFile(html, ParameterProvider.ROOT_DIRECTORY + PathwayinferenceConstants.PATH_SEPARATOR + this.statsFileLocation(fileName));
		}
		return fileName;
	}
	
	
	
	/**
	 * Generates graph picture as png.
	 * 
	 * @param res Result of pathway inference and subsequent comparison to 
	 * annotated pathway.
	 * @param expUnid Unique experiment identifier.
	 * @return Name of resulting png file.
	 */
	private String generateGraphPicture(Result res, int expUnid) {
		boolean isPresentInDir = false;
		// generate file name for result dot file and make sure it is graphviz compatible
		String dotFileName = prepareGraphId(res.getPathwayName()) + "_" + res.getRank() + "_";		
		// generate file name for result png file and make sure it is file name compatible
		String pngFileName = prepareGraphId(res.getPathwayName()) + "_" + res.getRank() + "_";
		for (String seed : res.getSeeds()) {
			dotFileName += seed + "_";
			pngFileName += seed + "_";
		}
		dotFileName = prepareGraphId(dotFileName);
		pngFileName = prepareGraphId(pngFileName);
		dotFileName += expUnid + ParameterProvider.DOT_GRAPH_FILE_SUFFIX;
		pngFileName += expUnid + ParameterProvider.PNG_GRAPH_PICTURE_SUFFIX;
		// if no inferred pathway was found, pngFileName is set to Failure constant
		if (!res.getInferredPathway().contains("Dummy")) {
			// import GDL of inferred pathway to know which nodes were left after pathway inference
			GraphFlatFileImporter reader = new GraphFlatFileImporter(dotFileName);
			reader.parseWithPredefAttribs(res.getInferredPathway(), true, false, false);
			GraphDataLinker inferredPathway = reader.getParsedGraphDataLinker();
			inferredPathway.getGraph().setIdentifier(prepareGraphId(inferredPathway.getGraph().getIdentifier())); 
			// add labels from reference pathway to inferred pathway
			if (this._referenceSet)
				MetabolicPathwayModifierTools.addLabelToMetabolicPathway(inferredPathway, this.getReferenceMetabolicGraphDataLinker());
			// perform coloring of inferred pathway relative to reference pathway 
			// without an annotated column to the left (counter still -1) the pathway stays uncolored
			if (this._pathwayDirectoryCounter >= 0 && this._pathwayVsAnnotatedPathwayList.get(this._pathwayDirectoryCounter).containsKey(res.getPathwayName())){
				SimplePathwayMapper mapper = new SimplePathwayMapper(inferredPathway, this._pathwayVsAnnotatedPathwayList.get(this._pathwayDirectoryCounter).get(res.getPathwayName()), this.getExclusionAttribute());
				HashSet<String> seedNodes = new HashSet<String>();
				// Seeds are matched to nodes by the exclusion attribute, so several nodes sharing
				// one identifier are all marked as seeds.
				for (String seed : res.getSeeds())
					seedNodes.addAll(BranoTix.getDataElementsHavingAttributeAndValue(inferredPathway, this.getExclusionAttribute(), seed));
				mapper.setSeeds(seedNodes);
				if (!this.showFalseNegatives)
					mapper.colorTrueAndFalsePositives();
				else
					mapper.unifyAndColorTrueAndFalsePositivesAndFalseNegatives();
				inferredPathway = mapper.getMetabolicGraphDataLinker();
			}
			// add dot shape attributes to reactions
			MetabolicPathwayModifierTools.addDotShapeAttribute(inferredPathway);
			// make metabolic pathway representation undirected for better readability
			inferredPathway = MetabolicPathwayModifierTools.makeUndirected(inferredPathway, this.getExclusionAttribute(), false);
			// generating dot file
			String dotFileLocation = ParameterProvider.ROOT_DIRECTORY + PathwayinferenceConstants.PATH_SEPARATOR + this.graphFileLocation(dotFileName);
			String location = ParameterProvider.ROOT_DIRECTORY + PathwayinferenceConstants.PATH_SEPARATOR + ParameterProvider.GRAPH_DIRECTORY + PathwayinferenceConstants.PATH_SEPARATOR + this.getTableId();
			isPresentInDir = IOTools.filePresentInDirectory(dotFileName, location);
			// create dot file only if it does not exist yet in results directory
			if (!isPresentInDir || this.override) {
				System.out.println("exporting dot file: " + dotFileLocation);
				BranoTix.exportGraphDataLinkerInGivenFormat(inferredPathway, "Dot", dotFileLocation, false, false);
				// execute graphviz tool to convert dot file to png
				String pngFileLocation = location + PathwayinferenceConstants.PATH_SEPARATOR + pngFileName;
				System.out.println("converting to png file: " + pngFileLocation);
				this.convertDotToPng(dotFileLocation, pngFileLocation, location);			
			}
		} else
			pngFileName = PATHWAYINFERENCE_FAILURE;
		return pngFileName;
	}
	
	
	
	/**
	 * Generates the list of links to statistics files, grouped by rank.
	 * 
	 * @param results Results for one pathway.
	 * @param expUnid Unique experiment identifier.
	 * @return HTML list entries with links to statistics files.
	 */
	private String generateStatisticsFilesEntry(List<Result> results, int expUnid) {
		String list = "<li>Rank\n<ul>\n";
		String link = "";
		int currentRank = 0;
		Configuration conf = EvaluationTools.getConfiguration(expUnid);
		// sort list of results
		Collections.sort(results, new ResultComparator());
		for (Result result : results) {
			// only print results up to the maximal rank
			if (result.getRank() + 1 <= this.maxRank) {
				// A new "Rank" sub-list starts whenever the rank rises; the first group is opened
				// before the loop, so results of rank 0 need no break.
				if (result.getRank() > currentRank)
					list += "</ul></li><li>Rank\n<ul>\n";
				if (this.getTableConfigData().containsKey(ParameterProvider.SHOW_SEED_NODE_NUMBER) && this.getTableConfigData().get(ParameterProvider.SHOW_SEED_NODE_NUMBER).equals(true))
					list += "Seed node number: " + result.getSeedNodeNumber() + "<br>";
				String fileName = generateStatisticsFile(result, expUnid, conf);
				link = "<a href=\"" + this.statsFileLocation(fileName) + "\">" + result.getSeeds().toString() + "</a><br><br>\n";
				list += link;
				currentRank = result.getRank();
				// The counter feeds prepareGraphId, keeping truncated file names of results in the
				// same list distinct.
				this._pathwayCounter++;
				System.out.println("pathway counter = " + this._pathwayCounter);
			}
		}
		// Reset so numbering for truncated names starts again at zero in the next cell.
		this._pathwayCounter = 0;
		list += "</ul></li>\n";
		return list;
	}
	
	
	
	/**
	 * Generates the list of links to graph pictures, grouped by rank.
	 * 
	 * @param results Results for one pathway.
	 * @param expUnid Unique experiment identifier.
	 * @return HTML list entries with links to graph pictures.
	 */
	private String generateGraphsEntry(List<Result> results, int expUnid) {
		String list = "<li>Rank\n<ul>\n";
		String link = "";
		int currentRank = 0;
		// sort list of results
		Collections.sort(results, new ResultComparator());
		for (Result result : results) {
			// Unlike the statistics list, this list is not limited by maxRank; pictures are
			// generated for every rank.
			if (result.getRank() > currentRank)
				list += "</ul></li><li>Rank\n<ul>\n";
			String fileName = generateGraphPicture(result, expUnid);
			if (this.getTableConfigData().containsKey(ParameterProvider.SHOW_SEED_NODE_NUMBER) && this.getTableConfigData().get(ParameterProvider.SHOW_SEED_NODE_NUMBER).equals(true))
				list += "Seed node number: " + result.getSeedNodeNumber() + "<br>";
			// if pathway inference was a failure no hyperlink is created
			if (fileName.equals(PATHWAYINFERENCE_FAILURE))
				link = PATHWAYINFERENCE_FAILURE + "\n";
			else {
				link = "<a href=\""+ this.graphFileLocation(fileName) +"\">"+result.getSeeds().toString()+"</a><br><br>\n";
			}
			list += link;
			currentRank = result.getRank();
			this._pathwayCounter++;
			System.out.println("pathway counter = " + this._pathwayCounter);
		}
		list += "</ul></li>\n";
		// Reset so numbering for truncated names starts again at zero in the next cell.
		this._pathwayCounter = 0;
		return list;
	}
	

	
	/**
	 * Generates the link to the picture of the annotated pathway and stores
	 * the annotated pathway for later coloring of inferred pathways.
	 * 
	 * @param pathway Name of the pathway.
	 * @param annotatedPathwayLocation Directory containing annotated pathways.
	 * @return HTML entry for the annotated pathway column.
	 */
	private String generateAnnotatedPathwayEntry(String pathway, String annotatedPathwayLocation) {
		boolean isPresentInDir = false;
		// A graph named "Dummy" marks that no matching file was found; its identifier is checked
		// below.
		GraphDataLinker annotatedPathway = GraphDataLinker.newGraphDataLinker(Graph.newGraph("Dummy"));
		String entry = "";
		File annotatedPathwayDirectory = new File(annotatedPathwayLocation);
		// If several files contain the pathway name, the last one listed wins, and the order of
		// listFiles is not defined. A path that is not a readable directory lists nothing, so no
		// annotated pathway is found.
		File[] annotatedPathwayFiles = annotatedPathwayDirectory.listFiles();
		if (annotatedPathwayFiles != null)
		for (File annotatedPathwayFile : annotatedPathwayFiles) {
			// pick the annotated pathway file whose name contains the pathway name
			if (annotatedPathwayFile.getName().contains(pathway)) {
				annotatedPathway = GraphDataLinker.newGraphDataLinker(annotatedPathwayFile.getAbsolutePath());
				annotatedPathway.getGraph().setIdentifier(prepareGraphId(annotatedPathwayFile.getName()));
			}
		}
		// Depends on prepareGraphId never turning a real file name into exactly "Dummy".
		if (!annotatedPathway.getGraph().getIdentifier().equals("Dummy")) {
			// remove BioPool compounds from stored annotated pathway
			BranoTix.removeBioPoolCompounds(annotatedPathway);
			// if flag set, remove terminal compounds
			if(this.removeTerminalCompounds)
				MetabolicPathwayModifierTools.removeTerminalCompounds(annotatedPathway);
			// add dot shape attribute for visualization
			MetabolicPathwayModifierTools.addDotShapeAttribute(annotatedPathway);
			// add labels from reference pathway to annotated pathway
			if (this._referenceSet)
				MetabolicPathwayModifierTools.addLabelToMetabolicPathway(annotatedPathway, this.getReferenceMetabolicGraphDataLinker());
			// store annotated pathway in array list so it can be retrieved for coloring of inferred pathways
			System.out.println("put annotated pathway " + pathway + " with pathway directory counter at: " + this._pathwayDirectoryCounter);
			// Stored under the uncleaned pathway name, which is the key generateGraphPicture later
			// looks up with the result's pathway name.
			this._pathwayVsAnnotatedPathwayList.get(this._pathwayDirectoryCounter).put(pathway, annotatedPathway);
			// generate dot file and corresponding png picture for stored annotated pathway
			String location = ParameterProvider.ROOT_DIRECTORY + PathwayinferenceConstants.PATH_SEPARATOR + ParameterProvider.ANNOTATED_GRAPH_DIRECTORY;
			// The slot index is appended so the same annotated pathway drawn for different
			// annotated columns gets separate files, for example Name_0 and Name_1 plus the dot
			// suffix.
			String dotFileLocation = location + PathwayinferenceConstants.PATH_SEPARATOR + annotatedPathway.getGraph().getIdentifier() + "_" + this._pathwayDirectoryCounter + ParameterProvider.DOT_GRAPH_FILE_SUFFIX;
			String pngFileLocation = location + PathwayinferenceConstants.PATH_SEPARATOR + annotatedPathway.getGraph().getIdentifier() + "_" + this._pathwayDirectoryCounter + ParameterProvider.PNG_GRAPH_PICTURE_SUFFIX;
			System.out.println("exporting annotated pathway to " + dotFileLocation);
			String dotFileName = annotatedPathway.getGraph().getIdentifier() + "_" + this._pathwayDirectoryCounter + ParameterProvider.DOT_GRAPH_FILE_SUFFIX;
			isPresentInDir = IOTools.filePresentInDirectory(dotFileName, location);
			// create dot file only if it does not exist yet in annotated directory
			if (!isPresentInDir || this.override) {
				BranoTix.exportGraphDataLinkerInGivenFormat(annotatedPathway, "Dot", dotFileLocation, true, false);
				this.convertDotToPng(dotFileLocation, pngFileLocation, location);
			}
			// The link is relative to the root directory, where the main HTML file is written.
			String url = ParameterProvider.ANNOTATED_GRAPH_DIRECTORY + PathwayinferenceConstants.PATH_SEPARATOR + annotatedPathway.getGraph().getIdentifier() + "_" + this._pathwayDirectoryCounter +  ParameterProvider.PNG_GRAPH_PICTURE_SUFFIX;
			String linkText = annotatedPathway.getGraph().getIdentifier();
			linkText = linkText.replace(".dat", "");
			linkText = linkText.replace(".gdl", "");
			linkText += ".png";
			entry = "<a href=\"" + url + "\">" + linkText + "</a>\n";
		}
		else {
			System.err.println("No annotated pathway was found for given inferred pathway name " + pathway + " and annotated pathway directory " + annotatedPathwayLocation + "!");
			entry = NO_ANNOTATED_PATHWAY + "\n";
		}
		return entry;
	}
	
	
	
	/**
	 * Generates HTML formatted descriptions of set configurations/experiments.
	 * 
	 * @return HTML formatted description of set configurations/experiments.
	 */
	private String generateExperimentDescriptions() {
		String configurationsString = "";
		// The TreeSet lists each experiment once, in ascending unid order, however many columns
		// use it.
		for (Integer expUnid : this._expUnids) {
			Configuration conf = EvaluationTools.getConfiguration(expUnid);
			Experiment exp = EvaluationTools.getExperiment(expUnid);
			System.out.println("Generating configuration description for expUnid " + expUnid + ".");
			configurationsString +=  "<h2>Configuration of experiment " + expUnid + "</h2>\n";
			configurationsString += this.experimentToString(exp, expUnid);
			configurationsString += configurationToString(conf);
			configurationsString += "\n";
		}
		return configurationsString;
	}
	

	
	/**
	 * Generates one table cell for the given pathway and column parameters.
	 * 
	 * @param pathway Name of the pathway.
	 * @param params Column parameters: experiment unid, column feature and
	 * optionally the annotated pathway location.
	 * @return HTML table cell.
	 */
	private String getColumn(String pathway, ArrayList<Object> params) {		
		// obtain experiment unid from parameters
		int expUnid = (Integer) params.get(0);
		// Recording the unid here is what makes the experiment appear in the descriptions at the
		// end of the page.
		this._expUnids.add(expUnid);
		// obtain column feature from parameters
		String feature = (String) params.get(1);
		// obtain column width if set
		String tableWidth = "";
		// Width applies only to statistics and graph columns; annotated columns get no width
		// attribute.
		if (feature.equals(ParameterProvider.STATS_FILE) && this.getTableConfigData().containsKey(ParameterProvider.STATS_COLUMN_WIDTH))
			tableWidth = "width=\"" + this.getTableConfigData().get(ParameterProvider.STATS_COLUMN_WIDTH) + "px\"";
		else if (feature.equals(ParameterProvider.GRAPH_FILE) && this.getTableConfigData().containsKey(ParameterProvider.GRAPH_COLUMN_WIDTH))
			tableWidth = "width=\"" + this.getTableConfigData().get(ParameterProvider.GRAPH_COLUMN_WIDTH) + "px\"";		
		String annotatedPathwayLocation = "";
		if (params.size() > 2)
			annotatedPathwayLocation = (String) params.get(2);
		// create intro for column
		String column = "<td " + tableWidth + ">\n";
		column += "<ol>\n";
		// get results for given pathway
		List<Result> results = EvaluationTools.getResults(expUnid, pathway);
		// depending on what is requested by 'params'
		// inserting links to statistics files or graph pictures
		if (feature.equals(ParameterProvider.STATS_FILE))
			if (!results.isEmpty())
				column += this.generateStatisticsFilesEntry(results, expUnid);
			else
				column += NO_RESULTS + "\n";
		else if (feature.equals(ParameterProvider.GRAPH_FILE)) {
			if (!results.isEmpty())
				column += this.generateGraphsEntry(results, expUnid);
			else
				column += NO_RESULTS + "\n";
		}
 		else if (feature.equals(ParameterProvider.ANNOTATED_GRAPH)) {
 			// make sure location of annotated pathway is given in params
 			if (annotatedPathwayLocation.equals("")) {
 				// A missing location ends the whole program, not just this column.
 				System.err.println("You need to provide the location of the annotated pathway in the third position of the parameter list!");
 				System.exit(-1);
 			}
			column += this.generateAnnotatedPathwayEntry(pathway, annotatedPathwayLocation);
 		}
		else
			System.err.println(ResultTableHTMLWriter.class.getName() + " Given column feature " + feature + " unknown! Can't generate column for pathway " + pathway + " and expunid " + expUnid + "!");
		// create closing elements of column
		column += "</ol>\n";
		column += "</td>\n";
		return column;
	}
	
	
	
	/**
	 * Provides location of graph picture (png file).
	 * 
	 * @param fileName Name of picture file.
	 * @return Location of picture file within ResultTable directory structure.
	 */
	private String graphFileLocation(String fileName) {
		String location = "";
		// Relative to the root directory, so the link works from the main HTML file; callers
		// prefix the root directory for file system access.
		location += ParameterProvider.GRAPH_DIRECTORY + PathwayinferenceConstants.PATH_SEPARATOR + this.getTableId() + PathwayinferenceConstants.PATH_SEPARATOR + fileName;
		return location;
	}
	
	
	/**
	 * Provides location of statistics file.
	 * 
	 * @param fileName Name of statistics file.
	 * @return Location of statistics file within ResultTable directory structure.
	 */
	private String statsFileLocation(String fileName) {
		String location = "";
		location += ParameterProvider.DOCUMENT_DIRECTORY + PathwayinferenceConstants.PATH_SEPARATOR + this.getTableId() + PathwayinferenceConstants.PATH_SEPARATOR + fileName;
		return location;
	}
	
	
	
	/**
	 * Creates directories for table containing graph drawings 
	 * and files with statistics.
	 */
	private void prepareDirectories() {
		File root = new File(ParameterProvider.ROOT_DIRECTORY);
		// The root is created first so the subdirectories below can be created under it.
		if (!root.exists())
			root.mkdirs();
		String docFolder = ParameterProvider.ROOT_DIRECTORY + PathwayinferenceConstants.PATH_SEPARATOR + ParameterProvider.DOCUMENT_DIRECTORY + PathwayinferenceConstants.PATH_SEPARATOR + this.getTableId();
		String picFolder = ParameterProvider.ROOT_DIRECTORY + PathwayinferenceConstants.PATH_SEPARATOR + ParameterProvider.GRAPH_DIRECTORY + PathwayinferenceConstants.PATH_SEPARATOR + this.getTableId();
		String annotatedFolder = ParameterProvider.ROOT_DIRECTORY + PathwayinferenceConstants.PATH_SEPARATOR + ParameterProvider.ANNOTATED_GRAPH_DIRECTORY;
		File docFile = new File(docFolder);
		if (!docFile.exists())
			docFile.mkdirs();
		File picFile = new File(picFolder);
		if (!picFile.exists())
			picFile.mkdirs();
		File annotated = new File(annotatedFolder);
		if (!annotated.exists())
			annotated.mkdirs();
	}
	

	
	/**
	 * Modify graph id to make sure graphviz won't have a problem
	 * reading it.
	 * 
	 * @param oldGraphId Graph id read from previous gdl file.
	 * @return Modified graph id that can be used for writing graphviz
	 * readable graph files again.
	 */
	private String prepareGraphId(String oldGraphId) {
		System.out.println("improving graph id: " + oldGraphId);
		// Names longer than 100 characters are cut to 50 and suffixed with the current pathway
		// counter; for example a 120-character name with counter 3 becomes its first 50 characters
		// plus "_3_", 53 characters in all.
		int maxChars = 100;
		String graphId = oldGraphId;
		// Opening parentheses are dropped while closing ones become underscores; for example
		// "a(b)c" becomes "ab_c".
		if (graphId.contains("("))
			graphId = graphId.replace("(", "");
		if (graphId.contains(")"))
			graphId = graphId.replace(")", "_");
		if (graphId.contains("|"))
			graphId = graphId.replace("|", "_");
		if (graphId.contains("(R|R)"))
			graphId = graphId.replace("(R|R)", "_");
		if (graphId.contains("'"))
			graphId = graphId.replace("'", "_");
		if (graphId.contains(" "))
			graphId = graphId.replace(" ", "_");
		// sometimes the resulting pathway id is too long so we have to shorten it
		// otherwise file to long error will be produced
		if (graphId.length() > maxChars) {
			// The counter suffix keeps names distinct when several long names share the same first
			// 50 characters within one list.
			graphId = graphId.substring(0, 50);
			graphId += "_" + this._pathwayCounter + "_";
		}
		System.out.println("new graph id: " + graphId);
		return graphId;
	}
	

	
	/**
	 * Main method to write complete result table to one flat HTML file.
	 */
	public void resultsToTable() {
		String htmlTableString = this.buildTable();
		// The main page is written directly in the root directory, next to the document and graph
		// directories its links point into.
		String location = ParameterProvider.ROOT_DIRECTORY + PathwayinferenceConstants.PATH_SEPARATOR + this.getTableId() + ".html";
		IOTools.exportStringToFile(htmlTableString, location);
	}
	
	
	
	
	
	/*
	 * Getters and setters
	 */
	
	/**
	 * Setter for table configuration data.
	 * 
	 * @param tableConfigData Configuration data of table.
	 */
	public void setTableConfigData(HashMap<String, Object> tableConfigData) {
		this._tableConfigData = tableConfigData;
	}
	
	
	/**
	 * Getter for table configuration data.
	 * 
	 * @return Configuration data of table.
	 */
	public HashMap<String, Object> getTableConfigData() {
		return this._tableConfigData;
	}
	
	
	/**
	 * Setter for attribute name by which nodes in the table 
	 * should be treated as identical.
	 * 
	 * @param exclusionAttribute Name of attribute name by which nodes 
	 * should be treated as identical.
	 */
	public void setExclusionAttribute(String exclusionAttribute) {
		this._exclusionAttribute = exclusionAttribute;
	}
	
	
	/**
	 * Getter for attribute name by which nodes in the table
	 * should be treated as identical.
	 * 
	 * @return Name of attribute by which nodes should be treated 
	 * as identical.
	 */
	public String getExclusionAttribute() {
		return this._exclusionAttribute;
	}
	
	/**
	 * Setter for MetabolicGraphDataLinker object containing a reference metabolic pathway.
	 * 
	 * @param referenceMetabolicGraphDataLinker Reference pathway encoded in MetabolicGraphDataLinker.
	 */
	public void setReferenceMetabolicGraphDataLinker(GraphDataLinker referenceMetabolicGraphDataLinker) {
		this._referenceMetabolicGraphDataLinker = referenceMetabolicGraphDataLinker;
		// Once set, reference labels are added to every annotated and inferred pathway drawn
		// afterwards.
		this._referenceSet = true;
	}
	
	
	/**
	 * Getter for MetabolicGraphDataLinker object containing the reference metabolic pathway.
	 * 
	 * @return Reference metabolic pathway encoded in MetabolicGraphDataLinker object.
	 */
	public GraphDataLinker getReferenceMetabolicGraphDataLinker() {
		return this._referenceMetabolicGraphDataLinker;
	}
	
	
	/*
	 * Toy example to test whether the HTML table writer class works properly.
	 * This class expects to obtain from the database a given result file, a configuration 
	 * and an experiment.
	 */
	public static void main(String[] args) {
		// load reference metabolic graph from GDL file
		GraphDataLinker referenceGraphDataLinker = GraphDataLinker.newGraphDataLinker("GDLfiles/Kegg2Reaction_24_01_2007_standardMetabolicREAFormat.gdl");
		// set annotated pathway directory
		String annotatedGraphDir = "/Users/exampleuser/Documents/dev_workspace/be.ac.valtevel.scmbb.core.www/data/annotated_metabolic_pathways/aMAZE_Pathways/Linear_aMAZE_annotated_Ecoli_pathways";
		// set test table id
		String tableId = "testTable";
		// pathways that need to be queried for in database
		ArrayList<String> pathways = new ArrayList<String>();
		// column labels
		TreeMap<Integer, ArrayList<Object>> tableColumns = new TreeMap<Integer, ArrayList<Object>>();
		ArrayList<Object> zeroColumnDesc = new ArrayList<Object>();
		ArrayList<Object> firstColumnDesc = new ArrayList<Object>();
		ArrayList<Object> secondColumnDesc = new ArrayList<Object>();
		int expUnid = 23;
		// The annotated column is given key 0 so it comes before the graph column in the TreeMap's
		// column order, as graph coloring requires.
		zeroColumnDesc.add(expUnid);
		zeroColumnDesc.add(ParameterProvider.ANNOTATED_GRAPH);
		zeroColumnDesc.add(annotatedGraphDir);
		firstColumnDesc.add(expUnid);
		firstColumnDesc.add(ParameterProvider.STATS_FILE);
		secondColumnDesc.add(expUnid);
		secondColumnDesc.add(ParameterProvider.GRAPH_FILE);
		tableColumns.put(0, zeroColumnDesc);
		tableColumns.put(1, firstColumnDesc);
		tableColumns.put(2, secondColumnDesc);
		// set pathways of interest
		pathways.add("MethionineBiosynthesis-Ecoli.gdl-R00480-R00946.dat.gdl");
		// set table configuration data
		HashMap<String, Object> tableConfig = new HashMap<String, Object>();
		tableConfig.put(ParameterProvider.SHOW_BORDER, true);
		tableConfig.put(ParameterProvider.TABLE_HEADER, "Results of path finding");
		// generate table writer
		ResultTableHTMLWriter htmlTableWriter = new ResultTableHTMLWriter(tableId, tableConfig);
		htmlTableWriter.verbose = true;
		htmlTableWriter.setReferenceMetabolicGraphDataLinker(referenceGraphDataLinker);
		// Set after the constructor because the constructor overwrites the static root directory;
		// the setting is shared by all instances.
		ResultTableHTMLWriter.ROOT_DIRECTORY = "/Users/exampleuser/Documents/dev_workspace/be.ac.valtevel.scmbb.pathwayinference/ResultTableRoot";
		// set table parameters
		htmlTableWriter.setPathways(pathways);
		htmlTableWriter.setTableColumns(tableColumns);
		// generate table
		htmlTableWriter.resultsToTable();
	}

}
