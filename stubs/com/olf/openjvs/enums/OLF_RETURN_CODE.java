/* Stand-in for the host API (com.olf.openjvs), not the host's own code: only what AlertBroker calls. */
package com.olf.openjvs.enums;

public enum OLF_RETURN_CODE {
	OLF_RETURN_SUCCEED(1);

	private final int value;

	OLF_RETURN_CODE(int value) {
		this.value = value;
	}

	public int jvsValue() {
		return value;
	}
}
