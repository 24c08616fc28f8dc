package com.quavadex.pictureproj.http.exception;

/**
 * Raised by the http framework; cause is the IOException for network errors, which are retried.
 */
public class AppException extends Exception {

	public AppException(String message, Throwable cause) {
		super(message, cause);
	}
}
