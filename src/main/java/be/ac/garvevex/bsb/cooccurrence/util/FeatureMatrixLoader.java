package be.ac.garvevex.bsb.cooccurrence.util;

import org.apache.log4j.Logger;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;

/**
 * Appends the rows of a feature matrix file (rows features, columns samples, Matrix file
 * layout) under the rows of an abundance matrix. Columns are matched by sample name; a sample
 * missing from the feature file gets NaN in the feature rows.
 */
public class FeatureMatrixLoader {

	/** Node attribute marking feature (e.g. environmental factor) nodes in networks. */
	public static String IS_FEATURE_ATTRIB = "isFeature";
	/** Value of IS_FEATURE_ATTRIB for feature nodes (a boolean annotation). */
	public static Boolean FEATURE_PRESENT_VALUE = Boolean.TRUE;

	private Matrix _abundances;
	private String _featureFile;
	private boolean _verbose;
	/**
	 * Until loadFeatures runs, the getter returns this empty matrix.
	 */
	private Matrix _matrixWithFeatures = new Matrix();

	/**
	 * @param abundances abundance matrix
	 * @param featureFile feature matrix file
	 * @param verbose log the number of features and unmatched samples
	 */
	public FeatureMatrixLoader(Matrix abundances, String featureFile, boolean verbose){
		_abundances = abundances;
		_featureFile = featureFile;
		_verbose = verbose;
	}

	public void loadFeatures(){
		Matrix features = new Matrix();
		features.readMatrix(_featureFile, false);
		int samples = _abundances.getMatrix().columns();
		// Feature rows follow the abundance column order, so the row-wise merge can line up
		// columns by index.
		Matrix alignedFeatures = new Matrix(features.getMatrix().rows(), samples);
		alignedFeatures.setRowNames(features.getRowNames());
		alignedFeatures.setColNames(_abundances.getColNames());
		int unmatched = 0;
		for(int col = 0; col < samples; col++){
			// Samples match by exact column name. A negative index means the feature file lacks
			// the sample.
			int featureCol = features.getIndexOfColName(_abundances.getColName(col));
			if(featureCol >= 0){
				alignedFeatures.setColumn(col, features.getMatrix().viewColumn(featureCol).toArray());
			}else{
				// NaN marks the missing values, where 0 would read as a measured value.
				alignedFeatures.getMatrix().viewColumn(col).assign(Double.NaN);
				unmatched++;
			}
		}
		_matrixWithFeatures = MatrixToolsProvider.mergeMatricesRowWise(_abundances, alignedFeatures);
		if(_verbose){
			// The number logged is the feature rows of the file, not the matched samples.
			Logger.getLogger(FeatureMatrixLoader.class.getName()).info("Appended " + features.getMatrix().rows() + " features; "
					+ unmatched + " samples have no feature values.");
		}
	}

	public Matrix getMatrixWithFeatures(){
		return _matrixWithFeatures;
	}
}
