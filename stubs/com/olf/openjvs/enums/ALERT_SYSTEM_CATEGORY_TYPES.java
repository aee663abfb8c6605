/* Stand-in for the host API (com.olf.openjvs), not the host's own code: only what AlertBroker calls. */
package com.olf.openjvs.enums;

/** An alert category, known by its number. */
public final class ALERT_SYSTEM_CATEGORY_TYPES {
	private final int value;

	private ALERT_SYSTEM_CATEGORY_TYPES(int value) {
		this.value = value;
	}

	public static ALERT_SYSTEM_CATEGORY_TYPES fromInt(int value) {
		return new ALERT_SYSTEM_CATEGORY_TYPES(value);
	}

	public int jvsValue() {
		return value;
	}
}
