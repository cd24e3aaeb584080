package be.ac.garvevex.bsb.cooccurrence.conversion;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;

/**
 * Witten-Bell smoothing of the columns (samples) of an abundance matrix (rows taxa).
 * For a column with N reads over T observed taxa and Z unobserved (zero) taxa, an observed
 * taxon with count c gets c/(N+T) and each unobserved taxon T/(Z(N+T)); a column without
 * unobserved taxa gets c/N. Each smoothed column sums to 1. A column without reads stays as it is.
 * NaN entries are left out and stay NaN.
 */
public class WittenBellSmoother {

	private Matrix _abundanceMatrix = new Matrix();
	private Matrix _smoothedAbundanceMatrix = new Matrix();

	public void smooth(){
		Matrix abundances = _abundanceMatrix;
		int rows = abundances.getMatrix().rows();
		int cols = abundances.getMatrix().columns();
		Matrix result = new Matrix(rows, cols);
		result.getMatrix().assign(abundances.getMatrix());
		result.setRowNames(abundances.getRowNames());
		result.setColNames(abundances.getColNames());
		result.setName(abundances.getName());
		for(int col = 0; col < cols; col++){
			double total = 0.0;
			int observed = 0, unobserved = 0;
			for(int row = 0; row < rows; row++){
				double value = abundances.getMatrix().get(row, col);
				if(Double.isNaN(value)){
					continue;
				}
				// Zero and negative values both count as unobserved taxa.
				if(value > 0.0){
					total += value;
					observed++;
				}else{
					unobserved++;
				}
			}
			// A column without positive reads is left as copied, which avoids dividing by zero.
			if(total == 0.0){
				continue;
			}
			for(int row = 0; row < rows; row++){
				double value = abundances.getMatrix().get(row, col);
				if(Double.isNaN(value)){
					continue;
				}
				double smoothed;
				if(unobserved == 0){
					smoothed = value / total;
				}else if(value > 0.0){
					smoothed = value / (total + observed);
				}else{
					// Example: counts 3, 1, 0 give N=4, T=2, Z=1, so the smoothed values are 3/6,
					// 1/6 and 2/6, summing to 1.
					smoothed = observed / (unobserved * (total + observed));
				}
				result.getMatrix().set(row, col, smoothed);
			}
		}
		_smoothedAbundanceMatrix = result;
	}

	public void setAbundanceMatrix(Matrix abundanceMatrix){
		_abundanceMatrix = abundanceMatrix;
	}

	public Matrix getSmoothedAbundanceMatrix(){
		return _smoothedAbundanceMatrix;
	}
}
