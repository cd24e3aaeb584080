/*
 * Covers two time conversions. convertSingleColumnToSingleRow turns a column of sampling times
 * into one tab-separated row of minutes since the first. TimeSeriesHeaderProcessor.convertTimeStr
 * parses day-month-year times in the MUELLER_KOCH_DATA_SAMPLING format into epoch milliseconds.
 */
package be.ac.garvevex.bsb.parsers.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParserToolsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The main's job: a column of sampling times becomes one row of minutes since the first. */
	@Test
	public void timeColumnBecomesRowOfMinutes() throws Exception {
		File out = new File(tmp.getRoot(), "time-row.txt");
		ParserTools.convertSingleColumnToSingleRow(getClass().getResource("/bsb/c2/time.txt").getPath(), out.getPath(), true);
		assertEquals("0\t90\t1440", new String(Files.readAllBytes(out.toPath())));
	}

	@Test
	public void samplingTimesAreReadInTheirFormat() {
		String format = TimeSeriesHeaderProcessor.MUELLER_KOCH_DATA_SAMPLING;
		TimeSeriesHeaderProcessor.fillMonthToInt();
		// 1268475300000 ms is 13 March 2010 10:15 in UTC, so the string is read with no local
		// offset, which also keeps the day across the summer-time change exactly 24 hours.
		assertEquals(Long.valueOf(1268475300000L), TimeSeriesHeaderProcessor.convertTimeStr("13-Mar-2010 10:15", format));
		// Seconds are optional, surrounding blanks are trimmed, and a full upper-case month name
		// gives the same result as the short form.
		assertEquals(TimeSeriesHeaderProcessor.convertTimeStr("13-Mar-2010 10:15:00", format),
				TimeSeriesHeaderProcessor.convertTimeStr(" 13-MARCH-2010 10:15 ", format));
		// summer time does not shift the difference
		assertEquals(24L * 3600 * 1000, TimeSeriesHeaderProcessor.convertTimeStr("28-Mar-2010 12:00", format)
				- TimeSeriesHeaderProcessor.convertTimeStr("27-Mar-2010 12:00", format));
		// Slashes instead of dashes, an unknown month and a missing time of day must each raise
		// IllegalArgumentException, as must an unknown format name below.
		for(String bad : new String[]{"13/03/2010 10:15", "13-Foo-2010 10:15", "13-Mar-2010"}){
			try {
				TimeSeriesHeaderProcessor.convertTimeStr(bad, format);
				fail(bad);
			} catch (IllegalArgumentException expected) {
			}
		}
		try {
			TimeSeriesHeaderProcessor.convertTimeStr("13-Mar-2010 10:15", "iso");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
