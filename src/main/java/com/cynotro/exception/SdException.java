/*
 * Checked exception with an optional message and no extra state.
 */
package com.cynotro.exception;

public class SdException extends Exception {
	private static final long serialVersionUID = -2616042459879291847L;

	public SdException() {
		super();
	}

	public SdException(String mess) {
		super(mess);
	}
}
