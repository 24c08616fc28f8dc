package com.quavadex.pictureproj.mgr;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class PrefMgr {

    private SharedPreferences sp;

    private PrefMgr(Context context) {
        sp = context.getSharedPreferences("pictureproj", Context.MODE_PRIVATE);
    }

    /**
     * A light wrapper; the system keeps one SharedPreferences per file, so every instance sees the same data.
     */
    public static PrefMgr getInstance(Context context) {
        return new PrefMgr(context);
    }

    public String getString(String key) {
        return sp.getString(key, null);
    }

    public void saveString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }

    public Set<String> getSetList(String key) {
        return sp.getStringSet(key, null);
    }

    /**
     * Adds value to the stored set. The set returned by SharedPreferences must not be changed, so a copy is saved.
     */
    public void saveSetList(String key, String value) {
        Set<String> set = new HashSet<String>();
        Set<String> old = sp.getStringSet(key, null);
        if (old != null) {
            set.addAll(old);
        }
        set.add(value);
        sp.edit().putStringSet(key, set).apply();
    }
}
