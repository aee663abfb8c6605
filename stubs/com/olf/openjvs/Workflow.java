/* Stand-in for the host API (com.olf.openjvs), not the host's own code: prints the workflow the host would start. */
package com.olf.openjvs;

public class Workflow {

	public static int startWorkflow(String name, int flag) throws OException {
		OConsole.oprint("[host] start workflow " + name + " (" + flag + ")\n");
		return 1;
	}
}
