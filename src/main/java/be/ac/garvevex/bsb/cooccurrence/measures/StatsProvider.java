package be.ac.garvevex.bsb.cooccurrence.measures;

import java.util.Arrays;

import cern.colt.matrix.DoubleMatrix1D;

/**
 * Descriptive statistics of a vector.
 * The flag omitNaN leaves NaN entries out. An empty vector (or one holding only NaN
 * with omitNaN set) gives 0.0.
 */
public class StatsProvider {

	/*
	 * Returns the vector entries, without NaN if omitNaN is true.
	 */
	private static double[] getValues(DoubleMatrix1D vector, boolean omitNaN){
		double[] values = vector.toArray();
		if(omitNaN){
			int kept = 0;
			for(double value : values){
				if(!Double.isNaN(value)){
					// Kept values are moved to the front in place. kept never passes the read
					// position, so no unread value is overwritten.
					values[kept] = value;
					kept++;
				}
			}
			// Trims the array to the kept values, e.g. [1, NaN, 3] gives [1, 3].
			values = Arrays.copyOf(values, kept);
		}
		return values;
	}

	public static double getSum(DoubleMatrix1D vector, boolean omitNaN){
		double sum = 0.0;
		for(double value : getValues(vector, omitNaN)){
			// Without omitNaN, a single NaN makes the sum NaN. An empty vector gives 0.0.
			sum += value;
		}
		return sum;
	}

	public static double getMean(DoubleMatrix1D vector, boolean omitNaN){
		double[] values = getValues(vector, omitNaN);
		// An empty or all-NaN input returns 0.0 here instead of 0/0 = NaN.
		if(values.length == 0){
			return 0.0;
		}
		double sum = 0.0;
		for(double value : values){
			sum += value;
		}
		return sum / values.length;
	}

	public static double getMedian(DoubleMatrix1D vector, boolean omitNaN){
		double[] values = getValues(vector, omitNaN);
		if(values.length == 0){
			return 0.0;
		}
		// Arrays.sort puts NaN last, so without omitNaN any NaN entries sit at the top end.
		Arrays.sort(values);
		// For the sorted values [1, 2, 5, 9], middle is 2 and the median is (2 + 5) / 2 = 3.5.
		int middle = values.length / 2;
		if(values.length % 2 == 1){
			return values[middle];
		}
		return (values[middle - 1] + values[middle]) / 2.0;
	}

	/**
	 * Sample standard deviation (denominator n-1); 0.0 for less than two values.
	 */
	public static double getSD(DoubleMatrix1D vector, boolean omitNaN){
		double[] values = getValues(vector, omitNaN);
		if(values.length < 2){
			return 0.0;
		}
		// The mean is taken first and the squared deviations in a second pass. For [2, 4]: mean 3,
		// squares 2, SD sqrt(2 / 1) = 1.414.
		double mean = 0.0;
		for(double value : values){
			mean += value;
		}
		mean = mean / values.length;
		double squares = 0.0;
		for(double value : values){
			squares += (value - mean) * (value - mean);
		}
		return Math.sqrt(squares / (values.length - 1));
	}

	public static double getMax(DoubleMatrix1D vector, boolean omitNaN){
		double[] values = getValues(vector, omitNaN);
		// Math.max gives NaN as soon as one value is NaN
		return values.length == 0 ? 0.0 : Arrays.stream(values).max().getAsDouble();
	}

	public static double getMin(DoubleMatrix1D vector, boolean omitNaN){
		double[] values = getValues(vector, omitNaN);
		// Math.min gives NaN as soon as one value is NaN
		return values.length == 0 ? 0.0 : Arrays.stream(values).min().getAsDouble();
	}

	/**
	 * Returns the number of entries that are zero or negative.
	 */
	public static int getNumberNonPositiveEntries(DoubleMatrix1D vector){
		int counter = 0;
		for(double value : vector.toArray()){
			// NaN fails every comparison, so NaN entries are never counted.
			if(value <= 0.0){
				counter++;
			}
		}
		return counter;
	}
}
