package be.ac.valtevel.bigre.pathwayinference.core.io;

import java.lang.reflect.Method;
import java.util.List;
import java.util.logging.Logger;

import be.ac.valtevel.scmbb.snow.graph.core.Data;

/**
 * Reads attributes written by AttributeWriter (see there for the format) into a Data. Only the
 * attributes given to the constructor are read, each converted to the Java type given for it
 * (e.g. "java.lang.Double"; a type with a valueOf(String) method, or java.lang.String).
 */
public class AttributeReader {

	private static final Logger LOGGER = Logger.getLogger(AttributeReader.class.getName());

	private Data _attributeData;
	private List<String> _attributes;
	private List<String> _javaTypes;

	/**
	 * @param dataId identifier of the Data to fill
	 * @param attributes names of the attributes to read
	 * @param javaTypes class name of each attribute's values
	 */
	public AttributeReader(String dataId, List<String> attributes, List<String> javaTypes) {
		_attributeData = Data.newData(dataId);
		_attributes = attributes;
		_javaTypes = javaTypes;
	}

	/**
	 * Reads the content of an attribute file into the Data.
	 * @param content attribute file content
	 */
	public void readAttributeString(String content) {
		String[] header = null;
		// Both \n and \r\n line ends are accepted.
		for (String line : content.split("\r?\n")) {
			// Blank and comment lines are skipped before the header too, so the header is the
			// first other line.
			if (line.trim().equals("") || line.startsWith("#"))
				continue;
			// The limit of -1 keeps trailing empty cells, so the columns stay aligned with the
			// header; e.g. "n1\t\t" gives 3 cells.
			String[] cells = line.split(AttributeWriter.DELIMITER, -1);
			if (header == null) {
				header = cells;
				continue;
			}
			// Column 0 is the element id. Cells beyond the header are ignored, and short lines
			// fill only the columns they have.
			for (int column = 1; column < cells.length && column < header.length; column++) {
				int attributeIndex = _attributes.indexOf(header[column]);
				// An empty cell means the writer found no value, so nothing is stored for it.
				if (attributeIndex < 0 || cells[column].equals(""))
					continue;
				// force replaces the value, so a repeated id keeps the last line's value.
				_attributeData.force(cells[0], header[column], toObject(cells[column], _javaTypes.get(attributeIndex)));
			}
		}
	}

	/**
	 * @return the Data holding the attributes read
	 */
	public Data getAttributeData() {
		return _attributeData;
	}

	private Object toObject(String value, String javaType) {
		// String has no valueOf(String), so looking it up by reflection would fail.
		if (javaType.equals(String.class.getName()))
			return value;
		try {
			Method valueOf = Class.forName(javaType).getMethod("valueOf", String.class);
			// Conversion errors thrown by valueOf arrive wrapped as InvocationTargetException,
			// e.g. "abc" as java.lang.Double, and the value is kept as text.
			return valueOf.invoke(null, value);
		} catch (ReflectiveOperationException e) {
			LOGGER.warning("Could not convert '" + value + "' to " + javaType + ", kept as text.");
			return value;
		}
	}
}
