/*
 * Callback whose result is the raw response text, which bindData passes through unchanged.
 */
package com.quavadex.pictureproj.http.callback;

import com.quavadex.pictureproj.http.core.AbstractCallback;
import com.quavadex.pictureproj.http.exception.AppException;

/**
 * string ICallback
 */
public abstract class StringCallback extends AbstractCallback<String> {

	@Override
	protected String bindData(String content) throws AppException {
		return content;
	}
}
