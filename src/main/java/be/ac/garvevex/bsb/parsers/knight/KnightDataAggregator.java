/*
 * Turns a taxon-by-sample count matrix into a processed matrix for co-occurrence work. Each column
 * name holds a two-character person code, a one-digit time point and a body-site abbreviation. The
 * constructor reads the input and fills the static dictionaries, and setters pick the aggregation
 * function, merge strategy, body sites, downsampling and missing-value handling. aggregate then
 * runs optional downsampling, sums duplicate taxon rows and, by strategy, either collapses time
 * points per person and body site or builds taxon_bodysite rows with one column per person.
 * Metadata rows for sex, habitat and optionally body site go below the taxa, and getProcessedData
 * and toString read the result.
 */
package be.ac.garvevex.bsb.parsers.knight;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.garvevex.bsb.cooccurrence.conversion.AbundanceMatrixNormalizer;
import be.ac.garvevex.bsb.cooccurrence.conversion.MatrixFilterer;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.measures.StatsProvider;
import be.ac.garvevex.bsb.cooccurrence.util.ArrayTools;
import be.ac.garvevex.bsb.parsers.ncbi.TaxonomyProvider;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Parser for 16S rRNA data set from bodysites of
 * several persons at several time points.
 * 
 * HMM bodysites are renamed to their regular counterparts.
 * The nose is removed when left and right bodysites are merged.
 *
 */
public class KnightDataAggregator {
	
	/**
	 * Names of the functions mergeTimePoints uses to collapse time-point values; any other string
	 * leaves each aggregated value as NaN.
	 */
	public	static String MEAN = "mean";
	public 	static String MEDIAN = "median";
	public  static String DEFAULT_AGGREGATOR_FUNCTION = MEDIAN;
	public  static String[] AGGREGATOR_FUNCTIONS = new String[] { MEAN, MEDIAN };

	/**
	 * Merge strategy names; aggregate branches on MERGE_TIME_POINTS,
	 * MERGE_TIME_POINTS_BODYSITE_SPEC and BODYSITE_SPEC, and only the first two collapse time
	 * points per person.
	 */
	public  static String MERGE_TIME_POINTS = "timepoints_merged";
	public	static String EACH_TIMEPOINT_SEPARATE_TABLE = "table_by_timepoint";
	public  static String MERGE_PERSONS_AND_TIMEPOINTS = "bodysites_timepoints_merged";
	public  static String MERGE_TIME_POINTS_BODYSITE_SPEC = "timepointsmerged_bodysitespec";
	public  static String BODYSITE_SPEC = "bodysitespec";
	public  static String DEFAULT_MERGE_STRATEGY = MERGE_TIME_POINTS;
	public  static String[] MERGE_STRATEGIES = new String[] { MERGE_TIME_POINTS, MERGE_PERSONS_AND_TIMEPOINTS, EACH_TIMEPOINT_SEPARATE_TABLE, MERGE_TIME_POINTS_BODYSITE_SPEC, BODYSITE_SPEC };
	
	/**
	 * Maps bodysite abbreviations in tables to full bodysite names.
	 */
	public static Map<String, String> BODYSITE_DICTIONARY = new HashMap<String, String>();
	
	/**
	 * Maps bodysite abbreviations in tables to habitat names.
	 */
	public static Map<String, String> HABITAT_DICTIONARY = new HashMap<String, String>();
	
	/**
	 * Inverse of HABITAT_DICTIONARY, from habitat name to the set of abbreviations mapped to it;
	 * empty until fillBodysitesOfHabitatDictionary runs.
	 */
	public static Map<String, Set<String>> BODYSITES_OF_HABITAT_DICTIONARY = new HashMap<String, Set<String>>();

	/**
	 * Habitat names, used both as values of HABITAT_DICTIONARY and as keys of the habitat
	 * indicator rows.
	 */
	public static String SKIN = "Skin";
	public static String	HAIR  = "Hair";
	public static String	EAC = "EAC";
	public static String ORAL_CAVITY	 = "Oral_Cavity";
	public static String GUT = "Gut";
	public static String  NOSTRIL = "Nostril";
	
	/**
	 * Abbrevations for body sites as given in original data file.
	 */
	public  static String[] BODY_SITES = new String[] { "Aptl", "Aptr", "Ewxl", "Ewxr", "Fcsp", "Fcsw", "Forl", "Forr", "Fotl", "Fotr", "Frhd", "Glns", "Hair" , "Indl", "Indr", "Knel", "Kner", "Labi", "Mout", "Navl", "Nose", "Nstl", "Nstr", "Pinl", "Pinr", "Plml", "Plmr", "Tong"};
	/**
	 * Abbreviations for body sites sampled from females.
	 */
	public  static String[] BODY_SITES_FEMALE = new String[] {"Aptl", "Aptr", "Ewxl", "Ewxr", "Fcsp", "Fcsw", "Forl", "Forr", "Fotl", "Fotr", "Frhd", "Hair" , "Indl", "Indr", "Knel", "Kner", "Labi", "Mout", "Navl", "Nose", "Nstl", "Nstr", "Pinl", "Pinr", "Plml", "Plmr", "Tong"};
	/**
	 * Abbreviations for body sites sampled from males.
	 */
	public  static String[] BODY_SITES_MALE = new String[] {"Aptl", "Aptr", "Ewxl", "Ewxr", "Fcsp", "Fcsw", "Forl", "Forr", "Fotl", "Fotr", "Frhd", "Glns", "Hair" , "Indl", "Indr", "Knel", "Kner", "Mout", "Navl", "Nose", "Nstl", "Nstr", "Pinl", "Pinr", "Plml", "Plmr", "Tong"};
	

	/**
	 * Body sites of a female after left and right sites are merged and the nose removed, 22 in
	 * all. aggregate uses only its length, as the minimum column count a person needs to be kept
	 * when missing values are not allowed.
	 */
	public  static String[] BODY_SITES_FEMALE_AFTER_MERGING = new String[] {"Aptl", "Aptr", "Ewax", "Stool", "Forl", "Forr", "Fotl", "Fotr", "Frhd", "Hair" , "Indl", "Indr", "Knee", "Labi", "Mout", "Navl", "Nost", "Pinl", "Pinr", "Plml", "Plmr", "Tong"};	
	
	/**
	 * Habitats for which initHabitatMetadata creates indicator rows.
	 */
	public  static String[] HABITATS = new String[] { SKIN, HAIR, EAC, ORAL_CAVITY, GUT, NOSTRIL};
	
	/**
	 * Two-character person codes, the same prefix that column names start with.
	 */
	public  static String[] PERSONS = new String[] { "F1", "F2", "F3", "M1", "M2", "M3", "M4", "M5", "M6" };
	
	/**
	 * Three-character person plus time-point prefixes expected in column names, 28 in all, walked
	 * when missing values are allowed so that absent samples become NaN. The array is already in
	 * lexicographic order, so values appended in its order line up with the sorted persons set
	 * used for column names.
	 */
	public  static String[] PERSONS_AND_TIMEPOINTS = new String[] { "F11", "F12", "F13", "F14", "F21", "F22", "F23", "F24", 
																	"M11", "M12", "M13", "M14", "M21", "M22", "M23", "M24", 
																	"M31", "M32", "M33", "M34", "M41", "M42", "M43", "M44", 
																	"M53", "M54", "M63", "M64"};
	
	
	/**
	 * Metadata row names; SEX keys the sex indicator row of the processed matrix.
	 */
	public  static String HABITAT = "Habitat";
	public  static String BODYSITE = "Bodysite";
	public  static String SEX = "Sex";
	
	public  static String[] METADATA = new String[]{ BODYSITE, HABITAT, SEX};

	// DATA
	/**
	 * Aggregator function indicates manner of data aggregation.
	 */
	private String _aggregatorFunction = DEFAULT_AGGREGATOR_FUNCTION;
	
	/**
	 * Merge strategy indicates to which abstraction level
	 * the data should be merged (body site vs. body site+time-point vs. body site+time-point+person).
	 */
	private String	_mergeStrategy = DEFAULT_MERGE_STRATEGY;

	
	/**
	 * Per-taxon working map from "person_bodysite" to that taxon's values over time points, reset
	 * for each row in aggregate. As a TreeMap, its sorted keys fix the column order of the
	 * MERGE_TIME_POINTS output. After the row loop it holds the keys of the last taxon, and
	 * aggregate uses these for column names and count.
	 */
	private Map<String, List<Double> > _envVsTaxaAbundances = new TreeMap<String, List<Double> >();

	/**
	 * Rows of the processed matrix before metadata. Under MERGE_TIME_POINTS each row is keyed by
	 * taxon, with one value per person_bodysite column. In the body-site-specific strategies each
	 * row is keyed by "taxon_bodysite", with one value per person. Keys are sorted, which fixes
	 * row order.
	 */
	private Map<String, List<Double>> _taxonVsAggregatedAbundances = new TreeMap<String, List<Double> >();
	
	/**
	 * Metadata rows, appended below the taxa in sorted key order. The update methods add values
	 * one column at a time, so each list must be created before its first update.
	 */
	private Map<String, List<Double> > _metadataNameVsValues = new TreeMap<String, List<Double> >();
	
	/**
	 * Input matrix; downsample, mergeTaxonCounts and mergeLeftRightBodySites replace it with new
	 * matrices, so aggregate changes what getData returns.
	 */
	private Matrix _data = new Matrix();

	/**
	 * Output of aggregate; empty until aggregate runs.
	 */
	private Matrix _processedData = new Matrix();
	
	/**
	 * Abbreviations to keep when time points are merged or missing values are allowed. If it is
	 * empty when aggregate starts, it is filled with all of BODY_SITES. The setter stores the
	 * given list itself, so that fill changes the caller's list.
	 */
	private List<String> _bodysitesToAssemble = new ArrayList<String>();
	
	/**
	 * Flags for body-site indicator rows under MERGE_TIME_POINTS, for dropping M2 columns, and for
	 * keeping absent samples as NaN instead of omitting incomplete persons.
	 */
	private boolean _bodySiteMetadata = false;
	private boolean _omitM2 = false;
	private boolean _allowMissingValues = false;
	
	/**
	 * Down-sample all columns of the matrix to this number of
	 * species count. Filter out all columns with lower total
	 * species count.
	 */
	private int _downsample = -100;
	
	
	private Logger _logger;

	// METHODS
	public KnightDataAggregator(String dataLocation){
		_logger = Logger.getLogger(this.getClass().getPackage().toString());

		// The file is read here, before any setter runs, so settings affect only aggregate and not
		// loading.
		getData().readMatrix(dataLocation, false);
		
		// The dictionaries are static and shared by all instances. Refilling puts the same entries
		// again, so repeated construction leaves them unchanged. The habitat-to-sites inverse is
		// not filled here.
		fillBodySiteDictionary();
		fillHabitatDictionary();
	}
	
	/**
	 * Covers raw abbreviations, the merged names Ewax, Knee and Nost, and the HMM variants, so
	 * habitat lookups work both before and after left/right merging.
	 */
	public static void fillHabitatDictionary(){
		HABITAT_DICTIONARY.put("Frhd", SKIN);
		HABITAT_DICTIONARY.put("Hair", HAIR);
		HABITAT_DICTIONARY.put("Indl", SKIN);
		HABITAT_DICTIONARY.put("Indr", SKIN);
		HABITAT_DICTIONARY.put("Fotl", SKIN);
		HABITAT_DICTIONARY.put("Fotr", SKIN);
		HABITAT_DICTIONARY.put("Forl", SKIN);
		HABITAT_DICTIONARY.put("Forr", SKIN);
		HABITAT_DICTIONARY.put("Ewxl", EAC);
		HABITAT_DICTIONARY.put("Ewxr", EAC);
		HABITAT_DICTIONARY.put("Ewax", EAC);
		HABITAT_DICTIONARY.put("Aptl", SKIN);
		HABITAT_DICTIONARY.put("Aptr", SKIN);
		HABITAT_DICTIONARY.put("Fcsp", GUT);
		HABITAT_DICTIONARY.put("Fcsw", GUT);
		HABITAT_DICTIONARY.put("Knel", SKIN);
		HABITAT_DICTIONARY.put("Kner", SKIN);
		HABITAT_DICTIONARY.put("Knee", SKIN);
		HABITAT_DICTIONARY.put("Labi", SKIN);
		HABITAT_DICTIONARY.put("Glns", SKIN);
		HABITAT_DICTIONARY.put("Mout", ORAL_CAVITY);
		HABITAT_DICTIONARY.put("Navl", SKIN);
		HABITAT_DICTIONARY.put("Nose", SKIN);
		HABITAT_DICTIONARY.put("Tong", ORAL_CAVITY);
		HABITAT_DICTIONARY.put("Nstl", NOSTRIL);
		HABITAT_DICTIONARY.put("Nstr", NOSTRIL);
		HABITAT_DICTIONARY.put("Nost", NOSTRIL);
		HABITAT_DICTIONARY.put("NstrHMM", NOSTRIL);
		HABITAT_DICTIONARY.put("Pinl", SKIN);
		HABITAT_DICTIONARY.put("Pinr", SKIN);
		HABITAT_DICTIONARY.put("PinrHMM", SKIN);
		HABITAT_DICTIONARY.put("Plml", SKIN);
		HABITAT_DICTIONARY.put("Plmr", SKIN);
	}
	
	/**
	 * Builds the inverse by walking HABITAT_DICTIONARY, and fills that dictionary first so it
	 * works without a constructor. Later calls add to the existing sets, so repeated calls create
	 * no duplicates. For example, ORAL_CAVITY ends up with Mout and Tong, in HashSet order.
	 */
	public static void fillBodysitesOfHabitatDictionary(){
		fillHabitatDictionary();
		
		Set<String> bodysitesOfHabitat = new HashSet<String>();
		String habitat = "";
		for(String bodysite: HABITAT_DICTIONARY.keySet()){
			habitat = HABITAT_DICTIONARY.get(bodysite);
			if(BODYSITES_OF_HABITAT_DICTIONARY.containsKey(habitat)){
				BODYSITES_OF_HABITAT_DICTIONARY.get(habitat).add(bodysite);
			}
			else{
				bodysitesOfHabitat = new HashSet<String>();
				bodysitesOfHabitat.add(bodysite);
				BODYSITES_OF_HABITAT_DICTIONARY.put(habitat, bodysitesOfHabitat);
			}
		}
		
		
	}
	
	/**
	 * Maps raw, merged and HMM abbreviations to readable names, used for body-site metadata row
	 * names.
	 */
	public static void fillBodySiteDictionary(){
		BODYSITE_DICTIONARY.put("Frhd", "Forehead");
		BODYSITE_DICTIONARY.put("Hair", "Hair");
		BODYSITE_DICTIONARY.put("Indl", "Left_Index");
		BODYSITE_DICTIONARY.put("Indr", "Right_Index");
		BODYSITE_DICTIONARY.put("Fotl", "Left_Foot");
		BODYSITE_DICTIONARY.put("Fotr", "Right_Foot");
		BODYSITE_DICTIONARY.put("Forl", "Left_Forearm");
		BODYSITE_DICTIONARY.put("Forr", "Right_Forearm");
		BODYSITE_DICTIONARY.put("Ewxl", "Left_Earwax");
		BODYSITE_DICTIONARY.put("Ewxr", "Right_Earwax");
		BODYSITE_DICTIONARY.put("Ewax", "Earwax");
		BODYSITE_DICTIONARY.put("Aptl", "Left_Armpit");
		BODYSITE_DICTIONARY.put("Aptr", "Right_Armpit");
		BODYSITE_DICTIONARY.put("Fcsp", "Stool_stab");
		BODYSITE_DICTIONARY.put("Fcsw", "Stool_swab");
		BODYSITE_DICTIONARY.put("Knel", "Left_knee");
		BODYSITE_DICTIONARY.put("Kner", "Right_knee");
		BODYSITE_DICTIONARY.put("Knee", "Knee");
		BODYSITE_DICTIONARY.put("Labi", "Vulva");
		BODYSITE_DICTIONARY.put("Glns", "Penis");
		BODYSITE_DICTIONARY.put("Mout", "Mouth");
		BODYSITE_DICTIONARY.put("Navl", "Navel");
		BODYSITE_DICTIONARY.put("Tong", "Tongue");
		BODYSITE_DICTIONARY.put("Nstl", "Left_Nostril");
		BODYSITE_DICTIONARY.put("Nstr", "Right_Nostril");
		BODYSITE_DICTIONARY.put("NstrHMM", "Right_Nostril_HMM");
		BODYSITE_DICTIONARY.put("Nost", "Nostril");
		BODYSITE_DICTIONARY.put("Nose", "Nose");
		BODYSITE_DICTIONARY.put("Pinl", "Left_Ear");
		BODYSITE_DICTIONARY.put("Pinr", "Right_Ear");
		BODYSITE_DICTIONARY.put("PinrHMM", "Right_Ear_HMM");
		BODYSITE_DICTIONARY.put("Plml", "Left_Palm");
		BODYSITE_DICTIONARY.put("Plmr", "Right_Palm");
	}

	/**
	 * Returns an empty string, not null, for an abbreviation with no habitat, such as "Stool".
	 */
	public static String getHabitatForBodySiteAbbreviation(String bodySite){
		String habitat = "";
		if(HABITAT_DICTIONARY.containsKey(bodySite)){
			habitat = HABITAT_DICTIONARY.get(bodySite);
		}
		
		return habitat;
	}
	
	/**
	 * Falls back to the abbreviation itself, so "Stool" stays "Stool" while "Tong" becomes
	 * "Tongue".
	 */
	public static String getFullBodySiteForAbbreviation(String abbreviation){
		String fullBodySiteName = abbreviation;
		if(BODYSITE_DICTIONARY.containsKey(abbreviation)){
			fullBodySiteName = BODYSITE_DICTIONARY.get(abbreviation);
		}
		
		return fullBodySiteName;
	}
	
	/**
	 * Creates one empty indicator list per BODYSITE_DICTIONARY key; must run before
	 * updateBodysiteMetadata, which fetches these lists without checking.
	 */
	private void initBodysiteMetadata(){
		List<Double> values = new ArrayList<Double>();
		for(String bodySite: BODYSITE_DICTIONARY.keySet()){
			values = new ArrayList<Double>();
			_metadataNameVsValues.put(bodySite, values);
		}
	}
	
	/**
	 * One-hot encodes the column's body site: its list gets 1.0 and every other dictionary key
	 * gets 0.0, so all lists grow by one. bodySite must be a dictionary key, since its list is
	 * fetched without a check.
	 */
	private void updateBodysiteMetadata(String bodySite){
		// 1.0 - presence
		_metadataNameVsValues.get(bodySite).add(1.0);
		
		// 0.0 - absence
		for(String otherBodySite: BODYSITE_DICTIONARY.keySet()){
			if(!otherBodySite.equals(bodySite)){
				_metadataNameVsValues.get(otherBodySite).add(0.0);
			}
		}
	}
	
	
	/**
	 * Creates one empty indicator list per habitat in HABITATS; must run before
	 * updateHabitatMetadata.
	 */
	private void initHabitatMetadata(){
		List<Double> values = new ArrayList<Double>();
		for(String habitat: HABITATS){
			values = new ArrayList<Double>();
			_metadataNameVsValues.put(habitat, values);
		}
	}
	
	/**
	 * One-hot encodes the habitat: for Gut, the Gut list gets 1.0 and the other five habitats get
	 * 0.0. The habitat must be one of HABITATS, since its list is fetched without a check.
	 */
	private void updateHabitatMetadata(String habitat){
		// 1.0 - presence
		_metadataNameVsValues.get(habitat).add(1.0);
		
		// 0.0 - absence
		for(String otherHabitat: HABITATS){
			if(!otherHabitat.equals(habitat)){
				_metadataNameVsValues.get(otherHabitat).add(0.0);
			}
		}
	}
	
	/**
	 * Appends 1.0 for female and 0.0 otherwise to the SEX row, which must already exist.
	 */
	private void updateSexMetadata(String personId){
		if(isFemale(personId)){
			_metadataNameVsValues.get(SEX).add(1.0);
		}
		else{
			_metadataNameVsValues.get(SEX).add(0.0);
		}
	}

	/**
	 * Sex is read only from the first character, so "F1" and "F12" count as female and any other
	 * prefix as male.
	 */
	private boolean isFemale(String personId) {
		if(personId.startsWith("F")){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Drops columns whose total count is below getDownsample, then normalizes the remaining
	 * columns with the down-sampling method and replaces _data with the result.
	 * DOWNSAMPLE_BY_PROBAB is a static field, so setting it also applies to any later normalizer
	 * in the process.
	 */
	private void downsample(){
		MatrixFilterer filterer = new MatrixFilterer();
		filterer.setMatrix(getData());
		filterer.setFilterMethods(MatrixFilterer.COLUMN_MIN_SUM);
		filterer.setFilterNumbers(Integer.valueOf(getDownsample()).toString());
		filterer.filter();
		
		AbundanceMatrixNormalizer normalizer = new AbundanceMatrixNormalizer();
		normalizer.setAbundanceMatrix(filterer.getFilteredMatrix());
		normalizer.setStandardizationMethods(AbundanceMatrixNormalizer.COLUMN_NORMALIZATION_BY_DOWN_SAMPLING);
		AbundanceMatrixNormalizer.DOWNSAMPLE_BY_PROBAB = true;
		normalizer.normalize();
		
		setData(normalizer.getNormalizedAbundanceMatrix());
		
	}
	
	/**
	 * Collapses left/right pairs by median per person and time point, after removing nose columns:
	 * Ewxl/Ewxr become Ewax, Fcsp/Fcsw become Stool, Knel/Kner become Knee and Nstl/Nstr become
	 * Nost. Every other column forms a group of its own. A group closes only on the right-hand
	 * site or on an unpaired site, so each left column must come directly before its right partner
	 * in column order.
	 */
	private void mergeLeftRightBodySites(){
		List<Integer> columnIndicesToRemove = new ArrayList<Integer>();
		
		String person = "";
		String identifier = "";
		String bodySite = "";
		Integer timePoint = 0;
		List<List<Integer>> columnIndicesToMerge = new ArrayList<List<Integer>>();
		List<String> mergedNames = new ArrayList<String>();
		
		List<Integer> columnsToMerge = new ArrayList<Integer>();
		
		// Find nose columns
		for(int colIndex =0; colIndex < getData().getMatrix().columns(); colIndex++){
			// Any column whose name contains "Nose" is dropped, whatever its person or time point.
			if(getData().getColName(colIndex).contains("Nose")){
				columnIndicesToRemove.add(colIndex);
			}
		}
		
		// remove nose
		setData(MatrixToolsProvider.getSubMatrixWithoutColIndices(getData(), columnIndicesToRemove));
		
		// Indices now refer to the matrix without nose columns, since _data was replaced above. A
		// name is parsed as person (first two characters), time point (the third, which must be a
		// digit or parseInt throws) and body site (the rest); for example, "M23Tong" gives M2, 3
		// and Tong.
		for(int colIndex =0; colIndex < getData().getMatrix().columns(); colIndex++){
			identifier = getData().getColName(colIndex);
			person = identifier.substring(0, 2);
			bodySite = identifier.substring(3, identifier.length());
			timePoint = Integer.parseInt(identifier.substring(2, 3));
			if(bodySite.equals("Ewxl")){
				columnsToMerge.add(colIndex);
			}
			else if(bodySite.equals("Ewxr")){
				columnsToMerge.add(colIndex);				
				columnIndicesToMerge.add(columnsToMerge);
				columnsToMerge = new ArrayList<Integer>();
				// The merged name keeps person and time point: "F11Ewxl" and "F11Ewxr" become
				// "F11Ewax".
				mergedNames.add(person + timePoint.toString() + "Ewax");
			}		
			else if(bodySite.equals("Fcsp")){
				columnsToMerge.add(colIndex);				
			}
			else if(bodySite.equals("Fcsw")){
				columnsToMerge.add(colIndex);				
				columnIndicesToMerge.add(columnsToMerge);
				columnsToMerge = new ArrayList<Integer>();
				mergedNames.add(person + timePoint.toString() + "Stool");
			}	
			else if(bodySite.equals("Knel")){
				columnsToMerge.add(colIndex);				
			}
			else if(bodySite.equals("Kner")){
				columnsToMerge.add(colIndex);				
				columnIndicesToMerge.add(columnsToMerge);
				columnsToMerge = new ArrayList<Integer>();
				mergedNames.add(person + timePoint.toString() + "Knee");
			}	
			else if(bodySite.equals("Nstl")){
				columnsToMerge.add(colIndex);				
			}
			else if(bodySite.equals("Nstr")){
				columnsToMerge.add(colIndex);				
				columnIndicesToMerge.add(columnsToMerge);
				columnsToMerge = new ArrayList<Integer>();
				mergedNames.add(person + timePoint.toString() + "Nost");
			}	
			else{
				columnsToMerge.add(colIndex);				
				columnIndicesToMerge.add(columnsToMerge);
				columnsToMerge = new ArrayList<Integer>();
				mergedNames.add(identifier);
			}
		}
		
		// Groups and names are built in the same order, so each merged column gets the name
		// recorded when its group closed.
		setData(MatrixToolsProvider.mergeColumns(getData(), columnIndicesToMerge, MatrixToolsProvider.MEDIAN, mergedNames));
		
		_logger.info("Merged matrix: " + ArrayTools.stringArrayToString(getData().getColNames(), ", "));
		
		
	}
	
	/**
	 * Sums rows that share a taxon name by transposing, merging columns with SUM and transposing
	 * back, because mergeColumns works on columns. Output row order follows HashMap key order, not
	 * input order.
	 */
	private void mergeTaxonCounts(){
	
		Map<String, List<Integer> > taxonVersusRows = new HashMap<String, List<Integer> >();
		List<Integer> rowsOfTaxon = new ArrayList<Integer>();
		List<List<Integer> > rowIndicesToMerge = new ArrayList<List<Integer> >();
		List<String> mergedRowNames = new ArrayList<String>();
		String taxon = "";
		
		for(int rowIndex=0; rowIndex < getData().getMatrix().rows(); rowIndex++){
			taxon = getData().getRowName(rowIndex);
			if(taxonVersusRows.containsKey(taxon)){
				taxonVersusRows.get(taxon).add(rowIndex);
			}
			else{
				rowsOfTaxon = new ArrayList<Integer>();
				rowsOfTaxon.add(rowIndex);
				taxonVersusRows.put(taxon, rowsOfTaxon);
			}
			
		}
		
		// Indices and names are added in the same iteration, which keeps them aligned.
		for(String taxonName: taxonVersusRows.keySet()){
			rowIndicesToMerge.add(taxonVersusRows.get(taxonName));
			mergedRowNames.add(taxonName);
		}
		
		setData(MatrixToolsProvider.getTransposedMatrix(MatrixToolsProvider.mergeColumns(MatrixToolsProvider.getTransposedMatrix(getData()), rowIndicesToMerge, MatrixToolsProvider.SUM, mergedRowNames)));
	}
	
	/**
	 * Returns the index of the column named person-time-point plus body site, e.g. "F11" and
	 * "Mout" give "F11Mout". Returns -100 when that column is absent, and callers test for >= 0.
	 * The name set is rebuilt from all columns on each call.
	 */
	private int getColumnIndex(String personTimePoint, String bodySite){
		
		Set<String> colNames = ArrayTools.arrayToSet(getData().getColNames());
		if(!colNames.contains(personTimePoint + bodySite)){
			return -100;
		}
		
		return getData().getIndexOfColName(personTimePoint + bodySite);
	    
	}
	
	/**
	 * For each person_bodysite key of the current taxon, builds a vector of its time-point values
	 * and reduces it with mean or median; with MEDIAN, values 3, 5 and 10 give 5. Under
	 * MERGE_TIME_POINTS_BODYSITE_SPEC each result goes to fillTaxonAbundancesBodySiteSpecific.
	 * Otherwise the results, in sorted key order, become one row keyed by the taxon name.
	 */
	private void mergeTimePoints(String taxonName, int rowIndex){
		List<Double> aggregatedValues = new ArrayList<Double>();
		
		double aggregation = Double.NaN;
		DoubleMatrix1D vector = null;
		for(String env: _envVsTaxaAbundances.keySet()){
			vector = new DenseDoubleMatrix1D(ArrayTools.listToArray(_envVsTaxaAbundances.get(env)));
			
			if(getAggregatorFunction().equals(MEAN)){			
				aggregation = StatsProvider.getMean(vector, true);
			}
			else if(getAggregatorFunction().equals(MEDIAN)){
				aggregation = StatsProvider.getMedian(vector, true);
			}
			if(getMergeStrategy().equals(MERGE_TIME_POINTS_BODYSITE_SPEC)){
				fillTaxonAbundancesBodySiteSpecific(taxonName, env, aggregation);
			}
			else{
				aggregatedValues.add(aggregation);
			}
		}
		
		// Merge all bodysite-specific versions of taxa
		// is done with function fillTaxonAbundancesBodySiteSpecific(taxonName, env, aggregation);
		if(!getMergeStrategy().equals(MERGE_TIME_POINTS_BODYSITE_SPEC)){
			// taxonName and getRowName(rowIndex) are the same string here, since aggregate passes
			// the row's own name.
			_taxonVsAggregatedAbundances.put(getData().getRowName(rowIndex), aggregatedValues);
		}
	}
	
	/**
	 * Appends one value to the row "taxon_bodysite" for the person in env ("person_bodysite"), so
	 * each list grows by one per visit, in visiting order. For a female's Hair or a male's Mout it
	 * also appends a placeholder to taxon_Glns or taxon_Labi, giving each person a value in the
	 * sex-specific rows. For example, "F1_Hair" for Bacteroides adds to both Bacteroides_Glns and
	 * Bacteroides_Hair.
	 */
	private void fillTaxonAbundancesBodySiteSpecific(String taxon, String env, Double value){
		List<Double> wrapper = new ArrayList<Double>();
		String keyForSexOrganEmulation = "";
		
		String person = env.split("_")[0];
		String bodySite = env.split("_")[1];
		
		String key = taxon + "_" + bodySite;			
		Double absentCount = Double.NaN;
		// The placeholder is 0.0 unless missing values are allowed, in which case it stays NaN.
		if(!isAllowMissingValues()){
			absentCount = 0.0;
		}
		
		// Assign the absent count as penis count to all species in women
		// and as vulva count to all species in men
		if( (isFemale(person) && bodySite.equals("Hair")) || (!isFemale(person) && bodySite.equals("Mout"))){
			if(isFemale(person)){
				keyForSexOrganEmulation = taxon + "_Glns";
			}
			else{
				keyForSexOrganEmulation = taxon + "_Labi";
			}
			
			if( _taxonVsAggregatedAbundances.containsKey(keyForSexOrganEmulation)){
				_taxonVsAggregatedAbundances.get(keyForSexOrganEmulation).add(absentCount);
			}
			else{
				wrapper = new ArrayList<Double>();
				wrapper.add(absentCount);
				_taxonVsAggregatedAbundances.put(keyForSexOrganEmulation, wrapper);
			}
			
			_logger.debug("Adding count " + absentCount + " for " + keyForSexOrganEmulation + " in person " + person + ".");
		}			
		
		if(_taxonVsAggregatedAbundances.containsKey(key)){
			_taxonVsAggregatedAbundances.get(key).add(value);
		}
		else{
			wrapper = new ArrayList<Double>();
			wrapper.add(value);
			_taxonVsAggregatedAbundances.put(key, wrapper);
		}
	}

	/**
	 * Runs the whole pipeline on _data and fills _processedData, so options must be set before
	 * calling it. In order, it applies default body sites, optional downsampling and summing of
	 * duplicate taxa. Body-site-specific strategies then get HMM renaming and person filtering.
	 * Next come per-taxon collection and time-point aggregation, then building the output with
	 * metadata rows, and finally removal of M2 columns if requested.
	 */
	public void aggregate(){
		String identifier = "";
		String person = "";
		String bodySite = "";
		String taxonName = "";
		int timePoint = 0;
		int columnCounter = 0;
		String key = "";
		
		List<Double> values = new ArrayList<Double>();
		
		SortedSet<String> persons = new TreeSet<String>();
		Map<String, Integer> personsVersusBodySites = new HashMap<String, Integer>();
		
		int columnIndex = 0;
		
		boolean mergeTimePoints = false;
		
		// Only these two strategies collapse time points; BODYSITE_SPEC keeps each
		// person-time-point as its own column.
		if(getMergeStrategy().equals(MERGE_TIME_POINTS) || getMergeStrategy().equals(MERGE_TIME_POINTS_BODYSITE_SPEC)){
			mergeTimePoints = true;
		}
		
		Set<String> personsToOmit = new HashSet<String>();
		
		// Fills the default before any use; this changes the list given to setBodysitesToAssemble,
		// if any.
		if(_bodysitesToAssemble.isEmpty()){
			for(String bs: BODY_SITES){
				_bodysitesToAssemble.add(bs);
			}
		}
		
		// Only positive values enable downsampling; the default of -100 skips it.
		if(getDownsample() > 0){
			downsample();
		}
		
		// Duplicate taxon names are summed before any per-row work, so each taxon yields one row
		// below.
		mergeTaxonCounts();
			
		if(getMergeStrategy().equals(MERGE_TIME_POINTS_BODYSITE_SPEC) || getMergeStrategy().equals(BODYSITE_SPEC)){
			for(int colIndex =0; colIndex < getData().getMatrix().columns(); colIndex++){
				identifier = getData().getColName(colIndex);
				person = identifier.substring(0, 2);
				timePoint = Integer.parseInt(identifier.substring(2, 3));
				bodySite = identifier.substring(3, identifier.length());
				
				// HMM columns are renamed to their regular site, e.g. "F11PinrHMM" to "F11Pinr",
				// so they are counted and grouped like the others.
				if(bodySite.equals("PinrHMM")){
					getData().setColName(colIndex, person + timePoint + "Pinr");
				}
				else if(bodySite.equals("NstrHMM")){
					getData().setColName(colIndex, person + timePoint + "Nstr");
				}
			}
		
			// Left/right merging happens only here. So the 22-site threshold below compares merged
			// columns per person-time-point for BODYSITE_SPEC, but raw columns per person over all
			// time points for MERGE_TIME_POINTS_BODYSITE_SPEC.
			if(getMergeStrategy().equals(BODYSITE_SPEC) && !isAllowMissingValues()){
				mergeLeftRightBodySites();
			}
			
			// Determine persons for which not all of its body sites have been sampled.
			// Persons to be omitted from further analysis.
			if(!_allowMissingValues){
				// Counts columns per person, keyed by two characters, or by three (person plus
				// time point) under BODYSITE_SPEC. This matches how persons are later checked
				// against personsToOmit.
				for(int colIndex =0; colIndex < getData().getMatrix().columns(); colIndex++){
					identifier = getData().getColName(colIndex);
					person = identifier.substring(0, 2);
					bodySite = identifier.substring(3, identifier.length());
					if(getMergeStrategy().equals(BODYSITE_SPEC)){
						person = identifier.substring(0, 3);
					}
					
					if(personsVersusBodySites.containsKey(person)){
						personsVersusBodySites.put(person, personsVersusBodySites.get(person) + 1);
					}
					else{
						personsVersusBodySites.put(person, 1);
					}
				}
				
				for(String personId: personsVersusBodySites.keySet()){
					// A person with fewer than 22 columns, e.g. 21 after merging, is omitted.
					if(personsVersusBodySites.get(personId) < BODY_SITES_FEMALE_AFTER_MERGING.length){
						personsToOmit.add(personId);
					}
				}
			}
		}
		
		// "M2" matches the omission check only where persons are two characters, i.e. when time
		// points are merged. The column removal at the end of aggregate covers names like "M21" by
		// prefix.
		if(isOmitM2()){
			// Additionally skip M2 in dataset.
			personsToOmit.add("M2");
		}
		_logger.info("Persons to omit: " + personsToOmit);
		
		
		for(int rowIndex = 0; rowIndex < getData().getMatrix().rows(); rowIndex++){
			taxonName = getData().getRowName(rowIndex);
			// Reset per taxon, so the time-point lists never mix taxa.
			_envVsTaxaAbundances = new TreeMap<String, List<Double>>();
			
			if(!isAllowMissingValues()){
				for(int colIndex =0; colIndex < getData().getMatrix().columns(); colIndex++){
					identifier = getData().getColName(colIndex);
					person = identifier.substring(0, 2);
					timePoint = Integer.parseInt(identifier.substring(2, 3));
					bodySite = identifier.substring(3, identifier.length());
					
					// Without time-point merging, each person-time-point column goes straight to
					// its taxon_bodysite row, and the _bodysitesToAssemble filter is not applied.
					if(!mergeTimePoints){
						if(!personsToOmit.contains(person + timePoint)){
							persons.add(person + timePoint);			
							fillTaxonAbundancesBodySiteSpecific(taxonName, person + "_" +  bodySite, getData().getMatrix().get(rowIndex, colIndex));
						}
					}
					else{
						if(!personsToOmit.contains(person)){
							persons.add(person);
							// Sites outside _bodysitesToAssemble are skipped for this column only;
							// the person has already been recorded.
							if(!_bodysitesToAssemble.contains(bodySite)){
								_logger.debug("Omitting body site " + bodySite);
								continue;
							}
							
							key = person + "_" + bodySite;
							// Each key collects one value per matching column, e.g. "F1_Tong" gets
							// the values of F11Tong to F14Tong.
							if(_envVsTaxaAbundances.containsKey(key)){
								_envVsTaxaAbundances.get(key).add(getData().getMatrix().get(rowIndex, colIndex));	
							}
							else{
								values = new ArrayList<Double>();
								values.add(getData().getMatrix().get(rowIndex, colIndex));
								_envVsTaxaAbundances.put(key, values);
							}
						}
						else{
							_logger.debug("Skipping person " + person + " because not all of its body sites have been sampled.");
						}
						
					}
				}
				
			}
			else{
				// Persons come from the fixed list, not from the data, and personsToOmit is not
				// applied here; a listed prefix with no column still gets a value.
				for(String personId: PERSONS_AND_TIMEPOINTS){
					persons.add(personId);
				}
				
				for(String bodysite: _bodysitesToAssemble){
					key = taxonName + "_" + bodysite;
					
					for(String personTimePoint: PERSONS_AND_TIMEPOINTS){
						// A missing column gives -100 and is recorded as NaN, so every key gets
						// one value per listed prefix and rows stay the same length.
						columnIndex = getColumnIndex(personTimePoint, bodysite);
						
						if(mergeTimePoints){
							// The key switches to person_bodysite, so a person's time points share
							// one list; M5 has only the prefixes M53 and M54, so "M5_Tong" gets
							// two values.
							key = personTimePoint.substring(0, 2) + "_" + bodysite;
							if(columnIndex >= 0){
								if(_envVsTaxaAbundances.containsKey(key)){
									_envVsTaxaAbundances.get(key).add(getData().getMatrix().get(rowIndex, columnIndex));
								}
								else{
									values = new ArrayList<Double>();
									values.add(getData().getMatrix().get(rowIndex, columnIndex));
									_envVsTaxaAbundances.put(key, values);
								}
							}
							else{
								if(_envVsTaxaAbundances.containsKey(key)){
									_envVsTaxaAbundances.get(key).add(Double.NaN);
								}
								else{
									values = new ArrayList<Double>();
									values.add(Double.NaN);
									_envVsTaxaAbundances.put(key, values);
								}
							}
						}
						else{
							if(columnIndex >= 0){
								// The key stays taxon_bodysite, so each row gets one value per
								// listed prefix in array order, 28 in all.
								if(_taxonVsAggregatedAbundances.containsKey(key)){
									_taxonVsAggregatedAbundances.get(key).add(getData().getMatrix().get(rowIndex, columnIndex));
								}
								else{
									values = new ArrayList<Double>();
									values.add(getData().getMatrix().get(rowIndex, columnIndex));
									_taxonVsAggregatedAbundances.put(key, values);
								}
							}
							else{
								if(_taxonVsAggregatedAbundances.containsKey(key)){
									_taxonVsAggregatedAbundances.get(key).add(Double.NaN);
								}
								else{
									values = new ArrayList<Double>();
									values.add(Double.NaN);
									_taxonVsAggregatedAbundances.put(key, values);
								}
							}
						}
					}
				}
			}
			
			/**
			 * Aggregate the measurements from different time-points.
			 */
			if(mergeTimePoints){
				// Runs once per taxon, after all its time-point values have been collected.
				mergeTimePoints(taxonName, rowIndex);
			}	
		}
		
		// Set up the processed matrix with its column names and metadata
		if(getMergeStrategy().equals(MERGE_TIME_POINTS)){
			// Init metadata
			if(isBodySiteMetadata()){
				// Body-site rows are optional; habitat and sex rows are always created under this
				// strategy.
				initBodysiteMetadata();
			}			
			initHabitatMetadata();
			_metadataNameVsValues.put(SEX, new ArrayList<Double>());
						
			// Create processed matrix
			setProcessedData(new Matrix(_taxonVsAggregatedAbundances.keySet().size() + _metadataNameVsValues.keySet().size(), _envVsTaxaAbundances.keySet().size()));
			
			// Metadata values are appended per column in the same sorted order as the column
			// names, so the indicator rows line up with the columns.
			for(String env: _envVsTaxaAbundances.keySet()){
				getProcessedData().setColName(columnCounter, env);
				
				if(getMergeStrategy().equals(MERGE_TIME_POINTS)){
					person = env.split("_")[0];
					bodySite = env.split("_")[1];
					
					// Gather metadata
					updateSexMetadata(person);
					if(isBodySiteMetadata()){
						updateBodysiteMetadata(bodySite);
					}
					updateHabitatMetadata(getHabitatForBodySiteAbbreviation(bodySite));
				}
				
				columnCounter += 1;
			}
		}
		else if(getMergeStrategy().equals(MERGE_TIME_POINTS_BODYSITE_SPEC) || getMergeStrategy().equals(BODYSITE_SPEC)){
			// +1 because sex has to be added
			setProcessedData(new Matrix(_taxonVsAggregatedAbundances.keySet().size() + 1, persons.size()));
			// Only the sex row is created. Columns are person-time-point ids such as "F11" under
			// BODYSITE_SPEC, and two-character persons under MERGE_TIME_POINTS_BODYSITE_SPEC.
			_metadataNameVsValues.put(SEX, new ArrayList<Double>());
			_logger.info("Setting persons: " + persons.toString());
			for(String personId: persons){
				getProcessedData().setColName(columnCounter, personId);
				// Only the person part is passed on for the sex value; the column name keeps the
				// time point.
				if(getMergeStrategy().equals(BODYSITE_SPEC)){
					personId = personId.substring(0, 2);
				}
				updateSexMetadata(personId);
				
				columnCounter += 1;
			}
		}
		
		// Copy data
		int rowCounter = 0;
		// Taxon rows come first, in sorted key order, and each list must hold as many values as
		// there are columns.
		for(String taxon: _taxonVsAggregatedAbundances.keySet()){
			getProcessedData().setRow(rowCounter, ArrayTools.listToArray(_taxonVsAggregatedAbundances.get(taxon)));
			getProcessedData().setRowName(rowCounter, taxon);
			rowCounter += 1;
		}
		
		for(String metadata: _metadataNameVsValues.keySet()){
			String rowName = metadata;
			// Body-site indicator rows are renamed to full names, e.g. "Tong" to "Tongue"; habitat
			// and sex rows keep their keys.
			if(isBodySiteMetadata() && BODYSITE_DICTIONARY.keySet().contains(metadata)){
				rowName = getFullBodySiteForAbbreviation(metadata);
			}				

			getProcessedData().setRowName(rowCounter, rowName);
			getProcessedData().setRow(rowCounter, ArrayTools.listToArray(_metadataNameVsValues.get(metadata)));
			rowCounter += 1;
		}
		
		// M2 is excluded
		if(isOmitM2()){
			List<Integer> columnIndicesToRemove = new ArrayList<Integer>();
			// Removes every column whose name starts with "M2", which covers "M2_Tong", "M21" and
			// "M2"; the matrix is rebuilt only when something matched.
			for(int colIndex = 0; colIndex < getProcessedData().getMatrix().columns(); colIndex++){
				if(getProcessedData().getColName(colIndex).startsWith("M2")){
					columnIndicesToRemove.add(colIndex);
				}
			}
			
			if(!columnIndicesToRemove.isEmpty()){
				setProcessedData(MatrixToolsProvider.getSubMatrixWithoutColIndices(getProcessedData(), columnIndicesToRemove));
			}
		}
		
	}
	
	public void setData(Matrix data) {
		_data = data;
	}

	public Matrix getData() {
		return _data;
	}
	
	private void setProcessedData(Matrix processedData) {
		_processedData = processedData;
	}

	public Matrix getProcessedData() {
		return _processedData;
	}

	public void setBodySiteMetadata(boolean bodySiteMetadata) {
		_bodySiteMetadata = bodySiteMetadata;
	}

	public boolean isBodySiteMetadata() {
		return _bodySiteMetadata;
	}

	public void setAggregatorFunction(String aggregatorFunction) {
		_aggregatorFunction = aggregatorFunction;
	}

	public String getAggregatorFunction() {
		return _aggregatorFunction;
	}

	public void setMergeStrategy(String mergeStrategy) {
		_mergeStrategy = mergeStrategy;
	}

	public String getMergeStrategy() {
		return _mergeStrategy;
	}

	public void setOmitM2(boolean omitM2) {
		_omitM2 = omitM2;
	}

	public boolean isOmitM2() {
		return _omitM2;
	}

	public void setBodysitesToAssemble(List<String> _bodysitesToAssemble) {
		this._bodysitesToAssemble = _bodysitesToAssemble;
	}

	public List<String> getBodysitesToAssemble() {
		return _bodysitesToAssemble;
	}

	public void setAllowMissingValues(boolean allowMissingValues) {
		_allowMissingValues = allowMissingValues;
	}

	public boolean isAllowMissingValues() {
		return _allowMissingValues;
	}

	public void setDownsample(int downsample) {
		_downsample = downsample;
	}

	public int getDownsample() {
		return _downsample;
	}

	/**
	 * Builds a header of lines prefixed with "# ", describing the options and the size of the
	 * processed matrix, so it is meaningful only after aggregate.
	 */
	public String toString(){
		Date today = new Date();
		
		String commentSymbol = "# ";
		String endOfLine = "\n";
		String paramValSeparator = "=";
		
		String params = commentSymbol + "Costello & Knight 16S Data Parser" + endOfLine;
		params += commentSymbol + "Date" + paramValSeparator + today.toString() + endOfLine;
		params += commentSymbol + "PARAMETER" + endOfLine;
		
		// Downsampling is listed only when it was enabled.
		if(getDownsample() > 0){
			params += commentSymbol + "Read number downsampled to" + paramValSeparator + getDownsample() + endOfLine;
		}
		
		params += commentSymbol + "Metadata on body sites included" + paramValSeparator + isBodySiteMetadata() + endOfLine;
		params += commentSymbol + "Body sites" + paramValSeparator + getBodysitesToAssemble() + endOfLine;
		params += commentSymbol + "Aggregation function" + paramValSeparator + getAggregatorFunction() + endOfLine;
		params += commentSymbol + "Merge strategy" + paramValSeparator + getMergeStrategy() + endOfLine;
		params += commentSymbol + "M2 omitted" + paramValSeparator + isOmitM2() + endOfLine;
		
		params += commentSymbol + "RESULT" + endOfLine;
		params += commentSymbol + "Number of rows" + paramValSeparator + getProcessedData().getMatrix().rows() + endOfLine;
		params += commentSymbol + "Number of columns" + paramValSeparator + getProcessedData().getMatrix().columns() + endOfLine;
		
		return params;
	}

	/**
	 * Example run that loads the counts file and selects the oral-cavity sites. It aggregates with
	 * BODYSITE_SPEC and median, with missing values allowed and M2 omitted. It then drops all-zero
	 * rows, filters taxa at genus level, and writes the matrix and the configuration.
	 */
	public static void main(String args[]){

		boolean filterTaxa = true;

		String dataLocation = "../be.ac.garvevex.bsb.cooccurrence/data/knight_counts_separated.txt";
		String	processedDataLocation = "knight_counts_processed.txt";
		
		List<String> bodysites = new ArrayList<String>();
		
		// The inverse dictionary must be filled before the oral-cavity sites can be looked up.
		fillBodysitesOfHabitatDictionary();
		bodysites.addAll(BODYSITES_OF_HABITAT_DICTIONARY.get(ORAL_CAVITY));
		
		System.out.println("Selected bodysites: " + bodysites.toString());
		
		KnightDataAggregator dataAggregator = new KnightDataAggregator(dataLocation);
		dataAggregator.setBodysitesToAssemble(bodysites);
		dataAggregator.setBodySiteMetadata(false);
		dataAggregator.setMergeStrategy(BODYSITE_SPEC);
		dataAggregator.setAggregatorFunction(MEDIAN);
		// With missing values allowed, left/right merging and the completeness check are skipped,
		// and absent samples become NaN.
		dataAggregator.setAllowMissingValues(true);
		dataAggregator.setOmitM2(true);
		dataAggregator.aggregate();
		
		System.out.println(dataAggregator.toString());
		IOTools.exportStringToFile(dataAggregator.toString(), "Costello_parser_config.txt");
		
		Matrix result = dataAggregator.getProcessedData();
		
		// Remove all-zero taxa rows
		result = MatrixToolsProvider.removeZeroRowsFromMatrix(result);
		
		// Filter out unmeaningful taxa
		if(filterTaxa){
			Set<String> features = new HashSet<String>();
			features.add(SEX);
			// Body-site-specific row names carry a "_bodysite" suffix, so they go through the
			// body-site-specific filter; SEX is passed in the feature set with the taxa.
			if(!dataAggregator.getMergeStrategy().equals(BODYSITE_SPEC) && !dataAggregator.getMergeStrategy().equals(MERGE_TIME_POINTS_BODYSITE_SPEC)){
				result = MatrixToolsProvider.filterTaxaInMatrix(result, TaxonomyProvider.GENUS, features);
			}
			else{
				result = MatrixToolsProvider.filterBodysiteSpecTaxaInMatrix(result, TaxonomyProvider.GENUS, features);
			}	
		}
	
		// Write processed data to file
		result.writeMatrix(processedDataLocation, "\t", true, true);
		// The configuration is written a second time, under another file name, after the matrix is
		// saved.
		IOTools.exportStringToFile(dataAggregator.toString(), "CostelloParserConfig.txt");
	}
}
