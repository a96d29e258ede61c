/*
 * Checked exception with an optional message and no extra state.
 */
package com.cynotro.exception;

public class DownloadException extends Exception {
	private static final long serialVersionUID = -2616045699879291847L;

	public DownloadException() {
		super();
	}

	public DownloadException(String mess) {
		super(mess);
	}
}
