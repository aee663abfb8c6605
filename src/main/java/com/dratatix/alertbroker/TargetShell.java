package com.dratatix.alertbroker;

import com.olf.openjvs.OException;
import com.olf.openjvs.SystemUtil;

class TargetShell extends Target {

	@Override
	protected void alert(String strMsg, String strCommand) throws TargetException {
		checkForNullString(strMsg, strCommand);
		try {
			int intReturn = SystemUtil.createProcess(strCommand + " " + strMsg);
			if (intReturn == 0 || intReturn == -1)
				throw new TargetException();
		} catch (OException oe) {
			throw new TargetException(oe);
		}
	}
}
