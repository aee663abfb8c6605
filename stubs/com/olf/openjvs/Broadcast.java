/*
 * Stand-in for the host API (com.olf.openjvs), not the host's own code: the host's messaging is not rebuilt; each
 * call prints on the console what the host would receive.
 */
package com.olf.openjvs;

import com.olf.openjvs.enums.ALERT_PRIORITY_TYPES;
import com.olf.openjvs.enums.ALERT_SYSTEM_CATEGORY_TYPES;
import com.olf.openjvs.enums.BROADCAST_CATEGORIES;
import com.olf.openjvs.enums.BROADCAST_PRIORITIES;

import java.util.concurrent.atomic.AtomicInteger;

public class Broadcast {

	private static final AtomicInteger lastAlertId = new AtomicInteger();

	/** 1 when sent, 0 when the receiver or the message is empty. */
	public static int sendMessage(String msg, BROADCAST_PRIORITIES priority, BROADCAST_CATEGORIES category,
			String receiver) throws OException {
		if (Str.isEmpty(msg) == 1 || Str.isEmpty(receiver) == 1)
			return 0;
		OConsole.oprint("[host] broadcast to " + receiver + " (" + category + ", " + priority + "): " + msg + "\n");
		return 1;
	}

	/** The new alert's id, or 0 when a receiver id is 0 or less. */
	public static int alertCreateNewAlert(Table receivers, ALERT_PRIORITY_TYPES priority, String msg,
			ALERT_SYSTEM_CATEGORY_TYPES category) throws OException {
		for (int row = 1; row <= receivers.getNumRows(); row++)
			if (receivers.getInt("rec_id", row) <= 0)
				return 0;
		int id = lastAlertId.incrementAndGet();
		OConsole.oprint("[host] alert " + id + " (" + priority + ", category " + category.jvsValue() + "): " + msg
				+ " to receivers:\n");
		receivers.printTable();
		return id;
	}

	public static int tablePublishRV(Table table, String subject, int scope, int flag) throws OException {
		OConsole.oprint("[host] publish on " + subject + " (scope " + scope + ", " + flag + "):\n");
		table.printTable();
		return 1;
	}
}
