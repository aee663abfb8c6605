package com.dratatix.util.mail;

import com.olf.openjvs.OException;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.util.Properties;

/**
 * Sends plain-text email through an SMTP server. The port and any other settings come from the
 * system properties (mail.smtp.port, ...), as usual in Jakarta Mail.
 */
public class Mail {

	private final String strHost;

	public Mail(String strHost) {
		this.strHost = strHost;
	}

	public void send(String[] to, String strSubject, String strText, String strFrom) throws OException {
		Properties props = new Properties();
		props.putAll(System.getProperties());
		props.put("mail.smtp.host", strHost);
		try {
			MimeMessage msg = new MimeMessage(Session.getInstance(props));
			msg.setFrom(new InternetAddress(strFrom));
			InternetAddress[] receivers = new InternetAddress[to.length];
			for (int i = 0; i < to.length; i++)
				receivers[i] = new InternetAddress(to[i]);
			msg.setRecipients(Message.RecipientType.TO, receivers);
			msg.setSubject(strSubject);
			msg.setText(strText);
			Transport.send(msg);
		} catch (MessagingException me) {
			throw new OException(me.getMessage());
		}
	}
}
