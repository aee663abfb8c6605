/* Stand-in for the host API (com.olf.openjvs), not the host's own code: only what AlertBroker calls. */
package com.olf.openjvs.enums;

public enum ALERT_PRIORITY_TYPES {
	ALERT_NORMAL, ALERT_HIGH
}
