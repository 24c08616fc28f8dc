package com.quavadex.pictureproj.http.callback;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.quavadex.pictureproj.http.core.AbstractCallback;
import com.quavadex.pictureproj.http.exception.AppException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Parses the body with Gson into T, the type argument given by the anonymous subclass.
 */
public abstract class JsonObjectCallback<T> extends AbstractCallback<T> {

	@Override
	protected T bindData(String content) throws AppException {
		Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		try {
			return new Gson().fromJson(content, type);
		} catch (JsonParseException e) {
			throw new AppException(e.getMessage(), e);
		}
	}
}
