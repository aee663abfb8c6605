/* Stand-in for the host API (com.olf.openjvs), not the host's own code: dates are epoch days from the real clock. */
package com.olf.openjvs;

import com.olf.openjvs.enums.DATE_FORMAT;
import com.olf.openjvs.enums.DATE_LOCALE;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public class OCalendar {

	public static int getServerDate() throws OException {
		return (int) LocalDate.now().toEpochDay();
	}

	public static int today() throws OException {
		return getServerDate();
	}

	/**
	 * The locale is ignored here, unlike the host API, which formats for the given locale.
	 */
	public static String formatJd(int jd, DATE_FORMAT format, DATE_LOCALE locale) throws OException {
		return formatDateInt(jd, format);
	}

	public static String formatDateInt(int jd, DATE_FORMAT format) throws OException {
		String pattern;
		switch (format) {
		case DATE_FORMAT_DMLY_NOSLASH:
			pattern = "ddMMMyyyy";
			break;
		case DATE_FORMAT_ISO8601_EXTENDED:
			pattern = "yyyy-MM-dd";
			break;
		default:
			pattern = "M/d/yy";
		}
		return LocalDate.ofEpochDay(jd).format(DateTimeFormatter.ofPattern(pattern, Locale.US));
	}
}
