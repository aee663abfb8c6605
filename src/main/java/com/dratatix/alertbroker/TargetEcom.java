/*
 * Prefixes an error message with user name and server timestamp and prints it to the console. It
 * then publishes the message as a one-row, one-column table on the given subject through
 * Broadcast.tablePublishRV.
 */
package com.dratatix.alertbroker;

import com.olf.openjvs.Broadcast;
import com.olf.openjvs.OConsole;
import com.olf.openjvs.OException;
import com.olf.openjvs.Ref;
import com.olf.openjvs.Table;
import com.olf.openjvs.enums.COL_TYPE_ENUM;
import com.olf.openjvs.enums.ECOM_SCOPE;

class TargetEcom extends Target {

	@Override
	protected void alert(String strMsg, String strSubject) throws TargetException {
		checkForNullString(strMsg, strSubject);
		try {
			String strTS = getCurrentDateTime();
			// The prefix and trailing newline are added before getStringLimited, so the
			// 255-character cap counts them and leaves less room for the message itself.
			strMsg = "ERROR: " + Ref.getUserName() + ": " + strTS + ": " + strMsg + "\n";

			OConsole.oprint(strMsg);

			Table tblMsg = Table.tableNew();
			int intReturn;
			try {
				tblMsg.addCol("msg", COL_TYPE_ENUM.COL_STRING);
				tblMsg.addRow();
				tblMsg.setString("msg", 1, getStringLimited(strMsg));
				intReturn = Broadcast.tablePublishRV(tblMsg, strSubject, ECOM_SCOPE.EXTERNAL_MSG.jvsValue(), 1);
			} finally {
				tblMsg.destroy();
			}
			// Only a return of exactly 0 counts as failure.
			if (intReturn == 0)
				throw new TargetException();
		} catch (OException oe) {
			throw new TargetException(oe);
		} catch (Exception e) {
			throw new TargetException(e);
		}
	}
}
