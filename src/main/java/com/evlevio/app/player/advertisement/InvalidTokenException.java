/*
 * Request failure carrying ERROR_CODE_INVALID_TOKEN, with its retry limit overridden to zero.
 */
package com.evlevio.app.player.advertisement;

public class InvalidTokenException extends RequestFailureException {
	private static final long serialVersionUID = 1L;

	public InvalidTokenException() {
		super(ERROR_CODE_INVALID_TOKEN);
	}

	@Override
	public int getRetryLimit() {
		return 0;
	}
}
