/*
 * Builds a run-time table from the timing and node files found under a root folder, writing one
 * row per selected table index through the table-generator superclass. createTable first fills the
 * index-keyed lookup maps with fixed per-index values. It then sets file name, title, header and
 * column names and opens the output. For each index it reads four one-column files from the permut
 * and boot subfolders, appends median estimates for missing jobs, sums the job times and prints a
 * row. Root folder and selected indices must be set before createTable is called, and node entries
 * are only collected and printed to standard output.
 */
package be.ac.garvevex.bsb.parsers.knight;

import be.ac.valtevel.bigre.pathwayinference.core.io.OneColumnListParser;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.garvevex.bsb.cooccurrence.measures.StatsProvider;
import be.ac.garvevex.bsb.cooccurrence.util.ArrayTools;
import be.ac.garvevex.bsb.cooccurrence.util.GenericTableGenerator;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class parsing the time output files of CoNet and creating
 * a run time table
 *
 */
public class EvaluationRunTimeParser extends GenericTableGenerator{

	/**
	 * These names are both the header labels and the keys of _columnVsCurrentValue; the order in
	 * which createTable adds them fixes the column order.
	 */
	public static String DIM_COLUMN = "dimension";
	public static String THRESHOLD_TIME_COLUMN = "time thresholds";
	public static String ORISCORES_TIME_COLUMN = "time oriscores";
	public static String PERMUT_TIME_COLUMN = "time permutations";
	public static String BOOT_TIME_COLUMN = "time bootstraps";
	public static String RESTORE_TIME_COLUMN = "time restore";
	public static String TOTAL_TIME_COLUMN = "total time";
	public static String INIT_EDGE_NUMBER_COLUMN = "initial edge number";
	public static String MINOCC_COLUMN = "minimum occurrence";
	public static String MI_INCLUDED_COLUMN = "mutual information included";
	public static String SPEARMAN_INCLUDED_COLUMN = "spearman included";
	public static String INTERSECTION_COLUMN = "intersection";
	public static String MEM_COLUMN = "memory in M";
	/**
	 * Only used in the header text; no loop depends on it.
	 */
	public static Integer ITERATIONS = 1000;
	/**
	 * Expected number of job timing lines per subfolder; a table with fewer permutation or
	 * bootstrap times gets median estimates appended until it reaches this count.
	 */
	public static Integer DEFAULT_JOB_NUMBER = 40;
	/**
	 * Only printed in the header.
	 */
	public static Double FREQUENCY_IN_GIGA = 2.4;
	/**
	 * Paths are root, subfolder, prefix, index and ".txt", so index 7 reads permut/timings_7.txt,
	 * permut/nodes_7.txt, boot/timingsboot_7.txt and boot/nodesboot_7.txt.
	 */
	public static String PERMUT_SUBFOLDER_NAME = "permut";
	public static String BOOT_SUBFOLDER_NAME = "boot";
	public static String BOOT_NODEFILE_PREFIX = "nodesboot_";
	public static String BOOT_TIMEFILE_PREFIX = "timingsboot_";
	public static String PERMUT_NODEFILE_PREFIX = "nodes_";
	public static String PERMUT_TIMEFILE_PREFIX = "timings_";
	
	/**
	 * If left empty, the built paths start with the separator itself.
	 */
	private String _rootFolder = "";
	private List<Integer> _selectedTables = new ArrayList<Integer>();
	/**
	 * Lookup maps keyed by table index 1 to 35, filled by fillMaps; an index outside that range
	 * yields null in every descriptive column of its row.
	 */
	private Map<Integer, String> _tableIndexVsDimension = new HashMap<Integer, String>();
	private Map<Integer, Integer> _tableIndexVsInitialEdgeNumber = new HashMap<Integer,Integer>();
	private Map<Integer, Integer> _tableIndexVsMem = new HashMap<Integer, Integer>();
	private Map<Integer, Integer> _tableIndexVsMinOcc = new HashMap<Integer, Integer>();
	private Map<Integer, Boolean> _tableIndexVsStatusMI = new HashMap<Integer, Boolean>();
	private Map<Integer, Boolean> _tableIndexVsStatusSpearman = new HashMap<Integer, Boolean>();
	private Map<Integer, Boolean> _tableIndexVsStatusIntersection = new HashMap<Integer, Boolean>();
	
	/**
	 * Fills the lookup maps with fixed values; it runs on every createTable call, and repeated
	 * puts overwrite the same keys.
	 */
	private void fillMaps(){
		_tableIndexVsDimension.put(1, "f_10_s_10");
		_tableIndexVsDimension.put(2, "f_10_s_100");
		_tableIndexVsDimension.put(3, "f_10_s_200");
		_tableIndexVsDimension.put(4, "f_10_s_500");
		_tableIndexVsDimension.put(5, "f_10_s_1000");
		_tableIndexVsDimension.put(6, "f_10_s_10000");
		_tableIndexVsDimension.put(7, "f_100_s_10");
		_tableIndexVsDimension.put(8, "f_100_s_100");
		_tableIndexVsDimension.put(9, "f_100_s_200");
		_tableIndexVsDimension.put(10, "f_100_s_500");
		_tableIndexVsDimension.put(11, "f_100_s_1000");
		_tableIndexVsDimension.put(12, "f_100_s_10000");
		_tableIndexVsDimension.put(13, "f_200_s_10");
		_tableIndexVsDimension.put(14, "f_200_s_100");
		_tableIndexVsDimension.put(15, "f_200_s_200");
		_tableIndexVsDimension.put(16, "f_200_s_500");
		_tableIndexVsDimension.put(17, "f_200_s_1000");
		_tableIndexVsDimension.put(18, "f_200_s_10000");
		_tableIndexVsDimension.put(19, "f_500_s_10");
		_tableIndexVsDimension.put(20, "f_500_s_100");
		_tableIndexVsDimension.put(21, "f_500_s_200");
		_tableIndexVsDimension.put(22, "f_500_s_500");
		_tableIndexVsDimension.put(23, "f_500_s_1000");
		_tableIndexVsDimension.put(24, "f_500_s_10000");
		_tableIndexVsDimension.put(25, "f_1000_s_10");
		_tableIndexVsDimension.put(26, "f_1000_s_100");
		_tableIndexVsDimension.put(27, "f_1000_s_200");
		_tableIndexVsDimension.put(28, "f_1000_s_500");
		_tableIndexVsDimension.put(29, "f_1000_s_1000");
		_tableIndexVsDimension.put(30, "f_1000_s_10000");
		_tableIndexVsDimension.put(31, "f_10000_s_10");
		_tableIndexVsDimension.put(32, "f_10000_s_100");
		_tableIndexVsDimension.put(33, "f_10000_s_200");
		_tableIndexVsDimension.put(34, "f_10000_s_500");
		_tableIndexVsDimension.put(35, "f_10000_s_1000");
		
		// Indices 1 to 6 get 20 initial edges, and 7 to 35 get 2000.
		for(int index=1; index<=6; index++){
			_tableIndexVsInitialEdgeNumber.put(index, 20);
		}
		for(int index=7; index<=35; index++){
			_tableIndexVsInitialEdgeNumber.put(index, 2000);
		}
		
		// The six arrays split 1 to 35 by position within each block of six, so each index gets
		// exactly one minimum occurrence; for example, index 20 sits in the second array and gets
		// 25, and the last array has only five entries because 35 ends in the fifth.
		Integer[] minocc5 = {1,7,13,19,25,31};
		Integer[] minocc25 = {2,8,14,20,26,32};
		Integer[] minocc50 = {3,9,15,21,27,33};
		Integer[] minocc125 = {4,10,16,22,28,34};
		Integer[] minocc250 = {5,11,17,23,29,35};
		Integer[] minocc2500 = {6,12,18,24,30};
		// Indices 1 to 25 get 4000 and 26 to 29 get 8000. Index 24 is then overwritten with 12000,
		// which holds only because that put follows this loop, and 30 to 35 get 20000.
		for(int index=1; index<26; index++){
			_tableIndexVsMem.put(index, 4000);
		}
		for(int index=26; index<=29; index++){
			_tableIndexVsMem.put(index, 8000);
		}
		_tableIndexVsMem.put(24, 12000);
		for(int index=30; index<=35; index++){
			_tableIndexVsMem.put(index, 20000);
		}
		
		for(int index:minocc5){
			_tableIndexVsMinOcc.put(index, 5);
		}
		for(int index:minocc25){
			_tableIndexVsMinOcc.put(index, 25);
		}
		for(int index:minocc50){
			_tableIndexVsMinOcc.put(index, 50);
		}
		for(int index:minocc125){
			_tableIndexVsMinOcc.put(index, 125);
		}
		for(int index:minocc250){
			_tableIndexVsMinOcc.put(index, 250);
		}
		for(int index:minocc2500){
			_tableIndexVsMinOcc.put(index, 2500);
		}
		
		Integer[] iterationsAll = {1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,
				26, 27, 28, 29, 30, 31, 32, 33, 34, 35};
		Integer[] iterationsWOMI = {12, 18, 24, 30,31,32,33,34,35};
		// Every index first gets true, then the listed ones are set to false; swapping the two
		// loops would leave all indices true.
		for(int index:iterationsAll){
			_tableIndexVsStatusMI.put(index, true);
		}
		for(int index:iterationsWOMI){
			_tableIndexVsStatusMI.put(index, false);
		}
		
		Integer[] iterationsWithoutSpearman = {30,31,32,33,34,35};
		// Spearman and intersection share one switch: both are false for 30 to 35 and true
		// otherwise.
		for(int index:iterationsAll){
			_tableIndexVsStatusSpearman.put(index, true);
			_tableIndexVsStatusIntersection.put(index, true);
		}
		for(int index:iterationsWithoutSpearman){
			_tableIndexVsStatusSpearman.put(index, false);
			_tableIndexVsStatusIntersection.put(index, false);
		}
		
		
	}
	
	@Override
	public void createTable(String tableLocation) {
		// Must run before the loop reads the lookup maps.
		fillMaps();
		List timesList = new ArrayList();
		List<Double> permutTimes = new ArrayList<Double>();
		List nodesList = new ArrayList();
		List bootTimesList = new ArrayList();
		List<Double> bootTimes = new ArrayList<Double>();
		List bootNodesList = new ArrayList();
		File permutFolder = new File(getRootFolder()+File.separator+PERMUT_SUBFOLDER_NAME);
		File bootFolder = new File(getRootFolder()+File.separator+BOOT_SUBFOLDER_NAME);
		// uniqueNodesOverAll accumulates across all tables, while the per-table set is replaced at
		// the top of each iteration.
		Set<String> uniqueNodesPerTable = new HashSet<String>();
		Set<String> uniqueNodesOverAll = new HashSet<String>();
		// File name, title, header and column names are all set before open(), and close() runs
		// only after the last row.
		super.setFileName(tableLocation);
		// A title set beforehand is kept; only an empty one is replaced.
		if(super.getTableTitle().isEmpty()){
			setTableTitle("Run times for "+"CoNet");
		}
		setHeader("Computation was carried out on the hydra cluster (https://hpc.example/).\n" +
				  "Time is measured in seconds.\n" +
				  "Computation is distributed over several jobs, but not parallelized within jobs.\n" +
				  "Job computation time is summed for permutations and bootstraps and does not include queuing time.\n"+
				  "CPU GHz="+FREQUENCY_IN_GIGA+"\n"+
				  "For each table "+ITERATIONS+" permutations and "+ITERATIONS+" bootstraps were carried out.");
		List<String> columnNames = new ArrayList<String>();
		columnNames.add(DIM_COLUMN);
		columnNames.add(THRESHOLD_TIME_COLUMN);
		columnNames.add(ORISCORES_TIME_COLUMN);
		columnNames.add(PERMUT_TIME_COLUMN);
		columnNames.add(BOOT_TIME_COLUMN);
		columnNames.add(RESTORE_TIME_COLUMN);
		columnNames.add(TOTAL_TIME_COLUMN);
		columnNames.add(INIT_EDGE_NUMBER_COLUMN);
		columnNames.add(MINOCC_COLUMN);
		columnNames.add(MI_INCLUDED_COLUMN);
		columnNames.add(SPEARMAN_INCLUDED_COLUMN);
		columnNames.add(INTERSECTION_COLUMN);
		columnNames.add(MEM_COLUMN);
		super.setColumnNames(columnNames);
		super.open();
		// Each selected index produces one row, in list order; a repeated index produces a
		// repeated row.
		for(Integer table:getSelectedTables()){
			uniqueNodesPerTable = new HashSet<String>();
			// Each parse returns a list of entries that are later turned into numbers through
			// toString; the node entries go into sets unchanged.
			OneColumnListParser parser = new OneColumnListParser(permutFolder+File.separator+PERMUT_TIMEFILE_PREFIX+table+".txt");
			timesList = parser.parse();
			parser = new OneColumnListParser(permutFolder+File.separator+PERMUT_NODEFILE_PREFIX+table+".txt");
			nodesList = parser.parse();
			parser = new OneColumnListParser(bootFolder+File.separator+BOOT_TIMEFILE_PREFIX+table+".txt");
			bootTimesList = parser.parse();
			parser = new OneColumnListParser(bootFolder+File.separator+BOOT_NODEFILE_PREFIX+table+".txt");
			bootNodesList = parser.parse();
			
			permutTimes = new ArrayList<Double>();
			bootTimes = new ArrayList<Double>();
			// permutation timings: lines 0 and 1 hold threshold and original score times, the last line the restore time
			for(int k=2; k<timesList.size()-1; k++){
				permutTimes.add(Double.parseDouble(timesList.get(k).toString()));
			}
			// bootstrap timings: the last line holds the restore time
			for(int k=0; k<bootTimesList.size()-1; k++){
				bootTimes.add(Double.parseDouble(bootTimesList.get(k).toString()));
			}
			// For example, 38 permutation times give missingJobNum 2, so the median of those 38 is
			// appended twice before summing. With more than 40 times the count is negative and
			// nothing is appended.
			if(permutTimes.size() != DEFAULT_JOB_NUMBER){
				System.err.println("Not all permutation jobs completed for table "+table
						+" (job number: "+permutTimes.size()+"). Missing permutation job time is estimated" +
						" as the median of the completed permutation jobs and added.");
				int missingJobNum = DEFAULT_JOB_NUMBER - permutTimes.size();
				DoubleMatrix1D list = new DenseDoubleMatrix1D(ArrayTools.listToArray(permutTimes));
				Double median = StatsProvider.getMedian(list, false);
				System.out.println("Adding permutation run time median "+median+" "+missingJobNum+" times...");
				for(int m=0; m<missingJobNum; m++){
					permutTimes.add(median);
				}
			}
			if(bootTimes.size() != DEFAULT_JOB_NUMBER){
				System.err.println("Not all bootstrap jobs completed for table "+table
						+" (job number: "+bootTimes.size()+"). Missing bootstrap job time is estimated" +
						" as the median of the completed bootstrap jobs and added.");
				int missingJobNum = DEFAULT_JOB_NUMBER - bootTimes.size();
				DoubleMatrix1D list = new DenseDoubleMatrix1D(ArrayTools.listToArray(bootTimes));
				Double median = StatsProvider.getMedian(list, false);
				System.out.println("Adding bootstrap run time median "+median+" "+missingJobNum+" times...");
				for(int m=0; m<missingJobNum; m++){
					bootTimes.add(median);
				}
			}
			
			// The threshold and original-score times come from the first two lines of the
			// permutation timing file.
			Double thresholdTime = Double.parseDouble(timesList.get(0).toString());
			Double oriscorestime = Double.parseDouble(timesList.get(1).toString());
			
			DoubleMatrix1D list = new DenseDoubleMatrix1D(ArrayTools.listToArray(permutTimes));
			// Sum of all job times, measured plus estimated, so the column reports summed job time
			// rather than elapsed time.
			Double permutTime = StatsProvider.getSum(list, false);
			
			list = new DenseDoubleMatrix1D(ArrayTools.listToArray(bootTimes));
			Double bootTime = StatsProvider.getSum(list, false);
			
			Double permutRestoreTime = Double.parseDouble(timesList.get(timesList.size()-1).toString());
			Double bootRestoreTime = Double.parseDouble(bootTimesList.get(bootTimesList.size()-1).toString());
			// Restore time adds the last line of the permutation timing file to the last line of
			// the bootstrap timing file.
			Double restoreTime = permutRestoreTime + bootRestoreTime;
			
			// For example, 3 + 5 + 400 + 420 + 2 gives 830 seconds.
			Double totalTime = thresholdTime + oriscorestime + permutTime + bootTime + restoreTime;
			
			// Entries from both node files are merged, so a node listed more than once, in either
			// file, counts once.
			uniqueNodesPerTable.addAll(nodesList);
			uniqueNodesPerTable.addAll(bootNodesList);
			uniqueNodesOverAll.addAll(uniqueNodesPerTable);
		
			_columnVsCurrentValue.put(DIM_COLUMN, _tableIndexVsDimension.get(table));
			// These two columns receive the raw parsed entries, whereas the summed columns below
			// are cut to whole seconds with intValue, so 829.9 becomes 829.
			_columnVsCurrentValue.put(THRESHOLD_TIME_COLUMN, timesList.get(0));
			_columnVsCurrentValue.put(ORISCORES_TIME_COLUMN, timesList.get(1));
			
			_columnVsCurrentValue.put(PERMUT_TIME_COLUMN, permutTime.intValue());
			_columnVsCurrentValue.put(BOOT_TIME_COLUMN, bootTime.intValue());
			_columnVsCurrentValue.put(RESTORE_TIME_COLUMN, restoreTime.intValue());
			_columnVsCurrentValue.put(TOTAL_TIME_COLUMN, totalTime.intValue());
			_columnVsCurrentValue.put(INIT_EDGE_NUMBER_COLUMN, _tableIndexVsInitialEdgeNumber.get(table));
			_columnVsCurrentValue.put(MINOCC_COLUMN, _tableIndexVsMinOcc.get(table));
			_columnVsCurrentValue.put(MI_INCLUDED_COLUMN, _tableIndexVsStatusMI.get(table));
			_columnVsCurrentValue.put(SPEARMAN_INCLUDED_COLUMN, _tableIndexVsStatusSpearman.get(table));
			_columnVsCurrentValue.put(INTERSECTION_COLUMN, _tableIndexVsStatusIntersection.get(table));
			_columnVsCurrentValue.put(MEM_COLUMN, _tableIndexVsMem.get(table));
			
			// Minutes are totalTime/60 passed to DiverseTools.round with 0 decimals; 830 seconds
			// gives 13.83 before rounding.
			System.out.println("Total computation time for table "+table+": "+totalTime.intValue()+" seconds ("+
					DiverseTools.round(totalTime/60, 0)+" minutes).");
			// Writes the row from the current column values; those values stay in the map until
			// the next table overwrites them.
			super.printCurrentLine();
		}
		// Prints the union of node entries over all processed tables.
		System.out.println("Nodes used for all selected tables: "+uniqueNodesOverAll);
		super.close();
	}

	public String getRootFolder() {
		return _rootFolder;
	}

	/**
	 * Must be set before createTable, since every input path is built from it.
	 */
	public void setRootFolder(String _rootFolder) {
		this._rootFolder = _rootFolder;
	}

	public List<Integer> getSelectedTables() {
		return _selectedTables;
	}

	/**
	 * The list is stored, not copied, so later changes made by the caller alter which tables are
	 * processed.
	 */
	public void setSelectedTables(List<Integer> _selectedTables) {
		this._selectedTables = _selectedTables;
	}
	
	/**
	 * Runs the parser over all 35 table indices and writes the table to a file in the working
	 * directory.
	 */
	public static void main(String[] args){
		String rootFolder = "/Users/analyst/Documents/Results/Evaluation/Output_timing";
		String tableLocation = "runtimesCoNet.txt";
		List<Integer> indices = new ArrayList<Integer>();
		indices.add(1);
		indices.add(2);
		indices.add(3);
		indices.add(4);
		indices.add(5);
		indices.add(6);
		indices.add(7);
		indices.add(8);
		indices.add(9);
		indices.add(10);
		indices.add(11);
		indices.add(12);
		indices.add(13);
		indices.add(14);
		indices.add(15);
		indices.add(16);
		indices.add(17);
		indices.add(18);
		indices.add(19);
		indices.add(20);
		indices.add(21);
		indices.add(22);
		indices.add(23);
		indices.add(24);
		indices.add(25);
		indices.add(26);
		indices.add(27);
		indices.add(28);
		indices.add(29);
		indices.add(30);
		indices.add(31);
		indices.add(32);
		indices.add(33);
		indices.add(34);
		indices.add(35);
		EvaluationRunTimeParser parser = new EvaluationRunTimeParser();
		// The format is set on the superclass before createTable opens the output.
		parser.setFormat("text");
		parser.setRootFolder(rootFolder);
		parser.setSelectedTables(indices);
		parser.createTable(tableLocation);
	}
}
