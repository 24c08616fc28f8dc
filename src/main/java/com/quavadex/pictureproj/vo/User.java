/*
 * A user's username, token, nickname and avatar, as the server returns them.
 */
package com.quavadex.pictureproj.vo;

public class User {
    public String username;
    public String token;
    public String nickname;
    public String avatar;
}
