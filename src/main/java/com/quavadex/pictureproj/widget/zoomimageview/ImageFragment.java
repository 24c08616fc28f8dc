/*
 * Builds a fragment whose whole view is one ImageView. newInstance stores the address under the
 * "image" argument, onCreateView inflates the view and loads that address into it with Glide, and
 * taps are forwarded to the listener if one has been set.
 */
package com.quavadex.pictureproj.widget.zoomimageview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quavadex.pictureproj.R;

/**
 * One page of ImageViewPagerAdapter: the image at the "image" argument (a local path or a URL).
 */
public class ImageFragment extends Fragment {

    /**
     * Taps are ignored while this is null. It is not stored in the arguments, so a fragment
     * recreated by the system has no listener until one is set again.
     */
    private OnFragmentClickListener listener;

    public interface OnFragmentClickListener {
        void OnFragmentClick();
    }

    public static ImageFragment newInstance(String url) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString("image", url);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnFragmentClickListener(OnFragmentClickListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout's root must be an ImageView for this cast; attachToRoot is false because the
        // fragment manager adds the view to the container itself.
        ImageView imageView = (ImageView) inflater.inflate(R.layout.fragment_zoom_image, container, false);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnFragmentClick();
                }
            }
        });
        // Glide.with(this) ties the load to this fragment's lifecycle.
        Glide.with(this).load(getArguments().getString("image")).into(imageView);
        return imageView;
    }
}
