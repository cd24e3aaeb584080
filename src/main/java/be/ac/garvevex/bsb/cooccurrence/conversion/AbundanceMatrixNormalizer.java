package be.ac.garvevex.bsb.cooccurrence.conversion;

import java.util.Random;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;

/**
 * Normalizes the columns (samples) of an abundance matrix (rows taxa).
 * 
 * COLUMN_NORMALIZATION_BY_SUMDIVISION divides every column by its sum (a column summing to
 * zero stays as it is).
 * COLUMN_NORMALIZATION_BY_DOWN_SAMPLING reduces every column to the smallest column sum of the
 * matrix, by drawing that many reads at random from the column's reads (counts are rounded to
 * whole reads): without replacement (rarefaction) by default, or, if DOWNSAMPLE_BY_PROBAB is
 * set, independently with the probability of each taxon's share of the column.
 * NaN entries are left out of sums and draws and stay NaN.
 */
public class AbundanceMatrixNormalizer {

	public static String COLUMN_NORMALIZATION_BY_DOWN_SAMPLING = "col_downsampling";
	public static String COLUMN_NORMALIZATION_BY_SUMDIVISION = "col_sumdivision";

	/** Down-sampling draws each read independently by probability instead of without replacement. */
	public static boolean DOWNSAMPLE_BY_PROBAB = false;

	private Matrix _abundanceMatrix = new Matrix();
	private Matrix _normalizedAbundanceMatrix = new Matrix();
	private String _standardizationMethods = "";
	private Random _random = new Random();

	/**
	 * Normalizes a copy of the abundance matrix with the standardization method.
	 * 
	 * @throws IllegalArgumentException for an unknown method
	 */
	public void normalize(){
		// Results go into a copy, so the input matrix and its names are left untouched. Entries
		// the chosen method does not overwrite (NaN, zero-sum columns) keep their input value.
		Matrix abundances = getAbundanceMatrix();
		int rows = abundances.getMatrix().rows();
		int cols = abundances.getMatrix().columns();
		Matrix result = new Matrix(rows, cols);
		result.getMatrix().assign(abundances.getMatrix());
		result.setRowNames(abundances.getRowNames());
		result.setColNames(abundances.getColNames());
		result.setName(abundances.getName());
		if(_standardizationMethods.equals(COLUMN_NORMALIZATION_BY_SUMDIVISION)){
			for(int col = 0; col < cols; col++){
				double sum = getColumnSum(abundances, col);
				// A column summing to zero is skipped to avoid dividing by zero. Example: a column
				// 2, 6, NaN sums to 8 and becomes 0.25, 0.75, NaN.
				if(sum != 0.0){
					for(int row = 0; row < rows; row++){
						result.getMatrix().set(row, col, abundances.getMatrix().get(row, col) / sum);
					}
				}
			}
		}else if(_standardizationMethods.equals(COLUMN_NORMALIZATION_BY_DOWN_SAMPLING)){
			// The target is the smallest rounded read count over all columns, so that column keeps
			// all its reads when drawing without replacement. Example: columns with 3+1 and 5+5
			// reads give target 4.
			long target = Long.MAX_VALUE;
			for(int col = 0; col < cols; col++){
				target = Math.min(target, getReadCount(abundances, col));
			}
			for(int col = 0; col < cols; col++){
				downsampleColumn(abundances, result, col, target);
			}
		}else{
			throw new IllegalArgumentException("Standardization method " + _standardizationMethods + " is not supported! Supported are "
					+ COLUMN_NORMALIZATION_BY_DOWN_SAMPLING + " and " + COLUMN_NORMALIZATION_BY_SUMDIVISION + ".");
		}
		_normalizedAbundanceMatrix = result;
	}

	private static double getColumnSum(Matrix matrix, int col){
		double sum = 0.0;
		for(int row = 0; row < matrix.getMatrix().rows(); row++){
			double value = matrix.getMatrix().get(row, col);
			if(!Double.isNaN(value)){
				sum += value;
			}
		}
		return sum;
	}

	private static long getReads(Matrix matrix, int row, int col){
		double value = matrix.getMatrix().get(row, col);
		// Negative and NaN entries count as zero reads; other entries round to the nearest whole
		// read.
		if(Double.isNaN(value) || value <= 0.0){
			return 0;
		}
		return Math.round(value);
	}

	private static long getReadCount(Matrix matrix, int col){
		long reads = 0;
		for(int row = 0; row < matrix.getMatrix().rows(); row++){
			reads += getReads(matrix, row, col);
		}
		return reads;
	}

	/*
	 * Draws target reads from the column of the input into the column of the result.
	 */
	private void downsampleColumn(Matrix input, Matrix result, int col, long target){
		int rows = input.getMatrix().rows();
		long[] remaining = new long[rows];
		long total = 0;
		for(int row = 0; row < rows; row++){
			remaining[row] = getReads(input, row, col);
			total += remaining[row];
		}
		long[] drawn = new long[rows];
		long pool = total;
		// Stopping at an empty pool also keeps an all-zero column, or one without rows, from
		// reading remaining[0].
		for(long draw = 0; draw < target && pool > 0; draw++){
			// pick lies in [0, pool), so the walk below stops at a row with reads left. Rows with
			// no reads add nothing to cumulated and are never chosen.
			long pick = (long)(_random.nextDouble() * pool);
			int row = 0;
			long cumulated = remaining[0];
			while(cumulated <= pick){
				row++;
				cumulated += remaining[row];
			}
			drawn[row]++;
			// In probability mode the counts are not decremented, so every draw uses the column's
			// original shares. One taxon may then be drawn more often than it has reads.
			if(!DOWNSAMPLE_BY_PROBAB){
				remaining[row]--;
				pool--;
			}
		}
		for(int row = 0; row < rows; row++){
			// Every non-NaN entry is overwritten, including negative or fractional ones.
			if(!Double.isNaN(input.getMatrix().get(row, col))){
				result.getMatrix().set(row, col, drawn[row]);
			}
		}
	}

	public void setAbundanceMatrix(Matrix abundanceMatrix){
		_abundanceMatrix = abundanceMatrix;
	}

	public Matrix getAbundanceMatrix(){
		return _abundanceMatrix;
	}

	public void setStandardizationMethods(String standardizationMethods){
		_standardizationMethods = standardizationMethods;
	}

	public String getStandardizationMethods(){
		return _standardizationMethods;
	}

	public Matrix getNormalizedAbundanceMatrix(){
		return _normalizedAbundanceMatrix;
	}
}
