/*
 * Server reply whose data is a list of expressions, alongside code and msg.
 */
package com.quavadex.pictureproj.vo;

import java.util.List;

public class ExpressionBeanData extends BaseEntity {
    public List<ExpressionBean> data;
}
