/*
 * Stand-in for the host API (com.olf.openjvs), not the host's own code: dates and times from the real clock, the
 * report folder under AB_OUTDIR, the environment, and the script's exit, which ends the JVM.
 */
package com.olf.openjvs;

import com.olf.openjvs.enums.COL_TYPE_ENUM;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalTime;

public class Util {

	public static int getBusinessDate() throws OException {
		return OCalendar.getServerDate();
	}

	public static int getTradingDate() throws OException {
		return OCalendar.getServerDate();
	}

	public static int processingDate() throws OException {
		return OCalendar.getServerDate();
	}

	public static int timeGetServerTime() throws OException {
		return LocalTime.now().toSecondOfDay();
	}

	/** Today's folder under AB_OUTDIR, created when missing; "" when AB_OUTDIR is unset. */
	public static String reportGetDirForToday() throws OException {
		String outDir = getEnv("AB_OUTDIR");
		if (outDir == null || outDir.isBlank())
			return "";
		File dir = new File(outDir, LocalDate.now().toString());
		dir.mkdirs();
		return dir.getPath();
	}

	public static String getEnv(String name) throws OException {
		return System.getenv(name);
	}

	public static Table retrieveUserInfo() throws OException {
		Table info = Table.tableNew("user_info");
		info.addCol("dbname", COL_TYPE_ENUM.COL_STRING);
		info.addCol("servername", COL_TYPE_ENUM.COL_STRING);
		info.addRow();
		try {
			info.setString("dbname", 1, DBase.connection().getCatalog());
			info.setString("servername", 1, InetAddress.getLocalHost().getHostName());
		} catch (SQLException e) {
			throw DBase.failed(e);
		} catch (UnknownHostException e) {
			throw new OException(e.getMessage());
		}
		return info;
	}

	/** Prints the script's name and its argument table, as the host would receive them. */
	public static int runScript(String script, Table argt, Table returnt) throws OException {
		OConsole.oprint("[host] run script " + script + " with arguments:\n");
		argt.printTable();
		return 1;
	}

	public static void exitSucceed() {
		System.exit(0);
	}

	public static void exitFail() {
		System.exit(1);
	}

	public static void exitTerminate(int succeed) {
		System.exit(succeed == 1 ? 0 : 1);
	}
}
