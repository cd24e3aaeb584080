package be.ac.valtevel.bigre.pathwayinference.core.util;

import be.ac.valtevel.bigre.pathwayinference.core.validation.EvaluationTools;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Static helpers on strings, collections, numbers and files.
 */
public class DiverseTools {

	private static final Logger LOGGER = Logger.getLogger(DiverseTools.class.getName());

	/** separator between the elements in the string form of a set: [a, b] */
	private static final String SET_ELEMENT_SEPARATOR = ", ";

	/**
	 * Reads a set written in the form of Set.toString(), e.g. [a, b]. Elements are separated by
	 * ", ", so an identifier holding a comma without a following blank stays whole.
	 * @param setString set string
	 * @return the elements
	 */
	public static HashSet<String> stringToSet(String setString) {
		String content = setString.trim();
		// Only one bracket is stripped at each end. "[]" leaves "", which gives an empty set.
		if (content.startsWith("["))
			content = content.substring(1);
		if (content.endsWith("]"))
			content = content.substring(0, content.length() - 1);
		return stringToSet(content, SET_ELEMENT_SEPARATOR);
	}

	/**
	 * Splits the string on the (literal) separator. Empty pieces are dropped, so an empty string
	 * gives an empty set.
	 * @param string string to split
	 * @param separator separator between the elements
	 * @return the elements
	 */
	public static HashSet<String> stringToSet(String string, String separator) {
		HashSet<String> set = new HashSet<String>();
		// Pattern.quote makes separators like "|" or "." literal rather than regular expressions.
		for (String element : string.split(Pattern.quote(separator))) {
			if (!element.equals(""))
				set.add(element);
		}
		return set;
	}

	/**
	 * Splits the string on the (literal) separator, keeping the order of the elements. An empty
	 * string gives an empty list.
	 * @param string string to split
	 * @param separator separator between the elements
	 * @return the elements in order
	 */
	public static List<String> stringToList(String string, String separator) {
		List<String> list = new ArrayList<String>();
		// Without this check, splitting "" would give a list holding "".
		if (string.equals(""))
			return list;
		// Empty pieces between separators are kept but trailing ones are dropped by split, e.g.
		// "a,,b," on "," gives [a, "", b].
		for (String element : string.split(Pattern.quote(separator)))
			list.add(element);
		return list;
	}

	/**
	 * Joins the string forms of the list elements with the separator.
	 * @param list elements
	 * @param separator separator
	 * @return joined string
	 */
	public static String listToString(List<?> list, String separator) {
		StringBuilder builder = new StringBuilder();
		for (int index = 0; index < list.size(); index++) {
			if (index > 0)
				builder.append(separator);
			builder.append(list.get(index));
		}
		return builder.toString();
	}

	/**
	 * Rounds half up to the given number of decimal places.
	 * @param value value
	 * @param decimalPlaces decimal places
	 * @return the rounded value
	 */
	public static double round(double value, int decimalPlaces) {
		// BigDecimal cannot hold NaN or infinities, so these are returned as they are.
		if (Double.isNaN(value) || Double.isInfinite(value))
			return value;
		// Going through Double.toString rounds the decimal form people see, e.g. 2.675 to 2 places
		// gives 2.68, not 2.67. Negative places round to tens and beyond, e.g. 125 with -1 gives
		// 130.
		return new BigDecimal(Double.toString(value)).setScale(decimalPlaces, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * @param fileLocation path of a file
	 * @return the part after the last directory separator, i.e. the file name with its extension
	 */
	public static String getLastPartOfFileName(String fileLocation) {
		return new File(fileLocation).getName();
	}

	/**
	 * @return a name, unique for this run, to use for a temporary file
	 */
	public static String getTempFileName() {
		// The millisecond time is followed by the 32 hex digits of a random UUID.
		return System.currentTimeMillis() + "_" + UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * Makes the script executable for everybody (chmod +x).
	 * @param scriptName name of the script file
	 * @param directory directory holding it
	 */
	public static void makeScriptExecutable(String scriptName, String directory) {
		File script = new File(directory, scriptName);
		// The false argument grants execution to everybody, not only the owner.
		if (!script.setExecutable(true, false))
			LOGGER.warning("Could not make " + script.getPath() + " executable.");
	}

	/**
	 * Describes the graph an experiment of the database was run on, from its subreaction type:
	 * "" or "none" gives "ReactionGraph", a type holding "specific" gives
	 * "ReactionSpecificSubReactionGraph", any other type "SubReactionGraph".
	 * @param expUnid experiment identifier
	 * @return the list [graph type]
	 */
	public static List<String> getExperimentDescription(int expUnid) {
		String subreactionType = EvaluationTools.getExperiment(expUnid).getSubreactionType();
		List<String> description = new ArrayList<String>();
		// The "" and "none" test comes first, and the "specific" test ignores case.
		if (subreactionType.equals("") || subreactionType.equalsIgnoreCase("none"))
			description.add("ReactionGraph");
		else if (subreactionType.toLowerCase().contains("specific"))
			description.add("ReactionSpecificSubReactionGraph");
		else
			description.add("SubReactionGraph");
		return description;
	}

	/**
	 * @param vector vector
	 * @return a new vector with the elements in reverse order
	 */
	public static Vector<Integer> reverse(Vector<Integer> vector) {
		Vector<Integer> reversed = new Vector<Integer>();
		for (int index = vector.size() - 1; index >= 0; index--)
			reversed.add(vector.get(index));
		return reversed;
	}
}
