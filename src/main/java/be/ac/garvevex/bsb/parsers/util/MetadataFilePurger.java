/*
 * Filters a tab-delimited metadata file, keeping only lines whose first field appears among the
 * row names of a matrix read from another file. The constructor loads that matrix and turns its
 * row names into the set of accepted identifiers. parse sets tab as both the input and output
 * delimiter before starting the inherited line walk, and processLine decides for each line whether
 * it is kept.
 */
package be.ac.garvevex.bsb.parsers.util;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.util.ArrayTools;

import java.util.HashSet;
import java.util.Set;

public class MetadataFilePurger extends GenericDelimFlatFileParser {

	Set<String> acceptedIdentifiers = new HashSet<String>();
	
	public MetadataFilePurger(String filteredIdentifiersFile) {
		super.init();
		Matrix cooccurrenceMatrix = new Matrix();
		cooccurrenceMatrix.readMatrix(filteredIdentifiersFile, false);
		// Row names become the accepted set, so duplicate names collapse to one entry.
		this.acceptedIdentifiers = ArrayTools.arrayToSet(cooccurrenceMatrix.getRowNames());
	}
	
	@Override
	public void parse() {
		super.setInputDelimiter("\t");
		super.setOutputDelimiter("\t");
		super.goThroughLines();
	}

	@Override
	protected String processLine(String line) {
		// check whether the first entry on line (= OTU) is included in accepted identifiers:
		String[] elements = line.split(this.getInputDelimiter());
		// An empty string drops the line; a kept line is returned unchanged with a newline
		// appended.
		if(!this.acceptedIdentifiers.contains(elements[0])) return "";
		return (line + "\n");
	}


	/**
	 * Keeps only the metadata rows whose identifier is a row of the filtered table and writes them
	 * to a file in the working directory.
	 */
	public static void main(String[] args) {
		String cooccurrenceMatrixFileLocation = "/Users/user/Documents/Documents_User/BSB_Lab/Results/TARA2012_april/Input/18S_table.SUR.filtered";
		String metadataFileLocation = "/Users/user/Documents/Documents_User/BSB_Lab/Results/TARA2012_april/Input/18S_table_metadata_blanks_removed";
		MetadataFilePurger purger = new MetadataFilePurger(cooccurrenceMatrixFileLocation);
		purger.setInputLocation(metadataFileLocation);
		purger.setOutputLocation("18S_table_metadata_blanks_removed.filtered");
		purger.parse();
	}
}
