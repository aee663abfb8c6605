/* Stand-in for the host API (com.olf.openjvs), not the host's own code: only what AlertBroker calls. */
package com.olf.openjvs.enums;

public enum BROADCAST_PRIORITIES {
	NORMAL_PRIORITY, HIGH_PRIORITY
}
