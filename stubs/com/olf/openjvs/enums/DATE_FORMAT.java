/* Stand-in for the host API (com.olf.openjvs), not the host's own code: only what AlertBroker calls. */
package com.olf.openjvs.enums;

public enum DATE_FORMAT {
	DATE_FORMAT_MINIMAL(1), DATE_FORMAT_DMLY_NOSLASH(2), DATE_FORMAT_ISO8601_EXTENDED(3);

	private final int value;

	DATE_FORMAT(int value) {
		this.value = value;
	}

	public int jvsValue() {
		return value;
	}
}
