package be.ac.garvevex.bsb.cooccurrence.conversion;

import java.util.ArrayList;
import java.util.List;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;

/**
 * Filters the rows or columns of an abundance matrix (rows taxa, columns samples).
 * 
 * COLUMN_MIN_SUM drops the columns whose sum is below the filter number.
 * ROW_MIN_OCCURRENCE drops the rows with fewer non-zero entries than the filter number.
 * NaN entries count neither to a sum nor as an occurrence.
 */
public class MatrixFilterer {

	public static String COLUMN_MIN_SUM = "col_minsum";
	public static String ROW_MIN_OCCURRENCE = "row_minocc";

	private Matrix _matrix = new Matrix();
	private Matrix _filteredMatrix = new Matrix();
	private String _filterMethods = "";
	private String _filterNumbers = "";
	private int _removed = 0;

	/**
	 * Applies the filter method to the matrix.
	 * 
	 * @throws IllegalArgumentException for an unknown method or a threshold that is not a number
	 */
	public void filter(){
		// The threshold is parsed before the method is checked, so an unparsable number fails with
		// NumberFormatException even for an unknown method. Surrounding whitespace is allowed.
		double threshold = Double.parseDouble(_filterNumbers.trim());
		if(_filterMethods.equals(COLUMN_MIN_SUM)){
			List<Integer> toRemove = new ArrayList<Integer>();
			for(int col = 0; col < _matrix.getMatrix().columns(); col++){
				double sum = 0.0;
				for(int row = 0; row < _matrix.getMatrix().rows(); row++){
					double value = _matrix.getMatrix().get(row, col);
					if(!Double.isNaN(value)){
						sum += value;
					}
				}
				// Columns strictly below the threshold go; a column whose sum equals it is kept.
				if(sum < threshold){
					toRemove.add(col);
				}
			}
			_removed = toRemove.size();
			_filteredMatrix = MatrixToolsProvider.getSubMatrixWithoutColIndices(_matrix, toRemove);
		}else if(_filterMethods.equals(ROW_MIN_OCCURRENCE)){
			List<Integer> toRemove = new ArrayList<Integer>();
			for(int row = 0; row < _matrix.getMatrix().rows(); row++){
				int occurrences = 0;
				for(int col = 0; col < _matrix.getMatrix().columns(); col++){
					double value = _matrix.getMatrix().get(row, col);
					// Negative values count as occurrences; only exact zeros and NaN do not.
					if(value != 0.0 && !Double.isNaN(value)){
						occurrences++;
					}
				}
				if(occurrences < threshold){
					toRemove.add(row);
				}
			}
			_removed = toRemove.size();
			// Rows are removed by transposing, dropping columns and transposing back, so row
			// names, column names and the matrix name carry through.
			_filteredMatrix = MatrixToolsProvider.getTransposedMatrix(MatrixToolsProvider.getSubMatrixWithoutColIndices(MatrixToolsProvider.getTransposedMatrix(_matrix), toRemove));
		}else{
			throw new IllegalArgumentException("Filter method " + _filterMethods + " is not supported! Supported are " + COLUMN_MIN_SUM + " and " + ROW_MIN_OCCURRENCE + ".");
		}
	}

	public void setMatrix(Matrix matrix){
		_matrix = matrix;
	}

	public void setFilterMethods(String filterMethods){
		_filterMethods = filterMethods;
	}

	/**
	 * @param filterNumbers the threshold of the filter method, as text
	 */
	public void setFilterNumbers(String filterNumbers){
		_filterNumbers = filterNumbers;
	}

	public Matrix getFilteredMatrix(){
		return _filteredMatrix;
	}

	@Override
	public String toString(){
		// Any method other than COLUMN_MIN_SUM reports rows. Before filter runs, the filtered
		// matrix is empty and the removed count is zero.
		String removedWhat = _filterMethods.equals(COLUMN_MIN_SUM) ? "columns" : "rows";
		return "Filter method=" + _filterMethods + ", threshold=" + _filterNumbers + "\n"
			+ "Input matrix: " + _matrix.getMatrix().rows() + " rows, " + _matrix.getMatrix().columns() + " columns\n"
			+ "Removed " + removedWhat + ": " + _removed + "\n"
			+ "Filtered matrix: " + _filteredMatrix.getMatrix().rows() + " rows, " + _filteredMatrix.getMatrix().columns() + " columns";
	}
}
