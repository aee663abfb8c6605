/* Stand-in for the host API (com.olf.openjvs), not the host's own code: only what AlertBroker calls. */
package com.olf.openjvs.enums;

/** The database products the host runs on; DBTYPE_OTHER stands for any other, such as H2. */
public enum DBTYPE_ENUM {
	DBTYPE_ORACLE, DBTYPE_MSSQL, DBTYPE_SYBASE, DBTYPE_OTHER;

	public static DBTYPE_ENUM fromInt(int value) {
		return value >= 0 && value < values().length ? values()[value] : DBTYPE_OTHER;
	}
}
