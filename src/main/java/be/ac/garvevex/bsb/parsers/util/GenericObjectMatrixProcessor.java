package be.ac.garvevex.bsb.parsers.util;

import org.apache.log4j.Logger;
import org.ujmp.core.Matrix;

/**
 * Base of the processors of a table read into an object matrix (UJMP). The table is read with
 * every cell kept, the header line as row 0. processMatrix reads the input matrix and sets the
 * output matrix.
 */
public abstract class GenericObjectMatrixProcessor {

	/**
	 * Named after the concrete subclass, not this base class.
	 */
	private Logger _logger = Logger.getLogger(this.getClass());

	private Matrix _inputMatrix;
	private Matrix _outputMatrix;

	public abstract void processMatrix();

	/**
	 * Reads the delimited file into the input matrix (only the first character of the separator
	 * is used). The read matrix is copied, so that its cells can be changed.
	 */
	public void setInputMatrixFile(String file, String separator) {
		try {
			// On any failure, including an empty separator, the error is logged and the input
			// matrix keeps its previous value.
			this._inputMatrix = Matrix.Factory.importFrom().file(file).asDenseCSV(separator.charAt(0)).clone();
		} catch (Exception e) {
			getLogger().error("Could not read matrix file " + file + ": " + e.getMessage());
		}
	}

	public void setInputMatrix(Matrix inputMatrix) {
		this._inputMatrix = inputMatrix;
	}

	public Matrix getInputMatrix() {
		return _inputMatrix;
	}

	public void setOutputMatrix(Matrix outputMatrix) {
		this._outputMatrix = outputMatrix;
	}

	public Matrix getOutputMatrix() {
		return _outputMatrix;
	}

	public Logger getLogger() {
		return _logger;
	}
}
