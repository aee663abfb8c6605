/* Stand-in for the host API (com.olf.openjvs), not the host's own code: string helpers and file output. */
package com.olf.openjvs;

import com.olf.openjvs.enums.DATE_FORMAT;

import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

/**
 * Most methods map onto one String, BigDecimal or FileWriter call, so null text or substr bounds
 * past the end raise Java runtime exceptions rather than OException.
 */
public class Str {

	public static int len(String s) throws OException {
		return s.length();
	}

	public static String substr(String s, int start, int length) throws OException {
		return s.substring(start, start + length);
	}

	public static String concat(String a, String b) throws OException {
		return a + b;
	}

	public static int findSubString(String s, String find) throws OException {
		return s.indexOf(find);
	}

	public static int containsSubString(String s, String find) throws OException {
		return s.contains(find) ? 1 : 0;
	}

	public static String stripBlanks(String s) throws OException {
		return s.trim();
	}

	public static int isEmpty(String s) throws OException {
		return s == null || s.trim().isEmpty() ? 1 : 0;
	}

	public static int strToInt(String s) throws OException {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String doubleToStr(double d, int decimals) throws OException {
		return BigDecimal.valueOf(d).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
	}

	public static String pureString(String s) throws OException {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray())
			if (!Character.isISOControl(c) || c == '\n' || c == '\r')
				sb.append(c);
		return sb.toString();
	}

	public static int printToFile(String path, String text, int append) throws OException {
		try (FileWriter fw = new FileWriter(path, append == 1)) {
			fw.write(text);
			return 1;
		} catch (IOException e) {
			return 0;
		}
	}

	public static String dtToString(ODateTime dt, int dateFormat, int timeFormat) throws OException {
		for (DATE_FORMAT format : DATE_FORMAT.values())
			if (format.jvsValue() == dateFormat)
				return OCalendar.formatDateInt(dt.date, format) + " "
						+ LocalTime.ofSecondOfDay(dt.time).format(DateTimeFormatter.ofPattern("HH:mm:ss"));
		throw new OException("Unknown date format " + dateFormat);
	}
}
