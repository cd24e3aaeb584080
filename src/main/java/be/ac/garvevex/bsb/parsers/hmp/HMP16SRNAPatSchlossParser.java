package be.ac.garvevex.bsb.parsers.hmp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Logger;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;

/**
 * Parser of the HMP 16S matrices (rows taxa or phylotypes, columns samples) made by Pat
 * Schloss's pipeline. It adds the HMP metadata read from the data folder, removes suspicious
 * samples and, if asked, reshapes the matrix into a cross-bodysite matrix.
 * 
 * Files in the data folder (tab-delimited, lines starting with "#" are skipped):
 * - SAMPLE_METADATA_FILE: a header line, then per sample: sample id, subject id, body site,
 *   visit number, sex (female or male). A matrix column matches a sample id either as a whole
 *   or by its part before the first "." (e.g. column 700013549.may1 matches sample 700013549).
 * - PRIVATE_METADATA_FILE (read only when private metadata are added): a matrix in the
 *   Matrix file layout with rows subject ids and columns features (numbers, NaN allowed).
 * 
 * Output:
 * - default: rows taxa, columns samples;
 * - body-site specific taxa: rows taxon_bodysite (spaces and "_" in body site names become
 *   "-"), columns subject_visit (or subject when merging), values of the sample of that
 *   subject, visit and body site.
 * With metadata included, a "sex" row (1 female, 0 male, NaN unknown) follows the taxa, and
 * with private metadata one row per private feature.
 */
public class HMP16SRNAPatSchlossParser {

	/** Replica treatment: of several samples of one column and body site, the first is used. */
	public static String NONE = "none";

	private static String SAMPLE_METADATA_FILE = "sample_metadata.txt";
	private static String PRIVATE_METADATA_FILE = "private_metadata.txt";
	private static String SEX_ROW = "sex";

	private static int SUBJECT_INDEX = 1, BODYSITE_INDEX = 2, VISIT_INDEX = 3, SEX_INDEX = 4;

	private Matrix _wgsMatrix = new Matrix();
	private Matrix _outputMatrix = new Matrix();
	private String _dataFolder = "";
	private boolean _phylotype = false;
	private boolean _acceptUnclassifiedTaxa = true;
	private boolean _addPrivateMetadata = false;
	private boolean _includeMetadata = false;
	private boolean _bodysiteSpecTaxa = false;
	private boolean _bodysiteSpecTaxaAllowingNaN = false;
	private boolean _naContainingBodysiteSpecWithCrossLinks = false;
	private boolean _merge = false;
	private boolean _mergeRepetitiveTaxa = false;
	private boolean _removeSuspiciousSamples = false;
	private boolean _filterZeroLines = false;
	private String _replicaTreatment = NONE;
	private int _seqWindow = 0;
	private double _sequenceIdentityThreshold = 0.0;
	private int _filterSite = 0;
	private String _filterLevel = "";

	/* sample id -> fields of its metadata line */
	private Map<String, String[]> _sampleVsMetadata = new HashMap<String, String[]>();
	private int _suspiciousSamples = 0;
	private int _replicas = 0;
	private int _incompleteColumns = 0;

	private Logger _logger = Logger.getLogger(this.getClass().getPackage().toString());

	public void parse(){
		// Only NONE passes. The check comes before any file is read, so a bad setting fails early.
		if(!getReplicaTreatment().equals(NONE)){
			throw new IllegalArgumentException("Replica treatment " + getReplicaTreatment() + " is not supported! Supported is " + NONE + ".");
		}
		// Metadata must be loaded before columns are matched to samples below.
		readSampleMetadata();
		Matrix matrix = getWgsMatrix();
		if(isMergeRepetitiveTaxa()){
			// Duplicate taxa are summed first, so later filters and the body-site layout see each
			// taxon once.
			matrix = mergeRepetitiveTaxa(matrix);
		}
		if(!isAcceptUnclassifiedTaxa()){
			// at no particular level, only the markers of missing classification count
			matrix = MatrixToolsProvider.filterTaxaInMatrix(matrix, "", new HashSet<String>());
		}
		// samples (column index) with their metadata
		Map<Integer, String[]> columnVsMetadata = new LinkedHashMap<Integer, String[]>();
		// Suspicious are the columns without metadata and every column sharing a sample id with
		// another one.
		Set<Integer> suspicious = new HashSet<Integer>();
		Map<String, Integer> sampleVsColumn = new HashMap<String, Integer>();
		for(int col = 0; col < matrix.getMatrix().columns(); col++){
			String[] metadata = getSampleMetadata(matrix.getColName(col));
			if(metadata == null){
				suspicious.add(col);
				continue;
			}
			if(sampleVsColumn.containsKey(metadata[0])){
				suspicious.add(col);
				// The earlier column is marked too, so no copy of a repeated sample survives
				// removal. E.g. columns 700013549.may1 and 700013549 both map to sample 700013549.
				suspicious.add(sampleVsColumn.get(metadata[0]));
			}
			sampleVsColumn.put(metadata[0], col);
			// The LinkedHashMap keeps column order. That order decides which of several replicas
			// comes first in the body-site layout.
			columnVsMetadata.put(col, metadata);
		}
		// Counted whether or not they are removed, so toString reports them either way.
		_suspiciousSamples = suspicious.size();
		if(isRemoveSuspiciousSamples()){
			for(Integer col : suspicious){
				columnVsMetadata.remove(col);
			}
			_logger.info("Removed " + suspicious.size() + " suspicious samples (without metadata or appearing more than once).");
		}
		if(getFilterSite() > 0){
			// Body sites are taken after suspicious samples are removed and sorted by name. A
			// filter site above their number throws IndexOutOfBoundsException.
			List<String> bodysites = new ArrayList<String>(new TreeSet<String>(getBodysites(columnVsMetadata)));
			String keptSite = bodysites.get(getFilterSite() - 1);
			_logger.info("Keeping samples of body site " + keptSite);
			// Iterates over a copy, since removing from the map while iterating its key set would
			// throw ConcurrentModificationException.
			for(Integer col : new ArrayList<Integer>(columnVsMetadata.keySet())){
				if(!columnVsMetadata.get(col)[BODYSITE_INDEX].equals(keptSite)){
					columnVsMetadata.remove(col);
				}
			}
		}
		if(isBodysiteSpecTaxa()){
			_outputMatrix = getBodysiteSpecificMatrix(matrix, columnVsMetadata);
		}else{
			_outputMatrix = getSampleMatrix(matrix, columnVsMetadata);
		}
		// Runs before the metadata rows are added, so those rows are never removed by it.
		if(isFilterZeroLines()){
			_outputMatrix = MatrixToolsProvider.removeZeroRowsFromMatrix(_outputMatrix);
		}
		if(isIncludeMetadata() || isAddPrivateMetadata()){
			addMetadataRows(columnVsMetadata);
		}
	}

	/**
	 * Keeps the taxa meaningful at the level (see MatrixToolsProvider.filterTaxaInMatrix) and
	 * the metadata rows.
	 */
	public void filterTaxa(String level){
		// The level is stored only for toString.
		_filterLevel = level;
		// These row names pass the taxon filter: the sex row and every private feature, whose
		// columns become rows.
		Set<String> features = new HashSet<String>();
		features.add(SEX_ROW);
		if(isAddPrivateMetadata()){
			// The private file is read again at each call.
			Matrix privateMetadata = readPrivateMetadata();
			for(String feature : privateMetadata.getColNames()){
				features.add(feature);
			}
		}
		if(isBodysiteSpecTaxa()){
			_outputMatrix = MatrixToolsProvider.filterBodysiteSpecTaxaInMatrix(_outputMatrix, level, features);
		}else{
			_outputMatrix = MatrixToolsProvider.filterTaxaInMatrix(_outputMatrix, level, features);
		}
	}

	private void readSampleMetadata(){
		// Reset so that a repeated parse keeps no samples of an earlier file.
		_sampleVsMetadata = new HashMap<String, String[]>();
		String location = getDataFolder() + File.separator + SAMPLE_METADATA_FILE;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(location));
			try {
				String line;
				// The first line that is neither blank nor a "#" comment is the header and is
				// skipped.
				boolean header = true;
				while((line = reader.readLine()) != null){
					if(line.trim().isEmpty() || line.startsWith("#")){
						continue;
					}
					if(header){
						header = false;
						continue;
					}
					// Limit -1 keeps trailing empty fields, so a line with an empty sex field
					// still passes the length check.
					String[] fields = line.split("\t", -1);
					// SEX_INDEX 4 needs at least five fields.
					if(fields.length <= SEX_INDEX){
						throw new IllegalArgumentException("Metadata line of " + location + " has fewer than " + (SEX_INDEX + 1) + " fields: " + line);
					}
					for(int index = 0; index < fields.length; index++){
						fields[index] = fields[index].trim();
					}
					// E.g. "Right Antecubital_fossa" becomes "Right-Antecubital-fossa". This keeps
					// "_" out of body site names, which follow "_" in body-site specific row
					// names.
					fields[BODYSITE_INDEX] = fields[BODYSITE_INDEX].replaceAll("[ _]+", "-");
					// A repeated sample id keeps the fields of its last line.
					_sampleVsMetadata.put(fields[0], fields);
				}
			} finally {
				// Runs also when a short line throws, so the file is always closed.
				reader.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("Could not read HMP sample metadata " + location + ": " + e.getMessage(), e);
		}
	}

	private String[] getSampleMetadata(String columnName){
		// An exact match is tried first, so a sample id that itself contains "." still matches.
		if(_sampleVsMetadata.containsKey(columnName)){
			return _sampleVsMetadata.get(columnName);
		}
		if(columnName.contains(".")){
			// "700013549.may1" is looked up as "700013549". This may still give null.
			return _sampleVsMetadata.get(columnName.substring(0, columnName.indexOf(".")));
		}
		return null;
	}

	private static Set<String> getBodysites(Map<Integer, String[]> columnVsMetadata){
		Set<String> bodysites = new TreeSet<String>();
		for(String[] metadata : columnVsMetadata.values()){
			bodysites.add(metadata[BODYSITE_INDEX]);
		}
		return bodysites;
	}

	private String getColumnKey(String[] metadata){
		if(isMerge()){
			// With merging, all visits of a subject share one key, so a second visit at the same
			// body site counts as a replica.
			return metadata[SUBJECT_INDEX];
		}
		// Subject 158013734 at visit 1 gives the key "158013734_1".
		return metadata[SUBJECT_INDEX] + "_" + metadata[VISIT_INDEX];
	}

	private static Matrix mergeRepetitiveTaxa(Matrix matrix){
		// The LinkedHashMap keeps taxa in order of first appearance, which becomes the output row
		// order.
		Map<String, List<Integer>> taxonVsRows = new LinkedHashMap<String, List<Integer>>();
		for(int row = 0; row < matrix.getMatrix().rows(); row++){
			if(!taxonVsRows.containsKey(matrix.getRowName(row))){
				taxonVsRows.put(matrix.getRowName(row), new ArrayList<Integer>());
			}
			taxonVsRows.get(matrix.getRowName(row)).add(row);
		}
		// Transposed so that taxa become columns for mergeColumns, summed per name, then
		// transposed back.
		return MatrixToolsProvider.getTransposedMatrix(MatrixToolsProvider.mergeColumns(MatrixToolsProvider.getTransposedMatrix(matrix),
				new ArrayList<List<Integer>>(taxonVsRows.values()), MatrixToolsProvider.SUM, new ArrayList<String>(taxonVsRows.keySet())));
	}

	private Matrix getSampleMatrix(Matrix matrix, Map<Integer, String[]> columnVsMetadata){
		Set<Integer> toRemove = new HashSet<Integer>();
		for(int col = 0; col < matrix.getMatrix().columns(); col++){
			// Without removal or a site filter, suspicious columns stay in the output.
			if(!columnVsMetadata.containsKey(col) && (isRemoveSuspiciousSamples() || getFilterSite() > 0)){
				toRemove.add(col);
			}
		}
		return MatrixToolsProvider.getSubMatrixWithoutColIndices(matrix, toRemove);
	}

	private Matrix getBodysiteSpecificMatrix(Matrix matrix, Map<Integer, String[]> columnVsMetadata){
		// Body sites come in alphabetical order, which fixes the order of the row blocks.
		List<String> bodysites = new ArrayList<String>(getBodysites(columnVsMetadata));
		// column key -> body site -> sample column
		Map<String, Map<String, Integer>> keyVsSiteVsColumn = new TreeMap<String, Map<String, Integer>>();
		// Counters are reset, so toString reports only the last parse.
		_replicas = 0;
		for(Integer col : columnVsMetadata.keySet()){
			String[] metadata = columnVsMetadata.get(col);
			String key = getColumnKey(metadata);
			if(!keyVsSiteVsColumn.containsKey(key)){
				keyVsSiteVsColumn.put(key, new HashMap<String, Integer>());
			}
			// The first column in matrix order is used for a key and body site; later ones are
			// counted as replicas.
			if(keyVsSiteVsColumn.get(key).containsKey(metadata[BODYSITE_INDEX])){
				_replicas++;
				_logger.info("Replica sample " + matrix.getColName(col) + " of " + key + " at " + metadata[BODYSITE_INDEX] + " is not used.");
			}else{
				keyVsSiteVsColumn.get(key).put(metadata[BODYSITE_INDEX], col);
			}
		}
		// minimal number of body sites a column needs
		int minSites = bodysites.size();
		// Without NaN, a column needs every body site. With NaN it needs 1, or 2 with cross links,
		// capped at the number of sites so a single-site set keeps its columns.
		if(isBodysiteSpecTaxaAllowingNaN()){
			minSites = isNaContainingBodysiteSpecWithCrossLinks() ? Math.min(2, bodysites.size()) : 1;
		}
		List<String> keys = new ArrayList<String>();
		_incompleteColumns = 0;
		// The TreeMap gives columns in string order of the keys, e.g. "10_1" before "9_1".
		for(String key : keyVsSiteVsColumn.keySet()){
			if(keyVsSiteVsColumn.get(key).size() >= minSites){
				keys.add(key);
			}else{
				_incompleteColumns++;
			}
		}
		int taxa = matrix.getMatrix().rows();
		// One block of taxon rows per body site, e.g. 100 taxa and 3 sites give 300 rows.
		Matrix result = new Matrix(taxa * bodysites.size(), keys.size());
		for(int index = 0; index < keys.size(); index++){
			result.setColName(index, keys.get(index));
		}
		for(int site = 0; site < bodysites.size(); site++){
			for(int taxon = 0; taxon < taxa; taxon++){
				// With 100 taxa, body site 2 and taxon 5 land in row 205.
				int row = site * taxa + taxon;
				result.setRowName(row, matrix.getRowName(taxon) + "_" + bodysites.get(site));
				for(int index = 0; index < keys.size(); index++){
					Integer col = keyVsSiteVsColumn.get(keys.get(index)).get(bodysites.get(site));
					// A body site the key has no sample for gives NaN.
					result.getMatrix().set(row, index, col == null ? Double.NaN : matrix.getMatrix().get(taxon, col));
				}
			}
		}
		return result;
	}

	/*
	 * The subject of each output column.
	 */
	private List<String> getColumnSubjects(Map<Integer, String[]> columnVsMetadata){
		Map<String, String> keyVsSubject = new HashMap<String, String>();
		for(Integer col : columnVsMetadata.keySet()){
			String[] metadata = columnVsMetadata.get(col);
			// Keys match the output column names: body-site column keys, or the sample column
			// names otherwise.
			keyVsSubject.put(isBodysiteSpecTaxa() ? getColumnKey(metadata) : getWgsMatrix().getColName(col), metadata[SUBJECT_INDEX]);
		}
		List<String> subjects = new ArrayList<String>();
		for(String colName : _outputMatrix.getColNames()){
			// An output column without metadata, e.g. a kept suspicious sample, gets a null
			// subject.
			subjects.add(keyVsSubject.get(colName));
		}
		return subjects;
	}

	private void addMetadataRows(Map<Integer, String[]> columnVsMetadata){
		List<String> subjects = getColumnSubjects(columnVsMetadata);
		Map<String, String> subjectVsSex = new HashMap<String, String>();
		for(String[] metadata : columnVsMetadata.values()){
			// A subject takes the sex of its last sample here. Lowercasing lets "Female" match.
			subjectVsSex.put(metadata[SUBJECT_INDEX], metadata[SEX_INDEX].toLowerCase());
		}
		List<String> rowNames = new ArrayList<String>();
		List<double[]> rows = new ArrayList<double[]>();
		if(isIncludeMetadata()){
			double[] sexRow = new double[subjects.size()];
			for(int col = 0; col < subjects.size(); col++){
				String sex = subjects.get(col) == null ? null : subjectVsSex.get(subjects.get(col));
				// 1 for female, 0 for male, NaN for anything else or a null subject.
				sexRow[col] = "female".equals(sex) ? 1.0 : ("male".equals(sex) ? 0.0 : Double.NaN);
			}
			rowNames.add(SEX_ROW);
			rows.add(sexRow);
		}
		if(isAddPrivateMetadata()){
			Matrix privateMetadata = readPrivateMetadata();
			// Each private feature column becomes one output row, filled per column from its
			// subject's row.
			for(int feature = 0; feature < privateMetadata.getMatrix().columns(); feature++){
				double[] row = new double[subjects.size()];
				for(int col = 0; col < subjects.size(); col++){
					// A null subject, or one absent from the private file, gives NaN.
					int subjectRow = subjects.get(col) == null ? -1 : privateMetadata.getIndexOfRowName(subjects.get(col));
					row[col] = subjectRow < 0 ? Double.NaN : privateMetadata.getMatrix().get(subjectRow, feature);
				}
				rowNames.add(privateMetadata.getColName(feature));
				rows.add(row);
			}
		}
		// Built from the subjects list, so the width equals the output column count.
		Matrix metadataRows = new Matrix(rows.size(), subjects.size());
		for(int row = 0; row < rows.size(); row++){
			metadataRows.setRowName(row, rowNames.get(row));
			metadataRows.setRow(row, rows.get(row));
		}
		// Metadata rows go below the taxa rows.
		_outputMatrix = MatrixToolsProvider.mergeMatricesRowWise(_outputMatrix, metadataRows);
	}

	private Matrix readPrivateMetadata(){
		Matrix privateMetadata = new Matrix();
		privateMetadata.readMatrix(getDataFolder() + File.separator + PRIVATE_METADATA_FILE, false);
		return privateMetadata;
	}

	public Matrix getOutputMatrix(){
		return _outputMatrix;
	}

	public void setWgsMatrix(Matrix wgsMatrix){
		_wgsMatrix = wgsMatrix;
	}

	public Matrix getWgsMatrix(){
		return _wgsMatrix;
	}

	public void setDataFolder(String dataFolder){
		_dataFolder = dataFolder;
	}

	public String getDataFolder(){
		return _dataFolder;
	}

	public void setPhylotype(boolean phylotype){
		_phylotype = phylotype;
	}

	public void setAcceptUnclassifiedTaxa(boolean acceptUnclassifiedTaxa){
		_acceptUnclassifiedTaxa = acceptUnclassifiedTaxa;
	}

	public boolean isAcceptUnclassifiedTaxa(){
		return _acceptUnclassifiedTaxa;
	}

	public void setAddPrivateMetadata(boolean addPrivateMetadata){
		_addPrivateMetadata = addPrivateMetadata;
	}

	public boolean isAddPrivateMetadata(){
		return _addPrivateMetadata;
	}

	public void setIncludeMetadata(boolean includeMetadata){
		_includeMetadata = includeMetadata;
	}

	public boolean isIncludeMetadata(){
		return _includeMetadata;
	}

	public void setBodysiteSpecTaxa(boolean bodysiteSpecTaxa){
		_bodysiteSpecTaxa = bodysiteSpecTaxa;
	}

	public boolean isBodysiteSpecTaxa(){
		return _bodysiteSpecTaxa;
	}

	/**
	 * Body-site specific columns may lack body sites (their values are NaN); otherwise only
	 * columns with every body site are kept.
	 */
	public void setBodysiteSpecTaxaAllowingNaN(boolean bodysiteSpecTaxaAllowingNaN){
		_bodysiteSpecTaxaAllowingNaN = bodysiteSpecTaxaAllowingNaN;
	}

	public boolean isBodysiteSpecTaxaAllowingNaN(){
		return _bodysiteSpecTaxaAllowingNaN;
	}

	/**
	 * With NaN allowed, keep only the columns holding at least two body sites, between which
	 * cross-bodysite links can be found; otherwise columns with one body site are kept too.
	 */
	public void setNaContainingBodysiteSpecWithCrossLinks(boolean naContainingBodysiteSpecWithCrossLinks){
		_naContainingBodysiteSpecWithCrossLinks = naContainingBodysiteSpecWithCrossLinks;
	}

	public boolean isNaContainingBodysiteSpecWithCrossLinks(){
		return _naContainingBodysiteSpecWithCrossLinks;
	}

	/**
	 * Merge the visits of a subject into one body-site specific column.
	 */
	public void setMerge(boolean merge){
		_merge = merge;
	}

	public boolean isMerge(){
		return _merge;
	}

	/**
	 * Sum the rows of taxa that appear more than once.
	 */
	public void setMergeRepetitiveTaxa(boolean mergeRepetitiveTaxa){
		_mergeRepetitiveTaxa = mergeRepetitiveTaxa;
	}

	public boolean isMergeRepetitiveTaxa(){
		return _mergeRepetitiveTaxa;
	}

	public void setReplicaTreatment(String replicaTreatment){
		_replicaTreatment = replicaTreatment;
	}

	public String getReplicaTreatment(){
		return _replicaTreatment;
	}

	/**
	 * Sequence window (e.g. 35 for V3-V5) of the input data; reported only.
	 */
	public void setSeqWindow(int seqWindow){
		_seqWindow = seqWindow;
	}

	/**
	 * Sequence identity threshold (%) of the input taxa; reported only.
	 */
	public void setSequenceIdentityThreshold(double sequenceIdentityThreshold){
		_sequenceIdentityThreshold = sequenceIdentityThreshold;
	}

	/**
	 * 0 keeps every body site; n > 0 keeps only the samples of the n-th body site (in
	 * alphabetical order of the body site names).
	 */
	public void setFilterSite(int filterSite){
		_filterSite = filterSite;
	}

	public int getFilterSite(){
		return _filterSite;
	}

	/**
	 * Remove samples without metadata or appearing more than once.
	 */
	public void setRemoveSuspiciousSamples(boolean removeSuspiciousSamples){
		_removeSuspiciousSamples = removeSuspiciousSamples;
	}

	public boolean isRemoveSuspiciousSamples(){
		return _removeSuspiciousSamples;
	}

	/**
	 * Remove the taxon rows without any non-zero value.
	 */
	public void setFilterZeroLines(boolean filterZeroLines){
		_filterZeroLines = filterZeroLines;
	}

	public boolean isFilterZeroLines(){
		return _filterZeroLines;
	}

	@Override
	public String toString(){
		String commentSymbol = "# ";
		String endOfLine = "\n";
		String paramValSeparator = "=";
		String params = commentSymbol + "HMP 16S rRNA Parser (Pat Schloss data)" + endOfLine;
		// The date is the time of the call, so two calls give different text.
		params += commentSymbol + "Date" + paramValSeparator + new Date().toString() + endOfLine;
		params += commentSymbol + "PARAMETER" + endOfLine;
		params += commentSymbol + "Data folder" + paramValSeparator + getDataFolder() + endOfLine;
		params += commentSymbol + "Phylotypes" + paramValSeparator + _phylotype + endOfLine;
		params += commentSymbol + "Sequence window" + paramValSeparator + _seqWindow + endOfLine;
		params += commentSymbol + "Sequence identity threshold" + paramValSeparator + _sequenceIdentityThreshold + endOfLine;
		params += commentSymbol + "Unclassified taxa accepted" + paramValSeparator + isAcceptUnclassifiedTaxa() + endOfLine;
		params += commentSymbol + "Repetitive taxa merged" + paramValSeparator + isMergeRepetitiveTaxa() + endOfLine;
		params += commentSymbol + "Suspicious samples removed" + paramValSeparator + isRemoveSuspiciousSamples() + endOfLine;
		params += commentSymbol + "Body site filter" + paramValSeparator + getFilterSite() + endOfLine;
		params += commentSymbol + "Body-site specific taxa" + paramValSeparator + isBodysiteSpecTaxa() + endOfLine;
		params += commentSymbol + "Body-site specific taxa allowing NaN" + paramValSeparator + isBodysiteSpecTaxaAllowingNaN() + endOfLine;
		params += commentSymbol + "NaN-containing body-site specific matrix with cross links" + paramValSeparator + isNaContainingBodysiteSpecWithCrossLinks() + endOfLine;
		params += commentSymbol + "Visits merged" + paramValSeparator + isMerge() + endOfLine;
		params += commentSymbol + "Replica treatment" + paramValSeparator + getReplicaTreatment() + endOfLine;
		params += commentSymbol + "Zero lines filtered" + paramValSeparator + isFilterZeroLines() + endOfLine;
		params += commentSymbol + "Metadata included" + paramValSeparator + isIncludeMetadata() + endOfLine;
		params += commentSymbol + "Private metadata added" + paramValSeparator + isAddPrivateMetadata() + endOfLine;
		params += commentSymbol + "Taxon level filter" + paramValSeparator + _filterLevel + endOfLine;
		params += commentSymbol + "RESULT" + endOfLine;
		params += commentSymbol + "Suspicious samples" + paramValSeparator + _suspiciousSamples + endOfLine;
		params += commentSymbol + "Replica samples not used" + paramValSeparator + _replicas + endOfLine;
		params += commentSymbol + "Columns left out for missing body sites" + paramValSeparator + _incompleteColumns + endOfLine;
		// Sizes reflect the last parse or filterTaxa call.
		params += commentSymbol + "Number of rows" + paramValSeparator + getOutputMatrix().getMatrix().rows() + endOfLine;
		params += commentSymbol + "Number of columns" + paramValSeparator + getOutputMatrix().getMatrix().columns() + endOfLine;
		return params;
	}
}
