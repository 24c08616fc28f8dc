// Stand-in for Banner 1.3 (com.youth:banner), which no registry serves here (only the AndroidX 2.x):
// a pager of images.
package com.youth.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class Banner extends ViewPager {
    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Style 0 is no indicator, the only style the code sets; this stand-in draws none.
    public void setBannerStyle(int style) {
    }

    // The code only turns auto-play off; this stand-in never turns by itself.
    public void isAutoPlay(boolean autoPlay) {
    }

    public void setImages(final Object[] images) {
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView v = new ImageView(getContext());
                v.setScaleType(ImageView.ScaleType.CENTER_CROP);
                v.setImageResource((Integer) images[position]);
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }
}
