/* Stand-in for the host API (com.olf.openjvs), not the host's own code. */
package com.olf.openjvs;

import java.util.concurrent.ThreadLocalRandom;

public class Math {

	public static int rngInt() throws OException {
		return ThreadLocalRandom.current().nextInt(Integer.MAX_VALUE);
	}
}
