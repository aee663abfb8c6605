/*
 * Tests how the broker chooses rules. Only the most specific level with a matching rule is used,
 * in the order message id, message group, sender, sender group, severity, then the default rule.
 * Criteria choose between rules of one level, recurrences cap how often an alert is sent, and
 * rules on an unlisted reserved message group get marked text. Every rule uses the console
 * channel, and its receiver tells in user_alert_output_log which one fired.
 */
package com.dratatix.alertbroker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dratatix.util.logging.PluginLog;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;

class RulesTest {

	@BeforeAll
	static void logAtInfo(@TempDir Path dir) throws Exception {
		// Logging at info lets the broker's 'found rule(s) on level' lines reach the console the
		// tests read.
		PluginLog.init("info", dir.toString(), "rules.log");
	}

	@BeforeEach
	void setUp() throws Exception {
		TestDb.reset();
		// trader1 is the user (openjvs.user): personnel 11, in sender group 41. E3 is in message group 7.
		TestDb.exec("INSERT INTO personnel VALUES (11, 'trader1')", "INSERT INTO users_to_groups VALUES (11, 41)",
				"INSERT INTO user_alert_messages VALUES ('E3', 'Disk alarm', 2)",
				"INSERT INTO user_alert_messages_to_groups VALUES ('E3', 7)");
	}

	/** An Olisten (console) rule with the given columns, the receiver naming it. */
	private static String rule(String columns, String values, String receiver) {
		// Channel 12 prints to the console; the receiver only labels which rule fired.
		return "INSERT INTO user_alert_rules (" + columns + ", channel_id, receiver) VALUES (" + values + ", 12, '"
				+ receiver + "')";
	}

	private static List<String> receivers() throws Exception {
		return TestDb.query("SELECT receiver FROM user_alert_output_log");
	}

	@Test
	void eachLevelIsChosenOnlyWhenTheMoreSpecificOnesFindNoRule() throws Exception {
		TestDb.exec(rule("msg_id", "'E3'", "id"), rule("msg_group_id", "7", "group"), rule("msg_sender_id", "11", "sender"),
				rule("msg_sender_group_id", "41", "sender group"), rule("msg_severity", "2", "severity"),
				rule("default_rule", "1", "default"));
		// Each row holds the id to send, the level expected in the console, and the receiver of
		// the rule that must fire. X9 has no message row, so only the default rule can apply.
		String[][] levels = { { "E3", "message id", "id" }, { "E3", "message group", "group" },
				{ "E3", "message sender id", "sender" }, { "E3", "message sender group", "sender group" },
				{ "E3", "message severity", "severity" }, { "E3", "default rule on known message ids", "default" },
				{ "X9", "default rule on unknown message ids", "default" } };
		for (String[] level : levels) {
			TestDb.exec("DELETE FROM user_alert_output_log");
			String console = TestDb.send(level[0], "on srv1", null);
			assertTrue(console.contains("found rule(s) on level: " + level[1] + "\n"), console);
			assertEquals(List.of(level[2]), receivers());
			// Drops the rule that just fired, so the next level down wins the next round.
			// default_rule = 0 spares the default rule, which serves the last two rows.
			TestDb.exec("DELETE FROM user_alert_rules WHERE receiver = '" + level[2] + "' AND default_rule = 0");
		}
	}

	@Test
	void criteriaMatchOnlyRulesWithTheSameCriteria() throws Exception {
		TestDb.exec(rule("msg_id, msg_criteria", "'E3', 'srv1'", "srv1"), rule("msg_id", "'E3'", "none"));

		TestDb.send("E3", "full", "srv1");
		assertEquals(List.of("srv1"), receivers());
		TestDb.exec("DELETE FROM user_alert_output_log");
		// Without criteria the srv1 rule no longer matches, so only the plain rule fires.
		TestDb.send("E3", "full", null);
		assertEquals(List.of("none"), receivers());
	}

	@Test
	void floodingIgnoresTheThirdAlertInTheWindowUnlessMaxNumberIsZero() throws Exception {
		TestDb.exec(rule("msg_id", "'E3'", "id"), "INSERT INTO user_alert_recurrences VALUES (2, 60)");
		for (int i = 0; i < 3; i++)
			TestDb.send("E3", "full", null);
		// With max_number 2, the third send in the window is ignored. Rows with the same
		// last_update sort 'sent' before 'ignored' through status DESC.
		assertEquals(List.of("sent", "sent", "ignored"), TestDb.query("SELECT status FROM user_alert_log ORDER BY last_update, status DESC"));
		assertEquals(2, receivers().size());

		// A max_number of 0 lifts the limit, so this fourth alert is sent, making three output
		// rows.
		TestDb.exec("UPDATE user_alert_recurrences SET max_number = 0");
		TestDb.send("E3", "full", null);
		assertEquals(3, receivers().size());
	}

	@Test
	void unlistedReservedGroupIsMarkedAndAListedOneIsNot() throws Exception {
		TestDb.exec("DELETE FROM user_alert_messages_to_groups", "INSERT INTO user_alert_messages_to_groups VALUES ('E3', 50002), ('E3', 50201)",
				rule("msg_group_id", "50002", "unlisted"), rule("msg_group_id", "50201", "ICE"));

		String console = TestDb.send("E3", "full", null);

		// The rule on group 50002 gets the marker in its text, because that group is reserved and
		// not listed.
		assertTrue(console.contains(": [Hijacked - Unauthorized Usage of Reserved Internal Message Group Id: 50002] E3: Disk alarm full\n"),
				console);
		assertTrue(Pattern.compile("ALERT: trader1: \\w+ [\\d:]+: E3: Disk alarm full\n").matcher(console).find(), console);
		// Both group rules fire, because every matching rule on the chosen level is used.
		assertEquals(List.of("ICE", "unlisted"), TestDb.query("SELECT receiver FROM user_alert_output_log ORDER BY receiver"));
	}

	@Test
	void noRuleAtAnyLevelSendsNothing() throws Exception {
		TestDb.send("E3", "full", null);

		// No rule matches at any level, so the log row says 'no rule' and nothing is output.
		assertEquals(List.of("no rule"), TestDb.query("SELECT status FROM user_alert_log"));
		assertEquals(List.of(), receivers());
	}
}
