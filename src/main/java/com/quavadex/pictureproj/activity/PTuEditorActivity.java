/*
 * Lets the user caption an expression image: the image named by the ExpressionBean extra is shown,
 * a TextStickerView is placed in stickerEditContainer, and four pager tabs feed caption text,
 * typeface, text color and background color into that sticker. Text typed into editText is trimmed
 * and mirrored into the sticker, and the sticker's edit callback is swapped as that text changes.
 * Saving renders the whole container to a bitmap, writes it to a cache file and opens
 * PTuEditorFinishActivity with its path and the bean's name. onCreate's order matters: bean is
 * read first, then views are bound, and only then is the sticker wired to them.
 */
package com.quavadex.pictureproj.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.base.BaseActivity;
import com.quavadex.pictureproj.base.BaseFragment;
import com.quavadex.pictureproj.fragment.PTuEditorFragment;
import com.quavadex.pictureproj.mgr.AppPathMgr;
import com.quavadex.pictureproj.utils.GlideUtils;
import com.quavadex.pictureproj.vo.ExpressionBean;
import com.quavadex.pictureproj.widget.stickeditor.TextStickerView;

import java.io.File;

public class PTuEditorActivity extends BaseActivity implements View.OnClickListener, BaseFragment.OnFragmentInteractionListener {

    private ImageView iconBack;
    private TextView title;
    private TextView saveBtn;
    private ImageView editorImage;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private RelativeLayout stickerEditContainer;
    private EditText editText;
    /**
     * Read once in onCreate from the "ExpressionBean" extra; setViewInfo and the first tab's
     * fragment both use it, so the activity expects that extra to be present.
     */
    private ExpressionBean bean;

    /**
     * Created in code rather than from the layout, and added to stickerEditContainer so it is part
     * of what the save snapshot draws.
     */
    private TextStickerView mTextStickerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_tu_layout);
        bean = (ExpressionBean) getIntent().getSerializableExtra("ExpressionBean");
        // initView must run before createTextStickView, which adds the sticker to
        // stickerEditContainer and links editText, both bound in initView.
        initView();
        createTextStickView();
        initEditWatchListener();
        setViewInfo();
    }

    @Override
    protected void initIntentParam(Intent intent) {

    }

    private void initView() {
        iconBack = findViewById(R.id.activity_p_tu_left_icon);
        iconBack.setOnClickListener(this);
        title = findViewById(R.id.activity_p_tu_title);
        saveBtn = findViewById(R.id.activity_p_tu_save);
        saveBtn.setOnClickListener(this);
        editorImage = findViewById(R.id.activity_p_tu_image);
        tabLayout = findViewById(R.id.activity_p_tu_tabLayout);
        viewPager = findViewById(R.id.activity_p_tu_viewPager);
        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(myViewPagerAdapter);
        // With four pages, a limit of 3 keeps every page alive from any current tab, so all four
        // fragments and the listeners attached to them in getItem stay in place.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(0);

        // Tab labels come from MyViewPagerAdapter.getPageTitle, so the tab order matches getItem's
        // positions 0 to 3.
        tabLayout.setupWithViewPager(viewPager);

        stickerEditContainer = findViewById(R.id.activity_p_tu_stickerEdit_container);
        editText = findViewById(R.id.activity_p_tu_edittext);
    }

    private void initEditWatchListener(){

    }

    private void createTextStickView() {
        mTextStickerView = new TextStickerView(this,null);
        // Wrap-content size, aligned to the container's top edge.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mTextStickerView.setLayoutParams(params);
        stickerEditContainer.addView(mTextStickerView);
        // Links the sticker to the input field; the edit listener below fills that field from the
        // sticker's current text and puts the cursor at its end.
        mTextStickerView.setEditText(editText);
        mTextStickerView.setOnEditClickListener(new TextStickerView.OnEditClickListener() {
            @Override
            public void onEditClick(View view) {
                editText.setText(mTextStickerView.getText());
                editText.setSelection(mTextStickerView.getText().length());
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Leading and trailing spaces are dropped before the sticker sees the text, so "
                // hi " shows as "hi" while editText keeps the spaces.
                String text = editable.toString().trim();
                mTextStickerView.setText(text);
                // With one argument, isEquals is true exactly when text is non-empty. Empty text
                // installs the copy-back edit listener and non-empty text installs a no-op one.
                // The listener is replaced on every change.
                if(!isEquals(text)){
                    mTextStickerView.setOnEditClickListener(new TextStickerView.OnEditClickListener() {
                        @Override
                        public void onEditClick(View view) {
                            editText.setText(mTextStickerView.getText());
                            editText.setSelection(mTextStickerView.getText().length());
                        }
                    });
                }else{
                    mTextStickerView.setOnEditClickListener(new TextStickerView.OnEditClickListener() {
                        @Override
                        public void onEditClick(View view) {

                        }
                    });
                }


            }
        });
    }

    private void setViewInfo() {
        // Title and image come from the bean passed in the intent; bean.url and
        // R.drawable.default_img are handed to GlideUtils for editorImage.
        title.setText(bean.name);
        GlideUtils.setImageViewNoThumb(this,bean.url, R.drawable.default_img,editorImage);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == iconBack.getId()){
            finish();
        }else if (id == saveBtn.getId()){
            // The help box is hidden before the snapshot so it is not drawn into the saved image.
            mTextStickerView.setShowHelpBox(false);
            // Save stays disabled while the bitmap is drawn and written, and is enabled again once
            // the next screen has been started.
            saveBtn.setEnabled(false);
            // Captures stickerEditContainer with everything drawn inside it, including the
            // sticker.
            Bitmap bitmap = createViewBitmap(stickerEditContainer);
            // The millisecond timestamp keeps file names distinct between saves, giving names of
            // the form bitmapCache<millis>.jpg.
            String nameStr = "bitmapCache" + System.currentTimeMillis() + ".jpg";
            File file = AppPathMgr.getInstance().saveBitmap2CacheFile(nameStr,bitmap);
            Intent intentActivity = new Intent(this,PTuEditorFinishActivity.class);
            // The finish screen gets the absolute path plus the bean's name as its title; this
            // activity is not finished, so it stays on the back stack behind that screen.
            intentActivity.putExtra("filePath",file.getAbsolutePath());
            intentActivity.putExtra("title",bean.name);
            startActivity(intentActivity);
            saveBtn.setEnabled(true);
        }
    }

    @Override
    public void onFragmentInteraction(Bundle result) {

    }

    /**
     * Builds the four editor tabs; each position maps to PTuEditorFragment.newInstance(position +
     * 1) and attaches one listener that pushes that tab's choice onto mTextStickerView.
     */
    public class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment currentFragment = null;
            switch (position){
                case 0:
                    // Only the first tab receives the bean, together with mode 1.
                    PTuEditorFragment fragment = PTuEditorFragment.newInstance(1,bean);
                    fragment.setOnTextContentSelectListener(new PTuEditorFragment.OnTextContentSelectListener() {
                        @Override
                        public void OnTextContentSelect(String content) {
                            // Setting editText also fires the watcher in createTextStickView,
                            // which sets the sticker again with the trimmed text and swaps its
                            // edit listener.
                            mTextStickerView.setText(content);
                            editText.setText(content);
                        }
                    });
                    currentFragment = fragment;
                    break;
                case 1:
                    fragment = PTuEditorFragment.newInstance(2);
                    fragment.setOnTextTypefaceSelectListener(new PTuEditorFragment.OnTextTypefaceSelectListener() {
                        @Override
                        public void OnTextTypefaceSelect(Typeface typeface) {
                            mTextStickerView.setTypeface(typeface);
                        }
                    });
                    currentFragment = fragment;
                    break;
                case 2:
                    fragment = PTuEditorFragment.newInstance(3);
                    fragment.setOnTextColorSelectListener(new PTuEditorFragment.OnTextColorSelectListener() {
                        @Override
                        public void OnTextColorSelect(String color) {
                            // Color.parseColor throws IllegalArgumentException for a string it
                            // cannot parse.
                            mTextStickerView.setTextColor(Color.parseColor(color));
                        }
                    });
                    currentFragment = fragment;
                    break;
                case 3:
                    fragment = PTuEditorFragment.newInstance(4);
                    fragment.setOnTextBgColorSelectListener(new PTuEditorFragment.OnTextBgColorSelectListener() {
                        @Override
                        public void OnTextBgColorSelect(String color) {
                            mTextStickerView.setTextBgColor(Color.parseColor(color));
                        }
                    });
                    currentFragment = fragment;
                    break;
                // getCount returns 4, so the pager only asks for positions 0 to 3; any other
                // position yields null.
                default:
                    break;
            }
            return currentFragment;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Labels in tab order: hot captions, font choice, font color, background color.
            CharSequence currentTitle = "";
            switch (position){
                case 0:
                    currentTitle = "热门配文";
                    break;
                case 1:
                    currentTitle = "字体选择";
                    break;
                case 2:
                    currentTitle = "字体颜色";
                    break;
                case 3:
                    currentTitle = "背景颜色";
                    break;
                default:
                    currentTitle = super.getPageTitle(position);
                    break;
            }
            return currentTitle;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Delegates unchanged to FragmentPagerAdapter, which reuses a fragment already held by
            // the FragmentManager instead of calling getItem again, so the listeners above are
            // attached only to newly created fragments.
            return super.instantiateItem(container, position);
        }
    }

    /**
     * 判断所有字符串是否都非空且相等（忽略大小写）
     */
    public static boolean isEquals(String ... args) {
        // Each argument is compared with the previous one ignoring case; for example ("Hi", "hi")
        // gives true, ("Hi", "Ho") false, ("Hi", "") false, and a call with no arguments returns
        // true.
        String last = null;
        for (int i = 0; i < args.length; i++) {
            String str = args[i];
            if (TextUtils.isEmpty(str)) {
                return false;
            }
            if (last == null || str.equalsIgnoreCase(last)) {
                last = str;
            } else {
                return false;
            }
        }
        return true;
    }

    public Bitmap createViewBitmap(View v) {
        // Sized from the view's current width and height, so the view must already be laid out;
        // Bitmap.createBitmap throws IllegalArgumentException when either is 0. ARGB_8888 uses 4
        // bytes per pixel, so 1080 x 1080 needs 4,665,600 bytes.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(),
                v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Renders the view and its children onto the canvas backed by the new bitmap.
        v.draw(canvas);
        return bitmap;
    }
}
