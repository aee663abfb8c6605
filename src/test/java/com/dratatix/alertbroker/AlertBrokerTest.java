/*
 * Sends one alert through a file rule and checks three results. The rule is channel 3, with the
 * file name in receiver and its directory in receiver_param1. The checks are the appended line,
 * one row in user_alert_log and one row in user_alert_output_log.
 */
package com.dratatix.alertbroker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

class AlertBrokerTest {

	@Test
	void messageIdRuleAppendsToItsLogFileAndLogsTheAlert(@TempDir Path dir) throws Exception {
		TestDb.reset();
		TestDb.exec("INSERT INTO user_alert_messages VALUES ('E1', 'Disk full', 2)",
				"INSERT INTO user_alert_rules (msg_id, channel_id, receiver, receiver_param1) VALUES ('E1', 3, 'e1.log', '"
						+ dir + "')");

		AlertBroker.sendAlert("E1", "on srv1");

		List<String> lines = Files.readAllLines(dir.resolve("e1.log"));
		assertEquals(1, lines.size());
		// The line must end with the id, the stored text and the alert text; whatever precedes ':
		// E1:' is not checked.
		assertTrue(lines.get(0).endsWith(": E1: Disk full on srv1"), lines.get(0));
		assertEquals(List.of("E1|on srv1|sent"), TestDb.query("SELECT msg_id, msg_txt, status FROM user_alert_log"));
		assertEquals(List.of("E1|3|e1.log|Disk full on srv1"),
				TestDb.query("SELECT msg_id, channel_id, receiver, msg_full_txt FROM user_alert_output_log"));
	}
}
