/*
 * Raises an alert through Broadcast.alertCreateNewAlert for one receiver, either a personnel entry
 * or a functional group, resolved by name through Ref. It builds a one-row receiver table, derives
 * priority and system category from the text parameters, and destroys the table in finally
 * whatever the outcome.
 */
package com.dratatix.alertbroker;

import com.olf.openjvs.Broadcast;
import com.olf.openjvs.OException;
import com.olf.openjvs.Ref;
import com.olf.openjvs.Str;
import com.olf.openjvs.Table;
import com.olf.openjvs.enums.ALERT_PRIORITY_TYPES;
import com.olf.openjvs.enums.ALERT_SYSTEM_CATEGORY_TYPES;
import com.olf.openjvs.enums.COL_TYPE_ENUM;
import com.olf.openjvs.enums.SHM_USR_TABLES_ENUM;

class TargetAlert extends Target {

	/**
	 * strReceiverParam1 selects person or group, strReceiverParam2 the priority, strReceiverParam3
	 * the category number as text; all five arguments must be non-null.
	 */
	@Override
	protected void alert(String strMsg, String strReceiver, String strReceiverParam1, String strReceiverParam2,
			String strReceiverParam3) throws TargetException {
		checkForNullString(strMsg, strReceiver, strReceiverParam1, strReceiverParam2, strReceiverParam3);
		try {
			Table tblReceivers = Table.tableNew();
			int intReturn;
			try {
				tblReceivers.addCol("rec_id", COL_TYPE_ENUM.COL_INT);
				tblReceivers.addCol("rec_type", COL_TYPE_ENUM.COL_INT);
				tblReceivers.addCol("close_flag", COL_TYPE_ENUM.COL_INT);
				tblReceivers.addRow();
				// "PERSON" in any letter case gives rec_type 0 and a personnel id; every other
				// value, empty included, gives rec_type 1 and a functional-group id for the same
				// name.
				if (strReceiverParam1.equalsIgnoreCase("PERSON")) {
					tblReceivers.setInt("rec_type", 1, 0);
					tblReceivers.setInt("rec_id", 1, Ref.getValue(SHM_USR_TABLES_ENUM.PERSONNEL_TABLE, strReceiver));
				} else {
					tblReceivers.setInt("rec_type", 1, 1);
					tblReceivers.setInt("rec_id", 1,
							Ref.getValue(SHM_USR_TABLES_ENUM.FUNCTIONAL_GROUP_TABLE, strReceiver));
				}
				tblReceivers.setInt("close_flag", 1, 1);

				ALERT_PRIORITY_TYPES priority = ALERT_PRIORITY_TYPES.ALERT_NORMAL;
				// Only these three spellings, ignoring case, raise the priority; any other text
				// leaves it normal.
				if (strReceiverParam2.equalsIgnoreCase("ALERT_HIGH") || strReceiverParam2.equalsIgnoreCase("HIGH_PRIORITY")
						|| strReceiverParam2.equalsIgnoreCase("HIGH"))
					priority = ALERT_PRIORITY_TYPES.ALERT_HIGH;

				// The category text is parsed to an int and then mapped to the enum with fromInt.
				int intAlertCategory = Str.strToInt(strReceiverParam3);

				if (strMsg.length() > MAX_STRING_LENGTH)
					strMsg = strMsg.substring(0, MAX_STRING_LENGTH);

				intReturn = Broadcast.alertCreateNewAlert(tblReceivers, priority, strMsg,
						ALERT_SYSTEM_CATEGORY_TYPES.fromInt(intAlertCategory));
			} finally {
				tblReceivers.destroy();
			}
			// A non-positive result counts as failure; this check runs after finally, so the table
			// is already destroyed.
			if (intReturn <= 0)
				throw new TargetException();
		} catch (OException oe) {
			throw new TargetException(oe);
		}
	}
}
