/*
 * Stand-in for the host API (com.olf.openjvs), not the host's own code: the host's database is the JDBC
 * database named by the system property openjvs.db.url (H2 in this project).
 */
package com.olf.openjvs;

import com.olf.openjvs.enums.COL_TYPE_ENUM;
import com.olf.openjvs.enums.DBTYPE_ENUM;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

public class DBase {

	private static Connection connection;
	static String lastError = "";

	static synchronized Connection connection() throws OException {
		try {
			if (connection == null || connection.isClosed()) {
				String url = System.getProperty("openjvs.db.url");
				if (url == null || url.isBlank())
					throw new OException("The system property openjvs.db.url (the database's JDBC URL) is not set");
				connection = DriverManager.getConnection(url);
			}
			return connection;
		} catch (SQLException e) {
			throw failed(e);
		}
	}

	static OException failed(SQLException e) {
		lastError = e.getMessage();
		return new OException(e.getMessage());
	}

	public static int getDbType() throws OException {
		try {
			String product = connection().getMetaData().getDatabaseProductName().toLowerCase();
			DBTYPE_ENUM type = product.contains("oracle") ? DBTYPE_ENUM.DBTYPE_ORACLE
					: product.contains("microsoft") ? DBTYPE_ENUM.DBTYPE_MSSQL
					: product.contains("sybase") || product.contains("adaptive server") ? DBTYPE_ENUM.DBTYPE_SYBASE
					: DBTYPE_ENUM.DBTYPE_OTHER;
			return type.ordinal();
		} catch (SQLException e) {
			throw failed(e);
		}
	}

	/** Appends the result's rows to the table, adding a column for each result column when it has none. */
	static void fill(Table table, ResultSet rs) throws SQLException, OException {
		ResultSetMetaData md = rs.getMetaData();
		int[] cols = new int[md.getColumnCount()];
		boolean addCols = table.colNames.isEmpty();
		for (int i = 0; i < cols.length; i++) {
			String label = md.getColumnLabel(i + 1).toLowerCase();
			if (addCols)
				table.addCol(label, colType(md.getColumnType(i + 1)));
			cols[i] = table.col(label);
		}
		while (rs.next()) {
			int row = table.addRow();
			for (int i = 0; i < cols.length; i++) {
				Object value;
				switch (table.colTypes.get(cols[i])) {
				case COL_INT:
					value = rs.getInt(i + 1);
					break;
				case COL_DATE_TIME:
					Timestamp ts = rs.getTimestamp(i + 1);
					value = ts == null ? null : new ODateTime().set(ts.toLocalDateTime());
					break;
				default:
					value = rs.getString(i + 1);
				}
				table.set(cols[i], row, value);
			}
		}
	}

	private static COL_TYPE_ENUM colType(int sqlType) {
		switch (sqlType) {
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
		case Types.BIGINT:
			return COL_TYPE_ENUM.COL_INT;
		case Types.TIMESTAMP:
		case Types.DATE:
			return COL_TYPE_ENUM.COL_DATE_TIME;
		default:
			return COL_TYPE_ENUM.COL_STRING;
		}
	}
}
