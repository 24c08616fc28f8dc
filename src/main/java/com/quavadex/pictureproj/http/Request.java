package com.quavadex.pictureproj.http;

import com.quavadex.pictureproj.http.entities.FileEntity;
import com.quavadex.pictureproj.http.interfaces.ICallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {

	public enum RequestMethod {GET, POST}

	String url;
	RequestMethod method;
	Map<String, String> headers = new LinkedHashMap<String, String>();
	/**
	 * Sent as a form body on POST when there are no files.
	 */
	public Map<String, String> formContent = new LinkedHashMap<String, String>();
	/**
	 * Sent as multipart/form-data with the boundary of the Content-Type header.
	 */
	public ArrayList<FileEntity> fileEntities;
	/**
	 * Retries after the first try on network errors.
	 */
	public int maxRetryCount = 0;
	ICallback callback;
	boolean progressEnabled;

	public Request(String url, RequestMethod method) {
		this.url = url;
		this.method = method;
	}

	public void addHeader(String key, String value) {
		headers.put(key, value);
	}

	public void setCallback(ICallback callback) {
		this.callback = callback;
	}

	public void enableProgressUpdated(boolean enable) {
		progressEnabled = enable;
	}
}
