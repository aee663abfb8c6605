package com.dratatix.util.logging;

import com.olf.openjvs.OCalendar;
import com.olf.openjvs.OConsole;
import com.olf.openjvs.OException;
import com.olf.openjvs.Str;
import com.olf.openjvs.SystemUtil;
import com.olf.openjvs.Table;
import com.olf.openjvs.enums.COL_TYPE_ENUM;
import com.olf.openjvs.enums.DATE_FORMAT;
import com.olf.openjvs.enums.SEARCH_CASE_ENUM;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * AlertBrokerLogger is a logging utility class that can tune and direct log files. Log output can be tuned by selecting the level
 * it belongs to 'Fatal, Error, Warning, Information, Debug', where further granularity of debug levels can be set with levels of
 * 'Low, Medium, High'. When mapping of information messages to debugging is enabled, 'Info' and 'Debug' messages that are not
 * logged per the log level are checked again against the debug level.
 * 
 * AlertBrokerLogger writes log entries into a log file in the configured directory, optionally rolling to a new file when the
 * date changes, and optionally also shows the same text on the console.
 * 
 */
class AlertBrokerLogger {
	/**
	 * One row per package, shared by every package in this JVM. The columns are 1 package name, 2
	 * logging level int, 3 debug level int and 4 directory with a trailing slash. Row numbers
	 * start at 1.
	 */
	private static Table logLevelsTbl = null;

	// Static list of the six logging levels allowed
	enum LoggingLevel {
		/**
		 * Ordered by severity through the int value. checkLevel depends on FATAL having the lowest
		 * value and OFF the highest, so reordering or renumbering these changes what gets logged.
		 */
		FATAL(0, "Fatal"), ERROR(1, "Error"), WARNING(2, "Warn"), INFO(3, "Info"), DEBUG(4, "Debug"), OFF(5, "Off");

		/**
		 * Fetched once when the class loads and shared by every lookup.
		 */
		private static final LoggingLevel[] types = LoggingLevel.class.getEnumConstants();
		private int value;
		private String name;

		private LoggingLevel(int value, String name) {
			this.value = value;
			this.name = name;
		}

		int toInt() {
			return value;
		}

		static LoggingLevel fromInt(int x) {
			for (LoggingLevel type : types) {
				if (type.toInt() == x) {
					return type;
				}
			}
			// Any unknown value maps to OFF, so a bad number stored in the levels table turns
			// per-level logging off instead of failing.
			return OFF;
		}

		String toName() {
			return name;
		}

		static LoggingLevel fromName(String name) {
			for (LoggingLevel type : types) {
				if (type.toName().equalsIgnoreCase(name)) {
					return type;
				}
			}
			// The name match ignores case. An unknown or empty name gives OFF.
			return OFF;
		}
	}

	// Static list of the four debugging levels allowed
	enum DebuggingLevel {
		/**
		 * Debug sub-levels, from 3 for LOW to 5 for HIGH, with 6 for OFF. A higher value means
		 * more output: a message is logged when its value is at most the current debug level.
		 */
		LOW(3, "Low"), MEDIUM(4, "Medium"), HIGH(5, "High"), OFF(6, "Off");

		private static final DebuggingLevel[] types = DebuggingLevel.class.getEnumConstants();
		private int value;
		private String name;

		private DebuggingLevel(int value, String name) {
			this.value = value;
			this.name = name;
		}

		int toInt() {
			return value;
		}

		static DebuggingLevel fromInt(int x) {
			for (DebuggingLevel type : types) {
				if (type.toInt() == x) {
					return type;
				}
			}
			return OFF;
		}

		String toName() {
			return name;
		}

		static DebuggingLevel fromName(String name) {
			for (DebuggingLevel type : types) {
				if (type.toName().equalsIgnoreCase(name)) {
					return type;
				}
			}
			return OFF;
		}
	}

	// internal global state of the logger
	private static LoggingLevel CURRENT_LOGGING_LEVEL = LoggingLevel.ERROR;
	private static DebuggingLevel CURRENT_DEBUGGING_LEVEL = DebuggingLevel.OFF;
	private static String CURRENT_PACKAGE_NAME = null;
	private static int CURRENT_LOG_LEVELS_TBL_ROW = 0;
	private static String CURRENT_LOG_FILE_NAME = null;
	private static String CURRENT_LOG_FILE_NAME_UNIQUE_PART = null;
	private static String CURRENT_LOG_FILE_DIR = null;
	private static boolean USE_ROLLING_DAILY_LOG = false;
	private static String CURRENT_LOG_FILE_DATE = null;
	private static boolean INCLUDE_CONSOLE = true;
	private static boolean MAP_INFO_TO_DEBUG = false;
	private static String HEADER_CLIENT_DATA;
	private static boolean IS_RAW_MESSAGE_STRING = false;

	private static enum LogStatus {
		DO_NOT_LOG, LOG_PER_LEVEL, LOG_PER_LEVEL_MAP
	}

	/**
	 * These overloads always roll daily, show console output and map info to debug, and they set
	 * no unique file part.
	 */
	static void initialize(AlertBrokerLoggerParams logParams) throws OException {
		String packageName = logParams.getClass().getPackage().getName();

		initialize(packageName, null, true, true, true, false, logParams);
	}

	static void initialize(String packageName, AlertBrokerLoggerParams logParams) throws OException {

		initialize(packageName, null, true, true, true, false, logParams);

	}

	static void initialize(String packageName, boolean cacheLogger, AlertBrokerLoggerParams logParams) throws OException {

		initialize(packageName, null, true, true, true, cacheLogger, logParams);

	}

	// Initialise the logger functionality
	static void initLogger(Object logInstance, AlertBrokerLoggerParams logParams) throws OException {

		// exception block
		try {
			initialize(logInstance.getClass().getPackage().getName(), logParams);
		} catch (OException oe) {
			throw (new OException("Unable to initialize logger for the following reason: " + oe.getMessage()));
		}
	}

	// Check if the current logger has been initialized based on the package name
	static Boolean isLoggerInitialized(String packageName) {
		// safe to check for null or empty packageName
		if (packageName != null && packageName.equalsIgnoreCase(CURRENT_PACKAGE_NAME)) {
			return true;
		}

		return false;

	}

	static void initialize(String packageName, String uniqueLogFilePart, boolean rollingDailyLog, boolean console, boolean mapInfoToDebug,
			boolean cacheLogger, AlertBrokerLoggerParams logParams) throws OException {
		// exception block
		try {
			// Always set these values regardless of errors
			USE_ROLLING_DAILY_LOG = rollingDailyLog;
			INCLUDE_CONSOLE = console;

			// safely determine if this package has a logger functionality
			if (packageName != null && !packageName.isEmpty()) {
				CURRENT_PACKAGE_NAME = Str.stripBlanks(packageName);
			} else {
				CURRENT_PACKAGE_NAME = null;
			}

			if (uniqueLogFilePart != null && !uniqueLogFilePart.isEmpty()) {
				CURRENT_LOG_FILE_NAME_UNIQUE_PART = Str.stripBlanks(uniqueLogFilePart);
			} else {
				CURRENT_LOG_FILE_NAME_UNIQUE_PART = null;
			}

			// initialize other state
			if (USE_ROLLING_DAILY_LOG) {
				CURRENT_LOG_FILE_DATE = getCurrentLogFileDate();
			} else {
				CURRENT_LOG_FILE_DATE = null;
			}

			// retrieves the log file name from the log parameters
			String logFileName = logParams != null ? logParams.getCurrentLogFile() : null;

			// if no log file name is given, fall back to a generated one
			if (Str.isEmpty(logFileName) == 1) {
				logFileName = createLogFileBaseName();
			}

			if (logLevelsTbl == null) {
				logLevelsTbl = Table.tableNew("AlertBrokerLoggerLevelsTbl");
				logLevelsTbl.addCol("package_name", COL_TYPE_ENUM.COL_STRING);
				logLevelsTbl.addCol("current_log_level", COL_TYPE_ENUM.COL_INT);
				logLevelsTbl.addCol("current_debug_level", COL_TYPE_ENUM.COL_INT);
				logLevelsTbl.addCol("current_path", COL_TYPE_ENUM.COL_STRING);
			}

			// The lookup uses the argument as given and ignores case. A value above 0 is the
			// matching row and anything else means no row exists yet.
			int foundRow = logLevelsTbl.unsortedFindString(1, packageName, SEARCH_CASE_ENUM.CASE_INSENSITIVE);

			// package row already exists in our table
			if (foundRow > 0) {
				// With cacheLogger the levels come from the stored row. Levels set later through
				// setCurrentLoggingLevel or setCurrentDebuggingLevel change only the globals, not
				// the row, so a cached re-initialize restores the stored values.
				if (cacheLogger) {
					// reuse the cached levels of this package
					CURRENT_LOGGING_LEVEL = LoggingLevel.fromInt(logLevelsTbl.getInt(2, foundRow));
					CURRENT_DEBUGGING_LEVEL = DebuggingLevel.fromInt(logLevelsTbl.getInt(3, foundRow));
				} else {
					// Without caching the levels are read again from the params, but the stored
					// row keeps its old values and only the directory is reused.
					CURRENT_LOGGING_LEVEL = LoggingLevel.ERROR;
					CURRENT_DEBUGGING_LEVEL = DebuggingLevel.OFF;

					// use log parameter object values
					if (logParams != null) {
						String currentLevel = logParams.getCurrentLogLevel();

						if (currentLevel != null) {
							CURRENT_LOGGING_LEVEL = PluginLog.LogLevel.toLevel(currentLevel);
						}

						currentLevel = logParams.getCurrentDebugLevel();

						if (currentLevel != null) {
							CURRENT_DEBUGGING_LEVEL = DebuggingLevel.fromName(currentLevel);
						}

					}
				}

				// The stored directory already carries the trailing slash and is not checked
				// for existence again.
				CURRENT_LOG_FILE_DIR = logLevelsTbl.getString(4, foundRow);
				CURRENT_LOG_LEVELS_TBL_ROW = foundRow;
			} else {
				// package row does not exist in our table
				CURRENT_LOGGING_LEVEL = LoggingLevel.ERROR;
				CURRENT_DEBUGGING_LEVEL = DebuggingLevel.OFF;
				CURRENT_LOG_FILE_DIR = null;

				// use log parameter object values
				if (logParams != null) {
					String currentLevel = logParams.getCurrentLogLevel();

					if (currentLevel != null) {
						CURRENT_LOGGING_LEVEL = PluginLog.LogLevel.toLevel(currentLevel);
					}

					currentLevel = logParams.getCurrentDebugLevel();

					if (currentLevel != null) {
						CURRENT_DEBUGGING_LEVEL = DebuggingLevel.fromName(currentLevel);
					}

					CURRENT_LOG_FILE_DIR = logParams.getCurrentLogDir();

				}
				// verify log file directory not null and exists, otherwise fall back to AB_OUTDIR
				if (CURRENT_LOG_FILE_DIR == null || !(new File(CURRENT_LOG_FILE_DIR)).exists()) {
					CURRENT_LOG_FILE_DIR = SystemUtil.getEnvVariable("AB_OUTDIR");

					if (CURRENT_LOG_FILE_DIR == null || !(new File(CURRENT_LOG_FILE_DIR)).exists()) {
						throw (new OException("No log file specified and empty env var AB_OUTDIR.  Cannot proceed!"));
					} else {
						logConsoleMessage("No log file path specified, using " + CURRENT_LOG_FILE_DIR);
					}
				}

				// every valid entry in the log file configs table requires a trailing slash
				CURRENT_LOG_FILE_DIR = CURRENT_LOG_FILE_DIR.concat("/");

				// extend our managed plug in levels tables with a another row
				int nextRow = logLevelsTbl.addRow();
				logLevelsTbl.setString(1, nextRow, packageName);
				logLevelsTbl.setInt(2, nextRow, CURRENT_LOGGING_LEVEL.toInt());
				logLevelsTbl.setInt(3, nextRow, CURRENT_DEBUGGING_LEVEL.toInt());
				logLevelsTbl.setString(4, nextRow, CURRENT_LOG_FILE_DIR);

				// cache global logs levels table row for current plug-in
				CURRENT_LOG_LEVELS_TBL_ROW = nextRow;
			}

			// set global log file name
			CURRENT_LOG_FILE_NAME = CURRENT_LOG_FILE_DIR + logFileName;
			// Set global flag to map 'info' messages to debugging
			MAP_INFO_TO_DEBUG = mapInfoToDebug;

			HEADER_CLIENT_DATA = null;

			// This message goes through the level check like any INFO entry. Under the default
			// ERROR level it appears only through the debug mapping, as 'Medium', when that
			// mapping is on and the debug level is at least MEDIUM.
			if (foundRow <= 0) {
				logMessage(LoggingLevel.INFO, "Log Initialized for package " + CURRENT_PACKAGE_NAME + ". Current Log level is "
						+ CURRENT_LOGGING_LEVEL.toName() + ". Current debug level is " + CURRENT_DEBUGGING_LEVEL.toName());
			} else {
				logMessage(LoggingLevel.INFO, "Log Re-Initialized for package " + CURRENT_PACKAGE_NAME + ". Current Log level is "
						+ CURRENT_LOGGING_LEVEL.toName() + ". Current debug level is " + CURRENT_DEBUGGING_LEVEL.toName());
			}
			// catch block
		} catch (OException oe) {
			// rethrow exception
			throw (new OException("AlertBrokerLogger Initialize Error: " + oe.getMessage()));
		}
	}

	static void dispose() {
		logDisposeInternal(false);
	}

	// completely destroy all logger related items that were cached
	static void destroy() throws OException {
		logDisposeInternal(true);

		try {
			if (logLevelsTbl != null) {
				logLevelsTbl.destroy();
				logLevelsTbl = null;
			}
		} catch (OException oe) {
			// rethrow exception
			throw (new OException("AlertBrokerLogger Initialize Error: Unable to destroy all loggers: " + oe.getMessage()));
		}

	}

	private static void logConsoleMessage(LoggingLevel level, String message) {
		LogStatus stat;
		String levelName;

		stat = AlertBrokerLogger.checkLevel(level);

		if (stat == LogStatus.DO_NOT_LOG) {
			return;
		}

		if (stat == LogStatus.LOG_PER_LEVEL) {
			levelName = level.toName();
		} else {
			// Map from a level setting to the appropriate debug level
			levelName = getMappedDebugLevelName(level);
		}

		String msgHeader = AlertBrokerLogger.createMessageHeader(levelName);
		// default call to the 'Console only' 'special' method
		AlertBrokerLogger.logConsoleMessageInternal(msgHeader, message);
	}

	static String getHeaderClientData() {
		return HEADER_CLIENT_DATA;
	}

	static void setHeaderClientData(String clientDataStr) {
		HEADER_CLIENT_DATA = clientDataStr;
	}

	static void logConsoleMessageAsError(String message) {
		AlertBrokerLogger.logConsoleMessage(LoggingLevel.ERROR, message);
	}

	static void logConsoleMessageAsFatal(String message) {
		AlertBrokerLogger.logConsoleMessage(LoggingLevel.FATAL, message);
	}

	static void logConsoleMessageAsWarning(String message) {
		AlertBrokerLogger.logConsoleMessage(LoggingLevel.WARNING, message);
	}

	static void logConsoleMessageAsInfo(String message) {
		AlertBrokerLogger.logConsoleMessage(LoggingLevel.INFO, message);
	}

	static void logConsoleMessageAsDebug(String message) {
		AlertBrokerLogger.logConsoleMessage(LoggingLevel.DEBUG, message);
	}

	static void logConsoleMessageAsDebugLow(String message) {
		AlertBrokerLogger.logConsoleDebugMessage(DebuggingLevel.LOW, message);
	}

	static void logConsoleMessageAsDebugMedium(String message) {
		AlertBrokerLogger.logConsoleDebugMessage(DebuggingLevel.MEDIUM, message);
	}

	static void logConsoleMessageAsDebugHigh(String message) {
		AlertBrokerLogger.logConsoleDebugMessage(DebuggingLevel.HIGH, message);
	}

	static void logConsoleMessage(String message) {
		String msgHeader = AlertBrokerLogger.createMessageHeader(null);

		// default call to the 'Console only' 'special' method
		AlertBrokerLogger.logConsoleMessageInternal(msgHeader, message);
	}

	private static void logConsoleMessageInternal(String msgHeader, String message) {
		try {
			String finalLogEntry = msgHeader + Str.pureString(message);

			OConsole.oprint("\n" + finalLogEntry);

		} // catch block
		catch (OException oe) {
			// ignore the fact that you did not write out a message to the console
		}

	}

	static void logMessageAsError(String message) {
		AlertBrokerLogger.logMessage(LoggingLevel.ERROR, message);
	}

	static void logMessageAsFatal(String message) {
		AlertBrokerLogger.logMessage(LoggingLevel.FATAL, message);
	}

	static void logMessageAsWarning(String message) {
		AlertBrokerLogger.logMessage(LoggingLevel.WARNING, message);
	}

	static void logMessageAsInfo(String message) {
		AlertBrokerLogger.logMessage(LoggingLevel.INFO, message);
	}

	static void logTableAsInfo(Table t) {
		AlertBrokerLogger.logTable(LoggingLevel.INFO, t);
	}

	static void logTableAsDebug(Table t) {
		AlertBrokerLogger.logTable(LoggingLevel.DEBUG, t);
	}

	static void logMessageAsDebug(String message) {
		AlertBrokerLogger.logMessage(LoggingLevel.DEBUG, message);
	}

	static void logMessageAsDebugLow(String message) {
		AlertBrokerLogger.logDebugMessage(DebuggingLevel.LOW, message);
	}

	static void logMessageAsDebugMedium(String message) {
		AlertBrokerLogger.logDebugMessage(DebuggingLevel.MEDIUM, message);
	}

	static void logMessageAsDebugHigh(String message) {
		AlertBrokerLogger.logDebugMessage(DebuggingLevel.HIGH, message);
	}

	private static void logMessage(LoggingLevel level, String message) {
		LogStatus stat;
		String levelName;

		stat = AlertBrokerLogger.checkLevel(level);

		if (stat == LogStatus.DO_NOT_LOG) {
			return;
		}

		if (stat == LogStatus.LOG_PER_LEVEL) {
			levelName = level.toName();
		} else {
			// Map from a level setting to the appropriate debug level
			levelName = getMappedDebugLevelName(level);
		}

		String msgHeader = AlertBrokerLogger.createMessageHeader(levelName);
		AlertBrokerLogger.logMessageInternal(msgHeader, message);
	}

	static void logTable(LoggingLevel level, Table t) {
		LogStatus stat;
		String levelName;

		stat = AlertBrokerLogger.checkLevel(level);

		if (stat == LogStatus.DO_NOT_LOG) {
			return;
		}

		if (stat == LogStatus.LOG_PER_LEVEL) {
			levelName = level.toName();
		} else {
			// Map from a level setting to the appropriate debug level
			levelName = getMappedDebugLevelName(level);
		}

		String msgHeader = AlertBrokerLogger.createMessageHeader(levelName);
		AlertBrokerLogger.logTableInternal(msgHeader, t);
	}

	static void logMessage(String message) {
		String msgHeader = AlertBrokerLogger.createMessageHeader(null);

		// forced log entry, written regardless of the current levels
		AlertBrokerLogger.logMessageInternal(msgHeader, message);
	}

	static void logRawMessageAsDebug(String message) {

		// set raw message flag
		IS_RAW_MESSAGE_STRING = true;

		AlertBrokerLogger.logMessage(LoggingLevel.DEBUG, message);

		IS_RAW_MESSAGE_STRING = false;
	}

	private static void logDebugMessage(DebuggingLevel level, String message) {
		String msgHeader;

		// Do not log debug statements when debugging is 'OFF' or above the current
		// requested level
		if (CURRENT_DEBUGGING_LEVEL == DebuggingLevel.OFF || level.toInt() > CURRENT_DEBUGGING_LEVEL.toInt())
			return;

		msgHeader = AlertBrokerLogger.createMessageHeader(level.toName());

		AlertBrokerLogger.logMessageInternal(msgHeader, message);
	}

	private static void logConsoleDebugMessage(DebuggingLevel level, String message) {
		String msgHeader;

		// Do not log debug statements when debugging is 'OFF' or above the current
		// requested level
		if (CURRENT_DEBUGGING_LEVEL == DebuggingLevel.OFF || level.toInt() > CURRENT_DEBUGGING_LEVEL.toInt())
			return;

		msgHeader = AlertBrokerLogger.createMessageHeader(level.toName());
		// default call to the 'Console only' 'special' method
		AlertBrokerLogger.logConsoleMessageInternal(msgHeader, message);
	}

	private static void logMessageInternal(String msgHeader, String message) {

		// exception block
		try {
			if (USE_ROLLING_DAILY_LOG) {
				// get the current date string
				String strDate = getCurrentLogFileDate();

				// either time to initialize or start a new log file for a new
				// day
				if (CURRENT_LOG_FILE_DATE == null || !CURRENT_LOG_FILE_DATE.equals(strDate)) {
					CURRENT_LOG_FILE_DATE = strDate;

					// determine the new log file name
					CURRENT_LOG_FILE_NAME = CURRENT_LOG_FILE_DIR + createLogFileBaseName();
				}
			}

			// raw messages are written as given, all others are passed through Str.pureString
			String finalLogEntry = msgHeader + (IS_RAW_MESSAGE_STRING ? message : Str.pureString(message));

			// only write to a file once a log file name has been set
			if (CURRENT_LOG_FILE_NAME != null) {
				AlertBrokerLogger.writeToLog(CURRENT_LOG_FILE_NAME, finalLogEntry);
			}

			// write to OConsole if opted to be output
			if (INCLUDE_CONSOLE) {
				OConsole.oprint("\n" + finalLogEntry);
			}

			// catch block
		} catch (OException oe) {
			// do not rethrow, record the failure in the log file instead
			AlertBrokerLogger.writeToLog(CURRENT_LOG_FILE_NAME, "Error during write of log entry:" + message);
		}
	}

	private static void logTableInternal(String msgHeader, Table t) {

		// exception block
		try {
			if (USE_ROLLING_DAILY_LOG) {
				// get the current date string
				String strDate = getCurrentLogFileDate();

				// either time to initialize or start a new log file for a new
				// day
				if (CURRENT_LOG_FILE_DATE == null || !CURRENT_LOG_FILE_DATE.equals(strDate)) {
					CURRENT_LOG_FILE_DATE = strDate;

					// determine the new log file name
					CURRENT_LOG_FILE_NAME = CURRENT_LOG_FILE_DIR + createLogFileBaseName();
				}
			}

			String tableTitle = t.getTableTitle();

			if (tableTitle == null || tableTitle.isEmpty()) {
				tableTitle = t.getTableName();
			}

			AlertBrokerLogger.writeToLog(CURRENT_LOG_FILE_NAME, msgHeader + "Table '" + tableTitle + "' Contents:\n");

			try {
				// If appending the table fails, the exception text is written in its place so the
				// title line written above still has content below it.
				t.printTableAppendToFile(CURRENT_LOG_FILE_NAME);
			} catch (OException oe) {
				AlertBrokerLogger.writeToLog(CURRENT_LOG_FILE_NAME, oe.getMessage());
			}

			AlertBrokerLogger.writeNewLine(CURRENT_LOG_FILE_NAME);

			if (INCLUDE_CONSOLE) {
				OConsole.oprint("\n" + msgHeader + "Table '" + tableTitle + "' Contents:\n");
				t.printTable();
				OConsole.oprint("\n");
			}

			// catch block
		} catch (OException oe) {
			// do not rethrow, record the failure in the log file instead
			AlertBrokerLogger.writeToLog(CURRENT_LOG_FILE_NAME, "Error during write of table as log entry: " + oe.getMessage());
		}
	}

	static void useRollingDailyLog(boolean bOption) {
		USE_ROLLING_DAILY_LOG = bOption;
	}

	static void excludeConsole(boolean bOption) {
		// The flag is inverted: passing true turns console output off.
		if (bOption) {
			INCLUDE_CONSOLE = false;
		} else {
			INCLUDE_CONSOLE = true;
		}
	}

	static String getCurrentLogFileName() {
		return CURRENT_LOG_FILE_NAME;
	}

	static LoggingLevel getCurrentLoggingLevel() {
		return CURRENT_LOGGING_LEVEL;

	}

	static void setCurrentLoggingLevel(LoggingLevel level) {
		CURRENT_LOGGING_LEVEL = level;
	}

	static DebuggingLevel getCurrentDebuggingLevel() {
		return CURRENT_DEBUGGING_LEVEL;
	}

	static void setCurrentDebuggingLevel(DebuggingLevel level) {
		CURRENT_DEBUGGING_LEVEL = level;
	}

	private static void writeToLog(String fileNameAndPath, String logLine) {
		// At most 10 attempts are made, one right after another with no delay. Every failed
		// attempt is reported on the console, and a success message appears only after a retry.
		// This method never throws.
		int numRetries = 10;
		int trial = 1;
		boolean success = false;

		// retry the write up to numRetries times
		do {
			try {
				AlertBrokerLogger.write(fileNameAndPath, logLine);

				if (trial > 1) {
					// only show successful message when a retry was needed
					try {
						OConsole.oprint("Successfully wrote of log entry to file '" + fileNameAndPath + "', trial = " + trial);

					} // catch block
					catch (OException oe) {
						// console output failed, nothing more can be done
					}

				}

				success = true;
				break;

			} catch (IOException e) {
				try {
					OConsole.oprint("Error during write of log entry to file '" + fileNameAndPath + "', trial = " + trial);

					// catch block
				} catch (OException oe) {
					// console output failed, nothing more can be done
				}

				trial++;
				continue;
			}
		} while (trial <= numRetries);

		// After 10 failures the entry is echoed to the console so the text is not lost completely.
		if (!success) {
			try {
				OConsole.oprint("Unable to write log entry to file '" + fileNameAndPath + "', message = " + logLine);

				// catch block
			} catch (OException oe) {
				// console output failed, nothing more can be done
			}
		}
	}

	private static void write(String fileNameAndPath, String logLine) throws IOException {

		String[] tokens;

		// delimeter
		String delimiter = "\n";

		// split the log entry into one token per line
		tokens = logLine.split(delimiter);

		// use buffering, appending to the file
		try (BufferedWriter out = new BufferedWriter(new FileWriter(fileNameAndPath, true))) {
			for (int i = 0; i < tokens.length; i++) {
				// FileWriter uses the default encoding
				out.write(tokens[i]);
				out.newLine();
			}

			out.flush();
		}

	}

	private static void writeNewLine(String fileNameAndPath) {
		try {
			AlertBrokerLogger.write(fileNameAndPath, "\n");
		} catch (IOException e) {
			// WARNING: If the newline fails to write, no effect
		}
	}

	private static String createLogFileBaseName() throws OException {
		String logFileName;

		try {
			logFileName = AlertBrokerLoggerParams.createLogFileName();
		} catch (Exception e) {
			OException oe = new OException(e.getMessage());
			oe.initCause(e);
			throw oe;
		}

		return (logFileName);
	}

	private static String getCurrentLogFileDate() {
		String strDate;
		// use the server date to perform date rolling
		try {
			strDate = OCalendar.formatDateInt(OCalendar.getServerDate(), DATE_FORMAT.DATE_FORMAT_ISO8601_EXTENDED);
		} catch (OException oe) {
			try {
				OConsole.oprint("\nAlertBrokerLogger: Error during the retrieval of the server date.");
			} // catch block
			catch (OException oe1) {
				// console output failed, nothing more can be done
			}

			// This fixed string takes the place of the date both in entry headers and in the roll
			// comparison.
			strDate = "DATEERROR";

		}

		return strDate;
	}

	private static String getCurrentLogFileTime() {

		// Create time stamp 'HH:mm:ss.SSS'
		DateFormat df = new SimpleDateFormat("HH:mm:ss.SSS");
		String strDate = df.format(new Date());

		return strDate;
	}

	private static String getTimeStamp() {
		// server date stamp followed by time stamp 'HH:mm:ss.SSS'
		String strTimestamp = getCurrentLogFileDate() + " " + getCurrentLogFileTime();

		return strTimestamp;
	}

	private static void logDisposeInternal(boolean ignorePackage) {
		// exception block
		try {
			// dispose removes only the current package's row. destroy skips the removal because
			// the whole table is destroyed right afterwards. If delRow fails, the fields below
			// keep their values and the failure is written as a forced entry.
			if (!ignorePackage && logLevelsTbl != null) {
				logLevelsTbl.delRow(CURRENT_LOG_LEVELS_TBL_ROW);
			}

			// MAP_INFO_TO_DEBUG and HEADER_CLIENT_DATA are not reset here. The next initialize
			// sets both of them.
			CURRENT_PACKAGE_NAME = null;
			CURRENT_LOGGING_LEVEL = LoggingLevel.ERROR;
			CURRENT_DEBUGGING_LEVEL = DebuggingLevel.OFF;
			CURRENT_LOG_FILE_NAME = null;
			USE_ROLLING_DAILY_LOG = false;
			CURRENT_LOG_LEVELS_TBL_ROW = 0;
			CURRENT_LOG_FILE_NAME_UNIQUE_PART = null;
			CURRENT_LOG_FILE_DIR = null;
			CURRENT_LOG_FILE_NAME = null;
			CURRENT_LOG_FILE_DATE = null;
			INCLUDE_CONSOLE = true;

			// catch block
		} catch (OException oe) {
			logMessage("Unable to Dispose for package " + CURRENT_PACKAGE_NAME + ": " + oe.getMessage());
		}

	}

	private static String createMessageHeader(String levelName) {
		String msgHeader;

		String timeStampStr = "";

		// Include Thread information that this log message is being generated on
		String threadName = "[" + Thread.currentThread().getName() + "|";

		if (levelName != null && !levelName.isEmpty()) {
			// Make level name 6 characters, upper case and LEFT JUSTIFIED for output, ie.
			// make 'DEBUG', 'INFO ', 'WARN ' symmetrical
			levelName = String.format("%-6S", levelName);
		}

		timeStampStr = getTimeStamp();

		// Use 'common' LEVEL Header definition
		if (levelName != null && !levelName.isEmpty()) {
			msgHeader = timeStampStr + " " + levelName + " " + threadName;
		}
		// Other or FORCED level
		else {
			// A null or empty level name marks an entry written regardless of level, so it is
			// labelled FORCED.
			msgHeader = timeStampStr + " " + "FORCED" + " " + threadName;
		}

		return msgHeader;
	}

	private static DebuggingLevel getInfoLoggingLevelAsDebugLevel(LoggingLevel level) {

		// Only INFO and DEBUG have a debug equivalent. Every other level maps to OFF, which
		// checkLevel never accepts.
		if (level == LoggingLevel.INFO) {
			// Map to middle level
			return DebuggingLevel.MEDIUM;
		} else if (level == LoggingLevel.DEBUG) {
			return DebuggingLevel.HIGH;
		} else
			// no mapping for other levels
			return DebuggingLevel.OFF;

	}

	/**
	 * Levels are ranked by their int value, FATAL 0 up to DEBUG 4, and a level is logged when its
	 * value is at most the current one. For example, with WARNING (2) as the current level, FATAL,
	 * ERROR and WARNING pass and INFO (3) does not. OFF (5) would let every level through, so it
	 * is excluded explicitly. Otherwise INFO and DEBUG get a second chance through the debug
	 * mapping.
	 */
	private static LogStatus checkLevel(LoggingLevel level) {

		DebuggingLevel debugLevel = DebuggingLevel.OFF;

		// If quickly confirmed as 'log' based on the 'Log Level' setting
		if (CURRENT_LOGGING_LEVEL != LoggingLevel.OFF && level.toInt() <= CURRENT_LOGGING_LEVEL.toInt()) {
			return LogStatus.LOG_PER_LEVEL;
		}

		// Is it worth checking against re-mapped debug messages ?
		if (MAP_INFO_TO_DEBUG && (level == LoggingLevel.INFO || level == LoggingLevel.DEBUG)
				&& CURRENT_DEBUGGING_LEVEL != DebuggingLevel.OFF) {

			// If confirmed as Log based on Debug Level ?
			debugLevel = getInfoLoggingLevelAsDebugLevel(level);

			// For example, with INFO mapped to MEDIUM (4) and the current debug level MEDIUM (4),
			// the INFO message is logged under the name 'Medium'. DEBUG maps to HIGH (5) and stays
			// silent unless the debug level is HIGH. The OFF guard above is needed because OFF (6)
			// outranks every mapped level.
			if (debugLevel.toInt() <= CURRENT_DEBUGGING_LEVEL.toInt())
				return LogStatus.LOG_PER_LEVEL_MAP;
		}

		// Otherwise nothing qualified ?
		return LogStatus.DO_NOT_LOG;

	}

	private static String getMappedDebugLevelName(LoggingLevel level) {
		// Mimic the level check by extracting debug level name again
		DebuggingLevel debugLevel = getInfoLoggingLevelAsDebugLevel(level);

		return (debugLevel.toName());

	}

}
