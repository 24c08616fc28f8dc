/*
 * Draws one block of text centred in the view, wrapped to at most the view's width less four
 * paddings, over a background fill and, when enabled, a dashed white outline, and turns a tap on
 * that block into an edit request. Each setter changes the text or one of the paints and
 * invalidates, so the next onDraw rebuilds the layout. makeLayout is the one place that sets
 * mTextRect, and onDraw and onTouchEvent both call it first, so drawing and hit-testing use the
 * same rectangle for the current size and text. An empty text draws nothing and leaves touches
 * unconsumed.
 */
package com.quavadex.pictureproj.widget.stickeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 文字贴纸：在图片中央绘制文字（字体、颜色、背景色可设），可显示虚线辅助框，点击文字回调编辑
 */
public class TextStickerView extends View {

    private String mText = "";
    private TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private Paint mBgPaint = new Paint();
    private Paint mHelpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect mTextRect = new Rect();
    /**
     * Gap in pixels between the text and the edge of mTextRect: 8 dp, so 16 px at density 2.
     */
    private int mPadding;
    private boolean isShowHelpBox = true;
    private EditText mEditText;
    private OnEditClickListener mEditClickListener;

    public interface OnEditClickListener {
        void onEditClick(View view);
    }

    public TextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mPadding = (int) (8 * density);
        mTextPaint.setTextSize(24 * density);
        mBgPaint.setColor(Color.TRANSPARENT);
        mHelpPaint.setColor(Color.WHITE);
        mHelpPaint.setStyle(Paint.Style.STROKE);
        mHelpPaint.setStrokeWidth(2 * density);
        // Dashes of 6 dp drawn and 4 dp skipped, starting at phase 0.
        mHelpPaint.setPathEffect(new DashPathEffect(new float[]{6 * density, 4 * density}, 0));
    }

    public void setEditText(EditText editText) {
        this.mEditText = editText;
    }

    public void setOnEditClickListener(OnEditClickListener listener) {
        this.mEditClickListener = listener;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        mTextPaint.setTypeface(typeface);
        invalidate();
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    public void setTextBgColor(int color) {
        mBgPaint.setColor(color);
        invalidate();
    }

    public void setShowHelpBox(boolean showHelpBox) {
        this.isShowHelpBox = showHelpBox;
        invalidate();
    }

    /**
     * Wraps the text at the view's width, centred, and sets mTextRect to the text plus a padding:
     * the area of the background, the help box and the tap.
     */
    private StaticLayout makeLayout() {
        // The width is the text's one-line width, capped at the view width minus four paddings.
        // For example, a 1080 px view at density 3 (padding 24) caps at 984, so a 1200 px line
        // wraps while a 300 px line keeps its own width. The cap leaves one padding inside
        // mTextRect and one more outside it on each side.
        int textWidth = (int) Math.ceil(Math.min(Layout.getDesiredWidth(mText, mTextPaint), getWidth() - 4 * mPadding));
        StaticLayout layout = new StaticLayout(mText, mTextPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        // Centres by halving the leftover width and height with integer division; the rect then
        // reaches one padding past the text on every side.
        int left = (getWidth() - textWidth) / 2;
        int top = (getHeight() - layout.getHeight()) / 2;
        mTextRect.set(left - mPadding, top - mPadding, left + textWidth + mPadding, top + layout.getHeight() + mPadding);
        return layout;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing to draw, and mTextRect keeps its last value.
        if (mText.length() == 0) {
            return;
        }
        StaticLayout layout = makeLayout();
        // Background first so the text lands on it; the outline comes last so it sits above both.
        canvas.drawRect(mTextRect, mBgPaint);
        canvas.save();
        // StaticLayout draws from its own origin, so the canvas is moved to the text's top-left
        // corner (the rect inset by the padding) and restored afterwards, so that the outline uses
        // view coordinates.
        canvas.translate(mTextRect.left + mPadding, mTextRect.top + mPadding);
        layout.draw(canvas);
        canvas.restore();
        if (isShowHelpBox) {
            canvas.drawRect(mTextRect, mHelpPaint);
        }
    }

    /**
     * A tap on the text focuses the bound EditText and calls the edit listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mText.length() == 0) {
            return false;
        }
        // Recomputed here so the hit test matches the current size and text even if no draw has
        // run since they changed.
        makeLayout();
        if (!mTextRect.contains((int) event.getX(), (int) event.getY())) {
            return false;
        }
        // Down and move events inside the rect return true so that the up event reaches this view;
        // only the up starts editing. setEditText and setOnEditClickListener must have been called
        // before that.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mEditText.requestFocus();
            mEditClickListener.onEditClick(this);
        }
        return true;
    }
}
