package be.ac.valtevel.bigre.pathwayinference.core.io;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Reads a file with one entry per line into a list, in file order. Empty lines and lines
 * starting with "#" are skipped; surrounding blanks are removed.
 */
public class OneColumnListParser {

	private static final Logger LOGGER = Logger.getLogger(OneColumnListParser.class.getName());

	private String _location;

	/**
	 * @param location path of the file to parse
	 */
	public OneColumnListParser(String location) {
		_location = location;
	}

	/**
	 * @return the entries in file order; none if the file cannot be read
	 */
	public List<String> parse() {
		List<String> entries = new ArrayList<String>();
		try {
			// Lines are trimmed, so an indented "#" line is a comment too; duplicates are kept.
			entries.addAll(IOTools.readDataLines(_location, "#", true));
		} catch (IOException e) {
			// Unlike OneColumnSetParser, a read failure yields an empty list instead of an
			// exception.
			LOGGER.severe("Could not read file " + _location + ": " + e.getMessage());
		}
		return entries;
	}
}
