/*
 * Tests RavelMetadataMerger, which combines a matrix of time-varying private features with the
 * public feature matrix. It can produce one merged matrix without the omitted subjects' columns,
 * or append the time-varying rows to each subject matrix found in a folder and write the result to
 * another folder.
 */
package be.ac.garvevex.bsb.parsers.ravel;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;

public class RavelMetadataMergerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds a new merger from both resource matrices on each call, so the two tests share no
	 * state.
	 */
	private RavelMetadataMerger merger() {
		Matrix timeVarying = new Matrix();
		timeVarying.readMatrix(getClass().getResource("/bsb/c1/ravel/ravel-private-features-preparsed.txt").getPath(), false);
		Matrix features = new Matrix();
		features.readMatrix(getClass().getResource("/bsb/c1/ravel/ravel_features_split.txt").getPath(), false);
		RavelMetadataMerger merger = new RavelMetadataMerger();
		merger.setTimeVaryingFeatures(timeVarying);
		merger.setFeatures(features);
		return merger;
	}

	/** The main's merge: private rows under the public ones, omitted subject's columns removed. */
	@Test
	public void mergesPublicAndPrivateFeatures() {
		// Subject 400 is omitted, so only the columns of subjects 20161 and 20162 remain.
		Matrix merged = merger().mergePublicAndPrivateFeatureFile(Collections.singleton(400));
		assertEquals(Arrays.asList("ID_20161_F1", "ID_20161_F2", "ID_20162_F1"), Arrays.asList(merged.getColNames()));
		assertEquals(Arrays.asList("age", "subject_id", "time", "menses", "tampon", "wbc", "medication"), Arrays.asList(merged.getRowNames()));
		// Row 4 is tampon; its values for the three remaining samples are 0, 1 and 0.
		assertArrayEquals(new double[]{0, 1, 0}, merged.getMatrix().viewRow(4).toArray(), 0.0);
		// Row 5 is wbc, which is missing for ID_20161_F1 and stays NaN in the merged matrix.
		assertTrue(Double.isNaN(merged.getMatrix().get(5, 0)));
	}

	/** The API: subject matrices of a folder get the time-varying rows, written under the same name. */
	@Test
	public void appendsTimeVaryingFeaturesToSubjectMatrices() {
		merger().appendTimeVaryingFeaturesToSubjectSpecificMatrices(getClass().getResource("/bsb/c1/ravel/subj").getPath(), tmp.getRoot().getPath());
		Matrix result = new Matrix();
		result.readMatrix(new File(tmp.getRoot(), "ravel_abundances_subj20161.txt").getPath(), false);
		assertEquals(Arrays.asList("L.crispatus", "menses", "tampon", "wbc", "medication"), Arrays.asList(result.getRowNames()));
		// Row 1 is menses, with one value for each of the subject's two samples.
		assertArrayEquals(new double[]{1, 0}, result.getMatrix().viewRow(1).toArray(), 0.0);
	}
}
