package com.bellemex.exception;

/**
 * Why an ad could not be had.
 */
public enum ExceptionTypes {
	/** The ad server could not be reached or answered with an HTTP error. */
	NETWORK_ERROR,
	/** The ad server's answer could not be read as an ad. */
	INVALID_RESPONSE
}
