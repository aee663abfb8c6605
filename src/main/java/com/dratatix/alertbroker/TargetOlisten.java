/*
 * Prints "ALERT: user: timestamp: message" to the console. Only the single-argument overload is
 * supported, so no receiver is involved.
 */
package com.dratatix.alertbroker;

import com.olf.openjvs.OConsole;
import com.olf.openjvs.OException;
import com.olf.openjvs.Ref;

class TargetOlisten extends Target {
	
	@Override
	protected void alert(String strMsg) throws TargetException {
		checkForNullString(strMsg);
		try {
			String strTS = getCurrentDateTime();
			strMsg = "ALERT: " + Ref.getUserName() + ": " + strTS + ": " + strMsg + "\n";
			OConsole.oprint(strMsg);
		} catch (OException oe) {
			throw new TargetException(oe);
		}
	}
}
