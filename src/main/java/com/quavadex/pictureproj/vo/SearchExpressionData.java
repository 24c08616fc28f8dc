/*
 * Search reply whose data splits the results into imagesList, imageModuleList and recommend. Any
 * list the reply omits stays null.
 */
package com.quavadex.pictureproj.vo;

import java.util.ArrayList;
import java.util.List;

public class SearchExpressionData extends BaseEntity {
    public Data data;

    public static class Data {
        public ArrayList<ExpressionBean> imagesList;
        public List<ExpressionBean> imageModuleList;
        public ArrayList<ExpressionBean> recommend;
    }
}
