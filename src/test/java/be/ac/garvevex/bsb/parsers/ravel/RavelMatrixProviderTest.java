/*
 * Tests RavelMatrixProvider, which splits an abundance matrix with sample columns named
 * ID_subject_Ftimepoint into per-subject matrices. The first test filters the resource abundances,
 * adds the split features and writes one file per subject to the temp folder. The second builds an
 * 11-sample matrix in memory to check how getSubMatrix orders time points.
 */
package be.ac.garvevex.bsb.parsers.ravel;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import be.ac.garvevex.bsb.cooccurrence.conversion.MatrixFilterer;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;

public class RavelMatrixProviderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The main's steps: filter, append features, one filtered, rounded matrix per subject without feature rows. */
	@Test
	public void writesSubjectSpecificMatrices() {
		Matrix abundances = new Matrix();
		abundances.readMatrix(getClass().getResource("/bsb/c1/ravel/ravel_absolute_abundances.txt").getPath(), false);
		MatrixFilterer filterer = new MatrixFilterer();
		// The filter is set by a method constant and a number given as a string, and it runs on
		// the abundances before they reach the provider.
		filterer.setFilterMethods(MatrixFilterer.ROW_MIN_OCCURRENCE);
		filterer.setFilterNumbers("1");
		filterer.setMatrix(abundances);
		filterer.filter();
		RavelMatrixProvider provider = new RavelMatrixProvider();
		provider.setAbundanceMatrix(filterer.getFilteredMatrix());
		provider.setFeatureMatrixLocation(getClass().getResource("/bsb/c1/ravel/ravel_features_split.txt").getPath());
		provider.prepareMatrices();
		provider.saveAllSubjectSpecSubmatricesToFolder(tmp.getRoot().getPath(), true, true, true);

		// File.list gives no fixed order, so the names are sorted before they are compared; there
		// is one file per subject id.
		assertEquals(Arrays.asList("ravel_abundances_subj20161.txt", "ravel_abundances_subj20162.txt", "ravel_abundances_subj400.txt"),
				Arrays.asList(new File(tmp.getRoot().getPath()).list()).stream().sorted().collect(java.util.stream.Collectors.toList()));
		Matrix subject = new Matrix();
		subject.readMatrix(new File(tmp.getRoot(), "ravel_abundances_subj20161.txt").getPath(), false);
		assertEquals(Arrays.asList("ID_20161_F1", "ID_20161_F2"), Arrays.asList(subject.getColNames()));
		// Only taxa rows remain, so the feature rows added by prepareMatrices are not written to
		// the subject files.
		assertEquals(Arrays.asList("L.crispatus", "L.iners"), Arrays.asList(subject.getRowNames()));
		assertArrayEquals(new double[]{21, 10}, subject.getMatrix().viewRow(0).toArray(), 0.0);
	}

	/** Ten or more time points: the sub-matrix keeps them in time order, F2 before F10. */
	@Test
	public void subMatrixOrdersTenAndMoreTimePoints() {
		// Row 1 is the subject id feature, set to 7 in all 11 columns, so every sample belongs to
		// subject 7.
		Matrix abundances = new Matrix(2, 11);
		abundances.setRowName(0, "L.iners");
		abundances.setRowName(1, RavelMatrixProvider.SUBJECT_ID_FEATURE_NAME);
		for (int col = 0; col < 11; col++) {
			abundances.setColName(col, "ID_7_F" + (col + 1));
			abundances.getMatrix().set(1, col, 7);
		}
		RavelMatrixProvider provider = new RavelMatrixProvider();
		provider.setAbundanceMatrix(abundances);
		Matrix subject = provider.getSubMatrix(7);
		// A plain string sort would put F10 and F11 before F2. The expected order is numeric, with
		// F2 at index 1 and F10 at index 9.
		assertEquals("ID_7_F2", subject.getColName(1));
		assertEquals("ID_7_F10", subject.getColName(9));
	}
}
