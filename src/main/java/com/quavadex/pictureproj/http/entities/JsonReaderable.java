/*
 * Contract for objects that fill themselves from a streaming JSON reader and report parse failures
 * as AppException.
 */
package com.quavadex.pictureproj.http.entities;

import android.util.JsonReader;

import com.quavadex.pictureproj.http.exception.AppException;

/**
 * JsonReaderable
 */
public interface JsonReaderable {

	public abstract void readFromJson(JsonReader reader) throws AppException;
}
