/*
 * Inserts one row into the named user table holding the server timestamp, the user name, the
 * message and a category. It first loads the table's structure from the database and then fills
 * columns by name.
 */
package com.dratatix.alertbroker;

import com.olf.openjvs.DBUserTable;
import com.olf.openjvs.OCalendar;
import com.olf.openjvs.OException;
import com.olf.openjvs.Ref;
import com.olf.openjvs.Table;
import com.olf.openjvs.Util;
import com.olf.openjvs.enums.OLF_RETURN_CODE;

class TargetUsertable extends Target {

	@Override
	protected void alert(String strMsg, String strUsertable, String strReceiverParam1) throws TargetException {
		checkForNullString(strMsg, strUsertable, strReceiverParam1);
		try {
			Table tblUT = Table.tableNew(strUsertable);
			try {
				// structure must succeed before the row is added, because setting values by name
				// relies on the loaded columns: ts, sender, message and category.
				int intReturn = DBUserTable.structure(tblUT);
				if (intReturn != OLF_RETURN_CODE.OLF_RETURN_SUCCEED.jvsValue())
					throw new TargetException(DBUserTable.dbRetrieveErrorInfo(intReturn, "DBUserTable.structure() failed"));
				tblUT.addRow();
				tblUT.setDateTimeByParts("ts", 1, OCalendar.getServerDate(), Util.timeGetServerTime());
				// Sender and message are capped at 255 characters; the category is stored as
				// given.
				tblUT.setString("sender", 1, getStringLimited(Ref.getUserName()));
				tblUT.setString("message", 1, getStringLimited(strMsg));
				tblUT.setString("category", 1, strReceiverParam1);
				intReturn = DBUserTable.insert(tblUT);
				if (intReturn != OLF_RETURN_CODE.OLF_RETURN_SUCCEED.jvsValue())
					throw new TargetException(DBUserTable.dbRetrieveErrorInfo(intReturn, "DBUserTable.insert() failed"));
			} finally {
				// The table is destroyed even when a failed return code raises a TargetException
				// inside the try.
				tblUT.destroy();
			}
		} catch (OException oe) {
			throw new TargetException(oe);
		}
	}
}
