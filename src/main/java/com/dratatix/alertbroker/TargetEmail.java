/*
 * Sends the message by e-mail through Mail to every address listed in strReceiver.
 */
package com.dratatix.alertbroker;

import com.olf.openjvs.OException;
import com.dratatix.util.mail.Mail;

class TargetEmail extends Target {

	@Override
	protected void alert(String strMsg, String strReceiver, String strReceiverParam1, String strReceiverParam2,
			String strReceiverParam3) throws TargetException {
		checkForNullString(strMsg, strReceiver, strReceiverParam1, strReceiverParam2, strReceiverParam3);
		try {
			// "a@x; b@y" becomes ["a@x", "b@y"] after trimming; String.split drops trailing empty
			// entries, so "a;b;" yields two addresses.
			String[] receivers = strReceiver.split(";");
			for (int i = receivers.length; --i >= 0;)
				receivers[i] = receivers[i].trim();

			// strReceiverParam3 configures the Mail instance, while param1 and param2 go to send
			// alongside the address list and message.
			Mail m = new Mail(strReceiverParam3);
			m.send(receivers, strReceiverParam1, strMsg, strReceiverParam2);
		} catch (OException oe) {
			throw new TargetException(oe);
		}
	}
}
