/*
 * Rewrites a tab-delimited count table line by line through the generic flat-file parser. It can
 * cut the last column off each row and can drop data rows that have too few non-zero values. parse
 * sets tab as both delimiters and lets the base class run processLine over the lines. When lineage
 * removal is on, the cut-off last fields are kept in a map keyed by each row's first field, and
 * exportMetadata writes that map as a two-column file. The flags and the minimum must be set
 * before parse.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;
import be.ac.garvevex.bsb.parsers.util.ParserTools;

import java.util.HashMap;
import java.util.Map;

/**
 * TARA specific parser. Can store and remove the lineage in the last column
 * and filter rows by their number of non-zero entries.
 * 
 */
public class TaraCountDataParser extends GenericDelimFlatFileParser {
	
	public static Integer DEFAULT_MINOCC = 1;
	private boolean _filterWhileReading = false;
	private boolean _removeLineage = false;
	/**
	 * Minimum number of non-zero value columns a data row needs; the test uses <, so a row exactly
	 * at the minimum is kept.
	 */
	private int _minOcc = DEFAULT_MINOCC;
	/**
	 * Filled only while lineage removal is on; maps each row's first field to its last field, and
	 * this includes the header row.
	 */
	private Map<String, Object> _rowNameVersusTaxonomy = new HashMap<String, Object>();
	
	public TaraCountDataParser() {
		super.init();
	}
	
	@Override
	public void parse() {
		super.setInputDelimiter("\t");
		super.setOutputDelimiter("\t");
		super.goThroughLines();
	}

	@Override
	protected String processLine(String originalLine) {
		String adaptedLine = originalLine + "\n";
		// The split works on the line without the appended newline, so the last field carries no
		// line break.
		String[] split = originalLine.split(super.getInputDelimiter());
		
		if(this.isRemoveLineage()) {
			this._rowNameVersusTaxonomy.put(split[0], split[split.length - 1]);
			//leave out lineage
			adaptedLine = "";
			for(int i = 1; i < split.length - 1; i++){
				adaptedLine += "\t" + split[i];
			}
			// The first field goes back in front of the middle fields, so "otu1\t3\t0\tBacteria"
			// becomes "otu1\t3\t0" plus a newline.
			adaptedLine = split[0] + adaptedLine + "\n";
			//add column namecell
			if(getLineCounter() == 0) adaptedLine = "column_names" + adaptedLine; 
		}
		
		if(this.isFilterWhileReading()) {
			// The header (line counter 0) is never filtered, since its fields would not parse as
			// numbers.
			if(getLineCounter() > 0) {
				int numNonZeroEntries = 0;
				double value = Double.NaN;
				// Counts columns 1 to length-2, so the first field and the last field are never
				// counted; with minOcc 2, middle values 3, 0, 5 give 2 non-zero entries and the
				// row is kept.
				for(int i = 1; i < split.length-1; i++){
					value = Double.parseDouble(split[i]);
					if(!Double.isNaN(value) && value != 0) numNonZeroEntries++;
				}
				if(numNonZeroEntries < this.getMinOcc()) {
					adaptedLine = ""; // line does not fullfill filter requirements
					return adaptedLine;
				} else {
					// A kept line is the line as adapted above.
					return adaptedLine;
				}
			}
		}
	
		return adaptedLine;
	}
	
	public void exportMetadata(String location) {
		if(this.isRemoveLineage()){
			// The map only has content if lineage removal was on during parse, so the current flag
			// decides between export and the error message.
			ParserTools.exportMapToTwoColumnFile(this._rowNameVersusTaxonomy, location, "\t");
		} else {
			System.err.println("Lineages can only be exported if they were present in the original abundance file and stored during parsing (enable option removeLineage).");
		}
	}
	
	public boolean isFilterWhileReading() {
		return _filterWhileReading;
	}

	public void setFilterWhileReading(boolean filterWhileReading) {
		this._filterWhileReading = filterWhileReading;
	}

	public int getMinOcc() {
		return _minOcc;
	}

	public void setMinOcc(int minOcc) {
		this._minOcc = minOcc;
	}

	
	public boolean isRemoveLineage() {
		return _removeLineage;
	}

	public void setRemoveLineage(boolean removeLineage) {
		this._removeLineage = removeLineage;
	}

	public static void main(String[] args) {
		String countMatrixLocation = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Results/TARA-bio-abio/Input/"
				+ "OTUtab_TARA_CoOcc_Illumina_MetaG_16S_rRNA.100bp.v3_NEWNAMES_all_uracil_mapping_0.97_taxSilva111_UnclassifiedAdded.txt";
		TaraCountDataParser parser = new TaraCountDataParser();
		parser.setInputLocation(countMatrixLocation);
		parser.setOutputLocation("prokaryotes_counts_TARA.txt");
		parser.parse();
	}
	
}
