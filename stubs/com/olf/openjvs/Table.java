/*
 * Stand-in for the host API (com.olf.openjvs), not the host's own code: an in-memory table of named, typed
 * columns and rows, both numbered from 1.
 */
package com.olf.openjvs;

import com.olf.openjvs.enums.COL_TYPE_ENUM;
import com.olf.openjvs.enums.SEARCH_CASE_ENUM;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Cells sit in one Object array per row, indexed by zero-based column position; the public methods
 * turn 1-based numbers and case-insensitive column names into those indexes through col and row,
 * which throw OException when a number is out of range or a name is unknown.
 */
public class Table {

	private final String name;
	final List<String> colNames = new ArrayList<>();
	final List<COL_TYPE_ENUM> colTypes = new ArrayList<>();
	final List<Object[]> rows = new ArrayList<>();
	List<String> key = new ArrayList<>();
	private boolean valid = true;

	private Table(String name) {
		this.name = name;
	}

	public static Table tableNew() throws OException {
		return new Table("");
	}

	public static Table tableNew(String name) throws OException {
		return new Table(name);
	}

	public static int isTableValid(Table table) throws OException {
		return table != null && table.valid ? 1 : 0;
	}

	/**
	 * Only clears the flag read by isTableValid; the rows and columns stay usable afterwards,
	 * whereas the host's destroy releases the table.
	 */
	public void destroy() throws OException {
		valid = false;
	}

	public String getTableName() throws OException {
		return name;
	}

	public String getTableTitle() throws OException {
		return name;
	}

	public int addCol(String colName, COL_TYPE_ENUM type) throws OException {
		colNames.add(colName);
		colTypes.add(type);
		return colNames.size();
	}

	public int addRow() throws OException {
		rows.add(new Object[colNames.size()]);
		return rows.size();
	}

	public void delRow(int row) throws OException {
		rows.remove(row(row));
	}

	public int getNumRows() throws OException {
		return rows.size();
	}

	int col(String colName) throws OException {
		for (int i = 0; i < colNames.size(); i++)
			if (colNames.get(i).equalsIgnoreCase(colName))
				return i;
		throw new OException("Table " + name + " has no column " + colName);
	}

	private int col(int col) throws OException {
		if (col < 1 || col > colNames.size())
			throw new OException("Table " + name + " has no column " + col);
		return col - 1;
	}

	private int row(int row) throws OException {
		if (row < 1 || row > rows.size())
			throw new OException("Table " + name + " has no row " + row);
		return row - 1;
	}

	void set(int col, int row, Object value) throws OException {
		rows.get(row(row))[col] = value;
	}

	Object get(int col, int row) throws OException {
		return rows.get(row(row))[col];
	}

	public void setInt(String colName, int row, int value) throws OException {
		set(col(colName), row, value);
	}

	public void setInt(int col, int row, int value) throws OException {
		set(col(col), row, value);
	}

	public int getInt(String colName, int row) throws OException {
		return getInt(col(colName) + 1, row);
	}

	public int getInt(int col, int row) throws OException {
		Object value = get(col(col), row);
		return value == null ? 0 : (Integer) value;
	}

	public void setString(String colName, int row, String value) throws OException {
		set(col(colName), row, value);
	}

	public void setString(int col, int row, String value) throws OException {
		set(col(col), row, value);
	}

	public String getString(String colName, int row) throws OException {
		return getString(col(colName) + 1, row);
	}

	public String getString(int col, int row) throws OException {
		Object value = get(col(col), row);
		return value == null ? "" : (String) value;
	}

	public void setDateTime(String colName, int row, ODateTime value) throws OException {
		set(col(colName), row, new ODateTime().set(value.toLocalDateTime()));
	}

	public void setDateTimeByParts(String colName, int row, int date, int time) throws OException {
		ODateTime value = new ODateTime();
		value.setDateTime(date, time);
		set(col(colName), row, value);
	}

	public ODateTime getDateTime(String colName, int row) throws OException {
		return (ODateTime) get(col(colName), row);
	}

	public void setColValInt(String colName, int value) throws OException {
		for (int row = 1; row <= rows.size(); row++)
			setInt(colName, row, value);
	}

	public void setColValString(String colName, String value) throws OException {
		for (int row = 1; row <= rows.size(); row++)
			setString(colName, row, value);
	}

	public int unsortedFindString(int col, String value, SEARCH_CASE_ENUM searchCase) throws OException {
		int c = col(col);
		for (int i = 0; i < rows.size(); i++) {
			Object cell = rows.get(i)[c];
			if (cell != null && (searchCase == SEARCH_CASE_ENUM.CASE_INSENSITIVE
					? value.equalsIgnoreCase((String) cell) : value.equals(cell)))
				return i + 1;
		}
		return -1;
	}

	/** Sorts the rows by the listed columns and keeps them as the key that DBUserTable.update matches on. */
	public void group(String colList) throws OException {
		List<String> cols = new ArrayList<>();
		for (String colName : colList.split(","))
			cols.add(colNames.get(col(colName.trim())));
		Comparator<Object[]> order = (a, b) -> 0;
		for (String colName : cols) {
			int c = col(colName);
			order = order.thenComparing(r -> comparable(r[c]), Comparator.nullsFirst(Comparator.naturalOrder()));
		}
		rows.sort(order);
		key = cols;
	}

	public void printTable() throws OException {
		OConsole.oprint(format());
	}

	public void printTableAppendToFile(String path) throws OException {
		try (FileWriter fw = new FileWriter(path, true)) {
			fw.write(format());
		} catch (IOException e) {
			throw new OException("Could not append table " + name + " to " + path + ": " + e.getMessage());
		}
	}

	private String format() {
		StringBuilder sb = new StringBuilder(String.join("\t", colNames)).append("\n");
		for (Object[] r : rows) {
			for (int c = 0; c < r.length; c++)
				sb.append(c > 0 ? "\t" : "").append(r[c] == null ? "" : comparable(r[c]));
			sb.append("\n");
		}
		return sb.toString();
	}

	private static Comparable comparable(Object cell) {
		return cell instanceof ODateTime ? ((ODateTime) cell).toLocalDateTime() : (Comparable) cell;
	}
}
