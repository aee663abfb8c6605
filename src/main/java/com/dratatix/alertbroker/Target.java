/*
 * Abstract base for alert targets, each of which delivers a message through one channel. Every
 * arity of alert throws by default, so a subclass overrides only the overload it supports, and a
 * call with any other parameter count fails with a TargetException. Subclasses validate arguments
 * with the checkForNullString overloads before doing any work. They use getCurrentDateTime to
 * stamp messages and either getStringLimited or their own check against MAX_STRING_LENGTH to cap
 * text at 255 characters.
 */
package com.dratatix.alertbroker;

import com.olf.openjvs.OCalendar;
import com.olf.openjvs.ODateTime;
import com.olf.openjvs.OException;
import com.olf.openjvs.Str;
import com.olf.openjvs.Util;
import com.olf.openjvs.enums.DATE_FORMAT;
import com.olf.openjvs.enums.TIME_FORMAT;

abstract class Target {

	/**
	 * Upper bound on message length; getStringLimited applies it, and several subclasses cut
	 * messages to it themselves before handing them on.
	 */
	protected final int MAX_STRING_LENGTH = 255;

	/**
	 * Each default overload throws, so a target reached with a parameter count it does not support
	 * reports failure instead of silently doing nothing.
	 */
	protected void alert(String strMsg) throws TargetException {
		throw new TargetException("Method is not implementated.");
	}

	protected void alert(String strMsg, String strReceiver) throws TargetException {
		throw new TargetException("Method is not implementated.");
	}

	protected void alert(String strMsg, String strReceiver, String strReceiverParam1) throws TargetException {
		throw new TargetException("Method is not implementated.");
	}

	protected void alert(String strMsg, String strReceiver, String strReceiverParam1, String strReceiverParam2)
			throws TargetException {
		throw new TargetException("Method is not implementated.");
	}

	protected void alert(String strMsg, String strReceiver, String strReceiverParam1, String strReceiverParam2,
			String strReceiverParam3) throws TargetException {
		throw new TargetException("Method is not implementated.");
	}

	protected void alert(String strMsg, String strReceiver, String strReceiverParam1, String strReceiverParam2,
			String strReceiverParam3, int intChannel) throws TargetException {
		throw new TargetException("Method is not implementated.");
	}

	/**
	 * The number is the argument's 1-based position in the public overload, so
	 * checkForNullString("a", null) reports parameter string 2.
	 */
	private void checkForNullString(String value, int number) throws TargetException {
		if (value == null)
			throw new TargetException("Parameter string " + number + " shall not be 'null'.");
	}

	/**
	 * The single-argument form reports no position, since there is only one argument.
	 */
	protected void checkForNullString(String value) throws TargetException {
		if (value == null)
			throw new TargetException("Parameter string shall not be 'null'.");
	}

	/**
	 * Checks run left to right and stop at the first null, so only the lowest null position is
	 * reported.
	 */
	protected void checkForNullString(String value1, String value2) throws TargetException {
		checkForNullString(value1, 1);
		checkForNullString(value2, 2);
	}

	protected void checkForNullString(String value1, String value2, String value3) throws TargetException {
		checkForNullString(value1, 1);
		checkForNullString(value2, 2);
		checkForNullString(value3, 3);
	}

	protected void checkForNullString(String value1, String value2, String value3, String value4)
			throws TargetException {
		checkForNullString(value1, 1);
		checkForNullString(value2, 2);
		checkForNullString(value3, 3);
		checkForNullString(value4, 4);
	}

	protected void checkForNullString(String value1, String value2, String value3, String value4, String value5)
			throws TargetException {
		checkForNullString(value1, 1);
		checkForNullString(value2, 2);
		checkForNullString(value3, 3);
		checkForNullString(value4, 4);
		checkForNullString(value5, 5);
	}

	protected void checkForNullString(String value1, String value2, String value3, String value4, String value5,
			String value6) throws TargetException {
		checkForNullString(value1, 1);
		checkForNullString(value2, 2);
		checkForNullString(value3, 3);
		checkForNullString(value4, 4);
		checkForNullString(value5, 5);
		checkForNullString(value6, 6);
	}

	/**
	 * Combines server date and server time in one ODateTime, formats it as day-month-year without
	 * slashes plus 24-hour time, and destroys the object before returning the text; an OException
	 * is rethrown keeping only its message.
	 */
	protected String getCurrentDateTime() throws TargetException {
		try {
			ODateTime dt = ODateTime.dtNew();
			dt.setDate(OCalendar.getServerDate());
			dt.setTime(Util.timeGetServerTime());
			String strDT = Str.dtToString(dt, DATE_FORMAT.DATE_FORMAT_DMLY_NOSLASH.jvsValue(),
					TIME_FORMAT.TIME_FORMAT_HMS24.jvsValue());
			dt.destroy();
			return strDT;
		} catch (OException oe) {
			throw new TargetException(oe.getMessage());
		}
	}

	/**
	 * Null is rejected rather than returned; text of up to 255 characters comes back unchanged,
	 * while a 300-character string yields its first 255.
	 */
	protected String getStringLimited(String strVal) throws TargetException{
		if(strVal==null)
			throw new TargetException("Argument must be non-null.");
		return strVal.length()>MAX_STRING_LENGTH?strVal.substring(0,MAX_STRING_LENGTH):strVal;
	}
}
