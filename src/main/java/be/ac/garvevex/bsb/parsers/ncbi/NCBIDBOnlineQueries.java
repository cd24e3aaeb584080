/*
 * Queries public NCBI and DDBJ web pages and the Entrez E-utilities over HTTP, turns each response
 * into plain text with the htmlparser StringExtractor, and scrapes values out of that text line by
 * line. Each public static method builds its own query URL from a host base read from a system
 * property with a built-in default, fetches once (twice for sequences: an esearch for UIDs, then
 * an efetch for FASTA), and returns a map, set or string. Parser exceptions are printed and
 * swallowed, so callers get whatever was collected before the failure, often an empty result.
 * Besides the string constants, the shared state is the ambiguous-name lineage map, which the
 * name-based lineage lookup refills before each use.
 */
package be.ac.garvevex.bsb.parsers.ncbi;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.htmlparser.parserapplications.StringExtractor;
import org.htmlparser.util.ParserException;

public class NCBIDBOnlineQueries {

	/**
	 * Database names passed as db= to E-utilities; getSequenceUsingEUtilities also compares
	 * against them to choose how a FASTA header is split from its residues.
	 */
	public static String PROTEIN_DB = "protein";
	public static String NUCLEOTIDE_DB = "nucleotide";

	/**
	 * Accession prefixes tested in this declaration order by
	 * getRefSeqGenomeAccessionNumberGivenOrganismName; on any line, the first prefix found wins
	 * and the later ones are not tried.
	 */
	public static String ALTERNATE_GENOMIC_PREFIX = "AC_";
	public static String COMPLETE_GENOMIC_PREFIX = "NC_";
	public static String INCOMPLETE_GENOMIC_REGION_PREFIX = "NG_";
	public static String INTERMEDIATE_GENOMIC_ASSEMBLY_PREFIX = "NT_";
	public static String INTERMEDIATE_GENOMIC_ASSEMBLY2_PREFIX = "NW_";
	public static String WHOLE_GENOME_SHOTGUN_PREFIX = "NZ_";
	public static String NON_REAL_GENOMIC_ASSEMBLY = "NS_";
	
	/**
	 * Status values stored per taxon; "complete" is a substring of "incomplete", which is why the
	 * completed test also requires the word incomplete to be absent.
	 */
	public static String GENOME_COMPLETED = "complete";
	public static String GENOME_INCOMPLETE = "incomplete";
	
	/**
	 * Case-sensitive marker; a summary line containing it forces the incomplete status even when
	 * the line also says complete.
	 */
	public static String DRAFT = "DRAFT";
	
	/**
	 * PLASMID is searched for in the summary line after an entry's Links line; MITOCHONDRION is
	 * compared case-insensitively with the Organelle field value.
	 */
	public static String PLASMID = "plasmid";
	public static String MITOCHONDRION = "mitochondrion";
	
	public static String SRA_SAMPLE_PROTECTED = "universal unknown sample for protected datasets";
	public static String SRA_SAMPLE_DEFAULT = "Default sample for sample pools from HMP pilot.";
	
	//There is no unique taxon name to lineage mapping available through NCBI Taxonomy Entrez interface.
	//Some taxon names are ambiguous and link to several lineages.
	//To avoid this, we hard-coded the appropriate lineages. 
	public static Map<String, String> AMBIGUOUS_TAXON_NAMES_VS_LINEAGES = new HashMap<String, String>();
	
	/**
	 * Keys must match exactly, case included; calling this again rewrites the same entries with
	 * the same values, so repeated calls leave the map unchanged.
	 */
	public static void fillAmbiguousTaxonVsLineageMap()
	{
		AMBIGUOUS_TAXON_NAMES_VS_LINEAGES.put("Bacillus", "cellular organisms; Bacteria; Firmicutes; Bacilli; Bacillales; Bacillaceae");
		AMBIGUOUS_TAXON_NAMES_VS_LINEAGES.put("Bosea", "cellular organisms; Bacteria; Proteobacteria; Alphaproteobacteria; Rhizobiales; Bradyrhizobiaceae");
		AMBIGUOUS_TAXON_NAMES_VS_LINEAGES.put("Buchnera", "cellular organisms; Bacteria; Proteobacteria; Gammaproteobacteria; Enterobacteriales; Enterobacteriaceae");
		AMBIGUOUS_TAXON_NAMES_VS_LINEAGES.put("Coxiella", "cellular organisms; Bacteria; Proteobacteria; Gammaproteobacteria; Legionellales; Coxiellaceae");
		AMBIGUOUS_TAXON_NAMES_VS_LINEAGES.put("Edwardsiella", "cellular organisms; Bacteria; Proteobacteria; Gammaproteobacteria; Enterobacteriales; Enterobacteriaceae");
		AMBIGUOUS_TAXON_NAMES_VS_LINEAGES.put("Gordonia", "cellular organisms; Bacteria; Actinobacteria; Actinobacteria; Actinobacteridae; Actinomycetales; Corynebacterineae; Gordoniaceae");
		AMBIGUOUS_TAXON_NAMES_VS_LINEAGES.put("Lamprocystis", "cellular organisms; Bacteria; Proteobacteria; Gammaproteobacteria; Chromatiales; Chromatiaceae");
		AMBIGUOUS_TAXON_NAMES_VS_LINEAGES.put("Leptonema", "cellular organisms; Bacteria; Spirochaetes; Spirochaetia; Spirochaetales; Leptospiraceae");
		AMBIGUOUS_TAXON_NAMES_VS_LINEAGES.put("Moorea", "cellular organisms; Bacteria; Cyanobacteria; Oscillatoriophycideae; Oscillatoriales");
		AMBIGUOUS_TAXON_NAMES_VS_LINEAGES.put("Moraxella", "cellular organisms; Bacteria; Proteobacteria; Gammaproteobacteria; Pseudomonadales; Moraxellaceae");
		AMBIGUOUS_TAXON_NAMES_VS_LINEAGES.put("Morganella", "cellular organisms; Bacteria; Proteobacteria; Gammaproteobacteria; Enterobacteriales; Enterobacteriaceae");
		AMBIGUOUS_TAXON_NAMES_VS_LINEAGES.put("Paracoccus", "cellular organisms; Bacteria; Proteobacteria; Alphaproteobacteria; Rhodobacterales; Rhodobacteraceae");
		AMBIGUOUS_TAXON_NAMES_VS_LINEAGES.put("Planococcus", "cellular organisms; Bacteria; Firmicutes; Bacilli; Bacillales; Planococcaceae");
		AMBIGUOUS_TAXON_NAMES_VS_LINEAGES.put("Proteus", "cellular organisms; Bacteria; Proteobacteria; Gammaproteobacteria; Enterobacteriales; Enterobacteriaceae");
		AMBIGUOUS_TAXON_NAMES_VS_LINEAGES.put("Rhodobium", "cellular organisms; Bacteria; Proteobacteria; Alphaproteobacteria; Rhizobiales; Rhodobiaceae");
		AMBIGUOUS_TAXON_NAMES_VS_LINEAGES.put("Rothia", "cellular organisms; Bacteria; Actinobacteria; Actinobacteria; Actinobacteridae; Actinomycetales; Micrococcineae; Micrococcaceae");
		AMBIGUOUS_TAXON_NAMES_VS_LINEAGES.put("Spirulina", "cellular organisms; Bacteria; Cyanobacteria; Oscillatoriophycideae; Oscillatoriales");
		AMBIGUOUS_TAXON_NAMES_VS_LINEAGES.put("Yersinia", "cellular organisms; Bacteria; Proteobacteria; Gammaproteobacteria; Enterobacteriales; Enterobacteriaceae");
	}
	
	// Base addresses of the web hosts: system properties, read at each lookup.
	private static String ncbiLocation()
	{
		return System.getProperty("ncbi.location", "http://www.ncbi.nlm.nih.gov");
	}
	
	private static String eutilsLocation()
	{
		return System.getProperty("ncbi.eutils.location", "http://eutils.ncbi.nlm.nih.gov");
	}
	
	/**
	 * Can be overridden with the ncbi.taxonomy.browser property; the name-based lineage lookup
	 * appends ?name= to this value.
	 */
	static String taxonomyBrowser()
	{
		return System.getProperty("ncbi.taxonomy.browser", "http://www.ncbi.nlm.nih.gov/Taxonomy/Browser/wwwtax.cgi");
	}
	
	/**
	 * Scrapes the genome document-summary page for a taxon id. An entry is taken to start at a
	 * line beginning with Links and end at one beginning with Created. The line after Links gives
	 * the name and its status and plasmid flags, a Length line gives the size, and at Created the
	 * size is added to that name's running total. Status and flags are overwritten per name, but
	 * sizes accumulate. On a parse failure, only the id is set on the result.
	 */
	public static NCBITaxonDBQueryResult getNCBITaxonGenomeSize(int taxonId)
	{
		NCBITaxonDBQueryResult queryRes = new NCBITaxonDBQueryResult();
		queryRes.setNcbiId(taxonId);
		
		Map<String, Integer> taxonNameVsGenomeSize = new HashMap<String, Integer>();
		Map<String, String> taxonNameVsGenomeStatus = new HashMap<String, String>();
		Map<String, Boolean> taxonNameVsNonMainReplicator = new HashMap<String, Boolean>();
		
		String url = ncbiLocation() + "/sites/entrez?db=genome&cmd=Search&dopt=DocSum&term=txid" + taxonId + "[Organism%3Aexp]";
		StringExtractor extractor = new StringExtractor(url);  
		
		// linksSeen means the loop is inside an entry; nextLineSeen means that entry's name line
		// has already been handled.
		boolean linksSeen = false;
		boolean nextLineSeen = false;
		
		String entryStartingString = "Links";
		String entryFinishingString = "Created";
		
		String lengthPrefix = "Length: ";
		String organellePrefix =  "Organelle: ";
		String lengthString = "";
		String organelleString = "";
		
		String taxon = "";
		int length = 0;
		
		try {
			String result = extractor.extractStrings(false);
			String[] resultLines =  result.split("\n");
			for(String resultString: resultLines) {
				// True only for the line right after Links, because linksSeen is set at the end of
				// the loop body, after this test.
				if(linksSeen && !nextLineSeen)
				{
					taxon = "";
					String[] taxonParts = resultString.split(" ");
					// Name is the leading words up to the first word containing chromosome,
					// segment, sequence, complete or whole; e.g. "Escherichia coli str. K-12
					// chromosome, complete genome" yields "Escherichia coli str. K-12".
					for(String taxonPart: taxonParts)
					{
						if(!(taxonPart.contains("chromosome") || taxonPart.contains("segment") || taxonPart.contains("sequence") || taxonPart.contains("complete") || taxonPart.contains("whole")))
						{
							taxon = taxon + " " + taxonPart;
						}
						else
						{
							break;
						}
					}
					if(taxon.startsWith(" "))
						taxon = taxon.replaceFirst(" ", "");
					// "Yersinia pestis plasmid pX, complete sequence" stops at "complete", leaving
					// "Yersinia pestis plasmid pX," and the trailing comma is dropped here.
					if(taxon.endsWith(","))
						taxon = taxon.substring(0, taxon.length() - 1);
					if(resultString.contains(GENOME_COMPLETED) && !resultString.contains(GENOME_INCOMPLETE))
					{
						taxonNameVsGenomeStatus.put(taxon, GENOME_COMPLETED);
					}
					else
					{
						taxonNameVsGenomeStatus.put(taxon, GENOME_INCOMPLETE);
					}
					if(resultString.contains(DRAFT))
					{
						taxonNameVsGenomeStatus.put(taxon, GENOME_INCOMPLETE);
					}
					if(resultString.contains(PLASMID))
					{
						taxonNameVsNonMainReplicator.put(taxon, true);
					}
					else
					{
						taxonNameVsNonMainReplicator.put(taxon, false);
					}
					nextLineSeen = true;
				}
				// "Length: 4,641,652 nt" becomes "4641652" and then 4641652; text that is not a
				// plain integer after cleanup throws NumberFormatException, which this method does
				// not catch.
				if(resultString.contains(lengthPrefix) && linksSeen)
				{
					lengthString = resultString.split(lengthPrefix)[1];
					lengthString = lengthString.replace("nt", "").trim();
					lengthString = lengthString.replace(",", "");
					
					length = Integer.parseInt(lengthString);
				}
				// Can only turn the non-main flag on; a plasmid flag set from the name line is
				// never cleared here.
				if(resultString.contains(organellePrefix) && linksSeen)
				{
					organelleString = resultString.split(organellePrefix)[1].trim();
					if(organelleString.equalsIgnoreCase(MITOCHONDRION))
					{
						taxonNameVsNonMainReplicator.put(taxon, true);
					}
				}
				if(resultString.startsWith(entryStartingString))
				{
					linksSeen = true;
				}
				// Entries whose name line produced an empty name are not stored. Two entries with
				// the same name, sized 3,000,000 and 1,000,000, are stored as 4,000,000.
				if(resultString.startsWith(entryFinishingString))
				{
					if(!taxon.isEmpty())
					{
						System.out.println("Placing taxon " + taxon + " with genome size: " + length);
						if(taxonNameVsGenomeSize.containsKey(taxon))
						{
							taxonNameVsGenomeSize.put(taxon, taxonNameVsGenomeSize.get(taxon) + length);
						}
						else
						{
							taxonNameVsGenomeSize.put(taxon, length);
						}
					}
					
					// Reset so that lines between entries are neither parsed as a name line nor
					// read for Length or Organelle.
					linksSeen = false;
					nextLineSeen = false;
				}
			}
			
			queryRes.setTaxonNameVsGenomeStatus(taxonNameVsGenomeStatus);
			queryRes.setTaxonNameVsLengths(taxonNameVsGenomeSize);
			queryRes.setTaxonNameVsIsNonMainReplicator(taxonNameVsNonMainReplicator);
		} catch (ParserException e) {
			e.printStackTrace();
		}
		
		return queryRes;
	}
	
	/**
	 * Searches the protein database for all accessions at once, joined with '+' into one term.
	 * Each accession is paired with its GI by reading the line after an "Accession:" label and the
	 * line after a "GI:" label. An empty list throws IndexOutOfBoundsException from get(0).
	 */
	public static Map<String, String> getGIForAccesionNumber(List<String> accessionNumbers)
	{
		Map<String, String> accessionNumberVsGI = new HashMap<String, String>();
		
		String url = ncbiLocation() + "/sites/entrez?db=protein&cmd=search&term=" + accessionNumbers.get(0);
		for(int index = 1; index < accessionNumbers.size(); index++)
		{
			url = url + "+" + accessionNumbers.get(index);	
		}
		
		StringExtractor extractor = new StringExtractor(url);  
		boolean accessionSeen = false;
		boolean giSeen = false;
		String accession = "";
		String gi = "";
		
		try {
			String result = extractor.extractStrings(false);
			String[] resultLines =  result.split("\n");
			for(String resultString: resultLines) {
				// Value checks come before the label checks so a label line is never taken as its
				// own value; the GI is stored under the last accession read, so each record must
				// list Accession before GI.
				if(giSeen)
				{
					gi = resultString.trim();
					accessionNumberVsGI.put(accession, gi);
					giSeen = false;
				}
				if(accessionSeen)
				{
					accession = resultString.trim();
					accessionSeen = false;
				}
				if(resultString.contains("Accession:"))
				{
					accessionSeen = true;
				}
				if(resultString.contains("GI:"))
				{
					giSeen = true;
				}
			}
			return(accessionNumberVsGI);
		} catch (ParserException e) {
			e.printStackTrace();
		}
		
		return accessionNumberVsGI;
	}
	
	/**
	 * Spaces and underscores become '+' for the search term, so "Homo_sapiens" is sent as
	 * "Homo+sapiens" and then looked for in the page as "Homo sapiens". Each line containing a
	 * prefix overwrites the candidate accession. The first line mentioning the name (other than
	 * the results heading) returns the candidate seen so far, so the accession must appear on or
	 * before that line.
	 */
	public static String getRefSeqGenomeAccessionNumberGivenOrganismName(String orgName)
	{
		String refSeqGenomeAccNumber = "";
		
		if(orgName.contains("_"))
		{
			orgName = orgName.replace("_", "+");
		}
		if(orgName.contains(" "))
		{
			orgName = orgName.replace(" ", "+");
		}
		String url = ncbiLocation() + "/sites/entrez?db=genome&cmd=search&term=" + orgName;
		String orgNameContainedInPage = orgName;
		if(orgName.contains("+"))
			orgNameContainedInPage = orgName.replace("+", " ");
		StringExtractor extractor = new StringExtractor(url);  
		try {
			String result = extractor.extractStrings(false);
			String[] resultLines =  result.split("\n");
			for(String resultString: resultLines) {
				if(resultString.contains(ALTERNATE_GENOMIC_PREFIX))
				{
					// split(prefix)[1] is the text between the first and second occurrence of the
					// prefix, so "RefSeq: NC_000913" yields "NC_000913", and any rest of the line
					// is kept too.
					refSeqGenomeAccNumber = ALTERNATE_GENOMIC_PREFIX + resultString.split(ALTERNATE_GENOMIC_PREFIX)[1];
				}
				else if(resultString.contains(COMPLETE_GENOMIC_PREFIX))
				{
					refSeqGenomeAccNumber = COMPLETE_GENOMIC_PREFIX + resultString.split(COMPLETE_GENOMIC_PREFIX)[1];
				}
				else if(resultString.contains(INCOMPLETE_GENOMIC_REGION_PREFIX))
				{
					refSeqGenomeAccNumber = INCOMPLETE_GENOMIC_REGION_PREFIX + resultString.split(INCOMPLETE_GENOMIC_REGION_PREFIX)[1];
				}
				else if(resultString.contains(INTERMEDIATE_GENOMIC_ASSEMBLY_PREFIX))
				{
					refSeqGenomeAccNumber = INTERMEDIATE_GENOMIC_ASSEMBLY_PREFIX + resultString.split(INTERMEDIATE_GENOMIC_ASSEMBLY_PREFIX)[1];
				}
				else if(resultString.contains(INTERMEDIATE_GENOMIC_ASSEMBLY2_PREFIX))
				{
					refSeqGenomeAccNumber = INTERMEDIATE_GENOMIC_ASSEMBLY2_PREFIX + resultString.split(INTERMEDIATE_GENOMIC_ASSEMBLY2_PREFIX)[1];
				}
				else if(resultString.contains(WHOLE_GENOME_SHOTGUN_PREFIX))
				{
					refSeqGenomeAccNumber = WHOLE_GENOME_SHOTGUN_PREFIX + resultString.split(WHOLE_GENOME_SHOTGUN_PREFIX)[1];
				}
				else if(resultString.contains(NON_REAL_GENOMIC_ASSEMBLY))
				{
					refSeqGenomeAccNumber = NON_REAL_GENOMIC_ASSEMBLY + resultString.split(NON_REAL_GENOMIC_ASSEMBLY)[1];
				}
				
				if(resultString.contains(orgNameContainedInPage) && !resultString.contains("Genome Results"))
				{
					if(!resultString.contains("(") || !resultString.contains(""))
					{
						return refSeqGenomeAccNumber;
					}
				
				}
			}
		} catch (ParserException e) {
			e.printStackTrace();
		}
		
		return refSeqGenomeAccNumber;
	}
	
	/**
	 * A hard-coded lineage wins for listed genus names. Otherwise the taxonomy browser page is
	 * scanned for the first line containing "Lineage", and the trimmed text after "root;" is
	 * returned. The result is empty if no such line exists or parsing fails; a Lineage line
	 * without "root;" throws ArrayIndexOutOfBoundsException.
	 */
	public static String getOrganismLineageGivenName(String taxonName)
	{
		// Refilled on every call, so the map is ready even if no caller filled it first.
		fillAmbiguousTaxonVsLineageMap();
		String lineage = "";
		if(AMBIGUOUS_TAXON_NAMES_VS_LINEAGES.containsKey(taxonName))
			lineage = AMBIGUOUS_TAXON_NAMES_VS_LINEAGES.get(taxonName);
		else
		{
			String url = taxonomyBrowser() + "?name=" + taxonName;
			StringExtractor extractor = new StringExtractor(url);
			
			try {
				String result = extractor.extractStrings(false);
				
				String[] lines = result.split("\n");
				for(String line: lines)
				{
					if(line.contains("Lineage"))
					{
						line = line.split("root;")[1].trim();
						lineage = line;
						break;
					}
				}
			} catch (ParserException e) {
				e.printStackTrace();
			}
		}
		
		return lineage;
	}
	
	/**
	 * Reads the DDBJ flat-file entry and takes the text after the first ORGANISM, up to ".
	 * REFERENCE", which is the organism name followed by its lineage. Text without ORGANISM
	 * returns an empty string, and a parse failure also leaves it empty.
	 */
	public static String getOrganismLineageGivenAccessionNumber(String accessionNumber)
	{
		String url = System.getProperty("ddbj.location", "http://getentry.ddbj.nig.ac.jp") + "/getentry/na/" + accessionNumber + "/?filetype=txt";
		String lineage = "";
		
		StringExtractor extractor = new StringExtractor(url);
		
		String taxon = "";
		
		try {
			String result = extractor.extractStrings(false);
			if(result.contains("ORGANISM"))
			{
				lineage = result.split("ORGANISM")[1].trim();
				// The dot is escaped because split takes a regular expression; an unescaped dot
				// would match any character.
				lineage = lineage.split("\\. REFERENCE")[0].trim();
				// For Archaea, Bacteria and Eukaryota, the leading name is moved to the end:
				// "Escherichia coli Bacteria; Proteobacteria" splits into "Escherichia coli" and
				// "Proteobacteria", giving "Bacteria; Proteobacteria; Escherichia coli". Without
				// "; ", only the domain word is returned. The domains are tested in this order, so
				// text naming two domains takes the first branch.
				if(lineage.contains("Archaea"))
				{
					if(lineage.contains("; "))
					{
						taxon = lineage.split("Archaea; ")[0].trim();
						lineage = lineage.split("Archaea; ")[1];
						lineage = "Archaea; " + lineage + "; " + taxon;
					}
					else
					{
						lineage = "Archaea";
					}
				}
				else if(lineage.contains("Bacteria"))
				{
					if(lineage.contains("; "))
					{
						taxon = lineage.split("Bacteria; ")[0].trim();
						lineage = lineage.split("Bacteria; ")[1];
						lineage = "Bacteria; " + lineage + "; " + taxon;
					}
					else
					{
						lineage = "Bacteria";
					}
				}
				else if(lineage.contains("Eukaryota"))
				{
					if(lineage.contains("; "))
					{
						taxon = lineage.split("Eukaryota; ")[0].trim();
						lineage = lineage.split("Eukaryota; ")[1];
						lineage = "Eukaryota; " + lineage + "; " + taxon;
					}
					else
					{
						lineage = "Eukaryota";
					}
				}
				else if(lineage.startsWith("uncultured organism"))
				{
					lineage = "NA";
				}
			}
		} catch (ParserException e) {
			e.printStackTrace();
		}
		
		return lineage;
	}
	
	/**
	 * Runs one taxonomy esearch with all names joined by commas and retmax one above the name
	 * count. Each line of extracted text is taken as one result, and its second space-separated
	 * token is stored under the name at the same position, so names and ids are paired purely by
	 * order.
	 */
	public static Map<String, String> getOrganismIdentifiersUsingEUtilities(List<String> organismNames)
	{
		Map<String, String> orgNameVsId = new HashMap<String, String>();

		String idsString = DiverseTools.listToString(organismNames, ",");
		int retMax = organismNames.size() + 1;
		String eSearchURL = eutilsLocation() + "/entrez/eutils/esearch.fcgi?db=taxonomy&retmax=" + retMax + "&term=" + idsString;
		StringExtractor extractor = new StringExtractor(eSearchURL);  
		int index = 0;
		try {
			String[] eSearchResponse = extractor.extractStrings(false).split("\n");
			for(String resultString: eSearchResponse) {
				System.out.println(resultString);
				String[] eSearchResponseSplitted = resultString.split(" ");
				orgNameVsId.put(organismNames.get(index), eSearchResponseSplitted[1]);
				index++;
			}
		} catch (ParserException e) {
			e.printStackTrace();
		}
		
		// Fewer result lines than names means some names got no id; the partial map is still
		// returned.
		if(index < organismNames.size())
			System.err.println("Could not obtain unique identifiers for all organism names!");
		
		return orgNameVsId;
	}
	
	public static Set<String> getProteinIdsGivenOrganism(String ncbiTaxonId)
	{
		Set<String> proteinIds = new HashSet<String>();
		
		String url = ncbiLocation() + "/protein/?term=txid"+ncbiTaxonId+"[Organism:exp]";
		StringExtractor extractor = new StringExtractor(url);  
		try {
			String[] eSearchResponse = extractor.extractStrings(false).split("\n");
			for(String resultString: eSearchResponse) {
				System.out.println(resultString);
			}
		} catch (ParserException e) {
			e.printStackTrace();
		}
		
		return proteinIds;
	}
	
	//db may be 'nucleotide' or 'protein'. 
	public static Map<String, String> getSequenceUsingEUtilities(String db, List<String> genbankIds)
	{
		// An empty db means protein; any db other than protein or nucleotide skips header
		// splitting, and seqInfo keeps the previous record's value.
		if(db.isEmpty())
			db = PROTEIN_DB;
		System.out.println("Fetching info for identifiers: " + genbankIds + " from database " + db);
		List<String> sequences = new ArrayList<String>();
		Map<String, String> genbankIdVsFasta = new HashMap<String, String>();
		String[] eSearchResponseSplitted;
		
		String idsString = DiverseTools.listToString(genbankIds, ",");
		String eFetchResponse = "";
		String seqInfo = "";
		String sequence = "";
		int retMax = genbankIds.size() + 1;
		String eSearchURL = eutilsLocation() + "/entrez/eutils/esearch.fcgi?db=" + db + "&retmax=" + retMax + "&term=" + idsString;
		StringExtractor extractor = new StringExtractor(eSearchURL);  
		String UIDs = "";
		
		try {
			String[] eSearchResponse = extractor.extractStrings(false).split("\n");
			for(String resultString: eSearchResponse) {
				System.out.println(resultString);
				eSearchResponseSplitted = resultString.split(" ");
				for(int splitIndex = 1; splitIndex < eSearchResponseSplitted.length; splitIndex++)
				{
					UIDs = UIDs + "," + eSearchResponseSplitted[splitIndex];
				}
			}
		} catch (ParserException e) {
			e.printStackTrace();
		}
		// Accumulation puts a comma before every UID, so ",123,456" becomes "123,456".
		if(UIDs.startsWith(","))
			UIDs = UIDs.replaceFirst(",", "");
		String eFetchURL = eutilsLocation() + "/entrez/eutils/efetch.fcgi?db=" + db + "&id="+UIDs+"&rettype=fasta&retmode=text";
		extractor = new StringExtractor(eFetchURL);  
		try {
			eFetchResponse = extractor.extractStrings(false);
			
			String[] seqSplit = eFetchResponse.split(">");
			// Index 0 is the text before the first '>', not a record.
			for(int seqIndex = 1; seqIndex < seqSplit.length; seqIndex++)
			{
				sequences.add(seqSplit[seqIndex]);
			}
		} catch (ParserException e) {
			e.printStackTrace();
		}
		
		for(int seqIndex = 0; seqIndex < sequences.size(); seqIndex++)
		{
			sequence = sequences.get(seqIndex);
			if(db.equals(PROTEIN_DB))
			{
				// "gi|1|gb|AAA1.1| kinase [E. coli] MKT LV" gives the header "gi|1|gb|AAA1.1|
				// kinase [E. coli]" and residues "MKT LV"; nucleotide records are instead cut at
				// the first "sequence ".
				seqInfo = sequence.split("] ")[0] + "]";
				sequence = sequence.split("] ")[1].trim();
			}
			else if(db.equals(NUCLEOTIDE_DB))
			{
				seqInfo = sequence.split("sequence ")[0].trim();
				sequence = sequence.split("sequence ")[1].trim();
			}
			// Only spaces are stripped from the residues; line breaks in the fetched text are
			// kept.
			sequence = ">" + seqInfo + "\n"+ sequence.replace(" ", "");
			for(String queryGB: genbankIds)
			{
				if(sequence.contains("|gb|"+queryGB) || sequence.contains("gi|"+queryGB) || sequence.contains("emb|"+queryGB) || sequence.contains("ref|"+queryGB))
				{
					genbankIdVsFasta.put(queryGB, sequence);
				}
			}
			
		}
		
		// A count mismatch is only reported; the partial map is still returned.
		if(genbankIdVsFasta.keySet().size() != genbankIds.size())
			System.err.println("Could not get sequences (number: "+genbankIdVsFasta.keySet().size()+") for all genbank identifiers (number: " + genbankIds.size() + ")!");
		
		return genbankIdVsFasta;
	}
	
	//Prints the fetched page line by line; always returns an empty string.
	public static String getFastaSequenceGivenGenBankId(String genBankId)
	{
		String url = ncbiLocation() + "/protein/" + genBankId + "?report=fasta";
		StringExtractor extractor = new StringExtractor(url);  
		try {
			String[] response = extractor.extractStrings(false).split("\n");
			for(String line : response)
			{
				System.out.println(line);
			}
		} catch (ParserException e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	
	
	/**
	 * Fetches two nucleotide records and writes each one returned to test_<id>.fasta in the
	 * working directory, then prints the whole map.
	 */
	public static void main(String[] args)
	{
		List<String> genbankIds = new ArrayList<String>();
		genbankIds.add("GG692713.1");
		genbankIds.add("GG692714.1");
		Map<String, String> res = getSequenceUsingEUtilities(NUCLEOTIDE_DB, genbankIds);
		
		for(String id : res.keySet())
		{
			System.out.println("exporting fasta file for id: " + id);
			IOTools.exportStringToFile(res.get(id), "test_" + id + ".fasta");
		}
		
		System.out.println(res);
	}

}
