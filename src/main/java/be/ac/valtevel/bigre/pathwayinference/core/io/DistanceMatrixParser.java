package be.ac.valtevel.bigre.pathwayinference.core.io;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Logger;

import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.SparseDoubleMatrix2D;

/**
 * Reads a pre-computed distance matrix. The file is a square tab-delimited table of numbers,
 * lines starting with "#" being comments: row i, column j holds the distance from the node with
 * node integer i+1 to the node with node integer j+1 (node integers start at 1). A pair without
 * a path holds a large value (e.g. Infinity or 1.7976931348623157E308).
 */
public class DistanceMatrixParser {

	private static final Logger LOGGER = Logger.getLogger(DistanceMatrixParser.class.getName());

	private String _location;

	/**
	 * @param location path of the distance matrix file
	 */
	public DistanceMatrixParser(String location) {
		_location = location;
	}

	/**
	 * @return the distances, indexed by node integer - 1 (a SparseDoubleMatrix2D)
	 */
	public DoubleMatrix2D parse() {
		ArrayList<double[]> rows = new ArrayList<double[]>();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(_location));
			String line;
			while ((line = reader.readLine()) != null) {
				// "#" marks a comment only as the very first character; blank lines are tested
				// after trimming.
				if (line.trim().equals("") || line.startsWith("#"))
					continue;
				String[] cells = line.trim().split("\t");
				double[] row = new double[cells.length];
				for (int column = 0; column < cells.length; column++)
					row[column] = Double.parseDouble(cells[column].trim());
				rows.add(row);
			}
			reader.close();
		} catch (IOException e) {
			LOGGER.severe("Could not read distance matrix " + _location + ": " + e.getMessage());
		}
		// The size follows the row count. With 3 rows, a fourth cell is ignored and a row of 2
		// cells leaves column 2 at 0. After a read failure, the rows read so far are used.
		SparseDoubleMatrix2D matrix = new SparseDoubleMatrix2D(rows.size(), rows.size());
		for (int row = 0; row < rows.size(); row++) {
			for (int column = 0; column < rows.get(row).length && column < rows.size(); column++)
				matrix.setQuick(row, column, rows.get(row)[column]);
		}
		return matrix;
	}
}
