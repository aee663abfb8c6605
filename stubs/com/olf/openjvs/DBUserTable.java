/*
 * Stand-in for the host API (com.olf.openjvs), not the host's own code: reads the structure of, inserts into and
 * updates the database table named like the Table, on the JDBC database of DBase.
 */
package com.olf.openjvs;

import com.olf.openjvs.enums.OLF_RETURN_CODE;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class DBUserTable {

	private static final int FAILED = 0;

	public static int structure(Table table) throws OException {
		try (Statement st = DBase.connection().createStatement();
				ResultSet rs = st.executeQuery("SELECT * FROM " + tableName(table) + " WHERE 1=0")) {
			DBase.fill(table, rs);
			return OLF_RETURN_CODE.OLF_RETURN_SUCCEED.jvsValue();
		} catch (SQLException e) {
			DBase.failed(e);
			return FAILED;
		}
	}

	public static int insert(Table table) throws OException {
		String sql = "INSERT INTO " + tableName(table) + " (" + String.join(", ", table.colNames) + ") VALUES ("
				+ "?, ".repeat(table.colNames.size() - 1) + "?)";
		return execute(table, sql, table.colNames);
	}

	/** Sets the columns outside the table's grouped key in the rows that match the key's values. */
	public static int update(Table table) throws OException {
		List<String> values = new ArrayList<>(table.colNames);
		values.removeAll(table.key);
		if (table.key.isEmpty() || values.isEmpty()) {
			DBase.lastError = "Table " + table.getTableName() + " has no grouped key or nothing outside it";
			return FAILED;
		}
		String sql = "UPDATE " + tableName(table) + " SET " + String.join(" = ?, ", values) + " = ? WHERE "
				+ String.join(" = ? AND ", table.key) + " = ?";
		values.addAll(table.key);
		return execute(table, sql, values);
	}

	public static String dbRetrieveErrorInfo(int code, String text) throws OException {
		return text + ": " + DBase.lastError;
	}

	private static int execute(Table table, String sql, List<String> cols) throws OException {
		try (PreparedStatement ps = DBase.connection().prepareStatement(sql)) {
			for (int row = 1; row <= table.getNumRows(); row++) {
				for (int i = 0; i < cols.size(); i++) {
					Object value = table.get(table.col(cols.get(i)), row);
					if (value instanceof ODateTime)
						value = Timestamp.valueOf(((ODateTime) value).toLocalDateTime());
					ps.setObject(i + 1, value);
				}
				ps.executeUpdate();
			}
			return OLF_RETURN_CODE.OLF_RETURN_SUCCEED.jvsValue();
		} catch (SQLException e) {
			DBase.failed(e);
			return FAILED;
		}
	}

	private static String tableName(Table table) throws OException {
		String name = table.getTableName();
		if (!name.matches("[A-Za-z_][A-Za-z0-9_.]*"))
			throw new OException("Not a table name: '" + name + "'");
		return name;
	}
}
