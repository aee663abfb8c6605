/*
 * Shared test database for the broker tests: one JDBC connection to openjvs.db.url, with the
 * schema created on first use and the tables emptied on every reset. send captures standard output
 * around sendAlert, where the host API classes under stubs print.
 */
package com.dratatix.alertbroker;

import org.h2.tools.RunScript;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/** The test database (openjvs.db.url) with the schema, and the console captured while an alert is sent. */
final class TestDb {

	private static Connection connection;

	static void reset() throws Exception {
		// The schema scripts run once per JVM; later resets only delete rows.
		if (connection == null) {
			connection = DriverManager.getConnection(System.getProperty("openjvs.db.url"));
			RunScript.execute(connection, new InputStreamReader(TestDb.class.getResourceAsStream("/alert_tables.sql")));
			RunScript.execute(connection, new FileReader("stubs/host_tables.sql"));
		}
		// Only these tables are emptied; a table a test creates itself keeps its rows.
		for (String table : new String[] { "user_alert_log", "user_alert_output_log", "user_alert_rules",
				"user_alert_messages", "user_alert_messages_to_groups", "user_alert_recurrences", "personnel",
				"users_to_groups", "functional_group" })
			exec("DELETE FROM " + table);
	}

	static void exec(String... sql) throws Exception {
		try (Statement st = connection.createStatement()) {
			for (String s : sql)
				st.execute(s);
		}
	}

	/** The rows of the query, each as its values joined by '|'. */
	static List<String> query(String sql) throws Exception {
		List<String> rows = new ArrayList<>();
		try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				StringBuilder sb = new StringBuilder();
				// getString gives null for SQL NULL, which the builder appends as 'null', as in
				// 'E1|null|sent'.
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					sb.append(i > 1 ? "|" : "").append(rs.getString(i));
				rows.add(sb.toString());
			}
		}
		return rows;
	}

	/** What the alert printed on the console. */
	static String send(String msgId, String text, String criteria) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush pushes every print into the buffer before the buffer is read.
		System.setOut(new PrintStream(buffer, true));
		try {
			AlertBroker.sendAlert(msgId, text, criteria);
		} finally {
			// Standard output is restored even when sendAlert throws.
			System.setOut(out);
		}
		// Echoes the captured text so it still shows in the test run's output.
		out.print(buffer);
		return buffer.toString();
	}
}
