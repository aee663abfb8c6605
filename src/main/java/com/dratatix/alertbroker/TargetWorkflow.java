/*
 * Starts a workflow by name through Workflow.startWorkflow and turns each failure code into a
 * TargetException.
 */
package com.dratatix.alertbroker;

import com.olf.openjvs.OException;
import com.olf.openjvs.Workflow;

class TargetWorkflow extends Target {

	@Override
	protected void alert(String strWorkflow) throws TargetException {
		checkForNullString(strWorkflow);
		try {
			int intReturn = Workflow.startWorkflow(strWorkflow, 0);
			// Only 1 counts as success; 0 fails without a message, and -1 to -3 get specific
			// messages. Any other code is included in the message text.
			switch (intReturn) {
			case 1:
				break;
			case 0:
				throw new TargetException();
			case -1:
				throw new TargetException("Workflow already running");
			case -2:
				throw new TargetException("Runsite not running");
			case -3:
				throw new TargetException("Security check failure");
			default:
				throw new TargetException("Unknown error (" + intReturn + ")");
			}
		} catch (OException oe) {
			throw new TargetException(oe);
		}
	}
}
