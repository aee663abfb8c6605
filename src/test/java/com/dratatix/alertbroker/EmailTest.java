/*
 * Tests the email channel (5) against GreenMail, an SMTP server started in-process on a free port.
 * A rule holds the addresses in receiver, separated by ';'. The subject, the sender and the SMTP
 * host go in receiver_param1 to receiver_param3.
 */
package com.dratatix.alertbroker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import java.util.List;

class EmailTest {

	@RegisterExtension
	static GreenMailExtension smtp = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort());

	@BeforeEach
	void setUp() throws Exception {
		// Mail reads the port from the system properties, so this must point at this run's dynamic
		// port before any alert is sent.
		System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
		TestDb.reset();
		TestDb.exec("INSERT INTO user_alert_messages VALUES ('E1', 'Disk full', 2)");
	}

	private static String emailRule(String receivers, String host) {
		return "INSERT INTO user_alert_rules (msg_id, channel_id, receiver, receiver_param1, receiver_param2, receiver_param3)"
				+ " VALUES ('E1', 5, '" + receivers + "', 'Alert E1', 'broker@dratatix.test', '" + host + "')";
	}

	@Test
	void emailRuleDeliversOneMessageToEveryReceiver() throws Exception {
		TestDb.exec(emailRule("ops@dratatix.test; risk@dratatix.test", "localhost"));

		TestDb.send("E1", "on srv1", null);

		MimeMessage[] received = smtp.getReceivedMessages();
		// One message goes to both addresses, and GreenMail keeps one copy per recipient mailbox,
		// hence two received copies that each list both addresses.
		assertEquals(2, received.length);
		for (MimeMessage m : received) {
			assertEquals("Alert E1", m.getSubject());
			assertEquals("broker@dratatix.test", m.getFrom()[0].toString());
			assertEquals(2, m.getRecipients(Message.RecipientType.TO).length);
			// The body is the id, the stored text and the alert text; trim drops any trailing line
			// end.
			assertEquals("E1: Disk full on srv1", GreenMailUtil.getBody(m).trim());
		}
	}

	@Test
	void unreachableServerIsLoggedAndTheOtherRulesAreStillSent() throws Exception {
		// The test server listens on 127.0.0.1 only, so the same port on 127.0.0.2 refuses.
		TestDb.exec(emailRule("ops@dratatix.test", "127.0.0.2"), emailRule("risk@dratatix.test", "localhost"));

		String console = TestDb.send("E1", "on srv1", null);

		// The failed connection of the first rule is only logged; the second rule is still
		// delivered and the alert counts as sent.
		assertTrue(console.contains("send alert failed: Couldn't connect to host"), console);
		assertEquals(1, smtp.getReceivedMessages().length);
		assertEquals("risk@dratatix.test", smtp.getReceivedMessages()[0].getAllRecipients()[0].toString());
		assertEquals(List.of("sent"), TestDb.query("SELECT status FROM user_alert_log"));
	}
}
