package be.ac.garvevex.bsb.cooccurrence.measures;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;

/**
 * Static operations on labelled matrices. Each returns a new Matrix and leaves its
 * arguments unchanged.
 */
public class MatrixToolsProvider {

	/** Aggregation functions of mergeColumns. */
	public static String MEDIAN = "median";
	public static String SUM = "sum";

	/*
	 * Markers of taxa that are not classified at the level of their name.
	 */
	private static String[] UNCLASSIFIED_MARKERS = new String[]{"unclassified", "unknown", "uncultured", "unidentified", "incertae sedis", "other", "none", "na"};

	/*
	 * Name endings of the ranks above genus (family, suborder, order, subclass).
	 */
	private static String[] ABOVE_GENUS_ENDINGS = new String[]{"aceae", "ineae", "ales", "idae"};

	/*
	 * Name endings of the ranks above family (suborder, order, subclass).
	 */
	private static String[] ABOVE_FAMILY_ENDINGS = new String[]{"ineae", "ales", "idae"};

	/**
	 * Returns the matrix without the columns at the given indices.
	 */
	public static Matrix getSubMatrixWithoutColIndices(Matrix matrix, Collection<Integer> colIndicesToRemove){
		// Indices out of range or listed twice do nothing. Example: removing [1] from columns A,
		// B, C leaves A, C. The result, like every matrix built here, starts with no row metadata.
		List<Integer> kept = new ArrayList<Integer>();
		for(int col = 0; col < matrix.getMatrix().columns(); col++){
			if(!colIndicesToRemove.contains(col)){
				kept.add(col);
			}
		}
		Matrix result = new Matrix(matrix.getMatrix().rows(), kept.size());
		result.setRowNames(matrix.getRowNames());
		result.setName(matrix.getName());
		for(int index = 0; index < kept.size(); index++){
			result.setColName(index, matrix.getColName(kept.get(index)));
			result.setColumn(index, matrix.getMatrix().viewColumn(kept.get(index)).toArray());
		}
		return result;
	}

	/**
	 * Returns the matrix without the rows of the given names.
	 */
	public static Matrix getSubmatrixWithoutRows(Matrix matrix, Set<String> rowNamesToRemove){
		List<Integer> kept = new ArrayList<Integer>();
		for(int row = 0; row < matrix.getMatrix().rows(); row++){
			// Every row carrying a removed name is dropped, including duplicates.
			if(!rowNamesToRemove.contains(matrix.getRowName(row))){
				kept.add(row);
			}
		}
		return getSubMatrixWithRows(matrix, kept);
	}

	/*
	 * Returns the matrix restricted to the rows at the given indices, in that order.
	 */
	private static Matrix getSubMatrixWithRows(Matrix matrix, List<Integer> rows){
		Matrix result = new Matrix(rows.size(), matrix.getMatrix().columns());
		result.setColNames(matrix.getColNames());
		result.setName(matrix.getName());
		for(int index = 0; index < rows.size(); index++){
			result.setRowName(index, matrix.getRowName(rows.get(index)));
			result.setRow(index, matrix.getMatrix().viewRow(rows.get(index)).toArray());
		}
		return result;
	}

	/**
	 * Returns the transposed matrix; row and column names are swapped.
	 */
	public static Matrix getTransposedMatrix(Matrix matrix){
		Matrix result = new Matrix(matrix.getMatrix().columns(), matrix.getMatrix().rows());
		// viewDice is a transposed view; assign copies its values, so the result does not share
		// storage with the input.
		result.getMatrix().assign(matrix.getMatrix().viewDice());
		result.setRowNames(matrix.getColNames());
		result.setColNames(matrix.getRowNames());
		result.setName(matrix.getName());
		return result;
	}

	/**
	 * Merges each group of columns into one column, whose entries aggregate the group's entries
	 * row by row with the function (MEDIAN or SUM). The result holds one column per group, named
	 * by the name at the same position; columns in no group are dropped. NaN entries take part
	 * in the aggregation.
	 * 
	 * @param matrix
	 * @param groups column indices per group
	 * @param function MEDIAN or SUM
	 * @param newNames one name per group
	 * @return merged matrix
	 */
	public static Matrix mergeColumns(Matrix matrix, List<List<Integer>> groups, String function, List<String> newNames){
		if(!function.equals(MEDIAN) && !function.equals(SUM)){
			throw new IllegalArgumentException("Merge function " + function + " is not supported! Supported are " + MEDIAN + " and " + SUM + ".");
		}
		int rows = matrix.getMatrix().rows();
		Matrix result = new Matrix(rows, groups.size());
		result.setRowNames(matrix.getRowNames());
		result.setName(matrix.getName());
		for(int group = 0; group < groups.size(); group++){
			// newNames needs at least one name per group. A column may sit in several groups.
			result.setColName(group, newNames.get(group));
			List<Integer> columns = groups.get(group);
			for(int row = 0; row < rows; row++){
				DoubleMatrix1D values = new DenseDoubleMatrix1D(columns.size());
				for(int index = 0; index < columns.size(); index++){
					values.set(index, matrix.getMatrix().get(row, columns.get(index)));
				}
				if(function.equals(MEDIAN)){
					result.getMatrix().set(row, group, StatsProvider.getMedian(values, false));
				}else{
					result.getMatrix().set(row, group, StatsProvider.getSum(values, false));
				}
			}
		}
		return result;
	}

	/**
	 * Returns the second matrix restricted to the columns whose names occur among the column
	 * names of the first matrix, in the second matrix's order.
	 */
	public static Matrix matchMatricesColumnWise(Matrix reference, Matrix matrix){
		Set<String> referenceNames = new HashSet<String>();
		for(String name : reference.getColNames()){
			referenceNames.add(name);
		}
		List<Integer> toRemove = new ArrayList<Integer>();
		for(int col = 0; col < matrix.getMatrix().columns(); col++){
			// Every column whose name is in the reference is kept, duplicates included. Reference
			// columns missing here are simply absent.
			if(!referenceNames.contains(matrix.getColName(col))){
				toRemove.add(col);
			}
		}
		return getSubMatrixWithoutColIndices(matrix, toRemove);
	}

	/**
	 * Appends the columns of the second matrix after those of the first. Rows are paired by
	 * position; row names come from the first matrix.
	 */
	public static Matrix mergeMatricesColumnWise(Matrix first, Matrix second){
		// Only the counts are checked; row names of the second matrix are ignored.
		if(first.getMatrix().rows() != second.getMatrix().rows()){
			throw new IllegalArgumentException("Matrices to merge column-wise have different row numbers (" + first.getMatrix().rows() + " and " + second.getMatrix().rows() + ")!");
		}
		int firstCols = first.getMatrix().columns();
		Matrix result = new Matrix(first.getMatrix().rows(), firstCols + second.getMatrix().columns());
		result.setRowNames(first.getRowNames());
		result.setName(first.getName());
		result.getMatrix().viewPart(0, 0, first.getMatrix().rows(), firstCols).assign(first.getMatrix());
		result.getMatrix().viewPart(0, firstCols, second.getMatrix().rows(), second.getMatrix().columns()).assign(second.getMatrix());
		for(int col = 0; col < firstCols; col++){
			result.setColName(col, first.getColName(col));
		}
		for(int col = 0; col < second.getMatrix().columns(); col++){
			result.setColName(firstCols + col, second.getColName(col));
		}
		return result;
	}

	/**
	 * Appends the rows of the second matrix under those of the first. Columns are paired by
	 * position; column names come from the first matrix.
	 */
	public static Matrix mergeMatricesRowWise(Matrix first, Matrix second){
		// Because of the transposition, a difference in column count is reported as the row-number
		// mismatch of mergeMatricesColumnWise.
		return getTransposedMatrix(mergeMatricesColumnWise(getTransposedMatrix(first), getTransposedMatrix(second)));
	}

	/**
	 * Returns the matrix without the rows that hold no value other than zero (NaN counts as
	 * no value).
	 */
	public static Matrix removeZeroRowsFromMatrix(Matrix matrix){
		List<Integer> kept = new ArrayList<Integer>();
		for(int row = 0; row < matrix.getMatrix().rows(); row++){
			for(int col = 0; col < matrix.getMatrix().columns(); col++){
				double value = matrix.getMatrix().get(row, col);
				if(value != 0.0 && !Double.isNaN(value)){
					kept.add(row);
					// Stops at the first non-zero value, so each row is kept once.
					break;
				}
			}
		}
		return getSubMatrixWithRows(matrix, kept);
	}

	/**
	 * Keeps the rows whose taxon is meaningful at the given level, plus the rows named in
	 * featuresToKeep. A row name is a taxon name or a lineage (levels separated by ";" or "|",
	 * lowest last, optionally with rank prefixes such as "g__"). The taxon is meaningful at
	 * genus (or family) level if its name is not empty, carries no marker of missing
	 * classification (unclassified, unknown, uncultured, other, ...) and does not carry the
	 * name ending of a higher rank (family -aceae, suborder -ineae, order -ales, subclass -idae).
	 * At other levels only the markers are checked.
	 * 
	 * @param matrix
	 * @param level taxonomic level (genus, family, ...)
	 * @param featuresToKeep row names that are kept whatever they are
	 * @return filtered matrix
	 */
	public static Matrix filterTaxaInMatrix(Matrix matrix, String level, Set<String> featuresToKeep){
		List<Integer> kept = new ArrayList<Integer>();
		for(int row = 0; row < matrix.getMatrix().rows(); row++){
			String name = matrix.getRowName(row);
			if(featuresToKeep.contains(name) || isTaxonMeaningfulAtLevel(name, level)){
				kept.add(row);
			}
		}
		return getSubMatrixWithRows(matrix, kept);
	}

	/**
	 * Like filterTaxaInMatrix for rows named taxon_bodysite: the taxon is the part before the
	 * last "_".
	 */
	public static Matrix filterBodysiteSpecTaxaInMatrix(Matrix matrix, String level, Set<String> featuresToKeep){
		List<Integer> kept = new ArrayList<Integer>();
		for(int row = 0; row < matrix.getMatrix().rows(); row++){
			String name = matrix.getRowName(row);
			// Example: "Prevotella_gut" gives taxon "Prevotella". A name without "_" is used
			// whole.
			String taxon = name.contains("_") ? name.substring(0, name.lastIndexOf("_")) : name;
			// Both the full name and the bare taxon count for featuresToKeep.
			if(featuresToKeep.contains(name) || featuresToKeep.contains(taxon) || isTaxonMeaningfulAtLevel(taxon, level)){
				kept.add(row);
			}
		}
		return getSubMatrixWithRows(matrix, kept);
	}

	/*
	 * Whether the lowest taxon in the name is classified at the level (see filterTaxaInMatrix).
	 */
	private static boolean isTaxonMeaningfulAtLevel(String name, String level){
		// split drops trailing empty strings, so "a;b;" yields "b" as the lowest level. A name
		// made only of separators gives no levels at all, hence the guard.
		String[] levels = name.split("[;|]");
		String taxon = levels.length == 0 ? "" : levels[levels.length - 1].trim();
		// A rank prefix is one letter plus "__"; for example, "g__Prevotella" becomes
		// "Prevotella".
		if(taxon.matches("^[a-zA-Z]__.*")){
			taxon = taxon.substring(3);
		}
		taxon = taxon.trim().toLowerCase();
		if(taxon.isEmpty()){
			return false;
		}
		// Spaces and underscores become single spaces, padded at both ends, so markers match only
		// as whole words. "incertae_sedis" matches "incertae sedis", while a marker inside a
		// longer word does not.
		String words = " " + taxon.replaceAll("[ _]+", " ") + " ";
		for(String marker : UNCLASSIFIED_MARKERS){
			if(words.contains(" " + marker + " ")){
				return false;
			}
		}
		String[] endings = new String[0];
		// The level is compared ignoring case. Levels other than genus and family check markers
		// only.
		if(level.equalsIgnoreCase("genus")){
			endings = ABOVE_GENUS_ENDINGS;
		}else if(level.equalsIgnoreCase("family")){
			endings = ABOVE_FAMILY_ENDINGS;
		}
		for(String ending : endings){
			// Example at genus level: "f__Lachnospiraceae" ends in "aceae" and is dropped. At
			// family level it is kept, because "aceae" is not in the family list.
			if(taxon.endsWith(ending)){
				return false;
			}
		}
		return true;
	}
}
