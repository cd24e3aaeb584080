package be.ac.valtevel.bigre.pathwayinference.core.validation;

import java.util.HashSet;

/**
 * One inferred pathway (of a given rank) compared to its annotated pathway: the counts of true
 * positives, false positives and false negatives for compounds and reactions, and the scores
 * derived from them. A count of -100 marks a failed inference.
 */
public class Result {

	/** inferred pathway placeholder for an empty or failed inference */
	private static final String DUMMY = "Dummy";

	private String _pathwayName = "";
	private String _algorithm = "";
	/** 0-based */
	private int _rank;
	private long _runtime;
	/**
	 * Starts empty, so getSeedNodeNumber is 0 until seeds are set.
	 */
	private HashSet<String> _seeds = new HashSet<String>();
	private String _inferredPathway = "";
	private String _kWalkRelevances = "";
	private int _unionCompounds;
	private int _unionReactions;
	private int _TPCompounds;
	private int _TPReactions;
	private int _FPCompounds;
	private int _FPReactions;
	private int _FNCompounds;
	private int _FNReactions;
	private int _deadEndRemovalIterations;

	public Result() {
	}

	/**
	 * @return true for a failed inference (negative true positive count) or an empty one
	 */
	public boolean isEmpty() {
		// The inferred pathway must not be null; setInferredPathway(null) makes this throw.
		return this.getTPCompounds() < 0 || this.getInferredPathway().equals(DUMMY);
	}

	public int getSeedNodeNumber() { return this.getSeeds().size(); }

	public int getTruePositives() { return this.getTPCompounds() + this.getTPReactions(); }
	public int getFalsePositives() { return this.getFPCompounds() + this.getFPReactions(); }
	public int getFalseNegatives() { return this.getFNCompounds() + this.getFNReactions(); }

	/**
	 * Every inferred node is either a true or a false positive, so TP+FP is the inferred size.
	 */
	public int getNumberOfNodesInInferredPathway() { return this.getTruePositives() + this.getFalsePositives(); }
	public int getNumberOfReactionsInInferredPathway() { return this.getTPReactions() + this.getFPReactions(); }

	/**
	 * @param seedsTP whether seeds were counted as true positives; if not, they are added
	 * @return compounds and reactions of the annotated pathway
	 */
	public int getNumberOfNodesInAnnotatedPathway(boolean seedsTP) {
		// Example: TP 6, FN 2 and 3 uncounted seeds give 6+2+3 = 11.
		return this.getTruePositives() + this.getFalseNegatives() + (seedsTP ? 0 : this.getSeedNodeNumber());
	}

	/**
	 * @param seedsTP whether seeds were counted as true positives; if not, they are added
	 * @return reactions of the annotated pathway
	 */
	public int getNumberOfReactionsInAnnotatedPathway(boolean seedsTP) {
		// When seedsTP is false, every seed is added, whatever its type.
		return this.getTPReactions() + this.getFNReactions() + (seedsTP ? 0 : this.getSeedNodeNumber());
	}

	/** Sn = TP/(TP+FN) */
	public double getSensitivity() { return sensitivity(this.getTruePositives(), this.getFalseNegatives()); }
	/** PPV = TP/(TP+FP) */
	public double getPPV() { return ppv(this.getTruePositives(), this.getFalsePositives()); }
	/** (Sn+PPV)/2 */
	public double getArithmeticAccuracy() { return (this.getSensitivity() + this.getPPV()) / 2; }
	/** sqrt(Sn*PPV) */
	public double getGeometricAccuracy() { return geometricAccuracy(this.getTruePositives(), this.getFalsePositives(), this.getFalseNegatives()); }

	public double getSensitivityReactionsOnly() { return sensitivity(this.getTPReactions(), this.getFNReactions()); }
	public double getPPVReactionsOnly() { return ppv(this.getTPReactions(), this.getFPReactions()); }
	/**
	 * NaN in either Sn or PPV carries into the mean.
	 */
	public double getArithmeticAccuracyReactionsOnly() { return (this.getSensitivityReactionsOnly() + this.getPPVReactionsOnly()) / 2; }
	public double getGeometricAccuracyReactionsOnly() { return geometricAccuracy(this.getTPReactions(), this.getFPReactions(), this.getFNReactions()); }

	/**
	 * Double division: TP+FN = 0 gives NaN, not an exception. For example, tp 3, fn 1 gives 0.75,
	 * while the failure mark tp -100, fn -100 gives 0.5.
	 */
	private static double sensitivity(int tp, int fn) { return (double) tp / (tp + fn); }
	private static double ppv(int tp, int fp) { return (double) tp / (tp + fp); }
	/** sqrt(Sn*PPV) of the counts */
	static double geometricAccuracy(int tp, int fp, int fn) { return Math.sqrt(sensitivity(tp, fn) * ppv(tp, fp)); }

	public String getPathwayName() { return _pathwayName; }
	public void setPathwayName(String pathwayName) { this._pathwayName = pathwayName; }
	public String getAlgorithm() { return _algorithm; }
	public void setAlgorithm(String algorithm) { this._algorithm = algorithm; }
	public int getRank() { return _rank; }
	public void setRank(int rank) { this._rank = rank; }
	public long getRuntime() { return _runtime; }
	public void setRuntime(long runtime) { this._runtime = runtime; }
	public HashSet<String> getSeeds() { return _seeds; }
	public void setSeeds(HashSet<String> seeds) { this._seeds = seeds; }
	public String getInferredPathway() { return _inferredPathway; }
	public void setInferredPathway(String inferredPathway) { this._inferredPathway = inferredPathway; }
	public String getKWalkRelevances() { return _kWalkRelevances; }
	public void setKWalkRelevances(String kWalkRelevances) { this._kWalkRelevances = kWalkRelevances; }
	public int getUnionCompounds() { return _unionCompounds; }
	public void setUnionCompounds(int unionCompounds) { this._unionCompounds = unionCompounds; }
	public int getUnionReactions() { return _unionReactions; }
	public void setUnionReactions(int unionReactions) { this._unionReactions = unionReactions; }
	public int getTPCompounds() { return _TPCompounds; }
	public void setTPCompounds(int TPCompounds) { this._TPCompounds = TPCompounds; }
	public int getTPReactions() { return _TPReactions; }
	public void setTPReactions(int TPReactions) { this._TPReactions = TPReactions; }
	public int getFPCompounds() { return _FPCompounds; }
	public void setFPCompounds(int FPCompounds) { this._FPCompounds = FPCompounds; }
	public int getFPReactions() { return _FPReactions; }
	public void setFPReactions(int FPReactions) { this._FPReactions = FPReactions; }
	public int getFNCompounds() { return _FNCompounds; }
	public void setFNCompounds(int FNCompounds) { this._FNCompounds = FNCompounds; }
	public int getFNReactions() { return _FNReactions; }
	public void setFNReactions(int FNReactions) { this._FNReactions = FNReactions; }
	public void setDeadEndRemovalIterations(int deadEndRemovalIterations) { this._deadEndRemovalIterations = deadEndRemovalIterations; }
}
