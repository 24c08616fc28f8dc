/*
 * Server reply whose data is a list of strings.
 */
package com.quavadex.pictureproj.vo;

import java.util.ArrayList;

public class SearchTagVo extends BaseEntity {
    public ArrayList<String> data;
}
