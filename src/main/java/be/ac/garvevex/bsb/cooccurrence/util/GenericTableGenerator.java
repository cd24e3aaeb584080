package be.ac.garvevex.bsb.cooccurrence.util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class of table generators. A subclass sets file name, title, header and column names,
 * calls open(), fills _columnVsCurrentValue and calls printCurrentLine() once per row, then
 * close().
 * 
 * Format "text" (the only one): the title line, the header lines, the column names
 * (tab-separated), then one tab-separated line per row, values in column name order.
 * Title and header lines start with "# ". A column without a current value is left empty.
 */
public abstract class GenericTableGenerator {

	private static String TEXT_FORMAT = "text";

	/**
	 * Values stay between rows. A subclass must overwrite or remove a value, or it repeats on the
	 * next line.
	 */
	protected Map<String, Object> _columnVsCurrentValue = new HashMap<String, Object>();

	private String _fileName = "";
	private String _tableTitle = "";
	private String _header = "";
	/**
	 * open() and printCurrentLine() write the text layout whatever this field holds.
	 */
	private String _format = TEXT_FORMAT;
	private List<String> _columnNames = new ArrayList<String>();
	private PrintWriter _writer = null;

	/**
	 * Generates the table and writes it to the given location.
	 * 
	 * @param location
	 */
	public abstract void createTable(String location);

	/**
	 * Opens the file and writes title, header and the column name line.
	 */
	public void open(){
		try {
			// FileWriter replaces an existing file of this name.
			_writer = new PrintWriter(new BufferedWriter(new FileWriter(getFileName())));
		} catch (IOException e) {
			// The exception is rethrown unchecked, so open() needs no throws clause.
			throw new RuntimeException("Could not open table file " + getFileName(), e);
		}
		if(!getTableTitle().isEmpty()){
			_writer.println("# " + getTableTitle());
		}
		if(!getHeader().isEmpty()){
			// The header "a\nb" gives the lines "# a" and "# b". A trailing newline adds no empty
			// line, since split drops trailing empty strings.
			for(String headerLine : getHeader().split("\n")){
				_writer.println("# " + headerLine);
			}
		}
		// The column name line carries no "# " prefix, unlike title and header.
		_writer.println(joinLine(getColumnNames()));
		// Flushing puts the header on disk even if no row follows.
		_writer.flush();
	}

	/**
	 * Writes the current values as one line, in column name order, and flushes it.
	 */
	public void printCurrentLine(){
		// Requires open() first; _writer is null before it and after close().
		List<Object> values = new ArrayList<Object>();
		for(String column : getColumnNames()){
			Object value = _columnVsCurrentValue.get(column);
			// A missing or null value gives an empty cell, so every line keeps the same column
			// count.
			values.add(value == null ? "" : value);
		}
		_writer.println(joinLine(values));
		// Each row is flushed, so the rows already written stay on disk if a later row fails.
		_writer.flush();
	}

	/**
	 * Closes the table file.
	 */
	public void close(){
		// Calling close() twice, or before open(), does nothing.
		if(_writer != null){
			_writer.close();
			_writer = null;
		}
	}

	private String joinLine(List<? extends Object> values){
		StringBuilder line = new StringBuilder();
		for(int i = 0; i < values.size(); i++){
			if(i > 0){
				line.append("\t");
			}
			line.append(values.get(i));
		}
		return line.toString();
	}

	public String getFileName() {
		return _fileName;
	}

	public void setFileName(String fileName) {
		this._fileName = fileName;
	}

	public String getTableTitle() {
		return _tableTitle;
	}

	public void setTableTitle(String tableTitle) {
		this._tableTitle = tableTitle;
	}

	public String getHeader() {
		return _header;
	}

	public void setHeader(String header) {
		this._header = header;
	}

	public String getFormat() {
		return _format;
	}

	public void setFormat(String format) {
		this._format = format;
	}

	public List<String> getColumnNames() {
		return _columnNames;
	}

	public void setColumnNames(List<String> columnNames) {
		this._columnNames = columnNames;
	}
}
