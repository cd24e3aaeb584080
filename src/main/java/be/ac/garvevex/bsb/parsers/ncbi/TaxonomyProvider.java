package be.ac.garvevex.bsb.parsers.ncbi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.htmlparser.parserapplications.StringExtractor;
import org.htmlparser.util.ParserException;

/**
 * Gives rank and lineage of a taxon and the name of an NCBI taxon identifier. setTaxon only stores
 * the name; the NCBI taxonomy is asked when rank or lineage are first requested.
 *
 * The lineage comes from NCBIDBOnlineQueries.getOrganismLineageGivenName, with its members joined
 * by ";" (e.g. "cellular organisms;Bacteria;Firmicutes"). Rank and name are read from the NCBI
 * Taxonomy Browser page of the taxon (?name=... or ?id=...), whose address is the setting
 * ncbi.taxonomy.browser: the text after "Rank:" on the line that holds it, and the name in
 * "Taxonomy browser (name)". When nothing is found, the rank and the name are "".
 */
public class TaxonomyProvider {

	public static String SUPERKINGDOM = "superkingdom";
	public static String CLASS = "class";
	public static String FAMILY = "family";
	public static String GENUS = "genus";
	public static String SPECIES = "species";

	private static String RANK_PREFIX = "Rank:";
	private static String NAME_PREFIX = "Taxonomy browser (";

	private String _taxon = "";
	private String _rank = null;
	private String _lineage = null;

	/**
	 * Clears the cached rank and lineage, so the next request asks NCBI for the new taxon.
	 */
	public void setTaxon(String taxon) {
		this._taxon = taxon;
		this._rank = null;
		this._lineage = null;
	}

	public String getTaxon() {
		return _taxon;
	}

	public String getTaxonomicLevel() {
		if(_rank == null){
			// Set to "" before the search, so a failed lookup is cached as "" and not retried
			// until setTaxon.
			_rank = "";
			for(String line : getTaxonomyBrowserPageLines("name", getTaxon())){
				if(line.contains(RANK_PREFIX)){
					// Everything after "Rank:" up to the end of that line, trimmed.
					_rank = line.substring(line.indexOf(RANK_PREFIX) + RANK_PREFIX.length()).trim();
					break;
				}
			}
		}
		return _rank;
	}

	public String getTaxonomicClassification() {
		if(_lineage == null){
			// Asked once per taxon and cached. "; " separators become ";".
			_lineage = NCBIDBOnlineQueries.getOrganismLineageGivenName(getTaxon()).replace("; ", ";");
		}
		return _lineage;
	}

	public static String getTaxonNameGiveId(int ncbiId) {
		for(String line : getTaxonomyBrowserPageLines("id", Integer.toString(ncbiId))){
			// Needs a ")" after the prefix. The name ends at the last ")" of the line, so inner
			// parentheses stay: "Taxonomy browser (Foo (bar))" gives "Foo (bar)".
			if(line.contains(NAME_PREFIX) && line.indexOf(")", line.indexOf(NAME_PREFIX)) > 0){
				return line.substring(line.indexOf(NAME_PREFIX) + NAME_PREFIX.length(), line.lastIndexOf(")")).trim();
			}
		}
		return "";
	}

	private static String[] getTaxonomyBrowserPageLines(String parameter, String value) {
		try {
			// The value is URL-encoded, e.g. "Escherichia coli" becomes "Escherichia+coli".
			String url = NCBIDBOnlineQueries.taxonomyBrowser() + "?" + parameter + "=" + URLEncoder.encode(value, "UTF-8");
			return new StringExtractor(url).extractStrings(false).split("\n");
		} catch (ParserException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// On a parse or encoding failure no lines come back, so the callers return "".
		return new String[0];
	}
}
