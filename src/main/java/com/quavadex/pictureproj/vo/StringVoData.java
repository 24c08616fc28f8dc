/*
 * Server reply whose data is a single string, shaped like StringData.
 */
package com.quavadex.pictureproj.vo;

public class StringVoData extends BaseEntity {
    public String data;
}
