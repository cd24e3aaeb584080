/*
 * Aligns a second abundance matrix to the sample columns of a first one. matchCrossKingdomMatrices
 * rewrites the second matrix's column names so they can equal the first matrix's names, and
 * matches the two column-wise through MatrixToolsProvider. It then rebuilds the matched result
 * with its columns in the first matrix's order. Both input matrices must be set before the call,
 * and the result is read with getKingdom2Output.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;

import cern.colt.matrix.DoubleMatrix1D;

import java.util.HashMap;
import java.util.Map;

public class TaraCrossKingdomDataMatcher {
	
	private Matrix _kingdom1Matrix = new Matrix(); //eukaryotes
	private Matrix _kingdom2Matrix = new Matrix(); //prokaryotes
	private Matrix _kingdom2Output = new Matrix();
	
	public void matchCrossKingdomMatrices() {
		int counter = 0;
		for(String name: this._kingdom2Matrix.getColNames()){
			// Every X is removed and every underscore becomes a hyphen, so X12_DCM turns into
			// 12-DCM.
			name = name.replace("X", "");
			name = name.replace("_", "-");
			// Renames the second input matrix in place, so the caller's matrix keeps the rewritten
			// names after the call.
			this._kingdom2Matrix.setColName(counter, name);
			counter++;
		}
		this.setKingdom2Output(MatrixToolsProvider.matchMatricesColumnWise(this.getKingdom1Matrix(),this.getKingdom2Matrix()));
		
		// now reorder output according to kingdom 1
		Map<String, DoubleMatrix1D> tempColumnMap = new HashMap<String, DoubleMatrix1D>();
		// Maps each matched column name to a view of that column, so columns can be fetched by the
		// first matrix's names.
		for(int colIndex = 0; colIndex < this._kingdom2Output.getMatrix().columns(); colIndex++) {
			tempColumnMap.put(this._kingdom2Output.getColName(colIndex), this._kingdom2Output.getMatrix().viewColumn(colIndex));
		}
		// Sized by the first matrix's column count, so output column i lines up with the first
		// matrix's column i.
		Matrix tempMatrix = new Matrix(this.getKingdom2Output().getMatrix().rows(), this._kingdom1Matrix.getMatrix().columns());
		tempMatrix.setRowNames(this.getKingdom2Output().getRowNames());
		for(int colIndexKing1 = 0; colIndexKing1 < this._kingdom1Matrix.getMatrix().columns(); colIndexKing1++) {
			if(tempColumnMap.containsKey(this._kingdom1Matrix.getColName(colIndexKing1))) {
				tempMatrix.setColName(colIndexKing1, this._kingdom1Matrix.getColName(colIndexKing1));
				// Copies the column's values as an array into the new matrix at the first matrix's
				// position.
				tempMatrix.setColumn(colIndexKing1, tempColumnMap.get(this._kingdom1Matrix.getColName(colIndexKing1)).toArray());
			} else {
				// A sample with no matching column only logs this message; that output column gets
				// no name and no copied values.
				System.err.println("Missing column " + this._kingdom1Matrix.getColName(colIndexKing1) + " in kingdom 2 matrix!");
			}
		}
		// The reordered matrix replaces the column-wise match as the output.
		this.setKingdom2Output(tempMatrix);
	}

	public Matrix getKingdom1Matrix() {
		return _kingdom1Matrix;
	}

	public void setKingdom1Matrix(Matrix kingdom1Matrix) {
		this._kingdom1Matrix = kingdom1Matrix;
	}

	public Matrix getKingdom2Matrix() {
		return _kingdom2Matrix;
	}

	public void setKingdom2Matrix(Matrix kingdom2Matrix) {
		this._kingdom2Matrix = kingdom2Matrix;
	}
	
	public Matrix getKingdom2Output() {
		return _kingdom2Output;
	}

	public void setKingdom2Output(Matrix kingdom2Output) {
		this._kingdom2Output = kingdom2Output;
	}

	public static void main(String[] args) {
		String locationKingdom1Matrix = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Results/TARA-bio-abio/InputInteractionInfo/" + 
				"180_2000_DCM_eukaryotes_abundances_matched.txt";
		Matrix kingdom1Matrix = new Matrix();
		kingdom1Matrix.readMatrix(locationKingdom1Matrix, false);
		String locationKingdom2Matrix = 
				"/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Results/TARA-bio-abio/InputInteractionInfo/" +
				"final_TARA_prokaryotes_genera_vs2_norm_count_matrix.txt";
		Matrix kingdom2Matrix = new Matrix();
		kingdom2Matrix.readMatrix(locationKingdom2Matrix, false);
		TaraCrossKingdomDataMatcher crossKingdomMatcher = new TaraCrossKingdomDataMatcher();
		crossKingdomMatcher.setKingdom1Matrix(kingdom1Matrix);
		crossKingdomMatcher.setKingdom2Matrix(kingdom2Matrix);
		crossKingdomMatcher.matchCrossKingdomMatrices();
		crossKingdomMatcher.getKingdom2Output().writeMatrix(
				"final_TARA_prokaryotes_genera_vs2_norm_count_matrix_euksample-subset.txt", "\t", true, true);
		
	}

}
