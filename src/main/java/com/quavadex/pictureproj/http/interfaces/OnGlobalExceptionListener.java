/*
 * Application-wide hook that receives a request AppException and answers with a boolean.
 */
package com.quavadex.pictureproj.http.interfaces;

import com.quavadex.pictureproj.http.exception.AppException;

public interface OnGlobalExceptionListener {

	boolean handleException(AppException e);
}
