package be.ac.garvevex.bsb.parsers.ncbi;

import java.util.HashMap;
import java.util.Map;

/**
 * Result of a genome query for an NCBI taxon: per organism name the genome status (complete or
 * incomplete), the summed sequence length and whether the entry is a plasmid or organelle.
 */
public class NCBITaxonDBQueryResult {

	/**
	 * Stays 0 until setNcbiId is called.
	 */
	private int _ncbiId;
	/**
	 * The three maps are keyed by the same organism name. Getters return the live maps and setters
	 * store the given ones, so callers fill them in place.
	 */
	private Map<String, String> _taxonNameVsGenomeStatus = new HashMap<String, String>();
	private Map<String, Integer> _taxonNameVsLengths = new HashMap<String, Integer>();
	private Map<String, Boolean> _taxonNameVsIsNonMainReplicator = new HashMap<String, Boolean>();

	public int getNcbiId() {
		return _ncbiId;
	}

	public void setNcbiId(int ncbiId) {
		this._ncbiId = ncbiId;
	}

	public Map<String, String> getTaxonNameVsGenomeStatus() {
		return _taxonNameVsGenomeStatus;
	}

	public void setTaxonNameVsGenomeStatus(Map<String, String> taxonNameVsGenomeStatus) {
		this._taxonNameVsGenomeStatus = taxonNameVsGenomeStatus;
	}

	public Map<String, Integer> getTaxonNameVsLengths() {
		return _taxonNameVsLengths;
	}

	public void setTaxonNameVsLengths(Map<String, Integer> taxonNameVsLengths) {
		this._taxonNameVsLengths = taxonNameVsLengths;
	}

	public Map<String, Boolean> getTaxonNameVsIsNonMainReplicator() {
		return _taxonNameVsIsNonMainReplicator;
	}

	public void setTaxonNameVsIsNonMainReplicator(Map<String, Boolean> taxonNameVsIsNonMainReplicator) {
		this._taxonNameVsIsNonMainReplicator = taxonNameVsIsNonMainReplicator;
	}
}
