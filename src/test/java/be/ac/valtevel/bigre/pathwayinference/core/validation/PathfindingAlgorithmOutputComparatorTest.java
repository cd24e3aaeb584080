/*
 * Writes per-pathway files named <pathway>-<algorithm>.dat for two algorithms. It then checks that
 * the report gives, per pathway, the sizes of the intersection and the union of the two files'
 * lines.
 */
package be.ac.valtevel.bigre.pathwayinference.core.validation;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PathfindingAlgorithmOutputComparatorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private void write(String name, String content) throws Exception {
		Files.writeString(new File(folder.getRoot(), name).toPath(), content);
	}

	@Test
	public void reportsIntersectionAndUnionPerPathway() throws Exception {
		// R00200> and R00200< are different lines, so glycolysis shares only C00022 and C00074:
		// intersection 2, union 5.
		write("glycolysis-REA.XMLRPC.dat", "C00022\nR00200>\nC00074\n");
		write("glycolysis-Pathfinding.Alternative.dat", "C00022\nR00200<\nC00074\nC00031\n");
		write("tca-REA.XMLRPC.dat", "a\nb\n");
		write("tca-Pathfinding.Alternative.dat", "b\nc\n");
		// Urea has output from the first algorithm only, so it is reported with intersection 0 and
		// union 2.
		write("urea-REA.XMLRPC.dat", "x\ny\n");
		write("pathways.txt", "ignored\n");

		PathfindingAlgorithmOutputComparator comparator = new PathfindingAlgorithmOutputComparator(
				folder.getRoot().getPath(), "REA.XMLRPC", "Pathfinding.Alternative");
		comparator.compare();
		String report = comparator.getReport();

		assertTrue(report, report.contains("\nglycolysis\t2\t5\n"));
		assertTrue(report, report.contains("\ntca\t1\t3\n"));
		// no output of the second algorithm
		assertTrue(report, report.contains("\nurea\t0\t2\n"));
	}
}
