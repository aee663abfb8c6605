/* Stand-in for the host API (com.olf.openjvs), not the host's own code: runs queries on the JDBC database of DBase. */
package com.olf.openjvs;

import com.olf.openjvs.enums.OLF_RETURN_CODE;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DBaseTable {

	public static int execISql(Table table, String sql) throws OException {
		try (Statement st = DBase.connection().createStatement(); ResultSet rs = st.executeQuery(sql)) {
			DBase.fill(table, rs);
			return OLF_RETURN_CODE.OLF_RETURN_SUCCEED.jvsValue();
		} catch (SQLException e) {
			throw DBase.failed(e);
		}
	}
}
