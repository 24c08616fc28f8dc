/*
 * Distinct integer request codes from 1 to 5, one per named permission, for pairing permission
 * requests with their results.
 */
package com.quavadex.pictureproj.mgr;

public class PermissionMgr {

    public static final int PERM_REQUEST_CAMERA = 0x01;
    public static final int PERM_REQUEST_WRITE_EXTERNAL_STORAGE = 0x02;
    public static final int PERM_REQUEST_RECORD_AUDIO = 3;

    //contact
    public static final int PERM_REQUEST_READ_CONTACTS = 4;

    //phone state
    public static final int PERM_REQUEST_READ_PHONE_STATE = 5;

}
