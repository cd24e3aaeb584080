package be.ac.garvevex.bsb.cooccurrence.cmd;

/**
 * Co-occurrence analysis settings shared with the parsers.
 */
public class CooccurrenceAnalyser {

	/** Separates the levels of a lineage (highest first); used as a regular expression too. */
	public static String LINEAGE_SEPARATOR = "/";
}
