/*
 * Exercises the matrix filter, the column normalizer, the Witten-Bell smoother and the
 * preprocessing pipeline on a three-by-three count matrix. counts() builds a fresh matrix on every
 * call, so no test sees another's changes, and columnSum adds up a column while skipping NaN so
 * that sums can be compared. AbundanceMatrixNormalizer.DOWNSAMPLE_BY_PROBAB is static state shared
 * by all normalizers; downSampling changes it, and the @After method sets it back to false after
 * each test.
 */
package be.ac.garvevex.bsb.cooccurrence.conversion;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;

/**
 * The filter, normalisation and preprocessing rules.
 */
public class ConversionTest {

	/** rows taxa a,b,c; columns S1 (sum 10), S2 (sum 4), S3 (sum 6, one NaN) */
	private static Matrix counts(){
		Matrix matrix = new Matrix(3, 3);
		matrix.setRowNames(new String[]{"a", "b", "c"});
		matrix.setColNames(new String[]{"S1", "S2", "S3"});
		// Nonzero, non-NaN entries per row: a has two (S1, S2), b one (S1) and c one (S3); the row
		// filter expectations below rest on these counts.
		matrix.setRow(0, new double[]{6, 4, 0});
		matrix.setRow(1, new double[]{4, 0, Double.NaN});
		matrix.setRow(2, new double[]{0, 0, 6});
		return matrix;
	}

	@After
	public void resetFlag(){
		// Without this reset, a true value left by downSampling would change how later normalizers
		// in the same JVM sample.
		AbundanceMatrixNormalizer.DOWNSAMPLE_BY_PROBAB = false;
	}

	private static double columnSum(Matrix matrix, int col){
		double sum = 0;
		for(int row = 0; row < matrix.getMatrix().rows(); row++){
			double value = matrix.getMatrix().get(row, col);
			sum += Double.isNaN(value) ? 0 : value;
		}
		return sum;
	}

	@Test
	public void columnMinSumFilter() {
		MatrixFilterer filterer = new MatrixFilterer();
		filterer.setMatrix(counts());
		// Threshold 6 against the column sums 10, 4 and 6 drops only S2, so a column whose sum
		// equals the threshold stays.
		filterer.setFilterMethods("col_minsum");
		filterer.setFilterNumbers("6");
		filterer.filter();
		assertEquals(Arrays.asList("S1", "S3"), Arrays.asList(filterer.getFilteredMatrix().getColNames()));
	}

	/** NaN is no occurrence (b has one). */
	@Test
	public void rowMinOccurrenceFilter() {
		MatrixFilterer filterer = new MatrixFilterer();
		filterer.setMatrix(counts());
		filterer.setFilterMethods(MatrixFilterer.ROW_MIN_OCCURRENCE);
		filterer.setFilterNumbers("2");
		filterer.filter();
		assertEquals(Arrays.asList("a"), Arrays.asList(filterer.getFilteredMatrix().getRowNames()));
		// Filtering again with 1 keeps all three rows, so each filter call starts from the matrix
		// given to setMatrix, not from the previous result.
		filterer.setFilterNumbers("1");
		filterer.filter();
		assertEquals(3, filterer.getFilteredMatrix().getMatrix().rows());
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownFilterMethodFails() {
		MatrixFilterer filterer = new MatrixFilterer();
		filterer.setMatrix(counts());
		// row_minsum names no method the filterer knows, and filter() rejects it.
		filterer.setFilterMethods("row_minsum");
		filterer.setFilterNumbers("1");
		filterer.filter();
	}

	@Test
	public void sumDivision() {
		AbundanceMatrixNormalizer normalizer = new AbundanceMatrixNormalizer();
		normalizer.setAbundanceMatrix(counts());
		normalizer.setStandardizationMethods(AbundanceMatrixNormalizer.COLUMN_NORMALIZATION_BY_SUMDIVISION);
		normalizer.normalize();
		Matrix normalized = normalizer.getNormalizedAbundanceMatrix();
		// Entry a/S1 becomes 6 / 10; S2 holds only a's 4, so that column sums to 4 / 4 = 1.
		assertEquals(0.6, normalized.getMatrix().get(0, 0), 1e-12);
		assertEquals(1.0, columnSum(normalized, 1), 1e-12);
		assertTrue(Double.isNaN(normalized.getMatrix().get(1, 2)));
		assertEquals(6.0, counts().getMatrix().get(0, 0), 0.0);
	}

	/** Every column comes down to the smallest column sum; without replacement no count grows. */
	@Test
	public void downSampling() {
		// The smallest column sum is S2's 4, so every column is sampled down to a total of 4, once
		// with the flag off and once with it on. Zeros must stay zero in both modes; the bound by
		// the original count is checked only with the flag off.
		for(boolean byProbability : new boolean[]{false, true}){
			AbundanceMatrixNormalizer.DOWNSAMPLE_BY_PROBAB = byProbability;
			AbundanceMatrixNormalizer normalizer = new AbundanceMatrixNormalizer();
			Matrix input = counts();
			normalizer.setAbundanceMatrix(input);
			normalizer.setStandardizationMethods(AbundanceMatrixNormalizer.COLUMN_NORMALIZATION_BY_DOWN_SAMPLING);
			normalizer.normalize();
			Matrix sampled = normalizer.getNormalizedAbundanceMatrix();
			for(int col = 0; col < 3; col++){
				assertEquals(4.0, columnSum(sampled, col), 0.0);
				for(int row = 0; row < 3; row++){
					double original = input.getMatrix().get(row, col);
					if(original == 0){
						assertEquals(0.0, sampled.getMatrix().get(row, col), 0.0);
					}else if(!byProbability && !Double.isNaN(original)){
						assertTrue(sampled.getMatrix().get(row, col) <= original);
					}
				}
			}
			assertTrue(Double.isNaN(sampled.getMatrix().get(1, 2)));
			// S2 already totals 4, all of it in row a, so sampling cannot move any of it.
			assertEquals(4.0, sampled.getMatrix().get(0, 1), 0.0);
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownNormalizationFails() {
		AbundanceMatrixNormalizer normalizer = new AbundanceMatrixNormalizer();
		normalizer.setAbundanceMatrix(counts());
		normalizer.setStandardizationMethods("col_zscore");
		normalizer.normalize();
	}

	/** Column S2: N=4 over T=1 taxon, Z=2 unseen: 4/5 and 1/(2*5) each. */
	@Test
	public void wittenBellSmoothing() {
		WittenBellSmoother smoother = new WittenBellSmoother();
		smoother.setAbundanceMatrix(counts());
		smoother.smooth();
		Matrix smoothed = smoother.getSmoothedAbundanceMatrix();
		// Row a gets 4 / (N + T) = 4 / 5 = 0.8, and rows b and c get T / (Z(N + T)) = 1 / 10 = 0.1
		// each, so the column totals 1.
		assertEquals(0.8, smoothed.getMatrix().get(0, 1), 1e-12);
		assertEquals(0.1, smoothed.getMatrix().get(2, 1), 1e-12);
		assertEquals(1.0, columnSum(smoothed, 1), 1e-12);
	}

	/** Steps run in list order; a step without component is skipped. */
	@Test
	public void preprocessorOrderAndSkip() {
		MatrixFilterer filterer = new MatrixFilterer();
		filterer.setFilterMethods(MatrixFilterer.COLUMN_MIN_SUM);
		filterer.setFilterNumbers("5");
		AbundanceMatrixNormalizer normalizer = new AbundanceMatrixNormalizer();
		normalizer.setStandardizationMethods(AbundanceMatrixNormalizer.COLUMN_NORMALIZATION_BY_SUMDIVISION);
		Preprocessor preprocessor = new Preprocessor();
		preprocessor.setFilterer(filterer);
		preprocessor.setNormalizer(normalizer);
		// COLUMN_MIN_SUM 5 drops S2 (sum 4) and keeps S1 and S3, then sum division makes S1 total
		// 1. SMOOTHER is listed but no smoother was set, so that step is skipped, and toString
		// names only the two steps that ran, with the normalizer's method in parentheses.
		preprocessor.setPreprocessingSteps(Arrays.asList(Preprocessor.FILTER, Preprocessor.NORMALIZER, Preprocessor.SMOOTHER));
		preprocessor.setMatrix(counts());
		preprocessor.preprocess();
		Matrix result = preprocessor.getPreprocessedAbundanceMatrix();
		assertEquals(Arrays.asList("S1", "S3"), Arrays.asList(result.getColNames()));
		assertEquals(1.0, columnSum(result, 0), 1e-12);
		assertEquals("=" + Preprocessor.FILTER + ", " + Preprocessor.NORMALIZER + " (" + AbundanceMatrixNormalizer.COLUMN_NORMALIZATION_BY_SUMDIVISION + ")", preprocessor.toString());

		Preprocessor nothingSet = new Preprocessor();
		nothingSet.setPreprocessingSteps(Arrays.asList(Preprocessor.FILTER, Preprocessor.NORMALIZER, Preprocessor.SMOOTHER));
		Matrix input = counts();
		nothingSet.setMatrix(input);
		nothingSet.preprocess();
		// With no component set, every listed step is skipped and the result is the very object
		// passed to setMatrix.
		assertSame(input, nothingSet.getPreprocessedAbundanceMatrix());
	}
}
