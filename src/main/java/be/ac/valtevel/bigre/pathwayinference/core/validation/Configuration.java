package be.ac.valtevel.bigre.pathwayinference.core.validation;

/**
 * Parameters of an evaluation experiment, as stored in the table configurations.
 * The no-arg constructor gives the empty configuration: empty strings, zeros and false.
 */
public class Configuration {

	/** weighting schemes in the order of their index in the column weight */
	private static final String UNIT_WEIGHT = "Unit_Weight";
	private static final String DIFFERENTIAL_CONNECTIVITY_WEIGHT = "Differential_Connectivity_Weight";

	private boolean _seedsTP;
	private int _timeout;
	/**
	 * Holds an index as returned by getIndexOfWeightPolicy (0, 1, 2, or -1 when unknown). The
	 * setter does not check the range.
	 */
	private int _weightPolicy;
	private boolean _arcWeights;
	/**
	 * Strings start as "", so the empty configuration returns no null until a setter stores one.
	 */
	private String _kShortestPathAlg = "";
	private int _maxL;
	private int _maxW;
	private int _maxS;
	private String _exclusionAttribute = "";
	private boolean _limited;
	private boolean _upTo;
	private boolean _restricted;
	private String _subgraphExtraction = "";
	private int _extractionModus;
	private double _percentage;
	private int _iterations;

	/**
	 * The empty configuration: every string is "", every number is 0 and every flag is false.
	 */
	public Configuration() {
	}

	/**
	 * Index of a weight policy: Unit_Weight 0, Differential_Connectivity_Weight 1, and 2 when it is
	 * inflated (inflation above 1); -1 for an unknown policy.
	 * 
	 * @param policy weight policy name
	 * @param inflation inflation parameter
	 * @return index stored in the column weight
	 */
	public static int getIndexOfWeightPolicy(String policy, Double inflation) {
		// Matching is exact and case-sensitive, and a null policy throws a NullPointerException.
		if (policy.equals(UNIT_WEIGHT)) return 0;
		// Inflation is unboxed only for this policy, so a null inflation throws here but not for
		// Unit_Weight. An inflation of exactly 1 gives index 1; for example, 1.5 gives 2.
		if (policy.equals(DIFFERENTIAL_CONNECTIVITY_WEIGHT)) return (inflation > 1 ? 2 : 1);
		return -1;
	}

	public boolean isSeedsTP() { return _seedsTP; }
	public void setSeedsTP(boolean seedsTP) { this._seedsTP = seedsTP; }
	public int getTimeout() { return _timeout; }
	public void setTimeout(int timeout) { this._timeout = timeout; }
	public int getWeightPolicy() { return _weightPolicy; }
	public void setWeightPolicy(int weightPolicy) { this._weightPolicy = weightPolicy; }
	public boolean isArcWeights() { return _arcWeights; }
	public void setArcWeights(boolean arcWeights) { this._arcWeights = arcWeights; }
	public String getKShortestPathAlg() { return _kShortestPathAlg; }
	public void setKShortestPathAlg(String kShortestPathAlg) { this._kShortestPathAlg = kShortestPathAlg; }
	public int getMaxL() { return _maxL; }
	public void setMaxL(int maxL) { this._maxL = maxL; }
	public int getMaxW() { return _maxW; }
	public void setMaxW(int maxW) { this._maxW = maxW; }
	public int getMaxS() { return _maxS; }
	public void setMaxS(int maxS) { this._maxS = maxS; }
	public String getExclusionAttribute() { return _exclusionAttribute; }
	public void setExclusionAttribute(String exclusionAttribute) { this._exclusionAttribute = exclusionAttribute; }
	public boolean isLimited() { return _limited; }
	public void setLimited(boolean limited) { this._limited = limited; }
	public boolean isUpTo() { return _upTo; }
	public void setUpTo(boolean upTo) { this._upTo = upTo; }
	public boolean isRestricted() { return _restricted; }
	public void setRestricted(boolean restricted) { this._restricted = restricted; }
	public String getSubgraphExtraction() { return _subgraphExtraction; }
	public void setSubgraphExtraction(String subgraphExtraction) { this._subgraphExtraction = subgraphExtraction; }
	public int getExtractionModus() { return _extractionModus; }
	public void setExtractionModus(int extractionModus) { this._extractionModus = extractionModus; }
	public double getPercentage() { return _percentage; }
	public void setPercentage(double percentage) { this._percentage = percentage; }
	public int getIterations() { return _iterations; }
	public void setIterations(int iterations) { this._iterations = iterations; }
}
