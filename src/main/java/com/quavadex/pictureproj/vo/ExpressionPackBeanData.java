/*
 * Server reply whose data is a list of expression packs.
 */
package com.quavadex.pictureproj.vo;

import java.util.List;

public class ExpressionPackBeanData extends BaseEntity {
    public List<ExpressionPackBean> data;
}
