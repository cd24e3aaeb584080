/*
 * Attaches per-sample features to an abundance matrix whose columns are samples, then splits it
 * into one matrix per subject and writes each to a file. prepareMatrices swaps the stored matrix
 * for a copy with feature rows added from the feature file. The split relies on the subject_id
 * row, so main calls prepareMatrices before getUniqueSubjectIds or
 * saveAllSubjectSpecSubmatricesToFolder. For each subject, the saving method can drop rare rows,
 * remove the feature rows listed in FEATURES, and round values before writing.
 */
package be.ac.garvevex.bsb.parsers.ravel;

import be.ac.garvevex.bsb.cooccurrence.conversion.MatrixFilterer;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.util.ArrayTools;
import be.ac.garvevex.bsb.cooccurrence.util.FeatureMatrixLoader;
import be.ac.garvevex.bsb.parsers.util.ParserTools;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.jet.math.Functions;

import java.io.File;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Ravel: Class that attaches features to the abundance matrix and splits it
 * into subject-specific sub-matrices
 */
public class RavelMatrixProvider {
	
	/**
	 * Feature row names that can be removed from each sub-matrix when omitFeats is set; subject_id
	 * is among them.
	 */
	public static String[] FEATURES = new String[]{"age", "community-state_I", "community-state_II", "community-state_III", "community-state_IV-A", "community-state_IV-B", 
		"nugent-category_High", "nugent-category_Int", "nugent-category_Low", "nugent-score", "race", "subject_id", "time", "total-read-count"};
	public static String SUBJECT_ID_FEATURE_NAME = "subject_id";
	
	private Matrix _abundanceMatrix = new Matrix();
	private String _featureMatrixLocation = "";
	
	public void prepareMatrices(){
		FeatureMatrixLoader loader = new FeatureMatrixLoader(this.getAbundanceMatrix(), this.getFeatureMatrixLocation(), false);
		loader.loadFeatures();
		this.setAbundanceMatrix(loader.getMatrixWithFeatures());
	}
	
	/**
	 * Reads the subject_id row across every sample column; the TreeSet drops duplicates and sorts
	 * ascending, and intValue truncates, so 400.0 becomes 400.
	 */
	public Set<Integer> getUniqueSubjectIds(){
		Set<Integer> subjectIds = new TreeSet<Integer>();
		int subjId = 0;
		int subjectIdRowIndex = this._abundanceMatrix.getIndexOfRowName(RavelMatrixProvider.SUBJECT_ID_FEATURE_NAME);
		for (int colIndex=0; colIndex < this._abundanceMatrix.getMatrix().columns(); colIndex++){
			subjId = Double.valueOf(this._abundanceMatrix.getMatrix().get(subjectIdRowIndex, colIndex)).intValue();
			subjectIds.add(subjId);
		}
		System.out.println("Subject identifiers: "+subjectIds);
		return subjectIds;
	}
	
	/**
	 * Keeps every column whose subject_id cell equals subjectId and copies those values into a new
	 * matrix with the same rows, including feature rows and their names.
	 */
	public Matrix getSubMatrix(Integer subjectId){
		// The TreeMap orders the sub-matrix columns by sample name, shorter names first (so ID_1_F2
		// comes before ID_1_F10), not by original position. If two columns share a name, only the
		// last one is kept.
		Map<String, DoubleMatrix1D> sampleIdVsAbundances = new TreeMap<String, DoubleMatrix1D>(Comparator.comparingInt(String::length).thenComparing(Comparator.naturalOrder()));
		int subjectIdRowIndex = this._abundanceMatrix.getIndexOfRowName(RavelMatrixProvider.SUBJECT_ID_FEATURE_NAME);
		for (int colIndex=0; colIndex < this._abundanceMatrix.getMatrix().columns(); colIndex++){
			// The Integer is unboxed and compared numerically with the double cell, so 400.0
			// matches subject 400 but 400.5 does not.
			if (this._abundanceMatrix.getMatrix().get(subjectIdRowIndex, colIndex) == subjectId){
				sampleIdVsAbundances.put(this._abundanceMatrix.getColName(colIndex), this._abundanceMatrix.getMatrix().viewColumn(colIndex));
			}
		}
		System.out.println("Sample number in subject-specific sub-matrix: "+sampleIdVsAbundances.keySet().size());
		// Sized after the map is filled, because the column count is only known once duplicate
		// sample names have collapsed.
		Matrix subjectSpecMatrix = new Matrix(this._abundanceMatrix.getMatrix().rows(), sampleIdVsAbundances.keySet().size());
		int columnCounter = 0;
		for (String sampleId: sampleIdVsAbundances.keySet()){
			subjectSpecMatrix.setColName(columnCounter, sampleId);
			// toArray copies the view's values, so the new matrix does not share storage with the
			// full matrix.
			subjectSpecMatrix.setColumn(columnCounter, sampleIdVsAbundances.get(sampleId).toArray());
			columnCounter++;
		}
		subjectSpecMatrix.setRowNames(this._abundanceMatrix.getRowNames());
		return subjectSpecMatrix;
	}
	
	/**
	 * Writes one tab-separated file per subject, named ravel_abundances_subj<id>.txt, into folder;
	 * for subject 400 that is folder/ravel_abundances_subj400.txt.
	 */
	public void saveAllSubjectSpecSubmatricesToFolder(String folder, boolean filter, boolean round, boolean omitFeats){
		ParserTools.checkFolder(folder);
		Set<Integer> subjectIds = this.getUniqueSubjectIds();
		Matrix subMatrix = new Matrix();
		String outputLocation = "";
		// One filterer, set up once with ROW_MIN_OCCURRENCE and threshold 1, is reused for every
		// subject by swapping in the matrix.
		MatrixFilterer filterer = new MatrixFilterer();
		filterer.setFilterMethods(MatrixFilterer.ROW_MIN_OCCURRENCE);
		filterer.setFilterNumbers("1");
		for (Integer subjectId: subjectIds){
			System.out.println("Assembling specific abundance matrix for subject "+subjectId);
			subMatrix = this.getSubMatrix(subjectId);
			// Filtering runs before the feature rows are removed, so those rows go through the
			// same occurrence filter as the abundance rows.
			if (filter){
				filterer.setMatrix(subMatrix);
				filterer.filter();
				subMatrix = filterer.getFilteredMatrix();
			}
			if (omitFeats){
				Set<String> features = ArrayTools.arrayToSet(RavelMatrixProvider.FEATURES);
				subMatrix = MatrixToolsProvider.getSubmatrixWithoutRows(subMatrix, features);
			}
			if (round){
				// assign changes the matrix in place, so subMatrix itself holds the rounded
				// values; Functions.round(1.0) rounds to the nearest whole number, so 2.6 becomes
				// 3.0.
				DoubleMatrix2D matrix = subMatrix.getMatrix();
				matrix.assign(Functions.round(1.0));
			}
			outputLocation = folder+File.separator+"ravel_abundances_subj"+subjectId+".txt";
			subMatrix.writeMatrix(outputLocation, "\t", true, true);
		}
	}

	public void setAbundanceMatrix(Matrix _abundanceMatrix) {
		this._abundanceMatrix = _abundanceMatrix;
	}

	public Matrix getAbundanceMatrix() {
		return _abundanceMatrix;
	}

	public void setFeatureMatrixLocation(String _featureMatrixLocation) {
		this._featureMatrixLocation = _featureMatrixLocation;
	}

	public String getFeatureMatrixLocation() {
		return _featureMatrixLocation;
	}
	
	
	/**
	 * Filters the abundance matrix once before the features are attached, then attaches features
	 * and writes filtered, rounded, feature-free sub-matrices.
	 */
	public static void main (String[] args){
		
		// INPUT
		boolean absoluteCounts = true;
		String featureMatrixLocation = "/Users/jdoe/Documents/Documents_JDoe/BSB_Lab/Data/Ravel-2012/Parsed/ravel_features_split.txt";
		String abundanceMatrixLocation = "/Users/jdoe/Documents/Documents_JDoe/BSB_Lab/Collaborations/Collaborator_A/Data/Dataset_2012/Parsed/ravel_abundances.txt";
		if (absoluteCounts){
			abundanceMatrixLocation =  "/Users/jdoe/Documents/Documents_JDoe/BSB_Lab/Results/Ravel-2012/CoNet/Input/ravel_absolute_abundances.txt";
		}
		String subjectSpecAbundanceFolder = "/Users/jdoe/Documents/Documents_JDoe/BSB_Lab/Results/Ravel-2012/DM/subject-wise/data";
		
		// TOOLS
		Matrix abundanceMatrix = new Matrix();
		abundanceMatrix.readMatrix(abundanceMatrixLocation, false);
		MatrixFilterer filterer = new MatrixFilterer();
		filterer.setFilterMethods(MatrixFilterer.ROW_MIN_OCCURRENCE);
		filterer.setFilterNumbers("1");
		filterer.setMatrix(abundanceMatrix);
		filterer.filter();
		System.out.println(filterer.toString());
		abundanceMatrix = filterer.getFilteredMatrix();

		RavelMatrixProvider provider = new RavelMatrixProvider();
		provider.setAbundanceMatrix(abundanceMatrix);
		provider.setFeatureMatrixLocation(featureMatrixLocation);
		provider.prepareMatrices();
		
		System.out.println(provider.getUniqueSubjectIds());
		
		provider.saveAllSubjectSpecSubmatricesToFolder(subjectSpecAbundanceFolder, true, true, true);
		
	}
	
	
	
}
