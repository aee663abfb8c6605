/* Stand-in for the host API (com.olf.openjvs), not the host's own code: a date (epoch days) and a time (seconds since midnight). */
package com.olf.openjvs;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class ODateTime {

	int date;
	int time;

	public static ODateTime dtNew() throws OException {
		return new ODateTime();
	}

	public void setDate(int date) throws OException {
		this.date = date;
	}

	public void setTime(int time) throws OException {
		this.time = time;
	}

	public void setDateTime(int date, int time) throws OException {
		this.date = date;
		this.time = time;
	}

	public void addSecondsToDateTime(ODateTime target, int seconds) throws OException {
		target.set(toLocalDateTime().plusSeconds(seconds));
	}

	public String formatForDbAccess() throws OException {
		return toLocalDateTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	/**
	 * destroy does nothing in this stub, while the host's destroy releases the object.
	 */
	public void destroy() throws OException {
	}

	LocalDateTime toLocalDateTime() {
		return LocalDate.ofEpochDay(date).atStartOfDay().plusSeconds(time);
	}

	ODateTime set(LocalDateTime value) {
		date = (int) value.toLocalDate().toEpochDay();
		time = value.toLocalTime().toSecondOfDay();
		return this;
	}
}
