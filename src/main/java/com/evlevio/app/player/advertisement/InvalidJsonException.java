/*
 * Request failure carrying ERROR_CODE_INVALID_JSON, with its retry limit overridden to zero.
 */
package com.evlevio.app.player.advertisement;

public class InvalidJsonException extends RequestFailureException {
	private static final long serialVersionUID = 1L;

	public InvalidJsonException() {
		super(ERROR_CODE_INVALID_JSON);
	}

	@Override
	public int getRetryLimit() {
		return 0;
	}
}
