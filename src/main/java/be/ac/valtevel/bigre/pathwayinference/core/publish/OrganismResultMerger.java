/*
 * Reads one result table per organism with TableParser and combines them into a single
 * tab-separated file. The constructor parses every file with one shared column layout chosen by
 * the stats flag, and keeps the tables in input order. mergeTables works on the pathway layout and
 * mergeStatsTables on the stats layout, so the flag given to the constructor must match the merge
 * method called. The first table is the reference: only its rows drive the output, and the other
 * tables are searched for rows that match them. writeMappingFile reuses mergeTables by switching
 * the two mode fields around the call.
 */
package be.ac.valtevel.bigre.pathwayinference.core.publish;

import be.ac.valtevel.bigre.pathwayinference.core.io.TableParser;
import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OrganismResultMerger {

	
	/**
	 * Input paths in the order given; they are echoed into each output header.
	 */
	private ArrayList<String> _orgSpecResultFiles;
	/**
	 * When true, mergeTables writes one summary line per distinct condition instead of one line
	 * per matching row.
	 */
	private boolean _experimentWise = false;
	/**
	 * Set only while writeMappingFile runs; it makes the experiment-wise line hold just the
	 * tab-separated ids.
	 */
	private boolean _writeMapping = false;
	/**
	 * One parsed table per input file, in the same order. Each table is a list of columns, and
	 * each column is a list of cell values indexed by row, as the get(column).get(row) calls below
	 * rely on.
	 */
	private ArrayList<ArrayList<ArrayList<Object>>> _organismTables;
	
	/**
	 * Parses every file at once; the merge methods only read the stored tables.
	 */
	public OrganismResultMerger(ArrayList<String> orgSpecificResultFiles, boolean experimentWise, boolean stats){
		
		_organismTables = new ArrayList<ArrayList<ArrayList<Object>>>();
		_orgSpecResultFiles = orgSpecificResultFiles; 
		_experimentWise = experimentWise;
		TableParser parser;
		ArrayList<String> columnObjectTypes = new ArrayList<String>();
		
		// Stats layout: a string id, five metric columns that mergeStatsTables reads (columns 1 to
		// 5), one further double and the pathway name. The last two are parsed but not read here.
		if (stats){
			columnObjectTypes.add("string");  //expUnids
		    columnObjectTypes.add("double");  //sensitivity
		    columnObjectTypes.add("double");  // ppv
		    columnObjectTypes.add("double");  //arithmetic accuracy
		    columnObjectTypes.add("double");  //geometric accuracy
		    columnObjectTypes.add("double");  //runtime
		    columnObjectTypes.add("double");
		    columnObjectTypes.add("string");  //pathway name
		} else {
			columnObjectTypes.add("int");  //expUnids
		    columnObjectTypes.add("string"); // EC number
		    columnObjectTypes.add("string"); // Substrate cpd
		    columnObjectTypes.add("string"); // Substrate cpd
		    columnObjectTypes.add("string"); // Product cpd
		    columnObjectTypes.add("string"); // Product cpd
		    columnObjectTypes.add("string");  //pathway name
		    columnObjectTypes.add("double");  //accuracy
		    columnObjectTypes.add("string");  //path
		}
		    
		for (String orgSpecResultFile: orgSpecificResultFiles){
		
			parser = new TableParser(orgSpecResultFile);
		    parser.setColumnObjectTypes(columnObjectTypes);
			_organismTables.add(parser.parse());
		}
	    
	}
	
	/**
	 * Merges the result tables of the different organisms together
	 * @param mergedTableName name of the file the merged table is written to
	 */
	public void mergeTables(String mergedTableName){
		System.out.println("Start merging...");
		 Date today = new Date();
		 
		// Only rows of the first table are iterated, so a condition found only in later tables
		// never reaches the output. With no input files, get(0) throws IndexOutOfBoundsException.
		ArrayList<ArrayList<Object>> firstOrgTable = _organismTables.get(0);
		List<String> conditionList = new ArrayList<String>();
		List<String> conditionListToCompare = new ArrayList<String>();

		ArrayList<Integer> expUnids = new ArrayList<Integer>();
		
		Double pathwayNumber = 0.0;
		Double meanAccuracy = 0.0;
		
		String line = "";
		
		// Conditions already handled. List equality is element-wise, so a condition repeated in
		// the first table is processed only once.
		Set<List<String>> seenConditions = new HashSet<List<String>>();
		
		PrintWriter writer;
		try {
			writer = new PrintWriter(new BufferedWriter(new FileWriter(mergedTableName)));
			 writer.print("# "+today+" merged organism files: "+_orgSpecResultFiles+"\n");
			 // The size of column 0 is the row count of the first table.
			 for (int rowIndex=0; rowIndex < firstOrgTable.get(0).size(); rowIndex++){
				 conditionList = new ArrayList<String>();
				 expUnids = new ArrayList<Integer>();
				 // The reference row's id goes first. The cast needs the pathway layout, where
				 // column 0 is parsed as int.
				 expUnids.add((Integer)firstOrgTable.get(0).get(rowIndex));
				 pathwayNumber = 0.0;
				 meanAccuracy = 0.0;
				 
				 // The six string columns together form the condition key that rows are matched
				 // on.
				 conditionList.add((String)firstOrgTable.get(1).get(rowIndex));
				 conditionList.add((String)firstOrgTable.get(2).get(rowIndex));
				 conditionList.add((String)firstOrgTable.get(3).get(rowIndex));
				 conditionList.add((String)firstOrgTable.get(4).get(rowIndex));
				 conditionList.add((String)firstOrgTable.get(5).get(rowIndex));
				 conditionList.add((String)firstOrgTable.get(6).get(rowIndex));
				 
				 if (! seenConditions.contains(conditionList)){
					 seenConditions.add(conditionList);
					 
					 // Scans every row of every table, the first included. The reference row
					 // therefore always matches itself, so pathwayNumber is at least 1 before the
					 // division below.
					 for (int orgIndex=0; orgIndex< _organismTables.size(); orgIndex++){
						 for (int compRowIndex=0;compRowIndex<_organismTables.get(orgIndex).get(1).size(); compRowIndex++){
							 conditionListToCompare = new ArrayList<String>();
							 conditionListToCompare.add((String)_organismTables.get(orgIndex).get(1).get(compRowIndex));
							 conditionListToCompare.add((String)_organismTables.get(orgIndex).get(2).get(compRowIndex));
							conditionListToCompare.add((String)_organismTables.get(orgIndex).get(3).get(compRowIndex));
							conditionListToCompare.add((String)_organismTables.get(orgIndex).get(4).get(compRowIndex));
							conditionListToCompare.add((String)_organismTables.get(orgIndex).get(5).get(compRowIndex));
							conditionListToCompare.add((String)_organismTables.get(orgIndex).get(6).get(compRowIndex));
							
							// Rows match when the string forms of the two six-element lists are
							// equal.
							if (conditionList.toString().equals(conditionListToCompare.toString())){
								 pathwayNumber = pathwayNumber+1;
								 meanAccuracy += (Double)_organismTables.get(orgIndex).get(7).get(compRowIndex);
								 
								 // Adds each matching row's id once and skips ids already listed.
								 // The reference id was added above, so its own row adds nothing.
								 if (!expUnids.contains(_organismTables.get(orgIndex).get(0).get(compRowIndex))){
									 expUnids.add((Integer)_organismTables.get(orgIndex).get(0).get(compRowIndex));
								 }
								 if (! _experimentWise){
									 // Row-wise mode writes each matching row as soon as it is
									 // found. It uses that row's own id, accuracy and path with
									 // the shared condition, so the rows for one condition from
									 // all tables come out together, first-table rows first.
									 line = _organismTables.get(orgIndex).get(0).get(compRowIndex)+"\t"+conditionList.get(0)+"\t"+conditionList.get(1)+"\t"+conditionList.get(2)+"\t"+conditionList.get(3)+"\t"+conditionList.get(4)+"\t"+conditionList.get(5)+"\t"+_organismTables.get(orgIndex).get(7).get(compRowIndex)+"\t"+_organismTables.get(orgIndex).get(8).get(compRowIndex)+"\n";
								 	 writer.print(line);
								 	 writer.flush();
								 }
								
							}
						 }
					 }
					 
					 // Example: a condition matched with accuracy 0.8 in the first table and 0.6
					 // in the second gives 1.4 / 2 = 0.7. In row-wise mode the mean is computed
					 // but not written.
					 meanAccuracy = meanAccuracy/pathwayNumber;
					 
					 if (_experimentWise){
						 if (_writeMapping){
							 line = "";
							// Mapping lines hold only the ids, separated by tabs. Dropping the
							// trailing tab with substring works because expUnids always holds at
							// least the reference id.
							for (int expUnidIndex=0; expUnidIndex< expUnids.size(); expUnidIndex++){
								 line += expUnids.get(expUnidIndex)+"\t";
							}
							line = line.substring(0,line.length()-1);
							line += "\n";
						 } else{
							 // The ids are joined by DiverseTools.listToString with "_", followed
							 // by the six condition fields and the mean accuracy.
							 line = DiverseTools.listToString(expUnids,"_")+"\t"+conditionList.get(0)+"\t"+conditionList.get(1)+"\t"+conditionList.get(2)+"\t"+conditionList.get(3)+"\t"+conditionList.get(4)+"\t"+conditionList.get(5)+"\t"+meanAccuracy+"\n";
						 }
						 
						 writer.print(line);
						 writer.flush();
					 }
				 }
				 
			 }
			 writer.close();
			 System.out.println("Finished merging.");
		} catch (IOException e) {
			// Any failure opening or writing the file is rethrown unchecked, so callers need no
			// throws clause.
			throw new UncheckedIOException(e);
		}
		
	}
	
	/**
	 * Averages each reference id's five statistics with those of its mapped ids in the other
	 * tables, and writes one line per distinct id of the first table. It needs the stats layout
	 * and the tables ordered as follows: the reference, then the table mapped by column 1 of the
	 * mapping file, then the table mapped by column 2.
	 */
	public void mergeStatsTables(String mergedTableName, String orgMappingFileLocation){
		System.out.println("Start stats merging...");

		//parse mappings of ecoli expUnids to human and to yeast expUnids
		TwoColumnHashMapParser parser = new TwoColumnHashMapParser(orgMappingFileLocation);
		// Column 0 of the mapping file holds the first table's ids; column 2 gives the ids looked
		// up for the third table.
		parser.setKeyColumn(0);
		parser.setValueColumn(2);
		HashMap<String,Object> ecoliVsHuman = parser.parse();
		
		// The mapping file is parsed a second time, now with value column 1, for the second table.
		parser = new TwoColumnHashMapParser(orgMappingFileLocation);
		parser.setKeyColumn(0);
		parser.setValueColumn(1);
		HashMap<String,Object> ecoliVsYeast = parser.parse();
		
		String ecoliExpUnid = "";
		String orgExpUnid = "";
		
		Set<String> seenExpUnids = new HashSet<String>();
		Double sensitivity = 0.0;
		Double ppv = 0.0;
		Double aritAcc = 0.0;
		Double geoAcc = 0.0;
		Double runtime = 0.0;
		Double pathwayNum = 0.0;
		String line ="";
		ArrayList<String> expUnids = new ArrayList<String>();
		 Date today = new Date() ;
		PrintWriter writer;
			try {
				writer = new PrintWriter(new BufferedWriter(new FileWriter(mergedTableName)));
				 
				 writer.print("# "+today+" merged organism files: "+_orgSpecResultFiles+"\n");
				 writer.print("# expUnids\tsensitivity\tppv\tarithmetic accuracy\tgeometric accuracy\truntime\n");
				 //iterate over all ecoli pathfindings & the corresponding pathfindings of the other organisms and write them to the stats file
				 for (int rowIndex=0; rowIndex< _organismTables.get(0).get(0).size(); rowIndex++){
					 sensitivity = 0.0;
					 ppv = 0.0;
					 aritAcc = 0.0;
					 geoAcc = 0.0;
					 runtime = 0.0;
					 // Column 0 is cast to String, so this needs the stats layout.
					 ecoliExpUnid = (String)_organismTables.get(0).get(0).get(rowIndex);
					 pathwayNum = 0.0;
	                 expUnids = new ArrayList<String>();
					 //check whether ecoli expUnid is already processed
					 if (! seenExpUnids.contains(ecoliExpUnid)){
						 // Each first-table id is processed once. Later rows with the same id are
						 // skipped, but their values are still picked up by the scan of table 0
						 // below.
						 seenExpUnids.add(ecoliExpUnid);
						 
						 //find the mapped pathfindings for this ecoli pathfinding in the other organisms
						 for (int orgIndex = 0; orgIndex<_organismTables.size(); orgIndex++ ){
							 // Table 0 uses the id itself, and tables 1 and 2 look it up in the
							 // mapping. An id with no mapping gives null, which is appended to
							 // expUnids and equals no row, so that table adds nothing.
							 if (orgIndex == 0){
								 orgExpUnid  = ecoliExpUnid;
							 }else if (orgIndex == 1){
								 //yeast
								 orgExpUnid = (String)ecoliVsYeast.get(ecoliExpUnid);
								
							 }else if (orgIndex == 2){
								//human
								orgExpUnid = (String)ecoliVsHuman.get(ecoliExpUnid);
							 }
							 // The id list keeps one entry per table, in table order, even when no
							 // row matched.
							 expUnids.add(orgExpUnid);
							 //check each line in organism table for expUnid
							 for (int compRowIndex=0; compRowIndex < _organismTables.get(orgIndex).get(0).size(); compRowIndex++){
								 // Every matching row counts, so several rows with the same id in
								 // one table each add to the sums and to pathwayNum.
								 if (((String)_organismTables.get(orgIndex).get(0).get(compRowIndex)).equals(orgExpUnid)){
									 //if pathfinding found in organism line, increase pathway number and add values to sum of statistic results
									 pathwayNum = pathwayNum+1;
									 sensitivity = sensitivity + (Double)_organismTables.get(orgIndex).get(1).get(compRowIndex);
									 ppv = ppv +  (Double)_organismTables.get(orgIndex).get(2).get(compRowIndex);
									 aritAcc = aritAcc + (Double)_organismTables.get(orgIndex).get(3).get(compRowIndex);
									 geoAcc= geoAcc + (Double)_organismTables.get(orgIndex).get(4).get(compRowIndex);
									 runtime= runtime + (Double)_organismTables.get(orgIndex).get(5).get(compRowIndex);
								 }
							 }
							
						 }
						 
						 //write stats to file
						sensitivity = sensitivity/pathwayNum;
						// These divisions turn the sums into means. pathwayNum is at least 1
						// because the reference row matches itself in table 0. Example:
						// sensitivities 0.9, 0.7 and 0.5 from three tables give 2.1 / 3 = 0.7.
						ppv = ppv/pathwayNum;
						 aritAcc = aritAcc/pathwayNum;
						 geoAcc= geoAcc/pathwayNum;
						 runtime= runtime/pathwayNum;
						 // Output columns follow the header written above: joined ids, then the
						 // five means.
						 line = DiverseTools.listToString(expUnids,"_")+"\t"+sensitivity+"\t"+ppv+"\t"+aritAcc+"\t"+geoAcc+"\t"+runtime+"\n";
						 writer.print(line);
					 }
					
					 
				 }
				 writer.close();

			 
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		 
		 System.out.println("End stats merging...");
	}

	/**
	 * Writes one line per distinct condition of the first table, listing the ids of all matching
	 * rows separated by tabs. It does this by forcing experiment-wise mapping mode for one
	 * mergeTables call. Afterwards it restores the previous experimentWise setting and sets
	 * _writeMapping back to false. It needs the pathway layout.
	 */
	public void writeMappingFile(String mappingFileName){
		_writeMapping = true;
		// The caller's setting is saved so it can be put back after the call.
		boolean experimentWise = _experimentWise;
		_experimentWise = true;
		
		mergeTables(mappingFileName);
		_writeMapping = false;
		_experimentWise = experimentWise;
		
	}
	/**
	 * Picks one set of three input files from the hard-coded flags and merges them. With the flags
	 * as set, it runs mergeStatsTables on the altered-score stats files.
	 */
	public static void main(String[] args){
		boolean altScores = true;
		boolean stats= true;
		boolean experimentWise = false;
		String mappingFile = "Data/expUnids_pathfinding_ecoli_yeast_human_mapping.txt";
		String mergedTableName="";
		boolean allPathways = true;
		
		// Both stats branches give the same output name; experimentWise changes only the non-stats
		// name.
		if (experimentWise){
			if (stats){
				mergedTableName = "pathfinding_allOrgs_altScores_"+altScores+"_stats.txt";
			}else{
				mergedTableName = "pathfinding_allOrgs_altScores_"+altScores+".txt";
			}
			
		} else{
			if (stats){
				mergedTableName = "pathfinding_allOrgs_altScores_"+altScores+"_stats.txt";
			}else{
				mergedTableName = "pathfinding_allOrgs_altScores_"+altScores+"_allPathways.txt";
			}
			
		}
		
		String ecoliDefaultLocation = "/Users/jdoe/Documents/Documents_Jdoe/PathwayInference/KEGG_Side_Main_Compound_Annotation/Results/Parameter_Analysis_29_132_ecoli/default_scores/pathfindingEcoliComparisonTableComb.txt";
		String yeastDefaultLocation = "/Users/jdoe/Documents/Documents_Jdoe/PathwayInference/KEGG_Side_Main_Compound_Annotation/Results/Parameter_141_244_yeast/default_scores/pathfindingYeastComparisonTableComb.txt";
		String humanDefaultLocation = "/Users/jdoe/Documents/Documents_Jdoe/PathwayInference/KEGG_Side_Main_Compound_Annotation/Results/Parameter_Analysis_445_548_human/default_scores/pathfindingHumanComparisonTableComb.txt";
		
		String ecoliDefaultStatsLocation = "/Users/jdoe/Documents/Documents_Jdoe/PathwayInference/KEGG_Side_Main_Compound_Annotation/Results/Parameter_Analysis_29_132_ecoli/default_scores/ecoli_pathfinding_all_stats.txt";
		String yeastDefaultStatsLocation = "/Users/jdoe/Documents/Documents_Jdoe/PathwayInference/KEGG_Side_Main_Compound_Annotation/Results/Parameter_141_244_yeast/default_scores/yeast_pathfinding_all_stats.txt";
		String humanDefaultStatsLocation = "/Users/jdoe/Documents/Documents_Jdoe/PathwayInference/KEGG_Side_Main_Compound_Annotation/Results/Parameter_Analysis_445_548_human/default_scores/human_pathfinding_all_stats.txt";
		
		String ecoliAltStatsLocation = "/Users/jdoe/Documents/Documents_Jdoe/PathwayInference/KEGG_Side_Main_Compound_Annotation/Results/Parameter_Analysis_29_132_ecoli/altered_scoring_scheme_all_alternatives_not_counted/ecoli_pathfinding_all_stats.txt";
		String yeastAltStatsLocation = "/Users/jdoe/Documents/Documents_Jdoe/PathwayInference/KEGG_Side_Main_Compound_Annotation/Results/Parameter_141_244_yeast/altered_scores_all_alternatives_not_counted/yeast_pathfinding_all_stats.txt";
		String humanAltStatsLocation = "/Users/jdoe/Documents/Documents_Jdoe/PathwayInference/KEGG_Side_Main_Compound_Annotation/Results/Parameter_Analysis_445_548_human/alternative_scoring_all_alternatives_not_counted/human_pathfinding_all_stats.txt";
		
		String ecoliAltLocation = "/Users/jdoe/Documents/Documents_Jdoe/PathwayInference/KEGG_Side_Main_Compound_Annotation/Results/Parameter_Analysis_29_132_ecoli/altered_scoring_scheme_all_alternatives_not_counted/pathfindingEcoliComparisonTableComb.txt";
		String yeastAltLocation  = "/Users/jdoe/Documents/Documents_Jdoe/PathwayInference/KEGG_Side_Main_Compound_Annotation/Results/Parameter_141_244_yeast/altered_scores_all_alternatives_not_counted/pathfindingYeastAlteredScoreComparisonTableComb.txt" ;
		String humanAltLocation = "/Users/jdoe/Documents/Documents_Jdoe/PathwayInference/KEGG_Side_Main_Compound_Annotation/Results/Parameter_Analysis_445_548_human/alternative_scoring_all_alternatives_not_counted/pathfindingHumanAlteredScoreComparisonTableComb.txt"; 
		
		String ecoliDefaultAllPathwaysLocation = "/Users/jdoe/Documents/Documents_Jdoe/PathwayInference/KEGG_Side_Main_Compound_Annotation/Results/Parameter_Analysis_29_132_ecoli/default_scores/ecoli_pathfinding_all.txt";
		String yeastDefaultAllPathwaysLocation = "/Users/jdoe/Documents/Documents_Jdoe/PathwayInference/KEGG_Side_Main_Compound_Annotation/Results/Parameter_141_244_yeast/default_scores/yeast_pathfinding_all.txt";
		String humanDefaultAllPathwaysLocation = "/Users/jdoe/Documents/Documents_Jdoe/PathwayInference/KEGG_Side_Main_Compound_Annotation/Results/Parameter_Analysis_445_548_human/default_scores/human_pathfinding_all.txt";
		
		String ecoliAltAllPathwaysLocation = "/Users/jdoe/Documents/Documents_Jdoe/PathwayInference/KEGG_Side_Main_Compound_Annotation/Results/Parameter_Analysis_29_132_ecoli/altered_scoring_scheme_all_alternatives_not_counted/ecoli_pathfinding_all.txt";
		String yeastAltAllPathwaysLocation  = "/Users/jdoe/Documents/Documents_Jdoe/PathwayInference/KEGG_Side_Main_Compound_Annotation/Results/Parameter_141_244_yeast/altered_scores_all_alternatives_not_counted/yeast_pathfinding_all.txt" ;
		String humanAltAllPathwaysLocation = "/Users/jdoe/Documents/Documents_Jdoe/PathwayInference/KEGG_Side_Main_Compound_Annotation/Results/Parameter_Analysis_445_548_human/alternative_scoring_all_alternatives_not_counted/human_pathfinding_all.txt"; 
		
		// Files are added as the first, second and third table, in the order mergeStatsTables
		// expects: the reference, then the table mapped by column 1, then the table mapped by
		// column 2.
		ArrayList<String> orgFiles = new ArrayList<String>();
		if (stats){
			if (!altScores){
				orgFiles.add(ecoliDefaultStatsLocation);
				orgFiles.add(yeastDefaultStatsLocation);
				orgFiles.add(humanDefaultStatsLocation);
			}else{
				orgFiles.add(ecoliAltStatsLocation);
				orgFiles.add(yeastAltStatsLocation);
				orgFiles.add(humanAltStatsLocation);
			}
		}else{
			
			if (! altScores){
				if (allPathways){
				orgFiles.add(ecoliDefaultAllPathwaysLocation);
				orgFiles.add(yeastDefaultAllPathwaysLocation);
				orgFiles.add(humanDefaultAllPathwaysLocation);
				}else{
					orgFiles.add(ecoliDefaultLocation);
					orgFiles.add(yeastDefaultLocation);
					orgFiles.add(humanDefaultLocation);
		    	}
			} else if (altScores) {
				if (allPathways){
					orgFiles.add(ecoliAltAllPathwaysLocation);
					orgFiles.add(yeastAltAllPathwaysLocation);
					orgFiles.add(humanAltAllPathwaysLocation);
				}
				else{
					orgFiles.add(ecoliAltLocation);
					orgFiles.add(yeastAltLocation);
					orgFiles.add(humanAltLocation);
					}
			}
		}
		
		// The same stats flag picks both the column layout and the merge method, which keeps the
		// two consistent.
		OrganismResultMerger merger = new OrganismResultMerger(orgFiles,experimentWise,stats);
		
		if (stats){
			merger.mergeStatsTables(mergedTableName,mappingFile);
		}else{
			merger.mergeTables(mergedTableName);
		}
	}

}
