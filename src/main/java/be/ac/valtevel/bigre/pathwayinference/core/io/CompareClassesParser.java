package be.ac.valtevel.bigre.pathwayinference.core.io;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Reads pairs of entries from two columns of a delimited text file. Each line gives the list
 * [first column entry, second column entry]. Comment lines, empty lines and lines lacking one of
 * the columns are skipped.
 */
public class CompareClassesParser {

	private static final Logger LOGGER = Logger.getLogger(CompareClassesParser.class.getName());

	private String _location;
	private String _columnDelimiter = "\t";
	private String _commentSymbol = "#";

	/** column of the first entry of a pair */
	public int firstGeneColumn = 0;

	/** column of the second entry of a pair */
	public int secondGeneColumn = 1;

	/**
	 * @param location path of the file to parse
	 */
	public CompareClassesParser(String location) {
		_location = location;
	}

	public void setColumnDelimiter(String columnDelimiter) {
		_columnDelimiter = columnDelimiter;
	}

	public void setCommentSymbol(String commentSymbol) {
		_commentSymbol = commentSymbol;
	}

	/**
	 * @return the set of pairs, each a list holding first and second entry in that order
	 */
	public Set<List<String>> parse() {
		// A HashSet of lists drops repeated lines, since lists are equal when their entries are
		// equal, and keeps no file order.
		Set<List<String>> pairs = new HashSet<List<String>>();
		try {
			for (String line : IOTools.readDataLines(_location, _commentSymbol, false)) {
				// Pattern.quote takes the delimiter literally, e.g. "|" or ".". Limit -1 keeps
				// trailing empty columns, so "a\t" yields the pair ["a", ""].
				String[] columns = line.split(Pattern.quote(_columnDelimiter), -1);
				// A line too short for either configured column is skipped instead of raising an
				// index error.
				if (columns.length <= Math.max(firstGeneColumn, secondGeneColumn))
					continue;
				List<String> pair = new ArrayList<String>();
				pair.add(columns[firstGeneColumn]);
				pair.add(columns[secondGeneColumn]);
				pairs.add(pair);
			}
		} catch (IOException e) {
			// readDataLines hands out no lines once it fails, so an unreadable file yields an
			// empty set.
			LOGGER.severe("Could not read file " + _location + ": " + e.getMessage());
		}
		return pairs;
	}
}
