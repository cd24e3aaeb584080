/*
 * Filters a count matrix row-wise by minimum occurrence, handing the work to a MatrixFilterer set
 * up with its row minimum-occurrence method. Set the input matrix and the minimum, call
 * prepareCountMatrix, then read getProcessedCountMatrix. main reads a count file, prints its shape
 * and first entry, filters with a minimum of 61 and writes the result.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.garvevex.bsb.cooccurrence.conversion.MatrixFilterer;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;

public class TaraCountDataPreparer {
	
	private Matrix _countMatrix = new Matrix();
	private Matrix _processedCountMatrix = new Matrix();
	/**
	 * Zero unless set; it is the threshold handed to the filterer.
	 */
	private int _minOcc = 0; // number of non-zero occurrence

	public void prepareCountMatrix() {
		MatrixFilterer filterer = new MatrixFilterer();
		filterer.setMatrix(getCountMatrix());
		filterer.setFilterMethods(MatrixFilterer.ROW_MIN_OCCURRENCE);
		// The filterer takes its threshold as a string, which the Integer getter makes easy
		// through toString.
		filterer.setFilterNumbers(this.getMinOcc().toString());
		System.out.println("Filtering count data...");
		filterer.filter();
		System.out.println(filterer.toString());
		// The filterer's output replaces the processed matrix; the input matrix is passed in as it
		// is.
		this.setProcessedCountMatrix(filterer.getFilteredMatrix());
	}

	public Matrix getCountMatrix() {
		return this._countMatrix;
	}

	public void setCountMatrix(Matrix countMatrix) {
		this._countMatrix = countMatrix;
	}

	public Integer getMinOcc() {
		return _minOcc;
	}

	public void setMinOcc(int _minOcc) {
		this._minOcc = _minOcc;
	}

	public Matrix getProcessedCountMatrix() {
		return _processedCountMatrix;
	}

	/**
	 * Private, so the processed matrix is only ever set from the filterer's output.
	 */
	private void setProcessedCountMatrix(Matrix processedCountMatrix) {
		this._processedCountMatrix = processedCountMatrix;
	}
	
	public static void main(String[] args) {
		String countDataLocation = "prokaryotes_counts_TARA.txt";
		Matrix countDataMatrix = new Matrix();
		countDataMatrix.readMatrix(countDataLocation, false);
		System.out.println("Row (taxon) number: " + countDataMatrix.getMatrix().rows());
		System.out.println("Column (sample) number: " + countDataMatrix.getMatrix().columns());
		System.out.println("Row: " + countDataMatrix.getRowName(0));
		System.out.println("Column: " + countDataMatrix.getColName(0));
		System.out.println("First entry: " + countDataMatrix.getMatrix().get(0, 0));
		
		TaraCountDataPreparer preparer = new TaraCountDataPreparer();
		preparer.setCountMatrix(countDataMatrix);
		preparer.setMinOcc(61);
		preparer.prepareCountMatrix();
		// The threshold goes into the file name, e.g. a minimum of 61 gives
		// prokaryotes_counts_TARA_minocc61.txt.
		String outLocation = "prokaryotes_counts_TARA_minocc" + preparer.getMinOcc() + ".txt";
		preparer.getProcessedCountMatrix().writeMatrix(outLocation, "\t", true, true);
	}

}
