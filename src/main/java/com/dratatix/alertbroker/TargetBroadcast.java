/*
 * Sends a broadcast message to a person or channel named by strReceiver through
 * Broadcast.sendMessage. Two text parameters pick the category and priority, and the message is
 * cut to 255 characters first.
 */
package com.dratatix.alertbroker;

import com.olf.openjvs.Broadcast;
import com.olf.openjvs.OException;
import com.olf.openjvs.enums.BROADCAST_CATEGORIES;
import com.olf.openjvs.enums.BROADCAST_PRIORITIES;

class TargetBroadcast extends Target {

	@Override
	protected void alert(String strMsg, String strReceiver, String strReceiverParam1, String strReceiverParam2)
			throws TargetException {
		checkForNullString(strMsg, strReceiver, strReceiverParam1, strReceiverParam2);

		BROADCAST_CATEGORIES person_channel = BROADCAST_CATEGORIES.PERSON;
		// Person is the default; only these two spellings, ignoring case, switch to channel.
		if (strReceiverParam1.equalsIgnoreCase("BROADCAST_CATEGORIES.CHANNEL")
				|| strReceiverParam1.equalsIgnoreCase("CHANNEL"))
			person_channel = BROADCAST_CATEGORIES.CHANNEL;

		BROADCAST_PRIORITIES priority = BROADCAST_PRIORITIES.NORMAL_PRIORITY;
		// Any text other than these three spellings keeps normal priority.
		if (strReceiverParam2.equalsIgnoreCase("BROADCAST_PRIORITIES.HIGH_PRIORITY")
				|| strReceiverParam2.equalsIgnoreCase("HIGH_PRIORITY") || strReceiverParam2.equalsIgnoreCase("HIGH"))
			priority = BROADCAST_PRIORITIES.HIGH_PRIORITY;

		if (strMsg.length() > MAX_STRING_LENGTH)
			strMsg = strMsg.substring(0, MAX_STRING_LENGTH);

		try {
			int intReturn = Broadcast.sendMessage(strMsg, priority, person_channel, strReceiver);
			// Zero is reported as invalid parameters and a negative value as a database error;
			// only positive values pass.
			if (intReturn <= 0) {
				String message = "Invalid parameters";
				if (intReturn < 0)
					message = "Database error";
				throw new TargetException(message);
			}
		} catch (OException oe) {
			throw new TargetException(oe);
		}
	}
}
