package be.ac.valtevel.bigre.pathwayinference.core.util;

/**
 * Helpers on arrays.
 */
public class MatrixTools {

	/**
	 * @param array strings
	 * @param separator separator
	 * @return the strings joined by the separator
	 */
	public static String stringArrayToString(String[] array, String separator) {
		// Null elements appear as "null". An empty array gives "".
		return String.join(separator, array);
	}

	/**
	 * @param array integers
	 * @param separator separator
	 * @return the integers joined by the separator
	 */
	public static String integerArrayToString(Integer[] array, String separator) {
		StringBuilder builder = new StringBuilder();
		for (int index = 0; index < array.length; index++) {
			if (index > 0)
				builder.append(separator);
			// append(Object) writes "null" for a null element.
			builder.append(array[index]);
		}
		return builder.toString();
	}
}
