/*
 * Sends one message, E2, through twelve rules that cover every channel id used here, then checks
 * each target. The targets are console lines printed by the host API classes under stubs, a row in
 * an inbox table, and lines written by small shell scripts. Three rules fail: an unknown person, a
 * missing table and the invalid channel 7. The other rules still run and the alert is logged as
 * sent.
 */
package com.dratatix.alertbroker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;

class ChannelsTest {

	/** A shell script that appends each of its arguments as a line to the file out. */
	private static String script(Path dir, String name, String out) throws Exception {
		Path script = dir.resolve(name);
		// printf reuses its format for each argument, so every argument lands on its own line of
		// the output file.
		Files.writeString(script, "#!/bin/sh\nprintf '%s\\n' \"$@\" >> " + dir.resolve(out) + "\n");
		// The shebang line only takes effect when the file is executable.
		script.toFile().setExecutable(true);
		return script.toString();
	}

	@Test
	void everyChannelReachesItsTargetAndFailuresAreLogged(@TempDir Path dir) throws Exception {
		TestDb.reset();
		TestDb.exec("INSERT INTO personnel VALUES (21, 'trader2')",
				"INSERT INTO functional_group VALUES (31, 'Operations')",
				"CREATE TABLE user_alert_inbox (ts TIMESTAMP, sender VARCHAR(255), message VARCHAR(255), category VARCHAR(255))",
				"INSERT INTO user_alert_messages VALUES ('E2', 'Feed down:', 3)",
				"INSERT INTO user_alert_rules (msg_id, channel_id, receiver, receiver_param1, receiver_param2, receiver_param3) VALUES "
						+ "('E2', 1, 'trader2', 'PERSON', 'HIGH', ' '), "
						+ "('E2', 2, 'Operations', 'GROUP', 'HIGH', '3'), "
						+ "('E2', 2, 'nobody', 'PERSON', 'NORMAL', '3'), "
						+ "('E2', 4, 'user_alert_inbox', 'feeds', ' ', ' '), "
						+ "('E2', 4, 'user_missing', 'feeds', ' ', ' '), "
						+ "('E2', 6, 'ALERTS.FEEDS', ' ', ' ', ' '), "
						+ "('E2', 7, 'jms.queue', ' ', ' ', ' '), "
						+ "('E2', 11, '" + script(dir, "shell.sh", "shell.out") + "', ' ', ' ', ' '), "
						+ "('E2', 12, ' ', ' ', ' ', ' '), "
						+ "('E2', 13, 'AlertHandler', 'p1', 'p2', 'p3'), "
						+ "('E2', 16, '" + script(dir, "sound.sh", "sound.out") + "', 'alarm.wav', ' ', ' '), "
						+ "('E2', 18, 'EOD_Workflow', ' ', ' ', ' ')");

		String console = TestDb.send("E2", "stale", null);

		// The full text is the message id, the stored text and the alert text: 'E2' + ': ' + 'Feed
		// down:' + ' ' + 'stale'.
		String text = "E2: Feed down: stale";
		assertTrue(console.contains("[host] broadcast to trader2 (PERSON, HIGH_PRIORITY): " + text), console);
		// Channel 2 with GROUP makes functional group 31 the receiver row; the category comes from
		// receiver_param3.
		assertTrue(console.matches("(?s).*\\[host\\] alert \\d+ \\(ALERT_HIGH, category 3\\): " + text
				+ " to receivers:\\R+rec_id\\trec_type\\tclose_flag\\R31\\t1\\t1\\R.*"), console);
		// 'nobody' has no personnel row, so its id is 0 and alertCreateNewAlert under stubs
		// returns 0.
		assertTrue(Pattern.compile("to nobody PERSON NORMAL 3\\s+\\S+ \\S+ ERROR .* - send alert failed").matcher(console).find(),
				console);
		// In the inbox row, the sender is the user and the category comes from receiver_param1.
		assertEquals(List.of("trader1|" + text + "|feeds"), TestDb.query("SELECT sender, message, category FROM user_alert_inbox"));
		assertTrue(console.contains("send alert failed: DBUserTable.structure() failed: Table \"USER_MISSING\" not found"), console);
		assertTrue(console.matches("(?s).*\\[host\\] publish on ALERTS.FEEDS .*\\Rmsg\\RERROR: trader1: [^\\n]*: " + text + ".*"), console);
		assertTrue(console.contains("ERROR  [main|") && console.contains(" - invalid channel 7"), console);
		// The script gets the whole text as one argument, hence exactly one line.
		assertEquals(List.of(text), Files.readAllLines(dir.resolve("shell.out")));
		assertTrue(console.matches("(?s).*\\nALERT: trader1: [^\\n]*: " + text + "\\n.*"), console);
		assertTrue(console.contains("[host] run script AlertHandler with arguments:\nmsg\tparam1\tparam2\tparam3\n" + text
				+ "\tp1\tp2\tp3\n"), console);
		// receiver_param1 is the sound script's only argument.
		assertEquals(List.of("alarm.wav"), Files.readAllLines(dir.resolve("sound.out")));
		assertTrue(console.contains("[host] start workflow EOD_Workflow"), console);
		// There is one log row, still 'sent' although three rules failed.
		assertEquals(List.of("sent"), TestDb.query("SELECT status FROM user_alert_log"));
	}
}
