/*
 * Stand-in for the host API (com.olf.openjvs), not the host's own code: the user is the system property
 * openjvs.user (default user.name), ids come from the host tables in the database.
 */
package com.olf.openjvs;

import com.olf.openjvs.enums.SHM_USR_TABLES_ENUM;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Ref {

	public static String getUserName() throws OException {
		return System.getProperty("openjvs.user", System.getProperty("user.name"));
	}

	public static int getProcessId() throws OException {
		return (int) ProcessHandle.current().pid();
	}

	/** The id_number of the row with that name in personnel or functional_group; 0 when none. */
	public static int getValue(SHM_USR_TABLES_ENUM table, String name) throws OException {
		String sql = "SELECT id_number FROM "
				+ (table == SHM_USR_TABLES_ENUM.PERSONNEL_TABLE ? "personnel" : "functional_group") + " WHERE name = ?";
		try (PreparedStatement ps = DBase.connection().prepareStatement(sql)) {
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getInt(1) : 0;
			}
		} catch (SQLException e) {
			throw DBase.failed(e);
		}
	}
}
