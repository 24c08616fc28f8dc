package com.quavadex.pictureproj.vo;

/**
 * Server reply without data: code "2000" means success, msg is shown to the user.
 */
public class BaseEntity {
    public String code;
    public String msg;
}
