/*
 * Runs a named script through Util.runScript with a one-row argument table holding the message,
 * capped at 255 characters, and three free-text parameters. A return table is passed in and
 * destroyed unread.
 */
package com.dratatix.alertbroker;

import com.olf.openjvs.OException;
import com.olf.openjvs.Table;
import com.olf.openjvs.Util;
import com.olf.openjvs.enums.COL_TYPE_ENUM;

class TargetScript extends Target {

	@Override
	protected void alert(String strMsg, String strScript, String strReceiverParam1, String strReceiverParam2,
			String strReceiverParam3) throws TargetException {
		// The script name is strScript; all five arguments must be non-null.
		checkForNullString(strMsg, strScript, strReceiverParam1, strReceiverParam2, strReceiverParam3);
		try {
			Table tblArgt = Table.tableNew();
			Table tblReturnt = Table.tableNew();
			// Both tables are destroyed in finally whether or not runScript throws.
			try {
				tblArgt.addCol("msg", COL_TYPE_ENUM.COL_STRING);
				tblArgt.addCol("param1", COL_TYPE_ENUM.COL_STRING);
				tblArgt.addCol("param2", COL_TYPE_ENUM.COL_STRING);
				tblArgt.addCol("param3", COL_TYPE_ENUM.COL_STRING);
				tblArgt.addRow();
				tblArgt.setString("msg", 1, getStringLimited(strMsg));
				tblArgt.setString("param1", 1, strReceiverParam1);
				tblArgt.setString("param2", 1, strReceiverParam2);
				tblArgt.setString("param3", 1, strReceiverParam3);
				Util.runScript(strScript, tblArgt, tblReturnt);
			} finally {
				tblArgt.destroy();
				tblReturnt.destroy();
			}
		} catch (OException oe) {
			throw new TargetException(oe);
		}
	}
}
