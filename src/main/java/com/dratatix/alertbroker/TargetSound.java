/*
 * Starts a process from strCommand and strReceiverParam1 joined by one space; here the first
 * argument is the command, not a message.
 */
package com.dratatix.alertbroker;

import com.olf.openjvs.OException;
import com.olf.openjvs.SystemUtil;

class TargetSound extends Target{

	@Override
	protected void alert(String strCommand, String strReceiverParam1) throws TargetException {
		checkForNullString(strCommand,strReceiverParam1);
		try {
			int intReturn = SystemUtil.createProcess(strCommand + " " + strReceiverParam1);
			// Both 0 and -1 from createProcess count as failure.
			if (intReturn == 0 || intReturn == -1)
				throw new TargetException();
		} catch (OException oe) {
			throw new TargetException(oe);
		}
	}
}
