/*
 * Tests that EvaluationRunTimeParser reads the timing and node files of a selected table from the
 * permut and boot folders under a root folder and writes a run-time summary table. Permutation
 * jobs that have no timing are counted with the median of the jobs that finished.
 */
package be.ac.garvevex.bsb.parsers.knight;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EvaluationRunTimeParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes one value per line in Double.toString form, for example 3.0.
	 */
	private void write(File file, double... values) throws Exception {
		StringBuilder text = new StringBuilder();
		for(double value : values){
			text.append(value).append("\n");
		}
		Files.write(file.toPath(), text.toString().getBytes());
	}

	/** Table 24: 38 of 40 permutation jobs finished, the two missing ones count with the median. */
	@Test
	public void runTimesAreSummedAndMissingJobsEstimated() throws Exception {
		File permut = tmp.newFolder("root", "permut");
		File boot = tmp.newFolder("root", "boot");
		// There are 41 values: two leading times, 38 permutation job times at indices 2 to 39, and
		// a last value at index 40.
		double[] permutTimes = new double[2 + 38 + 1];
		Arrays.fill(permutTimes, 3.0);
		permutTimes[0] = 10;
		permutTimes[1] = 20.5;
		// With one job at 1 and 37 at 3, the median job time is 3, so the two missing jobs add 2 *
		// 3 = 6.
		permutTimes[2] = 1;
		permutTimes[40] = 5;
		write(new File(permut, "timings_24.txt"), permutTimes);
		double[] bootTimes = new double[40 + 1];
		Arrays.fill(bootTimes, 2.0);
		// The 40 boot times of 2 sum to 80. This last value 1 and the last permutation value 5
		// give the restore column 6.
		bootTimes[40] = 1;
		write(new File(boot, "timingsboot_24.txt"), bootTimes);
		Files.write(new File(permut, "nodes_24.txt").toPath(), "otu1\notu2\n".getBytes());
		Files.write(new File(boot, "nodesboot_24.txt").toPath(), "otu2\n".getBytes());

		File table = new File(tmp.getRoot(), "runtimesCoNet.txt");
		EvaluationRunTimeParser parser = new EvaluationRunTimeParser();
		parser.setFormat("text");
		parser.setRootFolder(new File(tmp.getRoot(), "root").getPath());
		// Only table 24 is processed, which matches the _24 suffix of every file written above.
		parser.setSelectedTables(Arrays.asList(24));
		parser.createTable(table.getPath());

		List<String> lines = Files.readAllLines(table.toPath());
		assertEquals("# Run times for CoNet", lines.get(0));
		// permutations 1 + 37*3 + 2*3 = 118, boots 80, restore 6, total 10+20.5+118+80+6
		assertEquals("f_500_s_10000\t10.0\t20.5\t118\t80\t6\t234\t2000\t2500\tfalse\ttrue\ttrue\t12000", lines.get(lines.size() - 1));
	}
}
