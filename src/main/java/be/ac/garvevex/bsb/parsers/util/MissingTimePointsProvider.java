/*
 * Fills gaps in a matrix whose column names carry an integer time point after the separator,
 * producing an extended matrix in which each missing time point appears as an all-NaN column.
 * addMissingTimePoints reads the first and last column's time points as the range and walks that
 * range while stepping through the existing columns in order. It then builds a new matrix with one
 * column per time point, named "time_" plus the number. setMatrix must be called first, and the
 * result is read through getExtendedMatrix.
 */
package be.ac.garvevex.bsb.parsers.util;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import java.util.ArrayList;
import java.util.List;

public class MissingTimePointsProvider {
	
	/**
	 * Public and not final, so changing it alters how every column name is parsed.
	 */
	public static String TIME_POINT_SEPARATOR = "_"; // separator between "time"-stamp and actual time point
	
	private Matrix _matrix = new Matrix();

	private Matrix _extendedMatrix = new Matrix();
	
	/**
	 * Builds the extended matrix from {@link MissingTimePointsProvider#_matrix}, adding possibly missing time points as NaN columns.
	 */
	public void addMissingTimePoints(){
		// Takes the second token after splitting on the separator, so "time_3" gives 3; a name
		// without the separator throws an index exception, and a non-numeric token throws
		// NumberFormatException.
		int startTimePoint = Integer.parseInt(this.getMatrix().getColName(0).split(MissingTimePointsProvider.TIME_POINT_SEPARATOR)[1]);
		int stopTimePoint = Integer.parseInt(this.getMatrix().getColName(this.getMatrix().getMatrix().columns() - 1).split(MissingTimePointsProvider.TIME_POINT_SEPARATOR)[1]);
		// For example, start 1 and stop 10 with 8 columns gives 2. At zero or less, the input
		// matrix object itself becomes the extended matrix.
		int numberMissingTimepoints = stopTimePoint - startTimePoint + 1 - this.getMatrix().getMatrix().columns(); 
		System.out.println("Number of missing time points: " + numberMissingTimepoints);
		int colIndex = 0; int currentTimePoint = 0; 
		// One NaN column with an entry per row is shared by every missing slot.
		DoubleMatrix1D missingValueColumn = new DenseDoubleMatrix1D(this.getMatrix().getMatrix().rows());
		missingValueColumn = missingValueColumn.assign(Double.NaN);
		List<DoubleMatrix1D> columns = new ArrayList<DoubleMatrix1D>();
		List<Integer> missingTimePoints = new ArrayList<Integer>();
		Integer timePoint = startTimePoint;
		if(numberMissingTimepoints > 0){
			for(timePoint = startTimePoint; timePoint <= stopTimePoint; timePoint++){
				// The cursor into the existing columns only advances on a match, so columns must
				// be in ascending time order. For example, with time_1, time_2 and time_4, time
				// point 3 meets time_4 at index 2, a NaN column is added, and time point 4 then
				// matches index 2.
				currentTimePoint = Integer.parseInt(this._matrix.getColName(colIndex).split(MissingTimePointsProvider.TIME_POINT_SEPARATOR)[1]);
				System.out.println("Current time point = " + currentTimePoint);
				System.out.println("Time point = " + timePoint);
				if(currentTimePoint != timePoint){
					missingTimePoints.add(timePoint);
					columns.add(missingValueColumn);
					System.out.println("Time point missing!");
				}else{
					// A Colt view of the column is kept; its values are copied out with toArray
					// when the extended matrix is filled.
					columns.add(this.getMatrix().getMatrix().viewColumn(colIndex));
					colIndex ++;
				}
			}
			System.out.println(missingTimePoints);
			// build an extended matrix with the missing time points:
			this.setExtendedMatrix(new Matrix(this.getMatrix().getMatrix().rows(), stopTimePoint - startTimePoint + 1));
			this.getExtendedMatrix().setRowNames(this.getMatrix().getRowNames());
			this.getExtendedMatrix().setName(this.getMatrix().getName());
			colIndex = 0;
			for(timePoint = startTimePoint; timePoint <= stopTimePoint; timePoint++){
				// Names are rebuilt with the "time_" prefix whatever prefix the input columns
				// used.
				this.getExtendedMatrix().setColName(colIndex, "time_" + timePoint);
				this.getExtendedMatrix().setColumn(colIndex, columns.get(colIndex).toArray());
				colIndex ++;
			}
			
		}else{
			// The extended matrix is then the same object as the input, so changes to one show in
			// the other.
			this.setExtendedMatrix(this.getMatrix());
		}
	}
	
	public Matrix getMatrix() {
		return _matrix;
	}

	public void setMatrix(Matrix matrix) {
		this._matrix = matrix;
	}

	public Matrix getExtendedMatrix() {
		return _extendedMatrix;
	}

	/**
	 * Private, so the extended matrix is only replaced by addMissingTimePoints.
	 */
	private void setExtendedMatrix(Matrix extendedMatrix) {
		this._extendedMatrix = extendedMatrix;
	}


	public static void main(String[] args) {
		String experiment = "M3_feces";
		String matLocation = "/Users/user/Documents/Documents_User/BSB_Lab/Data/StudyB/Parsed/genusLevelParsed/" + experiment + "_L6_counts.txt";
		Matrix mat = new Matrix();
		mat.readMatrix(matLocation, false);
		MissingTimePointsProvider mtpProvider = new MissingTimePointsProvider();
		mtpProvider.setMatrix(mat);
		mtpProvider.addMissingTimePoints();
		Matrix extendedMatrix = mtpProvider.getExtendedMatrix();
		extendedMatrix.writeMatrix(experiment + "_L6_counts_extended.txt", "\t", true, true);
		String outputLocation = experiment + "_L6_counts_extended.txt";
		// Reads the written file back and prints its row count and first value to check that it
		// can be parsed again.
		Matrix testRead = new Matrix();
		testRead.readMatrix(outputLocation, false);
		System.out.println("test matrix:\n " + testRead.getMatrix().rows() + "\n" + testRead.getMatrix().get(0, 0));
	}

}
