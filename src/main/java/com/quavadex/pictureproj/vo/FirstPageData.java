/*
 * Server reply whose data is the FirstPageVo with the first tab's content.
 */
package com.quavadex.pictureproj.vo;

public class FirstPageData extends BaseEntity {
    public FirstPageVo data;
}
