package be.ac.valtevel.bigre.pathwayinference.core.database;

import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;

import java.util.Collection;
import java.util.HashSet;
import java.util.TreeSet;

/**
 * Stores string collections in text columns in the form [a, b].
 */
public class SQLTypeHelper {

	/**
	 * Sorts the elements, so that equal sets give equal strings (the DAOs compare them with SQL
	 * equality).
	 * 
	 * @param collection strings
	 * @return the sorted elements in the form [a, b]
	 */
	public static String collectionToString(Collection<String> collection) {
		// The TreeSet sorts the strings and drops duplicates, e.g. {b, a, a} gives "[a, b]". A
		// null collection throws.
		return new TreeSet<String>(collection).toString();
	}

	/**
	 * Reads a column written by collectionToString.
	 * 
	 * @param string column value, may be null
	 * @return the elements as a HashSet (empty for null)
	 */
	public static Collection<String> StringToCollection(String string) {
		// A null column gives an empty set, never null.
		if (string == null) return new HashSet<String>();
		return DiverseTools.stringToSet(string);
	}
}
