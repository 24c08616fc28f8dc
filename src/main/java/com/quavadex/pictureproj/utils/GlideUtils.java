/*
 * Loads an image from a URL into an ImageView through Glide, showing one drawable resource while
 * loading and on failure. There are three variants: one with a low-resolution preview, one
 * without, and one cropped into a circle.
 */
package com.quavadex.pictureproj.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * resId is the placeholder and the error image; a null url shows it too.
 */
public class GlideUtils {

    public static void setImageViewByThumb(Context context, String url, int resId, ImageView imageView) {
        // thumbnail(0.1f) first shows the same image at a tenth of its size until the full image
        // is ready.
        Glide.with(context).load(url).placeholder(resId).error(resId).thumbnail(0.1f).into(imageView);
    }

    public static void setImageViewNoThumb(Context context, String url, int resId, ImageView imageView) {
        Glide.with(context).load(url).placeholder(resId).error(resId).into(imageView);
    }

    public static void setRoundImageView(final Context context, String url, int resId, final ImageView imageView) {
        // asBitmap makes the target receive a Bitmap it can wrap, and centerCrop fills the view's
        // shape before the circle is cut.
        Glide.with(context).load(url).asBitmap().placeholder(resId).error(resId).centerCrop()
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Wraps the loaded bitmap so it can be clipped to a circle instead of
                        // being set directly.
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        drawable.setCircular(true);
                        imageView.setImageDrawable(drawable);
                    }
                });
    }
}
