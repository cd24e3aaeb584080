/*
 * Renames the sample columns of a phylotype abundance matrix and drops duplicate samples. It then
 * runs the configured preprocessor and passes the result to the HMP 16S parser, which adds
 * metadata, reshapes and filters the matrix. The parser's output matrix and its description are
 * kept for the getter and toString. Calls must follow this order: supply the matrix and settings,
 * call configPreprocessor or setPreprocessor, then embellish, then read the result. Before
 * embellish, toString reports the empty default matrix and empty parser info.
 */
package be.ac.garvevex.bsb.parsers.curtis;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.garvevex.bsb.cooccurrence.conversion.AbundanceMatrixNormalizer;
import be.ac.garvevex.bsb.cooccurrence.conversion.MatrixFilterer;
import be.ac.garvevex.bsb.cooccurrence.conversion.Preprocessor;
import be.ac.garvevex.bsb.cooccurrence.conversion.WittenBellSmoother;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.parsers.hmp.HMP16SRNAPatSchlossParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class PhylotypeMatrixEmbellisher{

	private Matrix _phylotypeMatrix = new Matrix();
	private Matrix _embellishedPhylotypeMatrix = new Matrix();
	private String _parserInfo = "";
	private String _metadataFolder = "";
	private int _filterSite = 0;
	private static String DATASET_SUFFIX = ".may1";
	private boolean _crossbodysite = false;
	private Preprocessor _preprocessor = new Preprocessor();
	private String _filterLevel = "";
	
	private Logger _logger = Logger.getLogger(this.getClass().getPackage().toString());

	
	public PhylotypeMatrixEmbellisher(){
		
	}
	
	public PhylotypeMatrixEmbellisher(Matrix phylotypeMatrix){
		_phylotypeMatrix = phylotypeMatrix;
	}
	
	/**
	 * Each call builds a fresh Preprocessor, so a preprocessor set earlier through setPreprocessor
	 * is discarded. Conflicting options are only logged and do not stop setup. Because
	 * downsampling is checked first, it wins when both downsample and norm are true. The read
	 * filter is added only when minReadNum is above zero. minReadNum must not be null, since
	 * unboxing it throws a NullPointerException.
	 */
	public void configPreprocessor(Integer minReadNum, boolean downsample, boolean norm, boolean smooth){
		if(downsample && norm)
			_logger.error("Down-sampling and normalization are exclusive!");
		if(downsample && minReadNum <= 0)
			_logger.error("Downsampling requires a minimum read number!");
		_preprocessor = new Preprocessor();
		if(minReadNum > 0){
			MatrixFilterer filterer = new MatrixFilterer();
			filterer.setFilterMethods("col_minsum");
			filterer.setFilterNumbers(minReadNum.toString());
			_preprocessor.setFilterer(filterer);
		}
		if(downsample || norm){
			AbundanceMatrixNormalizer normalizer = new AbundanceMatrixNormalizer();
			if(downsample)
				normalizer.setStandardizationMethods(AbundanceMatrixNormalizer.COLUMN_NORMALIZATION_BY_DOWN_SAMPLING);
			else
				normalizer.setStandardizationMethods(AbundanceMatrixNormalizer.COLUMN_NORMALIZATION_BY_SUMDIVISION);
			_preprocessor.setNormalizer(normalizer);
		}
		if(smooth){
			WittenBellSmoother smoother = new WittenBellSmoother();
			_preprocessor.setSmoother(smoother);
		}
		// The step order always lists all three steps, whichever components were actually set
		// above.
		List<String> preprocOrder = new ArrayList<String>();
		preprocOrder.add(Preprocessor.FILTER);
		preprocOrder.add(Preprocessor.NORMALIZER);
		preprocOrder.add(Preprocessor.SMOOTHER);
		_preprocessor.setPreprocessingSteps(preprocOrder);
	}
	
	public void embellish(){
		Set<String> colNames = new HashSet<String>();
		Set<Integer> colIndicesToRemove = new HashSet<Integer>();
		String colName = "";
		// Columns are only marked here and removed after the loop, so column indices stay valid
		// while iterating.
		for(int colIndex = 0; colIndex < _phylotypeMatrix.getMatrix().columns(); colIndex++){
			colName = _phylotypeMatrix.getColName(colIndex);
			colName = colName.replace("id_", "");
			// Duplicates are found after "id_" is stripped. For "id_700" then "700", the first
			// becomes "700.may1" and the second is logged and removed below.
			if(!colNames.contains(colName)){
				colNames.add(colName);
				colName += DATASET_SUFFIX;
				_phylotypeMatrix.setColName(colIndex, colName);
			}else{
				colIndicesToRemove.add(colIndex);
				_logger.error("Sample " + colName + " appears more than once in the dataset!");
			}
		}
		// Prints "[]" when no duplicates were found.
		_logger.info("Double indices: " + colIndicesToRemove.toString());
		_phylotypeMatrix = MatrixToolsProvider.getSubMatrixWithoutColIndices(_phylotypeMatrix, colIndicesToRemove);
		
		// Preprocessing runs per sample before the parser reshapes and filters. The field then
		// holds the preprocessed matrix; toString counts the embellished output matrix.
		_preprocessor.setMatrix(_phylotypeMatrix);
		_preprocessor.preprocess();
		_phylotypeMatrix = _preprocessor.getPreprocessedAbundanceMatrix();
		
		// The crossbodysite flag drives three of the parser's body-site options at once; the other
		// settings are fixed for this pipeline.
		HMP16SRNAPatSchlossParser hmp16SParser = new HMP16SRNAPatSchlossParser();
		hmp16SParser.setWgsMatrix(_phylotypeMatrix);
		hmp16SParser.setDataFolder(getMetadataFolder());
		System.out.println(hmp16SParser.getDataFolder());
		hmp16SParser.setPhylotype(true);
		hmp16SParser.setAcceptUnclassifiedTaxa(true);
		hmp16SParser.setAddPrivateMetadata(true);
		hmp16SParser.setIncludeMetadata(true);
		hmp16SParser.setBodysiteSpecTaxaAllowingNaN(isCrossbodysite());		
		hmp16SParser.setNaContainingBodysiteSpecWithCrossLinks(isCrossbodysite());
		hmp16SParser.setBodysiteSpecTaxa(isCrossbodysite());
		hmp16SParser.setMerge(false);
		hmp16SParser.setMergeRepetitiveTaxa(false);	
		hmp16SParser.setReplicaTreatment(HMP16SRNAPatSchlossParser.NONE);
		hmp16SParser.setSeqWindow(35);
		hmp16SParser.setSequenceIdentityThreshold(100.0);
		hmp16SParser.setFilterSite(getFilterSite());
		hmp16SParser.setRemoveSuspiciousSamples(true);
		hmp16SParser.setFilterZeroLines(true);
		
		hmp16SParser.parse();
		
		// The taxon level filter runs only after parsing, and only when a level was set.
		if(!getFilterLevel().isEmpty())
			hmp16SParser.filterTaxa(getFilterLevel());
		
		// Captured after parsing and any taxon filtering, so toString can append the parser's own
		// configuration.
		_parserInfo = hmp16SParser.toString();
		
		setEmbellishedPhylotypeMatrix(hmp16SParser.getOutputMatrix());
	}
	
	public void setEmbellishedPhylotypeMatrix(Matrix embellishedPhylotypeMatrix){
		_embellishedPhylotypeMatrix = embellishedPhylotypeMatrix;
	}
	
	public Matrix getEmbellishedPhylotypeMatrix(){
		return _embellishedPhylotypeMatrix;
	}
	
	
	public void setMetadataFolder(String metadataFolder){
		_metadataFolder = metadataFolder;
	}
	
	public String getMetadataFolder(){
		return this._metadataFolder;
	}
	
	public void setCrossbodysite(boolean crossbodysite){
		_crossbodysite = crossbodysite;
	}
	
	public boolean isCrossbodysite(){
		return _crossbodysite;
	}
	
	public void setPreprocessor(Preprocessor preprocessor){
		_preprocessor = preprocessor;
	}
	
	public Preprocessor getPreprocessor(){
		return _preprocessor;
	}
	
	public void setFilterSite(int filterSite){
		_filterSite = filterSite;
	}
	
	public int getFilterSite(){
		return _filterSite;
	}
	
	public void setFilterLevel(String filterLevel){
		_filterLevel = filterLevel;
	}
	
	public String getFilterLevel(){
		return _filterLevel;
	}
	
	@Override
	public String toString(){
		Date today = new Date();
		String commentSymbol = "# ";
		String endOfLine = "\n";
		String paramValSeparator = "=";
		String params = commentSymbol + "HMP 16S phylotype Data Parser" + endOfLine;
		params += commentSymbol + "Date" + paramValSeparator + today.toString() + endOfLine;
		params += commentSymbol + "PARAMETER" + endOfLine;
		params += commentSymbol + "Cross-bodysite matrix" + paramValSeparator + this.isCrossbodysite() + endOfLine;
		params += commentSymbol + "Sample-wise preprocessing steps (carried out prior to sample filtering and reformatting into cross-bodysite matrix)" + getPreprocessor().toString() + endOfLine;
		params += commentSymbol + "Phylogenetic level filter" + paramValSeparator + this.getFilterLevel() + endOfLine;
		params += commentSymbol + "OUTPUT" + endOfLine;
		params += commentSymbol + "Number of rows (taxa and, if included, features) in output matrix" + paramValSeparator + this._embellishedPhylotypeMatrix.getMatrix().rows() + endOfLine;
		params += commentSymbol + "Number of columns (samples) in output matrix" + paramValSeparator + this._embellishedPhylotypeMatrix.getMatrix().columns() + endOfLine;
		params += commentSymbol + "CONFIGURATION OF 16S PARSER (USED FOR FILTERING AND REFORMATTING)" + endOfLine;
		params += _parserInfo;
		return params;
	}
	
	/**
	 * Example run: no read filter, no downsampling, normalization or smoothing, and a
	 * cross-bodysite output. The configuration text and the matrix are written to the working
	 * directory.
	 */
	public static void main(String[] args){
		String metadataFolder = "/Users/user1/Data/HMP/HMP_full/HMP_public_data/16S/release3.0";
		String phylotypeMatrixLocation = "/Users/user1/Data/HMP/HMP_full/Phylotypes/release3.0/hmp_v35_phylotypes.txt";
		Matrix phylotypeMatrix = new Matrix();
		phylotypeMatrix.readMatrix(phylotypeMatrixLocation, false);
		PhylotypeMatrixEmbellisher embellisher = new PhylotypeMatrixEmbellisher(phylotypeMatrix);
		embellisher.setMetadataFolder(metadataFolder);
		embellisher.configPreprocessor(0, false, false, false);
		embellisher.setCrossbodysite(true);
		embellisher.embellish();
		phylotypeMatrix = embellisher.getEmbellishedPhylotypeMatrix();
		IOTools.exportStringToFile(embellisher.toString(), "PhylotypeParserConfig.txt");
		phylotypeMatrix.writeMatrix("hmp_v35_phylotypes_bodysites.txt", "\t", true, true);
	}
}
