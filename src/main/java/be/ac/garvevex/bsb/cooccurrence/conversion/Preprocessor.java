/*
 * Each step receives the previous step's output matrix, and only the last output is kept. The
 * caller must fully configure the components (method, threshold) beforehand, because only their
 * input matrix is set here. toString walks the same step list under the same conditions, so it
 * reports the steps preprocess actually runs.
 */
package be.ac.garvevex.bsb.cooccurrence.conversion;

import java.util.ArrayList;
import java.util.List;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;

/**
 * Runs the preprocessing steps (FILTER, NORMALIZER, SMOOTHER) in the order of the step list on
 * the matrix. A step whose component was never set is skipped.
 */
public class Preprocessor {

	public static String FILTER = "filter";
	public static String NORMALIZER = "normalizer";
	public static String SMOOTHER = "smoother";

	private MatrixFilterer _filterer = null;
	private AbundanceMatrixNormalizer _normalizer = null;
	private WittenBellSmoother _smoother = null;
	private List<String> _preprocessingSteps = new ArrayList<String>();
	private Matrix _matrix = new Matrix();
	private Matrix _preprocessedAbundanceMatrix = new Matrix();

	public void preprocess(){
		// If no step runs, current stays the input itself, so the result is the very object given
		// to setMatrix, not a copy.
		Matrix current = _matrix;
		for(String step : _preprocessingSteps){
			// Step names match exactly, and an unknown name is passed over silently. A name listed
			// twice runs its component twice, the second time on the first run's output.
			if(step.equals(FILTER) && _filterer != null){
				_filterer.setMatrix(current);
				// If filter throws for an unknown method or a non-numeric threshold, the stored
				// result keeps its earlier value, since it is only assigned after the loop.
				_filterer.filter();
				current = _filterer.getFilteredMatrix();
			}else if(step.equals(NORMALIZER) && _normalizer != null){
				_normalizer.setAbundanceMatrix(current);
				_normalizer.normalize();
				current = _normalizer.getNormalizedAbundanceMatrix();
			}else if(step.equals(SMOOTHER) && _smoother != null){
				_smoother.setAbundanceMatrix(current);
				_smoother.smooth();
				current = _smoother.getSmoothedAbundanceMatrix();
			}
		}
		_preprocessedAbundanceMatrix = current;
	}

	public void setFilterer(MatrixFilterer filterer){
		_filterer = filterer;
	}

	public void setNormalizer(AbundanceMatrixNormalizer normalizer){
		_normalizer = normalizer;
	}

	public void setSmoother(WittenBellSmoother smoother){
		_smoother = smoother;
	}

	public void setPreprocessingSteps(List<String> preprocessingSteps){
		_preprocessingSteps = preprocessingSteps;
	}

	public void setMatrix(Matrix matrix){
		_matrix = matrix;
	}

	public Matrix getPreprocessedAbundanceMatrix(){
		return _preprocessedAbundanceMatrix;
	}

	/**
	 * "=" followed by the steps that are carried out, in order, or "=none".
	 */
	@Override
	public String toString(){
		List<String> done = new ArrayList<String>();
		for(String step : _preprocessingSteps){
			if(step.equals(FILTER) && _filterer != null){
				done.add(FILTER);
			}else if(step.equals(NORMALIZER) && _normalizer != null){
				// These conditions must mirror those in preprocess, or the report would list steps
				// that never ran.
				done.add(NORMALIZER + " (" + _normalizer.getStandardizationMethods() + ")");
			}else if(step.equals(SMOOTHER) && _smoother != null){
				done.add(SMOOTHER + " (Witten-Bell)");
			}
		}
		if(done.isEmpty()){
			return "=none";
		}
		// For example, filter then normalizer with col_sumdivision gives "=filter, normalizer
		// (col_sumdivision)".
		String result = "=";
		for(int index = 0; index < done.size(); index++){
			result += (index > 0 ? ", " : "") + done.get(index);
		}
		return result;
	}
}
