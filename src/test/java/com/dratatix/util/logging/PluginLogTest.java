/*
 * Tests PluginLog's level filter, its table and memory dumps, the fallback for an unknown level,
 * and the exit status that follows logged errors. The logging tests pass an explicit path to init,
 * under base/logs. The exit test runs this class's main in a child JVM, where init without
 * arguments writes to a dated folder under AB_OUTDIR.
 */
package com.dratatix.util.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.olf.openjvs.Table;
import com.olf.openjvs.enums.COL_TYPE_ENUM;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;

class PluginLogTest {

	/** One directory for all tests: the logger keeps the first directory of its executing class. */
	@TempDir
	static Path base;

	private static String log(String file) throws Exception {
		return Files.readString(base.resolve("logs").resolve(file));
	}

	/**
	 * Like Runnable, but may throw checked exceptions, so the lambdas need no try blocks.
	 */
	interface Calls {
		void run() throws Exception;
	}

	/** What the calls printed on the console. */
	private static String console(Calls calls) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		System.setOut(new PrintStream(console, true));
		try {
			calls.run();
		} finally {
			System.setOut(out);
		}
		return console.toString();
	}

	@Test
	void levelFilterWritesFatalErrorAndWarnToTheLogPath() throws Exception {
		String console = console(() -> {
			PluginLog.init("warn", base.resolve("logs").toString(), "t.log");
			PluginLog.fatal("fatal line");
			PluginLog.error("error line");
			PluginLog.warn("warn line");
			PluginLog.info("info line");
			PluginLog.debug("debug line");
		});

		assertEquals(base.resolve("logs").resolve("t.log").toString(), PluginLog.getLogPath());
		String log = log("t.log");
		String pid = String.valueOf(ProcessHandle.current().pid());
		// The line layout is the level padded to seven characters, then the thread and padded pid
		// in brackets, then class, line and method, then the message. The method part allows
		// lambda names such as lambda$levelFilter...$0, since the call runs inside a lambda.
		assertTrue(log.matches("(?s).*FATAL  \\[main\\| *" + pid + "\\] \\(PluginLogTest:\\d+:[\\w$]*levelFilter[\\w$]*\\) - fatal line.*"), log);
		assertTrue(log.contains("ERROR  [main|") && log.contains(") - error line"), log);
		assertTrue(log.contains("WARN   [main|") && log.contains(") - warn line"), log);
		// Info and debug are below warn, so they are dropped.
		assertFalse(log.contains("info line") || log.contains("debug line"), log);
		// Warn lines reach the console as well as the file.
		assertTrue(console.contains(") - warn line"), console);
	}

	@Test
	void debugWritesTheAnnotatedTableAndMemoryIntoTheSameFile() throws Exception {
		PluginLog.init("debug", base.resolve("logs").toString(), "d.log");
		Table table = Table.tableNew("prices");
		table.addCol("ticker", COL_TYPE_ENUM.COL_STRING);
		table.addCol("price", COL_TYPE_ENUM.COL_INT);
		table.addRow();
		table.setString("ticker", 1, "BRN");
		table.setInt("price", 1, 82);
		PluginLog.debug(table, "brent prices");
		PluginLog.memory();

		String log = log("d.log");
		// The table follows its message as a tab-separated header and rows, and memory() writes to
		// the same file.
		assertTrue(log.matches("(?s).*DEBUG .* - brent prices\\R+ticker\\tprice\\RBRN\\t82\\R.*Memory used: \\d+.*"), log);
	}

	@Test
	void unknownLevelFallsBackToError() throws Exception {
		String console = console(() -> {
			PluginLog.init("verbose", base.resolve("logs").toString(), "v.log");
			PluginLog.warn("warn line");
			PluginLog.error("error line");
		});

		assertTrue(console.contains("Couldn't map argument 'logLevel': 'verbose'"), console);
		String log = log("v.log");
		// After the fallback to error, warn is filtered out.
		assertTrue(log.contains("error line") && !log.contains("warn line"), log);
	}

	@Test
	void exitStatusFollowsTheLoggedErrors() throws Exception {
		assertEquals(0, runScript("ok"));
		assertEquals(1, runScript("fail"));
		// init without arguments logs to AB_OUTDIR/<ISO date>/<class name>.log.
		File todaysLog = base.resolve(LocalDate.now().toString()).resolve("PluginLogTest.log").toFile();
		assertTrue(Files.readString(todaysLog.toPath()).contains("- script failed"));
	}

	/** Runs main below in a JVM of its own, with AB_OUTDIR at the test directory; its exit status. */
	private static int runScript(String arg) throws Exception {
		// The child uses the same Java and class path and gets its own in-memory H2 database name;
		// inheritIO shows its output.
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "-Dopenjvs.db.url=jdbc:h2:mem:script",
				PluginLogTest.class.getName(), arg).inheritIO();
		// A running JVM cannot change its own environment, so AB_OUTDIR is set for the child only.
		pb.environment().put("AB_OUTDIR", base.toString());
		return pb.start().waitFor();
	}

	/** A script as the host runs one: main calls execute, which logs to the default file and exits. */
	public static void main(String[] args) throws Exception {
		new PluginLogTest().execute(args[0]);
	}

	void execute(String arg) throws Exception {
		PluginLog.init();
		if (arg.equals("fail"))
			PluginLog.error("script failed");
		// Ends the process with status 1 if an error was logged, else 0, which is why this runs in
		// a child JVM.
		PluginLog.exitWithStatus();
	}
}
