package be.ac.garvevex.bsb.parsers.ncbi;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Compares NCBI taxonomic ranks: compare(a, b) is positive when rank a is higher than rank b,
 * 0 when both are the same rank and negative when a is lower. Ranks are ordered from species up to
 * superkingdom (domain); a rank below species (subspecies, strain, no rank) or any other name
 * counts as below species. Case is ignored.
 */
public class TaxonomyComparator implements Comparator<String> {

	/**
	 * Ranks from lowest (species) to highest.
	 */
	private static List<String> RANKS = Arrays.asList(TaxonomyProvider.SPECIES, "species subgroup", "species group", "subgenus",
			TaxonomyProvider.GENUS, "subtribe", "tribe", "subfamily", TaxonomyProvider.FAMILY, "superfamily", "parvorder",
			"infraorder", "suborder", "order", "superorder", "subcohort", "cohort", "infraclass", "subclass",
			TaxonomyProvider.CLASS, "superclass", "subphylum", "phylum", "superphylum", "subkingdom", "kingdom",
			TaxonomyProvider.SUPERKINGDOM);

	private static String DOMAIN = "domain";

	private int getLevel(String rank) {
		// Trimmed and lower-cased, so " Genus" and "GENUS" give the same level. A null rank throws
		// NullPointerException.
		String lowerCaseRank = rank.trim().toLowerCase();
		// "domain" is an alias of superkingdom, the top level.
		if(lowerCaseRank.equals(DOMAIN)){
			lowerCaseRank = TaxonomyProvider.SUPERKINGDOM;
		}
		// not listed: below species
		return RANKS.indexOf(lowerCaseRank);
	}

	@Override
	public int compare(String rankA, String rankB) {
		// Every unlisted rank gets -1, so two of them compare equal: "strain" against "no rank"
		// gives 0.
		return Integer.compare(getLevel(rankA), getLevel(rankB));
	}
}
