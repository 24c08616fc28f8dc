/*
 * Compound view made of an edit box and an icon that opens a list popup anchored to the whole
 * view. setAdapter supplies the choices and writes the picked item's text into the box, which
 * stays freely editable. The hint, maximum length and icon visibility are set from outside, and
 * getText reads the current text.
 */
package com.quavadex.pictureproj.widget.dropeditor;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;

import com.quavadex.pictureproj.R;

/**
 * 带下拉选项的输入框：点击下拉图标弹出列表，选中项填入输入框
 */
public class DropEditText extends LinearLayout {

    private EditText editText;
    private ImageView dropIcon;
    private ListPopupWindow popupWindow;

    public DropEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the layout into this view, so the edit box and icon below are found as its
        // children.
        LayoutInflater.from(context).inflate(R.layout.widget_drop_edit_text, this);
        editText = findViewById(R.id.widget_drop_edit_text_edit);
        dropIcon = findViewById(R.id.widget_drop_edit_text_icon);
        popupWindow = new ListPopupWindow(context);
        // Anchored to the whole view rather than the icon. With the default width, the list then
        // matches this view's width.
        popupWindow.setAnchorView(this);
        // Modal, so touches outside close the popup and do not reach the views underneath.
        popupWindow.setModal(true);
        dropIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.show();
            }
        });
    }

    public void setDropIconVisibility(boolean visible) {
        // GONE gives the icon's space back to the layout instead of leaving an empty gap.
        dropIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The chosen item's text replaces the edit box content.
     */
    public void setAdapter(final BaseAdapter adapter) {
        popupWindow.setAdapter(adapter);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // String.valueOf accepts any item type and writes "null" for a null item. The
                // popup closes right after the text is set.
                editText.setText(String.valueOf(adapter.getItem(position)));
                popupWindow.dismiss();
            }
        });
    }

    public void setEditTextHint(String hint) {
        editText.setHint(hint);
    }

    public void setEditTextMaxLength(int maxLength) {
        // Replaces any filters already on the box. Text longer than maxLength is cut off, whether
        // it is typed or set in code.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public String getText() {
        return editText.getText().toString();
    }
}
