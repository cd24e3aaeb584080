package be.ac.valtevel.bigre.pathwayinference.core.io;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Reads two columns of a delimited text file into a map from key column to value column.
 * A key seen once maps to its value as a String; a key seen on several lines maps to the Set of
 * its values. Lines starting with the comment symbol, empty lines and lines lacking one of the
 * two columns are skipped.
 */
public class TwoColumnHashMapParser {

	private static final Logger LOGGER = Logger.getLogger(TwoColumnHashMapParser.class.getName());

	private String _location;
	private int _keyColumn = 0;
	private int _valueColumn = 1;
	private String _columnDelimiter = "\t";
	private String _commentSymbol = "#";

	/**
	 * @param location path of the file to parse
	 */
	public TwoColumnHashMapParser(String location) {
		_location = location;
	}

	public void setKeyColumn(int keyColumn) {
		_keyColumn = keyColumn;
	}

	public void setValueColumn(int valueColumn) {
		_valueColumn = valueColumn;
	}

	public void setColumnDelimiter(String columnDelimiter) {
		_columnDelimiter = columnDelimiter;
	}

	public void setCommentSymbol(String commentSymbol) {
		_commentSymbol = commentSymbol;
	}

	/**
	 * Parses the file. A file that cannot be read is logged and gives an empty map.
	 * @return map of keys to a String value, or to a Set of String values for repeated keys
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public HashMap parse() {
		HashMap map = new HashMap();
		try {
			for (String line : IOTools.readDataLines(_location, _commentSymbol, false)) {
				// Pattern.quote takes the delimiter literally; limit -1 keeps trailing empty
				// columns.
				String[] columns = line.split(Pattern.quote(_columnDelimiter), -1);
				// A line too short for either column is skipped.
				if (columns.length <= Math.max(_keyColumn, _valueColumn))
					continue;
				String key = columns[_keyColumn];
				String value = columns[_valueColumn];
				// Stored values are never null, so null from get means the key is new.
				Object present = map.get(key);
				if (present == null) {
					map.put(key, value);
				} else if (present instanceof String) {
					Set<String> values = new HashSet<String>();
					values.add((String) present);
					values.add(value);
					map.put(key, values);
				} else {
					((Set<String>) present).add(value);
				}
			}
		} catch (IOException e) {
			LOGGER.severe("Could not read file " + _location + ": " + e.getMessage());
		}
		return map;
	}
}
