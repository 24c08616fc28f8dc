/*
 * Server reply whose data is the SecondPageVo with the second tab's content.
 */
package com.quavadex.pictureproj.vo;

public class SecondPageData extends BaseEntity {
    public SecondPageVo data;
}
