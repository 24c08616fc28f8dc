/*
 * Mutable holder with three string properties, fileName, filePath and fileType, each read and
 * written through its getter and setter; all three start null.
 */
package com.quavadex.pictureproj.http.entities;

/**
 * A file sent as one part of a multipart request.
 */
public class FileEntity {

	private String fileName;
	private String filePath;
	private String fileType;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
}
