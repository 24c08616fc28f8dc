/*
 * Callback contract for a request with result type T: hooks before and after it, parsing of the
 * connection with or without progress, result delivery and cancelling.
 */
package com.quavadex.pictureproj.http.interfaces;

import com.quavadex.pictureproj.http.exception.AppException;

import java.net.HttpURLConnection;

public interface ICallback<T> {

	void onSuccess(T t);

	void onFailure(AppException exception);

	void onProgressUpdated(int rate, int count, int current);

	T preRequest();

	T postRequest(T t);

	T parse(HttpURLConnection conn, OnProgressUpdatedListener listener) throws AppException;

	T parse(HttpURLConnection conn) throws AppException;

	void cancel();
}
