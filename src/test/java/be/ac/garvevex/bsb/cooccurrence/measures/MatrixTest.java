/*
 * Tests how Matrix reads and writes tab-separated files and attaches per-row metadata, with each
 * case writing its input into a temporary folder.
 */
package be.ac.garvevex.bsb.cooccurrence.measures;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MatrixTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Comments skipped, NaN and NA read as NaN; written and read back unchanged; named after the file. */
	@Test
	public void fileRoundTrip() throws Exception {
		File in = tmp.newFile("in.txt");
		Files.write(in.toPath(), "# comment\ncol_names\tS1\tS2\ntaxonA\t1.5\tNaN\ntaxonB\tNA\t-2\n".getBytes());
		Matrix matrix = new Matrix();
		matrix.readMatrix(in.getPath(), false);
		assertEquals("in.txt", matrix.getName());
		assertArrayEquals(new String[]{"taxonA", "taxonB"}, matrix.getRowNames());
		assertArrayEquals(new String[]{"S1", "S2"}, matrix.getColNames());
		// Row 1 is taxonB, whose S1 cell holds NA in the file.
		assertTrue(Double.isNaN(matrix.getMatrix().get(1, 0)));

		File out = new File(tmp.getRoot(), "out.txt");
		matrix.writeMatrix(out.getPath(), "\t", true, true);
		// The written header uses row as its corner label, and values are printed as Java doubles,
		// so -2 comes back as -2.0 and NaN as NaN.
		assertEquals(Arrays.asList("row\tS1\tS2", "taxonA\t1.5\tNaN", "taxonB\tNaN\t-2.0"), Files.readAllLines(out.toPath()));
		Matrix back = new Matrix();
		back.readMatrix(out.getPath(), false);
		assertArrayEquals(matrix.getColNames(), back.getColNames());
		assertArrayEquals(matrix.getRowNames(), back.getRowNames());
		assertTrue(matrix.getMatrix().equals(back.getMatrix()));
	}

	/** A header without corner label holds column names only. */
	@Test
	public void headerWithoutCornerLabel() throws Exception {
		File in = tmp.newFile("in.txt");
		// The header has two fields while the data row has three, so both header fields are taken
		// as column names.
		Files.write(in.toPath(), "S1\tS2\ntaxonA\t1\t2\n".getBytes());
		Matrix matrix = new Matrix();
		matrix.readMatrix(in.getPath(), false);
		assertArrayEquals(new String[]{"S1", "S2"}, matrix.getColNames());
	}

	@Test(expected = RuntimeException.class)
	public void rowOfWrongLengthFails() throws Exception {
		File in = tmp.newFile("in.txt");
		// taxonB has one value for two columns, which makes readMatrix throw.
		Files.write(in.toPath(), "row\tS1\tS2\ntaxonA\t1\t2\ntaxonB\t1\n".getBytes());
		new Matrix().readMatrix(in.getPath(), false);
	}

	/** Row metadata are matched by row name and typed by the given class. */
	@Test
	public void rowMetaData() throws Exception {
		File in = tmp.newFile("in.txt");
		Files.write(in.toPath(), "row\tS1\nGenA\t1\nGenB\t2\n".getBytes());
		File meta = tmp.newFile("meta.txt");
		// The metadata file has no header: its first field is matched against row names and the
		// remaining fields fill the named attributes in order; GenC matches no row.
		Files.write(meta.toPath(), "GenB\tBacteria/GenB\t7\nGenC\tx\t1\n".getBytes());
		Matrix matrix = new Matrix();
		matrix.readMatrix(in.getPath(), false);
		matrix.readRowMetaData(meta.getPath(), Arrays.asList("lineage", "size"), Arrays.asList("java.lang.String", "java.lang.Integer"));
		assertEquals("Bacteria/GenB", matrix.getRowMetaAnnotation(1, "lineage"));
		// size is typed as java.lang.Integer, so the annotation equals the boxed 7.
		assertEquals(7, matrix.getRowMetaAnnotation(1, "size"));
		// GenA has no line in the metadata file, so it gets no annotation.
		assertNull(matrix.getRowMetaAnnotation(0, "lineage"));
	}
}
