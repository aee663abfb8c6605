/*
 * Stamps an alert with user name and server time, prints it to the console, and writes it to a
 * named file. The file sits in today's report directory unless a directory is supplied.
 */
package com.dratatix.alertbroker;

import com.olf.openjvs.OConsole;
import com.olf.openjvs.OException;
import com.olf.openjvs.Ref;
import com.olf.openjvs.Str;
import com.olf.openjvs.Util;

import java.io.File;

class TargetLogfile extends Target{

	@Override
	protected void alert(String strMsg, String strLogFile, String strReceiverParam1)throws TargetException {
		checkForNullString(strMsg, strLogFile, strReceiverParam1);
		String strErrorLogDir = "";
		try {
			String strTS = getCurrentDateTime();
			strMsg = "ALERT: " + Ref.getUserName() + ": " + strTS + ": " + strMsg + "\n";
			OConsole.oprint(strMsg);

			strErrorLogDir = Util.reportGetDirForToday();
			// Str.isEmpty returns 0 for non-empty text, so a non-empty strReceiverParam1 replaces
			// today's report directory.
			if(Str.isEmpty(strReceiverParam1) == 0)
				strErrorLogDir = strReceiverParam1;
			
			strErrorLogDir = strErrorLogDir.replace('\\', '/');
			// Backslashes become slashes, then trailing slashes are stripped while the length
			// exceeds 3: "C:/logs//" becomes "C:/logs", but "C:/" is kept.
			while(strErrorLogDir.length()>3 && strErrorLogDir.endsWith("/"))
				strErrorLogDir =strErrorLogDir.substring(0, strErrorLogDir.length()-1);
			
			File dir =new File(strErrorLogDir);
			// mkdir creates only the last path level.
			if(!dir.exists())
				dir.mkdir();

			int intReturn = Str.printToFile(strErrorLogDir + "/" + strLogFile, strMsg, 1);
			// A non-positive result from printToFile counts as failure.
			if (intReturn <= 0)
				throw new TargetException();
		} catch (OException oe) {
			throw new TargetException(oe);
		}
	}
}
