package be.ac.garvevex.bsb.parsers.util;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Turns the time strings of time-series headers into time points.
 *
 * MUELLER_KOCH_DATA_SAMPLING is the format of the sampling times in the Mueller/Koch data: day,
 * month name and year separated by "-", then the time of day with hours, minutes and optional
 * seconds, e.g. "13-Mar-2010 10:15" or "13-March-2010 10:15:30". Month names are English, full or
 * abbreviated to three letters, in any case. Times are read as UTC, so differences between two time
 * points are not shifted by daylight saving.
 */
public class TimeSeriesHeaderProcessor {

	public static String MUELLER_KOCH_DATA_SAMPLING = "mueller_koch_data_sampling";

	private static String[] MONTHS = {"january", "february", "march", "april", "may", "june", "july",
		"august", "september", "october", "november", "december"};

	private static Map<String, Integer> _monthToInt = new HashMap<String, Integer>();

	/**
	 * Fills the map from month names (full and three-letter, lower case) to month numbers (1-12).
	 */
	public static void fillMonthToInt() {
		for(int index = 0; index < MONTHS.length; index++){
			_monthToInt.put(MONTHS[index], index + 1);
			_monthToInt.put(MONTHS[index].substring(0, 3), index + 1);
		}
	}

	/**
	 * Converts a time string of the given format into milliseconds since 1970-01-01 00:00 UTC.
	 *
	 * @throws IllegalArgumentException for an unknown format or a time string not in the format
	 */
	public static Long convertTimeStr(String timeStr, String format) {
		if(!MUELLER_KOCH_DATA_SAMPLING.equals(format)){
			throw new IllegalArgumentException("Time format " + format + " is not supported!");
		}
		// Filled lazily on first use. A call to fillMonthToInt after that only overwrites the same
		// entries.
		if(_monthToInt.isEmpty()){
			fillMonthToInt();
		}
		String[] dateAndTime = timeStr.trim().split("\\s+");
		// The date is split before the check, but its parts are only used once the shape check
		// below has passed.
		String[] date = dateAndTime[0].split("-");
		// Only the shape is checked. Non-numeric parts make parseInt throw NumberFormatException,
		// which is also an IllegalArgumentException.
		if(dateAndTime.length != 2 || date.length != 3 || !_monthToInt.containsKey(date[1].toLowerCase()) || !dateAndTime[1].contains(":")){
			throw new IllegalArgumentException("Time string " + timeStr + " is not in the format day-month-year hh:mm[:ss]!");
		}
		String[] time = dateAndTime[1].split(":");
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Clearing zeroes the milliseconds and all fields not set below.
		calendar.clear();
		// Calendar months are 0-based, hence the -1. "13-Mar-2010 10:15" sets 2010, month 2, day
		// 13, 10:15:00. A lenient Calendar rolls out-of-range values over, e.g. day 32.
		calendar.set(Integer.parseInt(date[2]), _monthToInt.get(date[1].toLowerCase()) - 1, Integer.parseInt(date[0]),
				Integer.parseInt(time[0]), Integer.parseInt(time[1]), time.length > 2 ? Integer.parseInt(time[2]) : 0);
		return calendar.getTimeInMillis();
	}
}
