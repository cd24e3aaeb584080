package be.ac.valtevel.bigre.pathwayinference.core.validation;

import java.util.Comparator;

/**
 * Orders results by rank, then by seed node number.
 */
public class ResultComparator implements Comparator<Result> {

	public int compare(Result r1, Result r2) {
		// Results equal on both rank and seed number compare as 0, so a stable sort keeps their
		// input order.
		if (r1.getRank() != r2.getRank()) return Integer.compare(r1.getRank(), r2.getRank());
		return Integer.compare(r1.getSeedNodeNumber(), r2.getSeedNodeNumber());
	}
}
