/* Stand-in for the host API (com.olf.openjvs), not the host's own code: the host's console is standard output. */
package com.olf.openjvs;

public class OConsole {

	public static void oprint(String text) throws OException {
		System.out.print(text);
		System.out.flush();
	}
}
