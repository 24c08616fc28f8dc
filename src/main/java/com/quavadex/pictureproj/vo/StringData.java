/*
 * Server reply whose data is a single string.
 */
package com.quavadex.pictureproj.vo;

public class StringData extends BaseEntity {
    public String data;
}
