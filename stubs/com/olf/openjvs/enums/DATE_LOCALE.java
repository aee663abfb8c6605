/* Stand-in for the host API (com.olf.openjvs), not the host's own code: only what AlertBroker calls. */
package com.olf.openjvs.enums;

public enum DATE_LOCALE {
	DATE_LOCALE_US
}
