package com.dratatix.util.logging;

import com.olf.openjvs.OCalendar;
import com.olf.openjvs.OConsole;
import com.olf.openjvs.OException;
import com.olf.openjvs.Ref;
import com.olf.openjvs.Str;
import com.olf.openjvs.SystemUtil;
import com.olf.openjvs.Table;
import com.olf.openjvs.Util;
import com.olf.openjvs.enums.DATE_FORMAT;
import com.olf.openjvs.enums.DATE_LOCALE;
import com.dratatix.util.logging.AlertBrokerLogger.LoggingLevel;

import java.io.IOException;
import java.util.ArrayList;

/**
 * AlertBroker replacement for com.dratatix.util.logging PluginLog.<p>
 * 
 * Provides basic functionality.
 *
 */
public abstract class PluginLog {

	/**
	 * The private constructor together with abstract means this type only holds static members.
	 */
	private PluginLog() {}

	/**
	 * All logger state is static, so each init replaces the configuration for every caller of this
	 * class.
	 */
	private static boolean	_initialized = false;
	private static String   _logDir;
	private static String   _logFile;
	private static String   _logPath;
	private static String   _logLevel = Configuration.defaultLogLevel;
	private static String 	_executer = null;

	/**
	 * Set by error() and fatal() and reset by a successful init; exitWithStatus reads it to choose
	 * the exit status.
	 */
	private static boolean	_error = false;
	
	private static DATE_FORMAT			_dateFormat = DATE_FORMAT.DATE_FORMAT_MINIMAL;
	private static DATE_LOCALE			_dateLocale = DATE_LOCALE.DATE_LOCALE_US;
	
	static class Configuration {

		static final String	defaultLogLevel = PluginLog.LogLevel.ERROR;
		
		final static String	executerMethod = "execute";

	}


	public static class LogLevel {

		// PluginLog uses debug, info, warn, error, fatal.

		private LogLevel() {}

		public final static String	DEBUG	= "debug";
		public final static String	INFO	= "info";
		public final static String	WARN	= "warn";
		public final static String	ERROR	= "error";
		public final static String	FATAL	= "fatal";
		
		public final static String	DEFAULT = Configuration.defaultLogLevel;
		
		/**
		 * Trims the input and matches it ignoring case, returning the lower-case constant, so "
		 * Warn " gives "warn". A blank or unknown value gives DEFAULT.
		 */
		public static String fromString(String string) {

			String result = null;

			if(string == null || string.trim().length() == 0) {
				return DEFAULT;
			}
			
			string = string.trim();
			
			if(string.equalsIgnoreCase(DEBUG)) {
				result = DEBUG;
			}
			else if(string.equalsIgnoreCase(INFO)) {
				result = INFO;
			}
			else if(string.equalsIgnoreCase(WARN)) {
				result = WARN;
			}
			else if(string.equalsIgnoreCase(ERROR)) {
				result = ERROR;
			}
			else if(string.equalsIgnoreCase(FATAL)) {
				result = FATAL;
			}
			else {
				result = DEFAULT;
			}
			return result;
		}
		
		/**
		 * The argument must not be null; an unknown name maps to ERROR.
		 */
		static LoggingLevel toLevel(String string) {
			LoggingLevel level;

			if(string.equalsIgnoreCase(DEBUG)) {
				level = LoggingLevel.DEBUG;
			}
			else if(string.equalsIgnoreCase(INFO)) {
				level = LoggingLevel.INFO;
			}
			else if(string.equalsIgnoreCase(WARN)) {
				level = LoggingLevel.WARNING;
			}
			else if(string.equalsIgnoreCase(ERROR)) {
				level = LoggingLevel.ERROR;
			}
			else if(string.equalsIgnoreCase(FATAL)) {
				level = LoggingLevel.FATAL;
			}
			else {
				level = LoggingLevel.ERROR;
			}
			return level;
		}

		static String fromLevel (LoggingLevel level) {
			if(level == LoggingLevel.DEBUG)
				return PluginLog.LogLevel.DEBUG;
			else if(level == LoggingLevel.INFO)
				return PluginLog.LogLevel.INFO;
			else if(level == LoggingLevel.WARNING)
				return PluginLog.LogLevel.WARN;
			else if(level == LoggingLevel.ERROR)
				return PluginLog.LogLevel.ERROR;
			else if(level == LoggingLevel.FATAL)
				return PluginLog.LogLevel.FATAL;
			else {
				// A level other than the five listed is returned through its toString().
				return level.toString();
			}
		}
	}

	public static class Warning extends Exception {
		public Warning(String string) {
			super(string);
		}
	}

	/**
	 * Returns whether the logger has been initialized.
	 * 
	 * @return true if initialized
	 */
	public static boolean isNotNull() {
		return _initialized;
	}

	/**
	 * Returns whether the logger has not been initialized.
     * <p>
     * This is the exact opposite of {@link #isNotNull() isNotNull()}
     * 
	 * @return false if initialized
	 */
	public static boolean isNull() {
		return !_initialized;
	}
	
	/**
	 * Returns the current log level.<p>
	 * 
	 * The returned value is not necessarily the value
	 * passed into an init(..) method, it is the
	 * finally activated level.
	 * 
	 * @return The current log level
	 */
	public static String getLogLevel() {
		return _logLevel;
	}
	
	/**
	 * Returns the current log path including the log directory and file.
	 * <br>May return NULL if not initialized.
	 * 
	 * @return The currently used log path including file name.
	 */ 
	public static String getLogPath() {
		return _logPath;
	}
	
	/**
	 * Returns the current log file name.
	 * <br>May return NULL if not initialized.
	 * 
	 * @return The currently used log file.
	 */
	public static String getLogFile() {
		return _logFile;
	}
	
	/**
	 * Returns the current log directory.
	 * <br>May return NULL if not initialized.
	 * 
	 * @return The currently used log directory.
	 */
	public static String getLogDir() {
		return _logDir;
	}
	
	/**
	 * Lazy initialization used by the logging methods. A failure is only printed to the console,
	 * the message is dropped, and the next call tries again.
	 */
	private static boolean tryInit ()
	{
		boolean success = false;
		try {
			// Call init() without parameter and let
			// the initializing method determine the parameters.
			init();
			success = true;
		} catch (Exception e) {
			tryOPrint(e.getMessage());
		}
		return success;
	}

	/**
	 * Initialize method using the default log level, directory and file.
	 * 
	 * @exception Exception logging exception.
	 * @see PluginLog#init(String)
	 * @see PluginLog#init(String, String, String)
	 */
	public static void init ()
	throws Exception {

		PluginLog.init(null, null, null);
	}

	/**
	 * Initialize method.
	 * <p>
	 * 
	 * @param logLevel The log level - accepted values: FATAL, ERROR, WARN, INFO, DEBUG
	 * @exception Exception logging exception.
	 * @see PluginLog#init()
	 * @see PluginLog#init(String, String, String)
	 */
	public static void init (String logLevel)
	throws Exception {

		PluginLog.init(logLevel, null, null);
	}

	/**
	 * Initialize method.<p>
	 * 
	 * If the log level is not supported the default "error" is used instead.<br>
	 * If the directory is empty the Endur report directory is used; if the
	 * file name is empty it is derived from the executing class.
	 * 
	 * @param logLevel
	 *            The log level - accepted values: FATAL, ERROR, WARN, INFO, DEBUG
	 * @param logDir
	 *            The directory of the log file.
	 * @param logFile
	 *            The log file name.
	 * @exception Exception logging exception.
	 * 
	 * @see PluginLog#init()
	 * @see PluginLog#init(String)
	 */
	public static void init (String logLevel, String logDir, String logFile)
	throws Exception {
		
		// Snapshot of all static state, restored if init fails with an IOException.
		boolean lastInitialized = _initialized;
		String  lastLogDir  = _logDir;
		String  lastLogFile = _logFile;
		String  lastLogPath = _logPath;
		String	lastLogLevel = _logLevel;
		String	lastExecuter = _executer;
		boolean lastError = _error;
		boolean revertChanges = false;

		// Only an IOException triggers the revert. Any other exception propagates and leaves in
		// place the fields assigned so far.
		try {
			AlertBrokerLoggerParams param = new AlertBrokerLoggerParams(logDir, logFile, logLevel);
	
			_logDir = param.getCurrentLogDir();
			_logFile = param.getCurrentLogFile();
			_logPath = param.getCurrentLogPath();
			_logLevel = param.getCurrentLogLevel();
			_executer = param.getCurrentExecuter();
	
			AlertBrokerLogger.initialize(_executer, null, true, true, false, false, param);
			_error = false;
			// This must be true before logStart, whose info() calls would otherwise go through
			// tryInit and re-enter init.
			_initialized = true;
	
			logStart(_executer);

		} catch (IOException ioe) {
			revertChanges = true;
			tryOPrint(ioe.getMessage());
			throw new Exception(ioe.getMessage());
		} finally {
			
			if (revertChanges)
			{
				_initialized = lastInitialized;
				_logDir = lastLogDir;
				_logFile = lastLogFile;
				_logPath = lastLogPath;
				_logLevel = lastLogLevel;
				_executer = lastExecuter;
				_error = lastError;
				tryOPrint("Caused by errors during initialization all changes had been reverted.");
			}
			else
			{
				// The path is shown with backslashes on the console, so "C:/logs/MyTask.log"
				// prints as "C:\logs\MyTask.log".
				String friendlyLogPath = _logPath;
				if(friendlyLogPath != null && (friendlyLogPath = friendlyLogPath.trim()).length() > 0) {
					friendlyLogPath = friendlyLogPath.replace('/', '\\');
				}
				// The console notice is printed only at debug or info level.
				if(_logLevel.equalsIgnoreCase(LogLevel.DEBUG) || _logLevel.equalsIgnoreCase(LogLevel.INFO)) {
					tryOPrint(
						new StringBuffer("Logging with level \"")
							.append(_logLevel)
							.append("\" to file: ")
							.append(friendlyLogPath)
							.toString()
					);
				}
				if (logLevel == null || logLevel.trim().length() == 0) {
					tryOPrint("PluginLog: 'logLevel' should not be null or empty. Default log level will be used.");
				}
				// Compares the trimmed argument with the activated level, so any supported name,
				// in any case, prints nothing. A blank but non-null argument prints both notices.
				if (logLevel != null && !logLevel.trim().equalsIgnoreCase(_logLevel)) {
					tryOPrint("PluginLog: Couldn't map argument 'logLevel': '" + logLevel + "' to any supported level. Default log level will be used.");
				}
			}
		}
	}
	
	/**
	 * Write String to log at level FATAL.<br>
	 * Marks the exit status as failed.
	 */
	public static void fatal(String string)
	{
		// If lazy init fails, the message is dropped. Otherwise _error is set, so exitWithStatus
		// reports failure.
		if (!_initialized) tryInit();
		if (_initialized) {
			_error = true;
			AlertBrokerLogger.logMessageAsFatal(appendErr(string));
		}
	}
	
	/**
	 * Write String to log at level ERROR.<br>
	 * Marks the exit status as failed.
	 */
	public static void error(String message) {

		if (!_initialized) tryInit();
		if (_initialized) {
			_error = true;
			AlertBrokerLogger.logMessageAsError(appendErr(message));
		}
	}

	/**
	 * Write String to log at level WARNING.<br>
	 * No effect on exit status.
	 */
	public static void warn(String message) {

		if (!_initialized) tryInit();
		if (_initialized) {
			AlertBrokerLogger.logMessageAsWarning(appendErr(message));
		}
	}

	/**
	 * Write String to log at level INFORMATION.<br>
	 * No effect on exit status.
	 */
	public static void info(String message) {

		if (!_initialized) tryInit();
		if (_initialized) {
			AlertBrokerLogger.logMessageAsInfo(appendErr(message));
		}
	}

	/**
	 * Write String to log at level DEBUG.<br>
	 * No effect on exit status.
	 */
	public static void debug(String message) {

		if (!_initialized) tryInit();
		if (_initialized) {
			AlertBrokerLogger.logMessageAsDebug(appendErr(message));
		}
	}

	/**
	 * Appends the Table to the log file
	 * if PluginLog logging level is Debug.<br>
	 * No effect on exit status.
	 */
	public static void debug(Table table) {
		if (!_initialized) tryInit();
		if (_initialized) {
			// Tables are written only at debug level, appended straight to _logPath after the
			// header line.
			if (_logLevel.equalsIgnoreCase(LogLevel.DEBUG)) {
				try {
					if (Table.isTableValid(table) == 1) {
						String message = "Table: " + table.getTableName();
						AlertBrokerLogger.logMessageAsDebug(appendErr(message));
						table.printTableAppendToFile(_logPath);
					} else {
						warn("Table invalid");
					}
				} catch (OException oe) {
					warn(oe.getMessage());
				}
			}
		}
	}

	/**
	 * Appends the Table to the log file, headed by the annotation,
	 * if PluginLog logging level is Debug.<br>
	 * No effect on exit status.
	 */
	public static void debug(Table table, String annotation) {
		
		if (!_initialized) tryInit();
		if (_initialized) {
			if (_logLevel.equalsIgnoreCase(LogLevel.DEBUG)) {
				try {
					if (Table.isTableValid(table) == 1) {
						String message = "";
						// A non-empty annotation replaces the default "Table: <name>" header.
						if(annotation != null && annotation.length() != 0) {
							message = annotation;
						} else {
							message = "Table: " + table.getTableName();
						}
						AlertBrokerLogger.logMessageAsDebug(appendErr(message));
						table.printTableAppendToFile(_logPath);
					} else {
						warn("Table invalid");
					}
				} catch (OException oe) {
					warn(oe.getMessage());
				}
			}
		}
	}
	
	/**
	 * Write Memory used to log at level INFORMATION.<br>
	 * No effect on exit status.
	 */
	public static void memory() {
		
		try {
			StringBuffer buffer = new StringBuffer("Memory used: ");
			buffer.append(Str.doubleToStr(SystemUtil.memorySizeDouble(), 0));
			info(buffer.toString());
		} catch (OException oe) {
			warn(oe.getMessage());
		}
	}
	
	/**
	 * Exits with exit code SUCCEED or FAIL depending on
	 * whether any message was logged marked as ERROR or FATAL.
	 */
	public static void exitWithStatus () {
		
		// The status line is logged before the exit call; info() may initialize the logger first.
		StringBuffer buffer = new StringBuffer("<")
			.append(_executer)
			.append("> exits with status ");

		if (_error) {
			info(buffer.append("failed.").toString());
			Util.exitFail();
		} else {
			info(buffer.append("succeeded.").toString());
			Util.exitSucceed();
		}
	}

	/**
	 * If terminate is true, exits via Util.exitTerminate with a status
	 * depending on whether an error was logged; otherwise behaves
	 * like exitWithStatus().
	 */
	public static void exitWithStatus (boolean terminate) {

		if(terminate) {
			StringBuffer buffer = new StringBuffer("<")
				.append(_executer)
				.append("> exits with status ");
			if (_error) {
				buffer.append("failed.");
			} else {
				buffer.append("succeeded.");
			}
			info(buffer.append(" and terminates").toString());
			Util.exitTerminate(_error ? 0 : 1);
		} else {
			PluginLog.exitWithStatus();
		}
	}
	
	/**
	 * Builds the prefix "pid] (caller) - message". A pid of 123 is padded to " 123", and "?" is
	 * used when the pid is unavailable; a null message leaves only the prefix. The caller is the
	 * first frame outside PluginLog, so this must be called from inside PluginLog.
	 */
	private static String appendErr (String message) {

		Caller c = new Caller(Configuration.executerMethod, new Throwable());
		String caller = c.callerString;
		
		String pidstr = "?";
		try {
			pidstr = String.format("%4d", Ref.getProcessId());
		} catch (OException oe) {
		}
		
		StringBuffer buffer = new StringBuffer(pidstr).append("] (")
			.append(caller).append(") - ");

		if (message != null) {
			buffer.append(message);
		}
		return buffer.toString();
	}

	/**
	 * Each section below only logs a warning on OException, so startup logging never stops init.
	 */
	private static void logStart (String name) {
		
		tryOPrint("");
		
		StringBuffer buffer = new StringBuffer("<")
			.append(name).append("> starts.");
		info(buffer.toString());

		try
		{
			String osuser = null;
			String username = Ref.getUserName();
			try {
				// Any failure reading USERNAME is ignored, and a blank OS user is left out of the
				// line.
				osuser = SystemUtil.getEnvVariable("USERNAME");
			} catch (Throwable t) {
			}
			buffer = new StringBuffer();
			
			if(osuser != null && osuser.trim().length() != 0) {
				buffer.append("User/OsUser/Database/Server name: ");
				buffer.append(username).append("/");
				buffer.append(osuser).append("/");
			} else {
				buffer.append("User/Database/Server name: ");
				buffer.append(username).append("/");
			}
			// Reads row 1 of the user info table.
			Table tbl = Util.retrieveUserInfo();
			try {
				buffer.append(tbl.getString("dbname", 1)).append("/");
				buffer.append(tbl.getString("servername", 1));
			} finally {
				tbl.destroy();
			}
			info(buffer.toString());
			
		} catch (OException oe) {
			warn(oe.getMessage());
		}
		
		try {
			buffer = new StringBuffer("Business/Trading/Processing/Current date: ");
			buffer.append(formatJd(Util.getBusinessDate())).append("/");
			buffer.append(formatJd(Util.getTradingDate())).append("/");
			buffer.append(formatJd(Util.processingDate())).append("/");
			buffer.append(formatJd(OCalendar.today()));
			info(buffer.toString());
		} catch (OException oe) {
			warn(oe.getMessage());
		}
	}
	
	private static String formatJd(int jd) throws OException {
		// Dates use the minimal format with the US locale.
		return OCalendar.formatJd(jd, _dateFormat, _dateLocale);
	}

	/**
	 * Determines the calling location and the chain of executing
	 * classes from a stack trace.<p>
	 * 
	 * callerString holds "file:line:method" of the first frame outside
	 * the calling class; executorTrace holds the classes whose frames
	 * run the preferred method, innermost first.
	 */
	static class Caller
	{
		final String  callerString;
		final Executor[] executorTrace;
		
		/**
		 * Prints the caller followed by the executor trace.
		 * 
		 * @return The caller including the executor trace in
		 * printable style.
		 */
		public String toString() {

			StringBuilder sb = new StringBuilder(callerString);
			
			if(executorTrace == null || executorTrace.length == 0) {
				sb.append("executor trace is empty");
			} else {
				// Lists the outermost executor first, each with its index.
				int i = executorTrace.length;
				while(--i >= 0) {
					sb.append("\n").append(i).append(" ").append(executorTrace[i].classname);
				}
			}
			return sb.toString();
		}
		
		/**
		 * Caller constructor.<br>
		 * 
		 * @param preferedMethodName The method name marking an executor, usually "execute".
		 * @param t A Throwable created at the point of the call.
		 */
		Caller(String preferedMethodName, Throwable t) {
			
			String caller = null;
			String className;
			
			ArrayList<Executor> executorList = new ArrayList<Executor>();
			
			// Frames of trace[0]'s class are skipped, and the first frame of another class gives
			// callerString. From that frame on, every frame whose method matches
			// preferedMethodName, ignoring case, adds its class in order. When none match, that
			// first outside class is the only entry. executorTrace is empty only when the trace is
			// null.
			StackTraceElement[] trace = t.getStackTrace();
			
			if(trace != null) {
				
				int count = trace.length;
				
				int i = 0;
				
				className = trace[i].getClassName();
				
				for (; i < count; i++) {
					if (trace[i] == null) continue;
					if (!trace[i].getClassName().equalsIgnoreCase(className)) {
						className = trace[i].getClassName();
						break;
					}
				}
				if (i < count) {
					StackTraceElement e = trace[i];
					if (e != null) {
						String fn = e.getFileName();
						if (fn != null) {
							// For example, "MyTask.java", line 42, method run gives
							// "MyTask:42:run".
							if (fn.toLowerCase().endsWith(".java"))
								fn = fn.substring(0, fn.length() - 5);
						} else {
							// Without a file name, the simple class name is used.
							fn = e.getClassName();
							if (fn != null)
								fn = fn.substring(fn.lastIndexOf(".") + 1);
						}
						int ln = e.getLineNumber();
						
						String mn = e.getMethodName();
						if (fn != null && mn != null) {
							StringBuffer sb = new StringBuffer(fn);
							// A negative line number means it is unknown, so it is left out.
							if (ln >= 0)
								sb.append(":").append(ln);
							sb.append(":").append(mn);
							caller = sb.toString();
						} else
							caller = e.toString();
					}
				}
				for (; i < count; i++) {
					if (trace[i] == null) continue;
					if (trace[i].getMethodName().equalsIgnoreCase(preferedMethodName)) {
						className = trace[i].getClassName();
						executorList.add(new Executor(className));
						i++;
						break;
					}
				}
				for (; i < count; i++) {
					if (trace[i] == null) continue;
					if (trace[i].getMethodName().equalsIgnoreCase(preferedMethodName)) {
						executorList.add(new Executor(trace[i].getClassName()));
				}
	
				}
				if (executorList.size() == 0)
					executorList.add(new Executor(className));
			}
			
			executorTrace = executorList.toArray(new Executor[0]);
			// "?:?:?" is used when no frame outside the first class exists.
			callerString = (caller == null) ? "?:?:?" : caller;
		}

		/**
		 * Hide this constructor.
		 */
		private Caller() {
			throw new Error("Invalid construction");
		}
	}
	
	static class Executor {
		
		/**
		 * The executer (i.e. a fully qualified class name) that has
		 * called the logging plugin.<br>
		 * This is not verified at construction.
		 */
		public final String classname;
		
		/**
		 * Executer constructor.<br>
		 * Builds up an Executer representing one class.
		 * 
		 * @param classname The class name without verification.
		 * 
		 */
		public Executor(String classname) {
			this.classname = classname;
		}
		
		/**
		 * Hide this constructor.
		 */
		private Executor() {
			throw new Error("Invalid construction");
		}
	}

	/**
	 * Prints the value to the console, ignoring any failure.
	 * 
	 * @param value
	 */
	private static void tryOPrint(String value) {
		
		try {
			// A null value prints an empty line; a newline is always appended.
			OConsole.oprint(new StringBuilder(value == null ? "" : value).append("\n").toString());
		} catch (OException oe) {
		}
	}

}
