package com.quavadex.pictureproj.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * Hands the start intent to initIntentParam; subclasses set their own content view.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The fragment shown by addOrShowFragment.
     */
    protected Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIntentParam(getIntent());
    }

    protected abstract void initIntentParam(Intent intent);

    /**
     * Hides the current fragment, then adds or shows the given one in containerId.
     */
    protected void addOrShowFragment(int containerId, FragmentTransaction transaction, Fragment fragment) {
        if (fragment == currentFragment) {
            return;
        }
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        if (!fragment.isAdded()) {
            transaction.add(containerId, fragment);
        } else {
            transaction.show(fragment);
        }
        transaction.commitAllowingStateLoss();
        currentFragment = fragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
