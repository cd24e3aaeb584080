package be.ac.valtevel.bigre.pathwayinference.core.util;

/**
 * Sorts the rows of a table in place, ascending on a numeric column. The column may mix
 * Integer and Double values; null cells sort last.
 */
public class ObjectQuickSort {

	/**
	 * Sorts the rows in place, ascending on the given column, and returns the same array.
	 * @param rows table rows
	 * @param column index of the numeric column to sort on
	 * @return rows, sorted
	 */
	public static Object[][] quicksort(Object[][] rows, int column) {
		quicksort(rows, column, 0, rows.length - 1);
		return rows;
	}

	/**
	 * Recursing into the smaller part and looping over the larger keeps the stack depth within
	 * about log2(n) calls, even when pivots split badly.
	 */
	private static void quicksort(Object[][] rows, int column, int low, int high) {
		while (low < high) {
			int pivotIndex = partition(rows, column, low, high);
			// recurse into the smaller part, loop over the larger one
			if (pivotIndex - low < high - pivotIndex) {
				quicksort(rows, column, low, pivotIndex - 1);
				low = pivotIndex + 1;
			} else {
				quicksort(rows, column, pivotIndex + 1, high);
				high = pivotIndex - 1;
			}
		}
	}

	private static int partition(Object[][] rows, int column, int low, int high) {
		// Takes the middle row as pivot so already sorted input still splits evenly; the unsigned
		// shift keeps low + high from turning negative when the sum passes Integer.MAX_VALUE.
		swap(rows, (low + high) >>> 1, high);
		double pivot = value(rows[high], column);
		int store = low;
		for (int index = low; index < high; index++) {
			if (value(rows[index], column) < pivot) {
				swap(rows, index, store);
				store++;
			}
		}
		swap(rows, store, high);
		return store;
	}

	private static double value(Object[] row, int column) {
		// Null rows and null cells weigh +infinity so they sort last; any other non-Number cell
		// throws ClassCastException.
		if (row == null || row[column] == null)
			return Double.POSITIVE_INFINITY;
		return ((Number) row[column]).doubleValue();
	}

	private static void swap(Object[][] rows, int i, int j) {
		Object[] row = rows[i];
		rows[i] = rows[j];
		rows[j] = row;
	}
}
