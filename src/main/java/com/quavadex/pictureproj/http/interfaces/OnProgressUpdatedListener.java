/*
 * Receives progress as a total count and the current amount.
 */
package com.quavadex.pictureproj.http.interfaces;

public interface OnProgressUpdatedListener {

	void onProgressUpdated(int count, int current);
}
