/*
 * Server reply whose data holds an ObjectVo's praise and collect flags.
 */
package com.quavadex.pictureproj.vo;

public class ObjectVoData extends BaseEntity {
    public ObjectVo data;
}
