package be.ac.valtevel.bigre.pathwayinference.core.io;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Reads a file with one entry per line into a set. Empty lines and lines starting with "#" are
 * skipped; surrounding blanks are removed.
 */
public class OneColumnSetParser {

	private static final Logger LOGGER = Logger.getLogger(OneColumnSetParser.class.getName());

	private String _location;

	public boolean verbose = false;

	/**
	 * @param location path of the file to parse
	 */
	public OneColumnSetParser(String location) {
		_location = location;
	}

	/**
	 * @return the entries, as a HashSet
	 * @throws IOException if the file cannot be read
	 */
	public Set<String> parse() throws IOException {
		// Duplicates collapse and file order is lost; an IOException reaches the caller.
		HashSet<String> entries = new HashSet<String>(IOTools.readDataLines(_location, "#", true));
		// The count is taken after duplicates are removed.
		if (verbose)
			LOGGER.info("Read " + entries.size() + " entries from " + _location);
		return entries;
	}
}
