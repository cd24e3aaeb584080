package be.ac.valtevel.bigre.pathwayinference.core.validation;

import be.ac.valtevel.bigre.pathwayinference.core.core.PathwayinferenceConstants;
import be.ac.valtevel.bigre.pathwayinference.core.io.OneColumnSetParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The goal of this class is to ease the comparison between cluster output files
 * from two different path finding algorithms.
 * It computes intersections and unions of pathways output files.
 *
 */
public class PathfindingAlgorithmOutputComparator {
	
	/**
	 * directory containing pathways
	 */
	private String _outputDir;
	
	/**
	 * first pathfinding algorithm indicator
	 */
	private String _algorithm1;
	
	/**
	 * second pathfinding algorithm indicator
	 */
	private String _algorithm2;
	
	/**
	 * Contains pathway identifiers versus sets of the corresponding pathway.
	 */
	private HashMap<String, HashSet> _pathwayVersusAlgorithm1;
	
	/**
	 * Same a _pathwayVersusAlgorithm1 but for the second algorithm.
	 */
	private HashMap<String, HashSet> _pathwayVersusAlgorithm2;
	
	/** line delimited sequence of pathway intersections and unions */
	private String _report;
	
	/** 
	 * When parsing the cluster directory, files containing pathway ids will be ignored
	 * (pathway ids have a different extension).
	 */
	public static final String CLUSTER_FILE_EXTENSION = ".dat";
	
	public boolean verbose = false;
	
	/*
	 * The constructor.
	 * @param outputDir The directory containing pathfinding algorithm output files
	 * @param algorithm1 Algorithm indicator for first pathfinding algorithm
	 * @param algorithm2 Algorithm indicator for second pathfinding algorithm
	 */
	public PathfindingAlgorithmOutputComparator(String outputDir, String algorithm1, String algorithm2){
	
		_outputDir = outputDir;
		_algorithm1 = algorithm1;
		_algorithm2 = algorithm2;
		_pathwayVersusAlgorithm1 = new HashMap<String, HashSet>();
		_pathwayVersusAlgorithm2 = new HashMap<String, HashSet>();
		
		Date today = new Date();
		// Header lines start with "#". The last header line, naming the columns, has no "#".
		this.setReport("# " + today.toString() + " Comparison of path finding output files in folder " + 
				outputDir + "\n");
		
		this.setReport(this.getReport() + "#" + " first path finding algorithm: " + algorithm1 + 
				", second path finding algorithm: " + algorithm2 + "\n");
		this.setReport(this.getReport() + "# Identical pathways for both algorithms are " +
				"expected to have identical numbers for intersection and for union.\n");
		
		this.setReport(this.getReport() + "# first column: pathway name\tsecond column: number of true positives (node identifier intersection)" +
				"\tthird column: union of node identifiers in both pathways \n" +
				"pathway name\tintersection\tunion\n");
	}
	
	/*
	 * Loads results into the data structures _pathwayVersusAlgorithm1 and _pathwayVersusAlgorithm2. 
	 * @throws IOException 
	 */
	private void loadResults() throws IOException{
		
		String separatorAlg1 = "-" + this._algorithm1;
		String separatorAlg2 = "-" + this._algorithm2;
		String pathwayName = "";
		
		File outputDirectory = new File(this._outputDir);

		// Array of files and sub-directories
		String[] children = outputDirectory.list();
		// outputDir must name a readable directory. Otherwise list() returns null and this loop
		// throws NullPointerException.
		for (String child : children) {
			// Only getName() of this File is used, so its relative path is never resolved.
			File childFile = new File (child);
			
			// ".dat" may appear anywhere in the name, not only as the extension.
			if(childFile.getName().contains(CLUSTER_FILE_EXTENSION)){
				OneColumnSetParser parser = new OneColumnSetParser(this._outputDir + PathwayinferenceConstants.PATH_SEPARATOR + childFile.getName());
				parser.verbose = this.verbose;
				HashSet<String> nodeIds = (HashSet)parser.parse();
				
				// A name holding both algorithm indicators is filed under the first algorithm
				// only.
				if(childFile.getName().contains(this._algorithm1)){
					// split takes a regular expression, so a "." in the indicator matches any
					// character. The pathway name is the text before the first match, e.g.
					// "glycolysis-REA.XMLRPC.dat" gives "glycolysis".
					String[] nameSplit = childFile.getName().split(separatorAlg1);
					pathwayName = nameSplit[0];
					this._pathwayVersusAlgorithm1.put(pathwayName, nodeIds);
				}
				else if(childFile.getName().contains(this._algorithm2)){
					String[] nameSplit = childFile.getName().split(separatorAlg2);	
					pathwayName = nameSplit[0];
					this._pathwayVersusAlgorithm2.put(pathwayName, nodeIds);
				}
			}
		}
	}
	
	/**
	 * Compares two output of sets of node ids. The result is appended to the report.
	 * @param alg1 A set of node ids issued by the first path finding algorithm
	 * @param alg2 A set of node ids issued by the second path finding algorithm
	 */
	private void compare(String pathwayName, HashSet<String> alg1, HashSet<String> alg2){
		
		// retainAll changes alg1, which is the set stored in the map, so the union is built from a
		// clone taken first. For {a,b} and {b,c} the line reads intersection 1 and union 3.
		@SuppressWarnings ("unchecked")
		Set<String> alg1Copy = (Set<String>)alg1.clone();
		
		// compute the intersection
		alg1.retainAll(alg2);
		// compute the union
		alg1Copy.addAll(alg2);
		
		this.setReport(this.getReport() + pathwayName + "\t" + alg1.size() + "\t" + alg1Copy.size() + "\n");
	}
	
	/**
	 * Compares outputs from two different pathway finding algorithms.
	 */
	public void compare(){
		
		// A load failure ends the comparison, so no report is built from partial data.
		try {
			loadResults();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		
		for(String pathway: this._pathwayVersusAlgorithm1.keySet()){
			// Only pathways of the first algorithm are reported. One without output of the second
			// algorithm is compared with an empty set.
			compare(pathway, this._pathwayVersusAlgorithm1.get(pathway), this._pathwayVersusAlgorithm2.getOrDefault(pathway, new HashSet<String>()));
		}
	}
	
	/**
	 * Set the report
	 * @param report
	 */
	public void setReport(String report){
		this._report = report;
	}
	
	/**
	 * Get the report
	 * @return A line delimited report (containing pathway name, number of elements in the intersection and number 
	 * of elements in the union.
	 */
	public String getReport(){
		return this._report;
	}
	
	public static void main(String[] args){
		String location = "/Users/example_user/Documents/dev_workspace/be.ac.valtevel.scmbb.pathwayinference.documentation/" +
				"Comparison_PathfindingAlternative_and_REA/" +
				"Comparison_using_aMAZE_Ecoli_annotated_pathways/" +
				"Comparison_using_Ecoli_graph/AlgCompResults/InferredClusterFiles/";
		PathfindingAlgorithmOutputComparator comparator = new PathfindingAlgorithmOutputComparator(location, "REA.XMLRPC", "Pathfinding.Alternative");
		
		comparator.compare();
		
		System.out.println(comparator.getReport());
	}
}
