/* Stand-in for the host API (com.olf.openjvs), not the host's own code: only what AlertBroker calls. */
package com.olf.openjvs.enums;

public enum TIME_FORMAT {
	TIME_FORMAT_HMS24(1);

	private final int value;

	TIME_FORMAT(int value) {
		this.value = value;
	}

	public int jvsValue() {
		return value;
	}
}
