package be.ac.valtevel.bigre.pathwayinference.core.io;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Reads a tab-delimited table into memory, column by column: parse() returns a list of columns,
 * so table.get(column).get(row) is a cell. Each column's cells are typed by the column object
 * types ("string", "int" or "double"); a column without a type is read as string. Lines starting
 * with "#" and empty lines are skipped. A row shorter than the others gets null cells.
 */
public class TableParser {

	private static final Logger LOGGER = Logger.getLogger(TableParser.class.getName());

	private static final String COLUMN_DELIMITER = "\t";
	private static final String COMMENT_SYMBOL = "#";

	private String _location;
	private ArrayList<String> _columnObjectTypes = new ArrayList<String>();

	/**
	 * @param location path of the table file
	 */
	public TableParser(String location) {
		_location = location;
	}

	/**
	 * @param columnObjectTypes one type per column: "string", "int" or "double"
	 */
	public void setColumnObjectTypes(ArrayList<String> columnObjectTypes) {
		_columnObjectTypes = columnObjectTypes;
	}

	/**
	 * @return the columns of the table, each the list of its typed cells
	 */
	public ArrayList<ArrayList<Object>> parse() {
		ArrayList<ArrayList<Object>> table = new ArrayList<ArrayList<Object>>();
		int rowNumber = 0;
		try {
			for (String line : IOTools.readDataLines(_location, COMMENT_SYMBOL, false)) {
				// Limit -1 keeps trailing empty cells, so "a\t" counts as two columns, the second
				// holding an empty cell.
				String[] cells = line.split(COLUMN_DELIMITER, -1);
				// a new column gets null cells for the rows read before
				while (table.size() < cells.length) {
					ArrayList<Object> column = new ArrayList<Object>();
					for (int row = 0; row < rowNumber; row++)
						column.add(null);
					table.add(column);
				}
				// Every column gets one cell per row, so all columns keep length rowNumber.
				for (int column = 0; column < table.size(); column++) {
					if (column < cells.length)
						table.get(column).add(toObject(cells[column], column));
					else
						table.get(column).add(null);
				}
				// Counts data rows only; skipped lines are not included.
				rowNumber++;
			}
		} catch (IOException e) {
			LOGGER.severe("Could not read table " + _location + ": " + e.getMessage());
		}
		return table;
	}

	private Object toObject(String cell, int column) {
		// Columns beyond the type list, and any unknown type name, are read as strings. Type names
		// are case-sensitive.
		String type = column < _columnObjectTypes.size() ? _columnObjectTypes.get(column) : "string";
		if (type.equals("int"))
			return Integer.valueOf(cell.trim());
		if (type.equals("double"))
			return Double.valueOf(cell.trim());
		return cell;
	}
}
