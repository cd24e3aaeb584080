package be.ac.valtevel.bigre.pathwayinference.core.validation;

import be.ac.valtevel.bigre.pathwayinference.core.core.PathwayinferenceConstants;
import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;

import java.util.Map;
import java.util.TreeMap;

/**
 * Reads the table resultFolder/Exp_unid_&lt;id&gt;/PathwayinferenceEvaluation.txt written by
 * ResultProvider.resultTableToASCII and writes beside it, in PathwayinferenceStatistics.txt, the
 * mean sensitivity, PPV, arithmetic and geometric accuracy and runtime per algorithm, over all
 * seed numbers ("all") and per seed node number. Failed inferences (negative true positive
 * count) are left out, unless they were written as zero (countFailedExperimentsAsZero); values
 * that are not a number (e.g. Sn with TP+FN = 0) are left out of their mean.
 */
public class StatisticsProvider {

	/**
	 * Public and not final, so reassigning it changes the table read by every instance.
	 */
	public static String TABLE_FILE_NAME = "PathwayinferenceEvaluation.txt";
	public static String STATISTICS_FILE_NAME = "PathwayinferenceStatistics.txt";

	/** columns of the table read: runtime, true positives, Sn, PPV, arithmetic and geometric accuracy */
	private static final int[] COLUMNS = {3, 10, 19, 20, 21, 22};
	/**
	 * Every data row needs at least 24 fields, or indexing throws ArrayIndexOutOfBoundsException.
	 */
	private static final int ALGORITHM_COLUMN = 1, SEED_NUMBER_COLUMN = 23;

	private Boolean _dontCountSeeds;
	private boolean _singleInterSeed;
	private String _resultFolder;
	private String _statisticsFileName;
	private int _expUnid;

	public boolean verbose = false;

	/**
	 * @param dontCountSeeds whether the seeds were left out of the counts (written in the header)
	 * @param singleInterSeed whether seed sets held one intermediate seed (written in the header)
	 * @param resultFolder folder holding Exp_unid_&lt;id&gt;
	 * @param statisticsFileName name of the file written, "" for PathwayinferenceStatistics.txt
	 * @param expUnid experiment identifier
	 */
	public StatisticsProvider(Boolean dontCountSeeds, boolean singleInterSeed, String resultFolder, String statisticsFileName, int expUnid) {
		_dontCountSeeds = dontCountSeeds;
		_singleInterSeed = singleInterSeed;
		_resultFolder = resultFolder;
		// "" selects the default name; a null name throws NullPointerException.
		_statisticsFileName = statisticsFileName.equals("") ? STATISTICS_FILE_NAME : statisticsFileName;
		_expUnid = expUnid;
	}

	/**
	 * Reads the table and writes the statistics file.
	 */
	public void provideStatistics() {
		String directory = _resultFolder + PathwayinferenceConstants.PATH_SEPARATOR + "Exp_unid_" + _expUnid;
		String table = IOTools.fileContentToString(directory + PathwayinferenceConstants.PATH_SEPARATOR + TABLE_FILE_NAME);
		// algorithm -> seed number ("all" for every one) -> sums of the columns, then their counts
		Map<String, Map<String, double[]>> sums = new TreeMap<String, Map<String, double[]>>();
		int failures = 0;
		for (String line : table.split("\n")) {
			// Comment lines (# or ;), including the header written by this class's format, and
			// blank lines are skipped.
			if (line.startsWith("#") || line.startsWith(";") || line.trim().equals(""))
				continue;
			String[] fields = line.split("\t");
			double[] values = new double[COLUMNS.length];
			for (int index = 0; index < COLUMNS.length; index++)
				values[index] = Double.parseDouble(fields[COLUMNS[index]]);
			// A row is dropped only when TP is negative and some score is non-zero. Example: TP
			// -100 with Sn 0.5 is dropped, while TP -100 with all scores 0 is averaged in.
			if (values[1] < 0 && (values[2] != 0 || values[3] != 0 || values[4] != 0 || values[5] != 0)) {
				failures++;
				continue;
			}
			String algorithm = fields[ALGORITHM_COLUMN];
			if (!sums.containsKey(algorithm))
				sums.put(algorithm, new TreeMap<String, double[]>());
			// Each row feeds both "all" and its own seed number. Keys sort as strings, so "10"
			// precedes "2" and "all" follows the digits.
			for (String seedNumber : new String[] {"all", fields[SEED_NUMBER_COLUMN]}) {
				if (!sums.get(algorithm).containsKey(seedNumber))
					sums.get(algorithm).put(seedNumber, new double[2 * COLUMNS.length]);
				double[] sum = sums.get(algorithm).get(seedNumber);
				for (int index = 0; index < COLUMNS.length; index++) {
					if (!Double.isNaN(values[index])) {
						sum[index] += values[index];
						// Counts are kept per column, so a NaN Sn does not drop that row's runtime
						// from the runtime mean.
						sum[COLUMNS.length + index]++;
					}
				}
			}
		}
		String statistics = "# Pathway inference evaluation statistics of experiment " + _expUnid + "\n";
		// A null _dontCountSeeds throws a NullPointerException when unboxed.
		statistics += "# seeds_are_true_positives=" + !_dontCountSeeds + "\n";
		statistics += "# single_intermediate_seed=" + _singleInterSeed + "\n";
		statistics += "# failed inferences left out=" + failures + "\n";
		statistics += ";algorithm\tseed node number\tresult number\tmean sensitivity\tmean positive predictive value\t"
				+ "mean arithmetic accuracy\tmean geometric accuracy\tmean runtime in ms\n";
		for (String algorithm : sums.keySet()) {
			for (Map.Entry<String, double[]> entry : sums.get(algorithm).entrySet()) {
				double[] sum = entry.getValue();
				// The result number is the count for column 0 (runtime), i.e. the rows whose
				// runtime is not NaN.
				statistics += algorithm + "\t" + entry.getKey() + "\t" + (int) sum[COLUMNS.length];
				for (int index : new int[] {2, 3, 4, 5, 0})
					statistics += "\t" + sum[index] / sum[COLUMNS.length + index];
				statistics += "\n";
			}
		}
		IOTools.exportStringToFile(statistics, directory + PathwayinferenceConstants.PATH_SEPARATOR + _statisticsFileName);
		if (verbose)
			System.out.println(StatisticsProvider.class.getName() + " statistics of experiment " + _expUnid + " written to "
					+ directory + PathwayinferenceConstants.PATH_SEPARATOR + _statisticsFileName + "\n" + statistics);
	}
}
