/*
 * Server reply whose data is a single User.
 */
package com.quavadex.pictureproj.vo;

public class UserData extends BaseEntity {
    public User data;
}
