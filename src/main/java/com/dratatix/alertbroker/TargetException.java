/*
 * Checked exception; wrapping another exception keeps it as the cause and copies its message.
 */
package com.dratatix.alertbroker;

class TargetException extends Exception {

	TargetException() {
		super();
	}

	TargetException(String message) {
		super(message);
	}

	TargetException(Exception cause) {
		super(cause.getMessage(), cause);
	}
}
