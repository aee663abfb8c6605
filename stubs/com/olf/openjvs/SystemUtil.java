/* Stand-in for the host API (com.olf.openjvs), not the host's own code: real processes, environment and memory. */
package com.olf.openjvs;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.ArrayList;
import java.util.List;

public class SystemUtil {

	public static String getEnvVariable(String name) throws OException {
		return System.getenv(name);
	}

	public static double memorySizeDouble() throws OException {
		Runtime rt = Runtime.getRuntime();
		return rt.totalMemory() - rt.freeMemory();
	}

	/** Runs the command line, split at white space, and waits: its pid when it exits 0, 0 otherwise, -1 when it cannot start. */
	public static int createProcess(String commandLine) throws OException {
		List<String> command = new ArrayList<>();
		for (StringTokenizer st = new StringTokenizer(commandLine); st.hasMoreTokens();)
			command.add(st.nextToken());
		try {
			Process p = new ProcessBuilder(command).inheritIO().start();
			return p.waitFor() == 0 ? (int) p.pid() : 0;
		} catch (IOException | IndexOutOfBoundsException e) {
			return -1;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new OException("Interrupted while waiting for " + commandLine);
		}
	}
}
