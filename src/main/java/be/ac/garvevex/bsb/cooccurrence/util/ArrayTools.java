package be.ac.garvevex.bsb.cooccurrence.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Static conversions between arrays, lists, sets and strings.
 */
public class ArrayTools {

	/**
	 * Returns the elements of the array as a set.
	 * 
	 * @param array
	 * @return set of array elements
	 */
	@SuppressWarnings("unchecked")
	public static <T> Set<T> arrayToSet(Object[] array){
		// HashSet drops duplicates and keeps no order. The unchecked cast is not checked here; a
		// wrong T fails later where elements are used.
		Set<T> set = new HashSet<T>();
		for(Object element : array){
			set.add((T)element);
		}
		return set;
	}

	/**
	 * Returns the values of the array as a list.
	 * 
	 * @param array
	 * @return list of values
	 */
	public static List<Double> arrayToList(double[] array){
		List<Double> list = new ArrayList<Double>(array.length);
		for(double value : array){
			// Each value is boxed to a Double.
			list.add(value);
		}
		return list;
	}

	/**
	 * Returns the list of doubles as a primitive array.
	 * 
	 * @param list
	 * @return double array
	 */
	public static double[] listToArray(List<Double> list){
		double[] array = new double[list.size()];
		for(int i = 0; i < list.size(); i++){
			// Unboxing a null element throws NullPointerException.
			array[i] = list.get(i);
		}
		return array;
	}

	/**
	 * Joins the string forms of the array elements with the separator.
	 * 
	 * @param array
	 * @param separator
	 * @return joined string
	 */
	public static String arrayToString(Object[] array, String separator){
		// An empty array gives the empty string, and a null element is written as "null".
		StringBuilder builder = new StringBuilder();
		for(int i = 0; i < array.length; i++){
			if(i > 0){
				builder.append(separator);
			}
			builder.append(array[i]);
		}
		return builder.toString();
	}

	/**
	 * Joins the strings of the array with the separator.
	 * 
	 * @param array
	 * @param separator
	 * @return joined string
	 */
	public static String stringArrayToString(String[] array, String separator){
		// A String[] is an Object[], so the general join applies unchanged.
		return arrayToString(array, separator);
	}
}
