package be.ac.valtevel.bigre.pathwayinference.core.io;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Reads a condensed groups file: one group per line, the group name, a tab, then the group
 * members separated by groupMemberSeparator, e.g. "group1\tm1;m2". Lines starting with "#" and
 * empty lines are skipped. Each group maps to the Set of its members, in the order of the file;
 * a group name repeated on several lines collects the members of all its lines.
 */
public class CondensedGroupsParser {

	private static final Logger LOGGER = Logger.getLogger(CondensedGroupsParser.class.getName());

	private String _location;

	/** separator between group members */
	public String groupMemberSeparator = ";";

	/** separator between group name and members */
	private static final String COLUMN_DELIMITER = "\t";

	/**
	 * @param location path of the file to parse
	 */
	public CondensedGroupsParser(String location) {
		_location = location;
	}

	/**
	 * @return group names versus the Set of their members
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, Object> parse() {
		HashMap<String, Object> groups = new HashMap<String, Object>();
		try {
			for (String line : IOTools.readDataLines(_location, "#", false)) {
				// Limit 2 splits at the first tab only; later tabs stay part of the member text.
				String[] columns = line.split(Pattern.quote(COLUMN_DELIMITER), 2);
				// The group is registered before the member check, so a line holding only a name
				// gives a group with an empty set.
				if (!groups.containsKey(columns[0]))
					groups.put(columns[0], new LinkedHashSet<String>());
				if (columns.length < 2)
					continue;
				// The separator is taken literally. Empty pieces from doubled or leading
				// separators are dropped, e.g. ";m1;;m2" gives m1, m2.
				for (String member : columns[1].split(Pattern.quote(groupMemberSeparator))) {
					if (!member.equals(""))
						((Set<String>) groups.get(columns[0])).add(member);
				}
			}
		} catch (IOException e) {
			LOGGER.severe("Could not read file " + _location + ": " + e.getMessage());
		}
		return groups;
	}
}
