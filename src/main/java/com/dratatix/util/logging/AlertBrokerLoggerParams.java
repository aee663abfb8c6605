/*
 * Resolves and holds the settings for one logging session: directory, file name, full path, level
 * and executing class. The constructor does all the work once, and the getters only return what it
 * stored; PluginLog.init copies them into its own state. A blank directory comes from Endur, a
 * blank file name is built from the executing class, and the level goes through
 * PluginLog.LogLevel.fromString.
 */
package com.dratatix.util.logging;

import com.olf.openjvs.OException;
import com.olf.openjvs.Util;

import java.io.File;

class AlertBrokerLoggerParams {
	
	private String	_executer	;
	private String _logDir;
	private String	_logFile	;
	private String	_logPath	;
	private String _logLevel;

	AlertBrokerLoggerParams(String logDir, String logFile, String logLevel)
	throws OException, Exception {
		
		// A blank directory defers to Endur; a given one must exist or be creatable, and a failed
		// or throwing mkdirs ends construction with an exception.
		if(logDir == null || logDir.trim().length() == 0) {
			logDir = AlertBrokerLoggerParams.getLogDirFromEndur();
		} else {
			File dir = new File(logDir);
			boolean fl = dir.isDirectory();
			if(!fl) {
				String errmsg = "";
				try {
					fl = dir.mkdirs();
				} catch (Exception ex) {
					fl = false;
					errmsg = ex.getMessage();
				}
				if(!fl) {
					throw new Exception("Could not create log directory: " + logDir + ". " + errmsg);
				}
			}
		}
		// Switches to forward slashes and drops trailing ones while more than three characters
		// remain, so a root like "C:/" survives and "D:\logs\" becomes "D:/logs".
		logDir = logDir.replace('\\', '/');
		while(logDir.length() > 3 && logDir.endsWith("/")) {
			logDir = logDir.substring(0, logDir.length() - 1);
		}
		
		// The Throwable captures this stack, so the executer is the innermost class running a
		// method named like Configuration.executerMethod, or, when none matches, the first class
		// outside this one.
		PluginLog.Caller c = new PluginLog.Caller(PluginLog.Configuration.executerMethod, new Throwable());
		String executer = c.executorTrace[0].classname;

		if(logFile == null || logFile.trim().length() == 0) {
			logFile = AlertBrokerLoggerParams.createLogFileName(executer);
		} else {
			logFile = logFile.replace('\\', '/');
		}
		
		this._executer = executer;
		this._logDir = logDir;
		this._logFile = logFile;
		this._logPath = logDir + "/" + logFile;
		this._logLevel = PluginLog.LogLevel.fromString(logLevel);
	}
	
	static String createLogFileName()
	throws Exception {
		String executer = AlertBrokerLoggerParams.getExecuter(PluginLog.Configuration.executerMethod);
		return AlertBrokerLoggerParams.createLogFileName(executer);
	}
	
	static String createLogFileName(String executer)
	throws Exception {

		String logFile = null;

		if(executer != null) {
			// Keeps the text after the last dot, so "com.x.MyTask" gives "MyTask.log"; a name
			// without a dot is used whole.
			logFile = executer.substring(executer.lastIndexOf(".") + 1, executer.length()).concat(".log");
		} else {
			throw new Exception("Could not retrieve a log file name.");
		}

		return logFile;
	}
	
	String getCurrentLogLevel() {
		return this._logLevel;
	}
	
	String getCurrentLogPath() {
		return this._logPath;
	}

	String getCurrentLogFile() {
		return this._logFile;
	}
	
	String getCurrentLogDir() {
		return this._logDir;
	}
	
	String getCurrentExecuter() {
		return this._executer;
	}
	
	String getCurrentDebugLevel() {
		return null;
	}

	private static String getLogDirFromEndur()
	throws OException {

		String dir = Util.reportGetDirForToday();
		
		if(dir == null || dir.trim().length() == 0) {
			// Falls back to the AB_OUTDIR environment variable when the report directory is blank.
			dir = Util.getEnv("AB_OUTDIR");
		}
		
		return dir;
	}
	
	private static String getExecuter(String preferedMethodName) {

		String executer = null;

		String className;

		Throwable t = new Throwable();

		try {

			StackTraceElement[] trace = t.getStackTrace();
	
			if(trace != null) {
	
				int count = trace.length;
	
				int i = 0;
	
				// Frames of the first frame's class are skipped; the next loop searches onward for
				// the preferred method name, keeping the first outside class when none matches.
				className = trace[i].getClassName();
	
				for (; i < count; i++) {
					if (trace[i] == null) continue;
					if (!trace[i].getClassName().equalsIgnoreCase(className)) {
						className = trace[i].getClassName();
						break;
					}
				}
				for (; i < count; i++) {
					if (trace[i] == null) continue;
					if (trace[i].getMethodName().equalsIgnoreCase(preferedMethodName)) {
						className = trace[i].getClassName();
						break;
					}
	
				}
				executer = className;
			}
		} finally {
			t = null;
		}
		
		return executer;
	}
}
