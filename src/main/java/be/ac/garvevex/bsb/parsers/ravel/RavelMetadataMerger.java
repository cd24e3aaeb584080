/*
 * Combines a table of time-varying variables, with one row per subject and time point, with a
 * public feature matrix whose columns are samples named like ID_<subject>_<suffix>. The six
 * variable columns are read once into _timeVaryingVariables, a map of lists that later calls
 * reuse. getSubjectSpecificTimeVaryingFeatures turns one subject's rows into a four-row matrix
 * with one column per time point. getTimeVaryingFeatureFile joins these per-subject matrices side
 * by side, and mergePublicAndPrivateFeatureFile merges the result row-wise with the public
 * features. appendTimeVaryingFeaturesToSubjectSpecificMatrices adds the same four rows to each
 * per-subject matrix in a folder.
 */
package be.ac.garvevex.bsb.parsers.ravel;

import be.ac.garvevex.bsb.cooccurrence.matrixtools.BatchMatrixLoader;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.util.ArrayTools;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Class to merge the private time-varying metadata with the public features
 *
 */
public class RavelMetadataMerger {
	
	/**
	 * Column positions in the time-varying table; column 0 holds the subject id.
	 */
	private static int TIME_POINT_COLUMN = 1;
	private static int TIME_VAR_MENSES_COLUMN = 2;
	private static int TIME_VAR_TAMPON_COLUMN = 3;
	private static int TIME_VAR_WBC_COLUMN = 4;
	private static int TIME_VAR_TREATMENT_COLUMN = 5;
	private static String SUBJID = "subjId";
	private static String TIMEPOINT = "timepoint";
	private static String MENSES = "menses";
	private static String TAMPON = "tampon";
	private static String MEDICATION = "medication";
	private static String WBC = "wbc";
	
	private Matrix _timeVaryingFeatures = new Matrix();
	private Matrix _features = new Matrix();
	/**
	 * Map from variable name to that variable's column values; all lists share the same row order,
	 * so index i in each list describes the same table row.
	 */
	private Map<String, List<Double>> _timeVaryingVariables = new HashMap<String, List<Double>>();
	
	/**
	 * Fills the map from the columns of _timeVaryingFeatures; callers run it only while the map is
	 * empty, so later changes to that matrix are not picked up.
	 */
	private void assembleTimeVaryingFeatures() {
		this._timeVaryingVariables.put(RavelMetadataMerger.SUBJID, ArrayTools.arrayToList(this.getTimeVaryingFeatures().getMatrix().viewColumn(0).toArray()));
		this._timeVaryingVariables.put(RavelMetadataMerger.TIMEPOINT, ArrayTools.arrayToList(this.getTimeVaryingFeatures().getMatrix().viewColumn(RavelMetadataMerger.TIME_POINT_COLUMN).toArray()));
		this._timeVaryingVariables.put(RavelMetadataMerger.MENSES, ArrayTools.arrayToList(this.getTimeVaryingFeatures().getMatrix().viewColumn(RavelMetadataMerger.TIME_VAR_MENSES_COLUMN).toArray()));
		this._timeVaryingVariables.put(RavelMetadataMerger.TAMPON, ArrayTools.arrayToList(this.getTimeVaryingFeatures().getMatrix().viewColumn(RavelMetadataMerger.TIME_VAR_TAMPON_COLUMN).toArray()));
		this._timeVaryingVariables.put(RavelMetadataMerger.WBC, ArrayTools.arrayToList(this.getTimeVaryingFeatures().getMatrix().viewColumn(RavelMetadataMerger.TIME_VAR_WBC_COLUMN).toArray()));
		this._timeVaryingVariables.put(RavelMetadataMerger.MEDICATION, ArrayTools.arrayToList(this.getTimeVaryingFeatures().getMatrix().viewColumn(RavelMetadataMerger.TIME_VAR_TREATMENT_COLUMN).toArray()));
	}
	
	/**
	 * Loads every matrix in inputFolder, adds the four time-varying rows for its subject, and
	 * writes it under the same name into outputFolder.
	 */
	public void appendTimeVaryingFeaturesToSubjectSpecificMatrices(String inputFolder, String outputFolder) {
		if (this._timeVaryingVariables.isEmpty()){
			this.assembleTimeVaryingFeatures();
		}
		BatchMatrixLoader matrixLoader = new BatchMatrixLoader();
		matrixLoader.setMatrixFolder(inputFolder);
		matrixLoader.loadMatrices();
		int subjId = 0;
		String name = "";
		Matrix timeVaryingVariables = new Matrix();
		int inputMatrixTimePoints = 0;
		int variableTimePoints = 0;
		for (Matrix matrix: matrixLoader.getMatrices()){
			name = matrix.getName();
			// The subject id comes from the first column name, so ID_400_F3 yields 400; every
			// column is assumed to belong to that subject.
			subjId = Integer.parseInt(matrix.getColName(0).split("_")[1]);
			System.out.println("Processing matrix for subject "+ subjId);
			// get data for this subject
			timeVaryingVariables = this.getSubjectSpecificTimeVaryingFeatures(subjId);
			inputMatrixTimePoints = matrix.getMatrix().columns();
			System.out.println("Subject "+subjId+" has "+inputMatrixTimePoints+" time points.");
			variableTimePoints = timeVaryingVariables.getMatrix().columns();
			System.out.println("There are "+variableTimePoints+" time points for "+subjId+" in the private feature file.");
			// Only the column counts are compared, not the column names; if they differ, an error
			// is printed and no file is written for that matrix.
			if (inputMatrixTimePoints == variableTimePoints){
				matrix = MatrixToolsProvider.mergeMatricesRowWise(matrix, timeVaryingVariables);
				matrix.writeMatrix(outputFolder+File.separator+name, "\t", true, true);
			}else{
				System.err.println("The time-dependent variables have a different number of time points ("+variableTimePoints+") than the input matrix ("+inputMatrixTimePoints+") for matrix "+matrix.getName()+" (subject id: "+subjId+") !) ");
			}
		}
	}
	
	/**
	 * Returns rows menses, tampon, wbc and medication, with one column per table row of this
	 * subject, kept in table order.
	 */
	public Matrix getSubjectSpecificTimeVaryingFeatures(int subjectId){
		if (this._timeVaryingVariables.isEmpty()){
			this.assembleTimeVaryingFeatures();
		}
		List<Double> subjectIds = this._timeVaryingVariables.get(RavelMetadataMerger.SUBJID);
		// number of time points
		int timePoints = 0;
		// A first pass counts the subject's rows so that the matrix can be sized before it is
		// filled.
		for (Double subj: subjectIds){
			if (subj.intValue() == subjectId){
				timePoints++;
			}
		}
		System.out.println("Got "+timePoints+" time points for subject "+subjectId);
		Matrix timeVaryingFeatureMatrix = new Matrix(4, timePoints);
		timeVaryingFeatureMatrix.setRowName(0, RavelMetadataMerger.MENSES);
		timeVaryingFeatureMatrix.setRowName(1, RavelMetadataMerger.TAMPON);
		timeVaryingFeatureMatrix.setRowName(2, RavelMetadataMerger.WBC);
		timeVaryingFeatureMatrix.setRowName(3, RavelMetadataMerger.MEDICATION);
		int colCounter = 0;
		for (int index=0; index < subjectIds.size(); index++){
			// Numeric comparison of the unboxed Double with the int; the counting pass truncates
			// with intValue, so an id such as 400.5 is counted but not matched, and the warning
			// below reports this.
			if (subjectIds.get(index) == subjectId){
				timeVaryingFeatureMatrix.getMatrix().set(0, colCounter, this._timeVaryingVariables.get(RavelMetadataMerger.MENSES).get(index));
				timeVaryingFeatureMatrix.getMatrix().set(1, colCounter, this._timeVaryingVariables.get(RavelMetadataMerger.TAMPON).get(index));
				timeVaryingFeatureMatrix.getMatrix().set(2, colCounter, this._timeVaryingVariables.get(RavelMetadataMerger.WBC).get(index));
				timeVaryingFeatureMatrix.getMatrix().set(3, colCounter, this._timeVaryingVariables.get(RavelMetadataMerger.MEDICATION).get(index));
				// The time point is a Double, so the column name reads like ID_400_3.0.
				timeVaryingFeatureMatrix.setColName(colCounter, "ID_"+subjectId+"_"+this._timeVaryingVariables.get(TIMEPOINT).get(index));
				colCounter++;
			}
		}
		if (colCounter < timePoints){
			System.err.println("Missed a time point for subject "+subjectId+"!");
		}
		return timeVaryingFeatureMatrix;
	}
	
	/**
	 * Subject ids are collected from the public column names as strings, so the TreeSet orders
	 * them as text, with "1000" before "400". Per-subject matrices are joined in that order, and
	 * subjects in subjectsToOmit are skipped.
	 */
	public Matrix getTimeVaryingFeatureFile(Set<Integer> subjectsToOmit){
		if (this._timeVaryingVariables.isEmpty()){
			this.assembleTimeVaryingFeatures();
		}
		System.out.println("Number of data points in public feature file: "+this.getFeatures().getMatrix().columns());
		System.out.println("Number of data points in private feature file: "+this._timeVaryingVariables.get(RavelMetadataMerger.SUBJID).size());
		Set<String> subjectsInPublicFeatureFile = new TreeSet<String>();
		String subjectIdStr = "";
		for (int colIndex=0; colIndex < this.getFeatures().getMatrix().columns(); colIndex++){
			// For ID_20161_F1, removing "ID_" leaves 20161_F1, and the first part is 20161.
			subjectIdStr = this.getFeatures().getColName(colIndex).replace("ID_", "").split("_")[0]; // columns are something like ID_20161_F1
			subjectsInPublicFeatureFile.add(subjectIdStr);
		}
		int subjectId = 0;
		Matrix mergedMatrix = new Matrix();
		Matrix subjectSpecificPrivateFeatureMatrix = new Matrix();
		System.out.println("Subjects in public feature file: "+subjectsInPublicFeatureFile);
		// The first included subject's matrix becomes the starting matrix, so nothing is ever
		// joined onto the empty placeholder; if every subject is omitted, that empty matrix is
		// returned.
		boolean first = true;
		for (String subjectIdString: subjectsInPublicFeatureFile){
			subjectId = Integer.parseInt(subjectIdString);
			if (!subjectsToOmit.contains(subjectId)){
				subjectSpecificPrivateFeatureMatrix = this.getSubjectSpecificTimeVaryingFeatures(subjectId);
				if(!first){
					mergedMatrix = MatrixToolsProvider.mergeMatricesColumnWise(mergedMatrix, subjectSpecificPrivateFeatureMatrix);
				}else{
					mergedMatrix = subjectSpecificPrivateFeatureMatrix;
				}
				first = false;
			}else{
				System.out.println("Omitting problematic subject "+subjectId);
			}
		}
		System.out.println("Merged private feature matrix has "+mergedMatrix.getMatrix().columns()+" columns.");
		return mergedMatrix;
	}
	
	/**
	 * The public columns of omitted subjects are removed so the public matrix can line up column
	 * by column with the private matrix before the row-wise merge.
	 */
	public Matrix mergePublicAndPrivateFeatureFile(Set<Integer> problematicSubjectsToOmit){
		Matrix privateFeatures = this.getTimeVaryingFeatureFile(problematicSubjectsToOmit);
		System.out.println("Column names of private feature matrix:");
		System.out.println(ArrayTools.arrayToString(privateFeatures.getColNames(), ", "));
		System.out.println("Column names of public feature matrix:");
		System.out.println(ArrayTools.arrayToString(this.getFeatures().getColNames(), ", "));
		int subjId = 0;
		Set<Integer> columnsToRemove = new HashSet<Integer>();
		for (int colIndex=0; colIndex < this.getFeatures().getMatrix().columns(); colIndex++){
			// The same id as getTimeVaryingFeatureFile extracts. Public columns of omitted subjects are dropped
			// so the column count can match the private matrix.
			subjId = Integer.parseInt(this.getFeatures().getColName(colIndex).split("_")[1]); // columns are something like ID_20161_F1
			if (problematicSubjectsToOmit.contains(subjId)){
				columnsToRemove.add(colIndex);
			}
		}
		Matrix filteredPublicFeatures = MatrixToolsProvider.getSubMatrixWithoutColIndices(this.getFeatures(), columnsToRemove);
		System.out.println("Filtered public feature matrix has "+filteredPublicFeatures.getMatrix().columns()+" columns.");
		System.out.println("Column names of filtered public feature matrix: "+ArrayTools.arrayToString(filteredPublicFeatures.getColNames(), ", "));
		// verification
		for (int colIndex=0; colIndex < filteredPublicFeatures.getMatrix().columns(); colIndex++){
			System.out.println(privateFeatures.getColName(colIndex)+" "+filteredPublicFeatures.getColName(colIndex));

		}
		Matrix aggregatedFeatures = MatrixToolsProvider.mergeMatricesRowWise(filteredPublicFeatures, privateFeatures);
		return aggregatedFeatures;
	}
	
	public Matrix getTimeVaryingFeatures() {
		return _timeVaryingFeatures;
	}

	public void setTimeVaryingFeatures(Matrix _timeVaryingFeatures) {
		this._timeVaryingFeatures = _timeVaryingFeatures;
	}

	public Matrix getFeatures() {
		return _features;
	}

	public void setFeatures(Matrix _features) {
		this._features = _features;
	}
	
	
	/**
	 * Reads both tables, excludes a fixed set of subject ids, and writes the merged features to
	 * ravel-all-features.txt in the working directory.
	 */
	public static void main (String[] args){

		// INPUT MATRICES
		Matrix timeVaryingFeatures = new Matrix();
		timeVaryingFeatures.readMatrix("/Users/jdoe/Documents/Documents_JDoe/BSB_Lab/Data/Ravel-2012/Parsed/ravel-private-features-preparsed.txt", false);
		Matrix features = new Matrix();
		features.readMatrix("/Users/jdoe/Documents/Documents_JDoe/BSB_Lab/Data/Ravel-2012/Parsed/ravel_features_split.txt", false);
		String inputMatrixFolder = "/Users/jdoe/Documents/Documents_JDoe/BSB_Lab/Data/Ravel-2012/Parsed/subj-specific-filtered";
		
		// TOOLS
		RavelMetadataMerger merger = new RavelMetadataMerger();
		merger.setTimeVaryingFeatures(timeVaryingFeatures);
		merger.setFeatures(features);
		
		Set<Integer> problematicSubjects = new HashSet<Integer>();
		problematicSubjects.add(400);
		problematicSubjects.add(408);
		problematicSubjects.add(412);
		problematicSubjects.add(413);
		problematicSubjects.add(416);
		problematicSubjects.add(420);
		problematicSubjects.add(432);
		problematicSubjects.add(435);
		Matrix mergedFeatures = merger.mergePublicAndPrivateFeatureFile(problematicSubjects);
		mergedFeatures.writeMatrix("ravel-all-features.txt", "\t", true, true);
		
	}

	
}
