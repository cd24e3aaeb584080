/*
 * For each row name of a matrix, looks up a taxonomic lineage by name with an online NCBI query
 * and writes one tab-separated metadata line per row to a file. The matrix and the output path
 * must be set before assignLineages, which opens the file, walks the row names in order and hands
 * each name to writeLineageInfo. main then reads the written file back into the same matrix as
 * string row metadata and prints each row's lineage annotation.
 */
package be.ac.garvevex.bsb.parsers.util;

import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.garvevex.bsb.cooccurrence.cmd.CooccurrenceAnalyser;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.parsers.ncbi.NCBIDBOnlineQueries;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Prepares metadata to interpret results <br/>
 * 
 */
public class MetadataPreparer {

	private Matrix _matrix = new Matrix();
	private String _metadataFile = "";
	
	/**
	 * When true, assignLineages stops after the first six rows.
	 */
	public boolean test = false;

	public MetadataPreparer() {

	}

	private void writeLineageInfo(String nodeName,
			PrintWriter writer) {
		System.out.println("taxon name: " + nodeName);
		String lineage = NCBIDBOnlineQueries
				.getOrganismLineageGivenName(nodeName);
		System.out.println(lineage);
		// A lineage that contains the substring "NA" anywhere, or is empty, becomes the single
		// level "unknown".
		if (lineage.contains("NA") || lineage.isEmpty()) {
			lineage = "unknown";
		}
		String[] levels = lineage.split("; ");

		String metadataLine = nodeName;

		int levelCounter = 0;
		String update = "";
		// we define 7 taxonomic levels
		String updatedLineage = "";
		// Always emits exactly seven level columns, padding with "none" when the lineage is
		// shorter and ignoring levels past the seventh. For example, "Bacteria; Firmicutes;
		// Bacilli" gives Bacteria, Firmicutes, Bacilli and then four "none" fields, and the joined
		// lineage becomes Bacteria, Firmicutes and Bacilli joined by LINEAGE_SEPARATOR.
		while(levelCounter < 7){
			if (levels.length > levelCounter) {
				// Levels for environmental samples or uncultured bacteria count as unassigned, so
				// they also drop out of the joined lineage.
				if (levels[levelCounter].startsWith("environmental samples")
						|| levels[levelCounter]
								.startsWith("uncultured bacterium")) {
					update = "none";
				} else {
					update = levels[levelCounter];
				}
			} else {
				update = "none";
			}
			metadataLine = metadataLine + "\t" + update;
			// add to lineage field in lineage format to have a complete linage
			// in this field as wel:
			if (!update.equals("none"))
				updatedLineage += CooccurrenceAnalyser.LINEAGE_SEPARATOR + update;
			levelCounter++;
		}
		// Each kept level was prefixed with the separator, so the first one is stripped here; if
		// every level was "none", the string stays empty.
		if(updatedLineage.startsWith(CooccurrenceAnalyser.LINEAGE_SEPARATOR)){
			updatedLineage = updatedLineage.replaceFirst(CooccurrenceAnalyser.LINEAGE_SEPARATOR, "");
		}
		// The resulting line holds the name, the seven levels, the joined lineage and the name
		// again.
		updatedLineage += CooccurrenceAnalyser.LINEAGE_SEPARATOR + nodeName; // add the taxa name itself as last "level"
		metadataLine += "\t" + updatedLineage + "\t" + nodeName;
		writer.println(metadataLine);
		// Flushing after every line means that rows written before a failed lookup stay in the
		// file.
		writer.flush();
	}

	public void assignLineages() {
		BufferedWriter bufferedWriter;
		PrintWriter writer = null;

		int counter = 0;
		try {
			bufferedWriter = new BufferedWriter(new FileWriter(_metadataFile));
			writer = new PrintWriter(bufferedWriter);
			for (String otu : getMatrix().getRowNames()) {
				// Rows are counted from zero, so six rows are written before the break in test
				// mode.
				if (test && counter > 5)
					break;
				writeLineageInfo(otu, writer);
				counter++;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the PrintWriter also closes the wrapped buffered writer and the file.
			if (writer != null)
				writer.close();
		}

	}
	

	public Matrix getMatrix() {
		return _matrix;
	}

	public void setMatrix(Matrix cooccurrenceTable) {
		this._matrix = cooccurrenceTable;
	}

	public String getMetadataFile() {
		return _metadataFile;
	}

	public void setMetadataFile(String metadataFile) {
		this._metadataFile = metadataFile;
	}

	public static void main(String[] args) {
		String inputMatrixLocation = "/Users/user/Documents/Documents_User/BSB_Lab/Data/StudyA/Parsed/Shotgun_Data_Bacterial_Genus_counts.txt";
		String metadataFileLocation = "metadata_amazonsoils_shotgun.txt";
		Matrix inputMatrix = new Matrix();
		inputMatrix.readMatrix(inputMatrixLocation, false);
		MetadataPreparer lineageAssigner = new MetadataPreparer();
		lineageAssigner.test = false;
		lineageAssigner.setMatrix(inputMatrix);
		lineageAssigner.setMetadataFile(metadataFileLocation);
		lineageAssigner.assignLineages();
		
		// Nine attribute names, each read as a String, describe the columns of the metadata file
		// that was just written.
		String attribString = "root/kingdom/phylum/class/order/family/genus/lineage/taxon";
		List<String> attributes = DiverseTools.stringToList(attribString, "/");
		List<String> types = new ArrayList<String>();
		for(String attrib: attributes){
			types.add("java.lang.String");
		}
		inputMatrix.readRowMetaData(metadataFileLocation, attributes, types);
		for(int index = 0; index < inputMatrix.getMatrix().rows(); index ++){
			System.out.println(inputMatrix.getRowMetaAnnotation(index, "lineage"));
		}
	}

}
