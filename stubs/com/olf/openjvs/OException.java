/* Stand-in for the host API (com.olf.openjvs), not the host's own code: only what AlertBroker calls. */
package com.olf.openjvs;

public class OException extends Exception {

	public OException() {
		super();
	}

	public OException(String message) {
		super(message);
	}
}
