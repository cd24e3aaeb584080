/*
 * Writes an evaluation table into an experiment folder, runs StatisticsProvider on the folder
 * root, and reads back the statistics file it writes beside the table. Each assertion checks one
 * line of means per algorithm, for all rows and per seed number. Each line holds the row count,
 * Sn, PPV, both accuracies and the mean runtime.
 */
package be.ac.valtevel.bigre.pathwayinference.core.validation;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StatisticsProviderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** a table row: the columns read by the statistics are filled, the others are 0 */
	private static String row(String pathway, String algorithm, long runtime, int truePositives, String sn, String ppv,
			String arithmetic, String geometric, int seedNumber) {
		// Column order: pathway, algorithm, a fixed 1, runtime, six zeros, true positives, eight
		// zeros, Sn, PPV, arithmetic accuracy, geometric accuracy, seed number and a seed list.
		return pathway + "\t" + algorithm + "\t1\t" + runtime + "\t0\t0\t0\t0\t0\t0\t" + truePositives
				+ "\t0\t0\t0\t0\t0\t0\t0\t0\t" + sn + "\t" + ppv + "\t" + arithmetic + "\t" + geometric + "\t" + seedNumber + "\t[a, b]\n";
	}

	@Test
	public void writesMeansPerAlgorithmAndSeedNumberLeavingOutFailures() throws Exception {
		File experiment = new File(folder.getRoot(), "Exp_unid_7");
		experiment.mkdirs();
		String table = "# header\n#---------------------------\n;annotated pathway\talgorithm\n"
				+ row("p1", "kWalks", 100, 3, "1.0", "0.5", "0.75", "0.7", 2)
				+ row("p2", "kWalks", 300, 2, "0.5", "0.5", "0.5", "0.5", 2)
				+ row("p3", "kWalks", 50, -200, "0.5", "0.5", "0.5", "0.5", 3) // failed: left out
				+ row("p1", "REA", 10, -200, "0.0", "0.0", "0.0", "0.0", 2) // failed, counted as zero
				+ row("p2", "REA", 30, 1, "NaN", "1.0", "NaN", "NaN", 3);
		Files.writeString(new File(experiment, "PathwayinferenceEvaluation.txt").toPath(), table);

		// The last argument, 7, matches the suffix of the Exp_unid_7 folder that holds the table.
		new StatisticsProvider(true, false, folder.getRoot().getPath(), "", 7).provideStatistics();

		String statistics = Files.readString(new File(experiment, "PathwayinferenceStatistics.txt").toPath());
		assertTrue(statistics, statistics.contains("# seeds_are_true_positives=false\n"));
		assertTrue(statistics, statistics.contains("# failed inferences left out=1\n"));
		// kWalks keeps p1 and p2 only. Sn (1.0+0.5)/2 = 0.75, arithmetic (0.75+0.5)/2 = 0.625,
		// geometric (0.7+0.5)/2 = 0.6, runtime (100+300)/2 = 200.0.
		assertTrue(statistics, statistics.contains("\nkWalks\tall\t2\t0.75\t0.5\t0.625\t0.6\t200.0\n"));
		assertTrue(statistics, statistics.contains("\nkWalks\t2\t2\t0.75\t0.5\t0.625\t0.6\t200.0\n"));
		// REA keeps both rows. The NaN Sn of p2 does not spoil the mean, which stays 0.0, while
		// PPV is (0.0+1.0)/2 = 0.5 and runtime (10+30)/2 = 20.0.
		assertTrue(statistics, statistics.contains("\nREA\tall\t2\t0.0\t0.5\t0.0\t0.0\t20.0\n"));
		// A group whose only values are NaN reports NaN.
		assertTrue(statistics, statistics.contains("\nREA\t3\t1\tNaN\t1.0\tNaN\tNaN\t30.0\n"));
	}
}
