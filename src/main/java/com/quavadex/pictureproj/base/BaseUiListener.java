/*
 * Logs each QQ SDK result with its argument; subclasses override the callbacks they need to act
 * on.
 */
package com.quavadex.pictureproj.base;

import com.quavadex.pictureproj.utils.L;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Default QQ SDK listener that logs each result.
 */
public class BaseUiListener implements IUiListener {

    @Override
    public void onComplete(Object o) {
        L.i("QQ onComplete: " + o);
    }

    @Override
    public void onError(UiError e) {
        L.i("QQ onError: " + e);
    }

    @Override
    public void onCancel() {
        L.i("QQ onCancel");
    }
}
