/*
 * onAttach fetches the ACache before any view exists, then onCreateView inflates the subclass's
 * layout into rootView and calls initView, initListener and initData in that order. Subclasses
 * therefore look up views in initView, attach listeners to them next, and may use dataCache and
 * gson while loading data.
 */
package com.quavadex.pictureproj.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.quavadex.pictureproj.utils.ACache;

/**
 * Inflates setFragmentLayoutID() into rootView, then runs initView, initListener and initData.
 */
public abstract class BaseFragment extends Fragment {

    protected View rootView;
    protected Gson gson = new Gson();
    protected ACache dataCache;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        dataCache = ACache.get(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(setFragmentLayoutID(), container, false);
        initView();
        initListener();
        initData();
        return rootView;
    }

    public abstract int setFragmentLayoutID();

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Bundle bundle);
    }
}
