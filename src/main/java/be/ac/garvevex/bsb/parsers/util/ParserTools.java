/*
 * Static helpers that check input paths, convert and export delimited text files, and read entries
 * from KEGG DBGET pages. The file helpers load tables through the IOTools, CondensedGroupsParser
 * and TwoColumnHashMapParser readers, can re-sort keys through a TreeMap, and write them back
 * through exportMapToTwoColumnFile or exportMapToCondensedClusterFile. The KEGG helpers build a
 * page address from keggLocation() and turn the page into trimmed text lines with htmlparser's
 * StringExtractor. They then walk those lines with flags that open and close sections on header
 * lines such as "Definition" or "Other DBs". getSubstratesProductsFromKEGGReaction passes the
 * equations it finds to parseEquation, and the only shared state is the static logger and regex
 * fields.
 */
package be.ac.garvevex.bsb.parsers.util;

import be.ac.valtevel.bigre.keggclient.client.KeggClient;
import be.ac.valtevel.bigre.pathwayinference.core.io.CondensedGroupsParser;
import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;
import be.ac.garvevex.bsb.parsers.kegg.KO;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.htmlparser.parserapplications.StringExtractor;
import org.htmlparser.util.ParserException;

/**
 * A collection of loosely related parsing tools.
 */
public class ParserTools {

	/**
	 * Logger named after the package's toString, used by every method here that logs.
	 */
	public static Logger LOGGER = Logger.getLogger(ParserTools.class.getPackage().toString());
	
	/** KEGG REGEXP **/
	public static String KEGG_REACTION_REGEXP = "^R[\\d]{5}";
	/**
	 * These patterns are used with String.matches, which must match the whole string, so each
	 * accepts exactly its letter followed by five digits, e.g. C00031 but not C00031a or xC00031.
	 */
	public static String KEGG_COMPOUND_REGEXP = "^C[\\d]{5}";   
	public static String KEGG_GLYCAN_REGEXP = "^G[\\d]{5}"; 
	public static String KEGG_MODULE_REGEXP = "^M[\\d]{5}";
	
	/** GENERAL REGEXP **/
	public static String NUMBER_REGEXP = "[\\d]*";
	/**
	 * NUMBER_REGEXP also matches the empty string, so empty fragments count as numbers; the plus
	 * sign is escaped because split reads its argument as a regular expression.
	 */
	public static String CONNECTOR_REGEXP = "\\+";
	
	/**
	 * Check correctness of file location
	 * @param fileLocation
	 */
	public static void checkFileLocation(String fileLocation){
		// Checks run in the order exists, readable, regular file; the first failure logs and ends
		// the JVM with status -1, so returning means the path passed all three.
		File inputFile = new File(fileLocation);
		if (!inputFile.exists()){
			LOGGER.error("File (" + fileLocation + ") does not exist!");
			System.exit(-1);
		}
		else if (!inputFile.canRead()){
			LOGGER.error("No permission to read file (" + fileLocation + ")!");
			System.exit(-1);
		}
		else if (!inputFile.isFile()){
			LOGGER.error("File (" + fileLocation + ") is not a file!");
			System.exit(-1);
		}
	}
	
	/**
	 * Same three-step check for directories: a path that exists and can be read but is a regular
	 * file ends the process with status -1.
	 */
	public static void checkFolder(String folder){
		File inputFolder = new File(folder);
		if (!inputFolder.exists()){
			LOGGER.error("Folder (" + folder + ") does not exist!");
			System.exit(-1);
		}
		else if (!inputFolder.canRead()){
			LOGGER.error("No permission to read files in folder (" + folder + ")!");
			System.exit(-1);
		}
		else if (inputFolder.isFile()){
			LOGGER.error("Folder (" + folder + ") is a file!");
			System.exit(-1);
		}
	}
	
	/**
	 * Reads the whole file and joins its lines into one tab-separated row; with convertTime each
	 * line is first parsed to milliseconds and replaced by whole minutes elapsed since the first
	 * line.
	 */
	public static void convertSingleColumnToSingleRow(String fileLocation, String outputFileLocation, boolean convertTime){
		String content = IOTools.fileContentToString(fileLocation);
		String output = "";
		// The character class splits on runs of line-break characters, so blank lines produce no
		// empty values in the row.
		String[] lines = content.split("[\r?\n]+");
		System.out.println("line number " + lines.length);
		TimeSeriesHeaderProcessor.fillMonthToInt();
		int counter = 0;
		Long startTime = new Long(0);
        Long milliseconds = new Long(0);
        Long time = new Long(0); 
		for (String line : lines){
			///// PROCESS TIME ////
			if (convertTime) {
				milliseconds = TimeSeriesHeaderProcessor.convertTimeStr(line, TimeSeriesHeaderProcessor.MUELLER_KOCH_DATA_SAMPLING);
				if (counter==0) {
					startTime = milliseconds;
					time = new Long(0);
				}else {
					time = milliseconds - startTime;
					time = time/(1000l*60l); // in minutes
				}
				line = time.toString();
			}
			// The last value is written without a trailing tab, so the row has exactly one tab
			// between each pair of values.
			if (counter==lines.length-1) {
				output+=line;
			}else{
				output+=line+"\t";
			}
			counter++;
		}
		IOTools.exportStringToFile(output, outputFileLocation);
	}
	
	/**
	 * Writes to the named file, or to standard output when the name is empty; an IOException is
	 * printed and not rethrown.
	 */
	public static void exportStringToFile(String stringToExport, String fileName){
    	PrintWriter writer = null;
        try {
        	if (!fileName.isEmpty()){
        		writer = new PrintWriter (new BufferedWriter (new FileWriter (fileName)));
        	}else{
        		writer = new PrintWriter (System.out);
        	}
        	
        	// Strings over 1000 characters are written line by line with a flush after each; split
        	// drops trailing empty lines and every written line gets a newline, so this path
        	// always ends the output with one.
        	if (stringToExport.length()>1000){
	        	String[] lines = stringToExport.split("\n");
	        	for (String line : lines){
        			writer.print(line + "\n"); writer.flush();
	        	}
        	}else{
        		writer.print(stringToExport); writer.flush();
        	}
        	
        	writer.close();
        }
        catch (IOException e){
            e.printStackTrace();
        }
    }
	
	/**
	 * Method to convert a specific type of condensed clusters into two-column format.
	 * @param fileLocation Path to cluster file
	 * @param outputFileLocation Path to output two-column file
	 * @param delimiter Delimiter used between group name/identifier and group member
	 * @param memberDelimiter Delimiter used between different group members
	 */
	public static void convertCondensedClusterIntoTwoColumnFile(String fileLocation, String outputFileLocation, String delimiter, String memberDelimiter, boolean sort){
		
		// checkFileLocation ends the process if the input is missing or unreadable, so parsing
		// only starts on a readable file.
		checkFileLocation(fileLocation);
		CondensedGroupsParser parser = new CondensedGroupsParser(fileLocation); 		
		// The member separator must be set before parse(), which uses it to split each group's
		// members.
		parser.groupMemberSeparator = memberDelimiter;	
		HashMap<String, Object> map = parser.parse();
		LOGGER.info("Successfully loaded table into memory.");
		TreeMap<String, Object> sortedMap = new TreeMap<String, Object>();
		// Copying into a TreeMap orders keys by natural String order (e.g. "B10" before "B2");
		// otherwise output follows HashMap iteration order.
		if (sort){
			sortedMap.putAll(map);
			exportMapToTwoColumnFile(sortedMap, outputFileLocation, delimiter);
		}else{
			exportMapToTwoColumnFile(map, outputFileLocation, delimiter);
		}
	}

	/**
	 * 
	 * Method to export a map into a condensed cluster file.
	 * @param map
	 * @param outputFileLocation
	 */
	public static void exportMapToCondensedClusterFile(Map<String, Object> map, String outputFileLocation, String delimiter, String collectionDelimiter){

		String objectToString = "";
		try {
			PrintWriter writer = new PrintWriter
			(new BufferedWriter ( new FileWriter ( outputFileLocation )));
			for (String key : map.keySet()){
		
				Object value = map.get(key);
				objectToString = "";
				if (value instanceof String){
					objectToString = (String) value;
				}
				else if (value instanceof Collection<?>){
					// Each element is prefixed with the delimiter and the leading one removed
					// afterwards, e.g. [a, b] with "," gives ",a,b" then "a,b"; an empty
					// collection leaves an empty value after the key delimiter.
					for (Object obj : (Collection<?>) value){
						objectToString += collectionDelimiter + obj.toString();
					}
					if (objectToString.startsWith(collectionDelimiter)){
						// replaceFirst reads collectionDelimiter as a regular expression, not as
						// literal text.
						objectToString = objectToString.replaceFirst(collectionDelimiter, "");
					}
				}
				else{
					objectToString = value.toString();
				}
				writer.print(key + delimiter + objectToString + "\n");
			}
			writer.close();		
		} 
		catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Export map to two column file. 
	 * @param map
	 * @param outputFileLocation
	 * @param delimiter
	 */
	public static void exportMapToTwoColumnFile(Map<String, Object> map, String outputFileLocation, String delimiter){
		
		try {
			PrintWriter writer = new PrintWriter
			(new BufferedWriter ( new FileWriter ( outputFileLocation )));
			// Collections expand to one key-delimiter-element line per element, so K with [a, b]
			// gives "K\ta" and "K\tb", and an empty collection writes nothing for its key; other
			// values take a single line.
			for (String key : map.keySet()){
		
				Object value = map.get(key);
				if (value instanceof String){
					writer.print(key + delimiter + value + "\n");
				}
				else if (value instanceof Collection<?>){
					for (Object obj : (Collection<?>) value){
						writer.print(key + delimiter + obj.toString() + "\n");
					}
				}
				else{
					writer.print(key + delimiter + value.toString() + "\n");
				}
			}
			writer.close();		
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Export a generic object collection to a single column file.
	 * @param collection
	 * @param outputFileLocation
	 */
	public static void exportCollectionToOneColumnFile(Collection<Object> collection, String outputFileLocation){
		try {
			PrintWriter writer = new PrintWriter
			(new BufferedWriter ( new FileWriter ( outputFileLocation )));
			// Nested collections are flattened one level, one element per line; other objects are
			// written through toString.
			for (Object obj : collection){
		
				if (obj instanceof String){
					writer.print(obj + "\n");
				}
				else if (obj instanceof Collection<?>){
					for (Object obj2 : (Collection<?>) obj){
						writer.print(obj2.toString() + "\n");
					}
				}
				else{
					writer.print(obj.toString() + "\n");
				}
			}
			writer.close();		
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads a two-column file keyed on its first column, orders keys through a TreeMap, and writes
	 * either condensed lines (tab after the key, comma between values) or one tab-separated pair
	 * per value.
	 */
	public static void sortAlphabetically(String fileLocation, String inputColDelim, String outputFileLocation, boolean condense){
		
		checkFileLocation(fileLocation);
		TwoColumnHashMapParser parser = new TwoColumnHashMapParser(fileLocation);
		parser.setColumnDelimiter(inputColDelim);
		HashMap<String, Object> map = parser.parse();
		System.out.println("map loaded");
		TreeMap<String, Object> sortedMap = new TreeMap<String, Object>();
		sortedMap.putAll(map);
		if (condense){
			exportMapToCondensedClusterFile(sortedMap, outputFileLocation, "\t", ",");
		}
		else{
			exportMapToTwoColumnFile(sortedMap, outputFileLocation, "\t");
		}
	}

	// Base address of the KEGG DBGET pages: the KEGG stand-in's setting, read at each lookup,
	// with or without a trailing /.
	private static String keggLocation(){
		return System.getProperty(KeggClient.LOCATION_PROPERTY, "http://www.genome.jp").replaceAll("/$", "");
	}

	public static KO getKOViaKEGGHTML(String ko){
		
		// If page parsing fails the stack trace is printed and a KO carrying only the id, an empty
		// definition and empty sets is still returned.
		String urlString = keggLocation() + "/dbget-bin/www_bget?ko+" + ko;
		Set<String> reactions = new HashSet<String>();
		Set<String> modules = new HashSet<String>();
		String otherDBsEntry = "Other DBs";
		String definitionEntry = "Definition";
		String genesEntry = "Genes";
		String moduleEntry = "Module";
		String classEntry = "Class";
		String definition = "";

		boolean geneLineSeen = false;
		boolean otherDBsLineSeen = false;
		boolean definitionLineSeen = false;
		boolean moduleLineSeen = false;
		boolean classLineSeen = false;
		boolean definitionParsed = false;
		
		KO koObj = new KO();
		
        try 
        {
            // Extract strings from a web link and put them in a parser object.
            StringExtractor extractor = new StringExtractor(urlString);
            String [] result = extractor.extractStrings(false).split("\n");

            // Flags are set after the content checks in the same pass, so a section's content
            // starts on the line after its header; the Class or Genes line that closes a section
            // is itself still scanned once.
            for (String resultString : result){
            	resultString = resultString.trim();
            	// Only the first line after the Definition header is kept as the definition.
            	if (definitionLineSeen && !definitionParsed){
            		definition = resultString;
            		definitionParsed = true;
            	}
            	// Between the Module and Class headers, space-separated tokens that are exactly M
            	// plus five digits are collected.
            	if (!classLineSeen && moduleLineSeen){
            		for (String module : resultString.split(" ")){
            			module = module.trim();
            			if (module.matches(KEGG_MODULE_REGEXP)){
            				modules.add(module);
            			}
            		}
            	}
            	// Reaction ids are taken between Other DBs and Genes; e.g. "RN: R00200 R00300"
            	// splits into "RN:", "R00200" and "R00300", of which the last two match; a line
            	// without spaces counts only if it is itself a reaction id.
            	if (otherDBsLineSeen && !geneLineSeen){
            		if (resultString.contains(" ")){
	            		for (String id : resultString.split(" ")){
	            			if (id.startsWith("RN:")){
	            				id = id.replace("RN:", "").trim();
	            			}
	            			if (id.matches(KEGG_REACTION_REGEXP)){
	            				reactions.add(id);
	            			}
	            		}
            		}
            		else if (resultString.matches(KEGG_REACTION_REGEXP)){
            			reactions.add(resultString);
            		}
            	}
            	if (resultString.startsWith(otherDBsEntry)){
            		otherDBsLineSeen = true;
            	}
            	if (resultString.startsWith(genesEntry)){
            		geneLineSeen = true;
            	}
            	if (resultString.startsWith(definitionEntry)){
            		definitionLineSeen = true;
            	}
            	if (resultString.startsWith(moduleEntry)){
            		moduleLineSeen = true;
            	}
            	if (resultString.startsWith(classEntry)){
            		classLineSeen = true;
            	}
            }
        }
        catch (ParserException e)
        {
            e.printStackTrace();
        }
        
        koObj.setKeggId(ko);
        koObj.setDefinition(definition);
        koObj.setReactions(reactions);
        koObj.setModules(modules);
        
		return koObj;
	}

	/**
	 * Collect the reactions of the EC numbers listed in the definition of a KEGG orthology entry.
	 * @param ko KEGG orthology identifier
	 * @return reaction identifiers
	 */
	public static Set<String> getReactionsFromKOECNumberViaKEGGHTML(String ko){
		
		// Reads EC numbers from the lines between Definition and Other DBs of the orthology page,
		// then asks KeggClient for each EC's reactions.
		String urlString = keggLocation() + "/dbget-bin/www_bget?ko+" + ko;
		Set<String> reactions = new HashSet<String>();
		String definition = "Definition";
		String otherDBs = "Other DBs";

		boolean definitionLineSeen = false;
		boolean otherDBsSeen = false;
		String ecString = "";
		Set<String> ecs = new HashSet<String>();	
		
        try 
        {
            // Extract strings from a web link and put them in a parser object.
            StringExtractor extractor = new StringExtractor(urlString);
            String [] result = extractor.extractStrings(false).split("\n");

            for (String resultString : result){
            	resultString = resultString.trim();
            	// The Other DBs line is still checked here, since its flag is set only after this
            	// block runs.
            	if (definitionLineSeen && !otherDBsSeen){
            		if (resultString.contains("EC:")){
            			ecString = resultString.split("EC:")[1];
            			ecString = ecString.replace("]", "");
            			if (ecString.contains(" ")){
            				for (String ec : ecString.split(" ")){
            					ecs.add(ec.trim());
            				}
            			} else{
            				ecs.add(ecString);
            			}
            		}		
            	}
            	if (resultString.startsWith(definition)){
            		definitionLineSeen = true;
            	}
            	if (resultString.startsWith(otherDBs)){
            		otherDBsSeen = true;
            	}
            }
        }
        catch (ParserException e)
        {
            e.printStackTrace();
        }
        
        // One KeggClient call per distinct EC number, made only after the page has been read; the
        // "rn:" prefix is stripped from each result, and no EC numbers means an empty set.
        for (String ec : ecs){
        	for (String reaction : KeggClient.getReactionsGivenECnumber("ec:" + ec)){
        		reaction = reaction.replace("rn:", "");
        		reactions.add(reaction);
        	}
        }
        
		return reactions;
	}
	
	/**
	 * Parse KEGG reaction equation (selects KEGG compounds and glycans, or all non-numeric names if isText is set).
	 * @return a list of substrates and a list of products, or an empty list for an empty equation
	 */
	public static List<List<String>> parseEquation(String equation, boolean isText){
		
		String substrateString = "";
		String productString = "";
		List<String> substrates = new ArrayList<String>();
		List<String> products = new ArrayList<String>();
		List<List<String>> substratesProducts = new ArrayList<List<String>>();
		String noStoichiometrie = "";
		
		// An empty equation returns an empty outer list rather than two empty lists, so callers
		// must check its size before indexing.
		if (!equation.equals("")){
			
			// The part left of "<=>" holds substrates and the part right of it products; each side
			// is split into terms on "+".
			substrateString = equation.split("<=>")[0];
			for (String substrate : substrateString.split(CONNECTOR_REGEXP)){
				substrate = substrate.trim();
				// Fragments that are all digits or empty are dropped and the rest joined without
				// spaces, so "2 C00001" becomes "C00001" and, in text mode, "2 D-Glucose
				// 6-phosphate" becomes "D-Glucose6-phosphate".
				if (substrate.contains(" ")){
					noStoichiometrie = "";
					for (String substrateFragment : substrate.split(" ")){
						if (!substrateFragment.matches(NUMBER_REGEXP)){
							noStoichiometrie += substrateFragment;
						}
					}
					substrate = noStoichiometrie;
				}
				// ID mode keeps only terms that are exactly a compound (C) or glycan (G) id, e.g.
				// "2 C00001 + C00002 <=> C00003" gives [[C00001, C00002], [C00003]]; text mode
				// keeps any term that is not purely numeric.
				if (!isText){
					if (substrate.matches(KEGG_COMPOUND_REGEXP) || substrate.matches(KEGG_GLYCAN_REGEXP)){
						substrates.add(substrate);
					}
				}else{
					if (!substrate.matches(NUMBER_REGEXP)){
						substrates.add(substrate);
					}
				}
			}
			
			productString = equation.split("<=>")[1];
			// The product side goes through the same stoichiometry stripping and filtering as the
			// substrate side.
			for (String product : productString.split(CONNECTOR_REGEXP)){
				product = product.trim();
				if (product.contains(" ")){
					noStoichiometrie = "";
					for (String productFragment : product.split(" ")){
						if (!productFragment.matches(NUMBER_REGEXP)){
							noStoichiometrie += productFragment;
						}
					}
					product = noStoichiometrie;
				}
				if (!isText){
					if (product.matches(KEGG_COMPOUND_REGEXP) || product.matches(KEGG_GLYCAN_REGEXP)){
						products.add(product);
					}	
				}else{
					if (!product.matches(NUMBER_REGEXP)){
						products.add(product);
					}
				}
			}
			
			substratesProducts.add(substrates);
			substratesProducts.add(products);
		}
		
		return substratesProducts;
	}

	
	/**
	 * Get reactant and product compounds from KEGG reaction id (must start with R).
	 * @param rct KEGG reaction id (starting with R).
	 * @return A list of two lists. The first list is composed of substrates, the second of products.
	 */
	public static List<List<String>> getSubstratesProductsFromKEGGReaction(String rct){
		
		String equationEntry = "Equation";
		String definitionEntry = "Definition";
		String equation = "";
		String textEquation = "";
		List<List<String>> substratesProducts = new ArrayList<List<String>>();
		
		String urlString = keggLocation() + "/dbget-bin/www_bget?ligand+"+rct;

		boolean definitionSeen = false;
		boolean equationEntrySeen = false;
		
        try 
        {
            // Extract strings from a web link and put them in a parser object.
            StringExtractor extractor = new StringExtractor(urlString);
            String [] result = extractor.extractStrings(false).split("\n");

            // Lines after the Definition header up to the Equation header are joined with single
            // spaces as the text equation; the single line after the Equation header is the id
            // equation, after which the loop stops.
            for (String resultString : result){
            	resultString = resultString.trim();
            	if (definitionSeen && !equationEntrySeen){
            		if (!resultString.startsWith(equationEntry)){ // skip the Equation header line
            			if (textEquation.equals("")){
            				textEquation = resultString;
            			}else{
            				textEquation += " " + resultString;
            			}
            		}
            	}
            	if (equationEntrySeen){
            		equation = resultString;
            		break;
            	}
            	if (resultString.startsWith(definitionEntry)){
            		definitionSeen = true;
            	}
            	if (resultString.startsWith(equationEntry)){
            		equationEntrySeen = true;
            	}
            }
        }
        catch (ParserException e)
        {
            e.printStackTrace();
        }	
        // With an id equation the result holds id substrates and id products, followed by text
        // substrates and text products unless the text equation is empty; a missing equation gives
        // an empty list.
        if (!equation.equals("")){
        	substratesProducts = parseEquation(equation, false);
        	substratesProducts.addAll(parseEquation(textEquation, true));
        }	
		return substratesProducts;	
	}
	
	/**
	 * Translate entities using the correspondence map; entities missing from the map are skipped with a warning.
	 */
	public static Set<Object> translateEntities(Set entities, HashMap correspondences){
		// Results go into a set, so entities mapping to the same value collapse and the result can
		// be smaller than the input even when no key is missing.
		Set<Object> translatedEntities = new HashSet<Object>();
		for (Object entity : entities){
			if (correspondences.containsKey(entity)){
				translatedEntities.add(correspondences.get(entity));
			}
			else{
				LOGGER.warn("Entity " + entity.toString() + " not present in correspondance map.");
			}
		}
		return translatedEntities;
	}
	
	/**
	 * Main test method
	 */
	public static void main (String [] args){
		// Runs the column-to-row conversion with time conversion on a fixed input file, writing
		// the row into the working directory.
		String inputFileLocation = "/Users/user/Data/time.txt";
		String outputFileLocation = "time-row.txt";
		convertSingleColumnToSingleRow(inputFileLocation, outputFileLocation, true);
	}
}
