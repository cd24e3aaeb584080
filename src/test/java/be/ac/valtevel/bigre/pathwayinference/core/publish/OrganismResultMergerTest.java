/*
 * Writes small per-organism tables to a temporary folder, merges them with OrganismResultMerger
 * and compares the merged data lines, ignoring lines that start with #.
 */
package be.ac.valtevel.bigre.pathwayinference.core.publish;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OrganismResultMergerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String write(String name, String content) throws Exception {
		File file = folder.newFile(name);
		Files.writeString(file.toPath(), content);
		return file.getPath();
	}

	private List<String> dataLines(String location) throws Exception {
		List<String> lines = new ArrayList<String>(Files.readAllLines(new File(location).toPath()));
		lines.removeIf(line -> line.startsWith("#"));
		return lines;
	}

	@Test
	public void mergesStatsTablesThroughTheMapping() throws Exception {
		ArrayList<String> files = new ArrayList<String>();
		files.add(write("ecoli.txt", "# header\n29\t0.8\t0.6\t0.7\t0.69\t100.0\t3.0\tglycolysis\n"
				+ "29\t0.6\t0.4\t0.5\t0.49\t200.0\t3.0\ttca\n30\t1.0\t1.0\t1.0\t1.0\t50.0\t2.0\tglycolysis\n"));
		files.add(write("yeast.txt", "141\t0.4\t0.2\t0.3\t0.28\t300.0\t3.0\tglycolysis\n"));
		files.add(write("human.txt", "445\t1.0\t0.8\t0.9\t0.89\t400.0\t3.0\tglycolysis\n"));
		// Each mapping row joins one experiment id per organism: 29, 141 and 445 become
		// 29_141_445.
		String mapping = write("mapping.txt", "# ecoli\tyeast\thuman\n29\t141\t445\n30\t142\t446\n");
		String merged = new File(folder.getRoot(), "merged.txt").getPath();

		new OrganismResultMerger(files, false, true).mergeStatsTables(merged, mapping);

		// Each value is the mean over all four rows of the mapped experiments. For example, 0.5875
		// = (0.69 + 0.49 + 0.28 + 0.89) / 4 and 250.0 = (100 + 200 + 300 + 400) / 4. Experiment 30
		// has one row and 142 and 446 have none, so its values pass unchanged. The 3.0 and 2.0
		// column and the pathway name are absent from the output.
		assertEquals(List.of("29_141_445\t0.7\t0.5\t0.6\t0.5875\t250.0", "30_142_446\t1.0\t1.0\t1.0\t1.0\t50.0"),
				dataLines(merged));
	}

	@Test
	public void mergesConditionTablesExperimentWise() throws Exception {
		String conditions = "\tEC1\tC1\tC2\tC3\tC4\tglycolysis\t";
		ArrayList<String> files = new ArrayList<String>();
		files.add(write("ecoli.txt", "29" + conditions + "0.5\tpath1\n"));
		files.add(write("yeast.txt", "141" + conditions + "1.0\tpath2\n141\tEC2\tC1\tC2\tC3\tC4\ttca\t0.1\tpath3\n"));
		String merged = new File(folder.getRoot(), "merged.txt").getPath();

		new OrganismResultMerger(files, true, false).mergeTables(merged);

		// Only the glycolysis row with EC1 and C1 to C4 appears in both files, so its values 0.5
		// and 1.0 average to 0.75. Yeast's tca row with EC2 does not appear in the output.
		assertEquals(List.of("29_141\tEC1\tC1\tC2\tC3\tC4\tglycolysis\t0.75"), dataLines(merged));
	}
}
