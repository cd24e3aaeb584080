/*
 * Reads a tab-separated table of time-varying subject metadata and rewrites each row as a shorter
 * delimited line. Each output row holds a row label, subject id, day in study, menses, tampon/pad,
 * wbc and a 0/1 medication flag. The codes 999 for tampon/pad and 99 for wbc become NaN, and the
 * two treatment columns collapse into a single flag. parse sets the delimiter and comment symbol
 * on the base class, then starts its line traversal.
 */
package be.ac.garvevex.bsb.parsers.ravel;

import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

/**
 * Class to parse the private time-varying metadata file of the Ravel data set
 *
 */
public class RavelPrivateMetadataParser extends GenericDelimFlatFileParser {
	
	/**
	 * Token positions in the tab-split input line; index 9 is read, so every processed line needs
	 * at least ten fields.
	 */
	private static int SUBJECT_ID_INDEX = 1;
	private static int DAY_IN_STUDY_INDEX = 3;
	private static int MENSES_INDEX = 4;
	private static int TAMPONPAD_INDEX = 5;
	private static int WBC_INDEX = 7;
	private static int TREATMENT1_INDEX = 8;
	private static int TREATMENT2_INDEX = 9;
	/**
	 * Treatment text that counts as no treatment; only an exact match counts.
	 */
	private static String NO_TREATMENT = "none reported";

	public RavelPrivateMetadataParser() {
		super.init();
	}
	
	@Override
	public void parse() {
		super.setInputDelimiter("\t");
		super.setCommentSymbol("#");
		super.goThroughLines();
	}

	/**
	 * Returns an empty string for comment and empty lines. The header line, detected by its
	 * prefix, keeps its cell texts and gets "row" and "medication" in place of the row label and
	 * the flag.
	 */
	@Override
	protected String processLine(String line) {
		String processedLine = "";
		String treatment1 = "";
		String treatment2 = "";
		String tamponPad = "";
		String wbc = "";
		int treatment = 0;
		Double missingValue = Double.NaN;
		boolean header = false;
		if (line.startsWith("dbGaP SubjID")){
			header = true;
		}
		if (!line.startsWith(super.getCommentSymbol()) && !line.isEmpty()){
			String[] tokens = line.split(super.getInputDelimiter());
			treatment1 = tokens[RavelPrivateMetadataParser.TREATMENT1_INDEX];
			treatment2 = tokens[RavelPrivateMetadataParser.TREATMENT2_INDEX];
			tamponPad = tokens[RavelPrivateMetadataParser.TAMPONPAD_INDEX];
			wbc = tokens[RavelPrivateMetadataParser.WBC_INDEX];
			// Missing-value code; Double.NaN.toString() gives "NaN", so 999 is written as NaN.
			if (tamponPad.equals("999")){
				tamponPad = missingValue.toString();
			}
			if (wbc.equals("99")){
				wbc = missingValue.toString();
			}
			// The flag is 0 only when both treatment fields equal the no-treatment text; any other
			// pair, such as a drug name and "none reported", gives 1.
			if (treatment1.equals(RavelPrivateMetadataParser.NO_TREATMENT) && treatment2.equals(RavelPrivateMetadataParser.NO_TREATMENT)){
				treatment = 0;
			}else{
				treatment = 1;
			}
			if (header){
				processedLine = "row"+super.getOutputDelimiter();
			}else{
				// Data rows are labelled with the base class's line counter, for example row-5.
				processedLine = "row-"+this.getLineCounter()+super.getOutputDelimiter();
			}
			processedLine += tokens[RavelPrivateMetadataParser.SUBJECT_ID_INDEX]+super.getOutputDelimiter()+
			tokens[RavelPrivateMetadataParser.DAY_IN_STUDY_INDEX]+super.getOutputDelimiter();
			processedLine += tokens[RavelPrivateMetadataParser.MENSES_INDEX]+super.getOutputDelimiter()+
			tamponPad+this.getOutputDelimiter()+
			wbc+super.getOutputDelimiter();
			if (header){
				processedLine += "medication\n";
			}else{
				processedLine += treatment+"\n";
			}
		}
		return processedLine;
	}

	/**
	 * Usage: Set input and output file locations, then call parse().
	 */
	public static void main(String[] args) {
		// Writes parsed-ravel-private-metadata.txt to the working directory.
		RavelPrivateMetadataParser parser = new RavelPrivateMetadataParser();
		
		parser.setInputLocation("/Users/jdoe/Documents/Documents_JDoe/BSB_Lab/Data/Ravel-2012/private-metadata/decrypted/phs000261.v1.pht001232.v1.p1.c1.HMP_Bacterial_Vaginosis_Subject_Time_Varying_Phenotype.HMP.txt");
		parser.setOutputLocation("parsed-ravel-private-metadata.txt");
		parser.parse();
	}

}
