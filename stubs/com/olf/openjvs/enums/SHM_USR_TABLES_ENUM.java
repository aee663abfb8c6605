/* Stand-in for the host API (com.olf.openjvs), not the host's own code: only what AlertBroker calls. */
package com.olf.openjvs.enums;

public enum SHM_USR_TABLES_ENUM {
	PERSONNEL_TABLE, FUNCTIONAL_GROUP_TABLE
}
