/*
 * Runs an external command with the message appended as its last argument and waits for it to
 * exit.
 */
package com.dratatix.alertbroker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class TargetShell extends Target {

	@Override
	protected void alert(String strMsg, String strCommand) throws TargetException {
		checkForNullString(strMsg, strCommand);
		try {
			// Splitting on whitespace makes "notify  -u high" into notify, -u and high, so quoted
			// arguments in the command are split too; the message stays one argument even with
			// spaces.
			List<String> lstCommand = new ArrayList<>(Arrays.asList(strCommand.trim().split("\\s+")));
			lstCommand.add(strMsg);
			// inheritIO sends the child's output to this process's streams; any non-zero exit code
			// counts as failure.
			int intReturn = new ProcessBuilder(lstCommand).inheritIO().start().waitFor();
			if (intReturn != 0)
				throw new TargetException();
		} catch (IOException | InterruptedException e) {
			throw new TargetException(e);
		}
	}
}
