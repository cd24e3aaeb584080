package be.ac.garvevex.bsb.cooccurrence.measures;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;

/**
 * A Colt matrix with row and column names and a name (the name of the file it was read from).
 * 
 * File layout (tab-delimited): the first line holds a corner label and the column names, every
 * other line a row name and the values of that row. Values are parsed as doubles; "NaN" and "NA"
 * give NaN. Lines starting with "#" and empty lines are skipped. A first line with one field
 * fewer than the data lines holds column names only (no corner label).
 */
public class Matrix {

	/* corner label written before the column names */
	private static final String CORNER_LABEL = "row";
	private static final String READ_DELIMITER = "\t";
	private static final String COMMENT_SYMBOL = "#";

	private DoubleMatrix2D _matrix;
	private String[] _rowNames;
	private String[] _colNames;
	private String _name = "";
	/* row index -> attribute -> value */
	private Map<Integer, Map<String, Object>> _rowMetaData = new HashMap<Integer, Map<String, Object>>();

	private Logger _logger = Logger.getLogger(Matrix.class.getName());

	public Matrix(){
		this(0, 0);
	}

	/**
	 * A rows x cols matrix of zeros; row and column names are empty strings.
	 */
	public Matrix(int rows, int cols){
		_matrix = new DenseDoubleMatrix2D(rows, cols);
		_rowNames = new String[rows];
		Arrays.fill(_rowNames, "");
		_colNames = new String[cols];
		Arrays.fill(_colNames, "");
	}

	/**
	 * Reads the matrix from a tab-delimited file (layout in the class comment) and names it
	 * after the file (without folder).
	 * 
	 * @param location file
	 * @param verbose log the dimensions read
	 */
	public void readMatrix(String location, boolean verbose){
		List<String[]> lines = readFields(location, "matrix file");
		// The first kept line is the header. Comment and empty lines before it are skipped, so it
		// need not be the first line of the file.
		String[] header = lines.isEmpty() ? new String[0] : lines.remove(0);
		// The column count comes from the first data line. A file holding only a header is taken
		// to start with the corner label.
		int cols = lines.isEmpty() ? Math.max(header.length - 1, 0) : lines.get(0).length - 1;
		int rows = lines.size();
		_matrix = new DenseDoubleMatrix2D(rows, cols);
		_rowNames = new String[rows];
		_colNames = new String[cols];
		// a header as long as the data lines starts with the corner label
		int offset = header.length - cols;
		if(offset != 0 && offset != 1){
			throw new RuntimeException("The first line of matrix " + location + " holds " + header.length + " fields for " + cols + " columns.");
		}
		for(int col = 0; col < cols; col++){
			_colNames[col] = header[col + offset];
		}
		for(int row = 0; row < rows; row++){
			String[] fields = lines.get(row);
			// Line numbers in this message count data lines after the header, not lines of the
			// file.
			if(fields.length != cols + 1){
				throw new RuntimeException("Line " + (row + 1) + " of matrix " + location + " holds " + (fields.length - 1) + " values instead of " + cols + ".");
			}
			_rowNames[row] = fields[0];
			for(int col = 0; col < cols; col++){
				// Values are trimmed; row names are not.
				_matrix.setQuick(row, col, parseValue(fields[col + 1].trim()));
			}
		}
		// Metadata is keyed by row index, so it is dropped when a new matrix is read.
		_rowMetaData = new HashMap<Integer, Map<String, Object>>();
		setName(new File(location).getName());
		if(verbose){
			_logger.info("Read matrix " + getName() + " with " + rows + " rows and " + cols + " columns.");
		}
	}

	/**
	 * The fields of every line of the file that is neither empty nor a comment.
	 */
	private static List<String[]> readFields(String location, String description){
		List<String[]> lines = new ArrayList<String[]>();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(location));
			String line;
			try {
				while((line = reader.readLine()) != null){
					if(!line.isEmpty() && !line.startsWith(COMMENT_SYMBOL)){
						// The limit -1 keeps trailing empty fields, so a trailing tab adds a
						// field; such empty values parse as NaN.
						lines.add(line.split(READ_DELIMITER, -1));
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("Could not read " + description + " " + location + ": " + e.getMessage(), e);
		}
		return lines;
	}

	private static double parseValue(String value){
		// "NaN" itself is handled by Double.parseDouble; other non-numeric text throws
		// NumberFormatException.
		if(value.equals("NA") || value.isEmpty()){
			return Double.NaN;
		}
		return Double.parseDouble(value);
	}

	/**
	 * Writes the matrix to the file.
	 * 
	 * @param location file
	 * @param delimiter field delimiter
	 * @param writeRowNames start each line with the row name
	 * @param writeColNames write the column names (after a corner label when row names are written) as first line
	 */
	public void writeMatrix(String location, String delimiter, boolean writeRowNames, boolean writeColNames){
		try {
			PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(location)));
			StringBuilder line = new StringBuilder();
			if(writeColNames){
				if(writeRowNames){
					line.append(CORNER_LABEL);
				}
				for(int col = 0; col < _colNames.length; col++){
					if(col > 0 || writeRowNames){
						line.append(delimiter);
					}
					line.append(_colNames[col]);
				}
				writer.println(line.toString());
			}
			for(int row = 0; row < _matrix.rows(); row++){
				line = new StringBuilder();
				if(writeRowNames){
					line.append(_rowNames[row]);
				}
				for(int col = 0; col < _matrix.columns(); col++){
					if(col > 0 || writeRowNames){
						line.append(delimiter);
					}
					// Values are written by Double.toString (e.g. 3.0 and NaN), which readMatrix
					// parses back.
					line.append(_matrix.getQuick(row, col));
				}
				writer.println(line.toString());
			}
			writer.close();
			// PrintWriter does not throw on write failures, so its error flag is checked after
			// close instead.
			if(writer.checkError()){
				throw new IOException("write error");
			}
		} catch (IOException e) {
			throw new RuntimeException("Could not write matrix file " + location + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Reads row metadata from a tab-delimited file without header: the row name, then one field
	 * per attribute. Each value is made with the String constructor of the given Java type
	 * (e.g. java.lang.String, java.lang.Double). Lines of names that are not row names are ignored.
	 * 
	 * @param location file
	 * @param attributes attribute names, in field order
	 * @param javaTypeNames class names, one per attribute
	 */
	public void readRowMetaData(String location, List<String> attributes, List<String> javaTypeNames){
		Map<String, Integer> rowNameVsIndex = new HashMap<String, Integer>();
		for(int row = 0; row < _rowNames.length; row++){
			// With duplicate row names the last such row gets the metadata, while
			// getIndexOfRowName finds the first.
			rowNameVsIndex.put(_rowNames[row], row);
		}
		try {
			for(String[] fields : readFields(location, "row metadata file")){
				Integer row = rowNameVsIndex.get(fields[0]);
				if(row == null){
					continue;
				}
				Map<String, Object> annotations = new HashMap<String, Object>();
				// Extra fields are ignored, and a short line sets only the attributes it has
				// fields for.
				for(int index = 0; index < attributes.size() && index + 1 < fields.length; index++){
					// A constructor that rejects the text (e.g. Double of a non-number) surfaces
					// as a ReflectiveOperationException and is rethrown below.
					annotations.put(attributes.get(index), Class.forName(javaTypeNames.get(index)).getConstructor(String.class).newInstance(fields[index + 1]));
				}
				// A later line for the same row replaces its earlier attributes; rows read in
				// earlier calls keep theirs.
				_rowMetaData.put(row, annotations);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("Could not convert row metadata of " + location + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Returns the value of the attribute for the row, or null when it has none.
	 */
	public Object getRowMetaAnnotation(int row, String attribute){
		Map<String, Object> annotations = _rowMetaData.get(row);
		if(annotations == null){
			return null;
		}
		return annotations.get(attribute);
	}

	public DoubleMatrix2D getMatrix(){
		return _matrix;
	}

	public String getName(){
		return _name;
	}

	public void setName(String name){
		_name = name;
	}

	public String getRowName(int row){
		return _rowNames[row];
	}

	public void setRowName(int row, String name){
		_rowNames[row] = name;
	}

	public String getColName(int col){
		return _colNames[col];
	}

	public void setColName(int col, String name){
		_colNames[col] = name;
	}

	/**
	 * Returns the internal array, so changes to it change the matrix; the setters copy instead.
	 */
	public String[] getRowNames(){
		return _rowNames;
	}

	/**
	 * Copies the names into the matrix's own row name array.
	 */
	public void setRowNames(String[] rowNames){
		_rowNames = Arrays.copyOf(rowNames, rowNames.length);
	}

	public String[] getColNames(){
		return _colNames;
	}

	/**
	 * Copies the names into the matrix's own column name array.
	 */
	public void setColNames(String[] colNames){
		_colNames = Arrays.copyOf(colNames, colNames.length);
	}

	/**
	 * Returns the index of the first row of that name, or -1.
	 */
	public int getIndexOfRowName(String name){
		for(int row = 0; row < _rowNames.length; row++){
			if(_rowNames[row].equals(name)){
				return row;
			}
		}
		return -1;
	}

	/**
	 * Returns the index of the first column of that name, or -1.
	 */
	public int getIndexOfColName(String name){
		for(int col = 0; col < _colNames.length; col++){
			if(_colNames[col].equals(name)){
				return col;
			}
		}
		return -1;
	}

	/**
	 * Writes values.length entries starting at column 0; Colt's set checks bounds.
	 */
	public void setRow(int row, double[] values){
		for(int col = 0; col < values.length; col++){
			_matrix.set(row, col, values[col]);
		}
	}

	public void setColumn(int col, double[] values){
		for(int row = 0; row < values.length; row++){
			_matrix.set(row, col, values[row]);
		}
	}
}
