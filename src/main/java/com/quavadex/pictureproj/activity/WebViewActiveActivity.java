package com.quavadex.pictureproj.activity;

import android.content.Intent;

import com.quavadex.pictureproj.vo.ExpressionBean;

/**
 * Web page of a type 3 expression: its name is the title and its url the page.
 */
public class WebViewActiveActivity extends WebViewActivity {

    @Override
    protected void initIntentParam(Intent intent) {
        ExpressionBean bean = (ExpressionBean) intent.getSerializableExtra("ExpressionBean");
        title = bean.name;
        url = bean.url;
    }
}
