/* Stand-in for the host API (com.olf.openjvs), not the host's own code: only what AlertBroker calls. */
package com.olf.openjvs.enums;

public enum ECOM_SCOPE {
	EXTERNAL_MSG(1);

	private final int value;

	ECOM_SCOPE(int value) {
		this.value = value;
	}

	public int jvsValue() {
		return value;
	}
}
