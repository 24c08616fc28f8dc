/*
 * Base of the HTTP callbacks. parse checks the status code, reads the whole body into memory while
 * reporting progress, decodes it as UTF-8 and returns what the subclass's bindData makes of the
 * text. The hooks do nothing here: preRequest gives null and postRequest returns its argument
 * unchanged.
 */
package com.quavadex.pictureproj.http.core;

import com.quavadex.pictureproj.http.exception.AppException;
import com.quavadex.pictureproj.http.interfaces.ICallback;
import com.quavadex.pictureproj.http.interfaces.OnProgressUpdatedListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Reads the response body as a UTF-8 string and hands it to bindData.
 */
public abstract class AbstractCallback<T> implements ICallback<T> {

	/**
	 * Called last in parse with the decoded body. Its AppException passes out of parse unchanged,
	 * because only IOException is caught there.
	 */
	protected abstract T bindData(String content) throws AppException;

	@Override
	public void onProgressUpdated(int rate, int count, int current) {
	}

	@Override
	public T preRequest() {
		return null;
	}

	@Override
	public T postRequest(T t) {
		return t;
	}

	@Override
	public T parse(HttpURLConnection conn) throws AppException {
		return parse(conn, null);
	}

	@Override
	public T parse(HttpURLConnection conn, OnProgressUpdatedListener listener) throws AppException {
		try {
			int status = conn.getResponseCode();
			// Any status outside 200–299 fails before the body is read. For example, 404 gives a
			// message of "404 " followed by the server's reason phrase, with a null cause.
			if (status < 200 || status >= 300) {
				throw new AppException(status + " " + conn.getResponseMessage(), null);
			}
			// Is -1 when the server sends no length, and it is passed to the listener unchanged.
			int count = conn.getContentLength();
			int current = 0;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			try {
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					current += len;
					if (listener != null) {
						// Arguments are the total and then the running byte count. For example, a
						// 10000-byte body whose reads fill the buffer reports 4096, 8192 and then
						// 10000.
						listener.onProgressUpdated(count, current);
					}
				}
			} finally {
				in.close();
			}
			// The whole body is buffered before decoding, so a multi-byte character split across
			// two reads still decodes intact.
			return bindData(out.toString("UTF-8"));
		} catch (IOException e) {
			throw new AppException(e.getMessage(), e);
		}
	}

	@Override
	public void cancel() {
	}
}
