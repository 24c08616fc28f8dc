/*
 * Shows one of four pickers for styling text, chosen by the "type" argument: 1 lists text pieces
 * split from a bean's content, 2 lists typefaces, 3 lists text colours and 4 lists background
 * colours. initView reads type and picks a layout manager. initData then fills the matching list,
 * attaches its adapter and at once reports the preselected value to that mode's listener. Each
 * adapter keeps at most one row highlighted: a tap toggles that row, clears the others, redraws
 * the list and passes the tapped row's value to the listener. The four lists are fields shared by
 * initData and the inner adapters.
 */
package com.quavadex.pictureproj.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.base.BaseFragment;
import com.quavadex.pictureproj.vo.ExpressionBean;
import com.quavadex.pictureproj.vo.StringText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PTuEditorFragment extends BaseFragment {
    private XRecyclerView xRecyclerView;
    /**
     * Picker mode from the arguments: 1 content, 2 typeface, 3 text colour, 4 background colour;
     * any other value builds neither a layout manager nor an adapter.
     */
    private int type;
    private ArrayList<StringText> textList = new ArrayList<>();
    private ArrayList<StringText> textBgColorList = new ArrayList<>();
    private ArrayList<StringText> textColorList = new ArrayList<>();
    private ArrayList<StringText> textFontList = new ArrayList<>();
    private TextAdapter textAdapter;
    private TextFontAdapter textFontAdapter;
    private TextColorAdapter textColorAdapter;
    private TextBgAdapter textBgAdapter;
    /**
     * Holds the "&"-separated pieces of the bean's content in mode 1; initData replaces it.
     */
    private List<String> stringList = new ArrayList<>();

    //设置内容的
    private OnTextContentSelectListener textContentSelectListener;

    /**
     * Receives the first text piece when the list loads, then the text of each tapped row.
     */
    public interface OnTextContentSelectListener {
        void OnTextContentSelect(String content);
    }

    //设置字体的
    private OnTextTypefaceSelectListener typefaceSelectListener;

    /**
     * Receives Typeface.DEFAULT when the list loads, then the typeface of each tapped row.
     */
    public interface OnTextTypefaceSelectListener {
        void OnTextTypefaceSelect(Typeface typeface);
    }

    //设置字体颜色的
    private OnTextColorSelectListener textColorSelectListener;

    /**
     * Receives a colour string in "#rrggbb" form, "#ffffff" when the list loads.
     */
    public interface OnTextColorSelectListener {
        void OnTextColorSelect(String color);
    }

    //设置字体背景颜色的
    private OnTextBgColorSelectListener bgColorSelectListener;

    /**
     * Receives "#00000000" when the list loads, then the colour string of each tapped entry.
     */
    public interface OnTextBgColorSelectListener {
        void OnTextBgColorSelect(String bgColor);
    }


    /**
     * Stores type in the arguments bundle, which Android keeps when it recreates the fragment.
     * This overload stores no "bean", so mode 1 built from it shows no rows.
     */
    public static PTuEditorFragment newInstance(int type) {
        PTuEditorFragment fragment = new PTuEditorFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The bean travels as a Serializable, so ExpressionBean must implement Serializable. Only mode
     * 1 reads it.
     */
    public static PTuEditorFragment newInstance(int type, ExpressionBean bean) {
        PTuEditorFragment fragment = new PTuEditorFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putSerializable("bean", bean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        // Clearing all four lists first stops a repeated call from appending duplicate entries.
        textList.clear();
        textBgColorList.clear();
        textColorList.clear();
        textFontList.clear();
        if (type == 1) {               //文字内容

            ExpressionBean bean = (ExpressionBean) getArguments().getSerializable("bean");

            // Uses the content of the first imageInputList entry. A null bean, or null or empty
            // content, leaves the list empty, attaches no adapter and reports nothing.
            String content = bean != null ? bean.imageInputList.get(0).content : null;
            if (bean != null && content != null && content.length() > 0) {
                // Each "&"-separated piece becomes one row. For example "a&b&c" gives rows a, b
                // and c, with a highlighted and reported. split drops trailing empty pieces, so
                // "a&b&" also gives only two rows.
                String[] split = content.split("&");
                stringList = Arrays.asList(split);
                if (stringList != null && stringList.size() > 0) {
                    for (int i = 0; i < stringList.size(); i++) {
                        StringText stringText = new StringText();
                        // Only the first row starts highlighted, so the row shown as selected
                        // matches the value reported below.
                        if (i == 0) {
                            stringText.isHighLite = true;
                        }
                        stringText.string = stringList.get(i);
                        textList.add(stringText);
                    }
                    textAdapter = new TextAdapter();
                    xRecyclerView.setAdapter(textAdapter);
                    textAdapter.notifyDataSetChanged();
                    // Reports the first piece right away so the host starts with a value; the
                    // content listener must already be registered.
                    textContentSelectListener.OnTextContentSelect(textList.get(0).string);
                }
            }
        } else if (type == 2) {          //首字字体

            // Four fixed fonts. The first, Typeface.DEFAULT, starts highlighted and is the one
            // reported.
            StringText stringText1 = new StringText();
            stringText1.isHighLite = true;
            stringText1.string = "字体样式一";
            stringText1.typeface = Typeface.DEFAULT;
            textFontList.add(stringText1);

            StringText stringText2 = new StringText();
            stringText2.string = "字体样式二";
            // Loads the font from the app's assets; createFromAsset throws if the named file is
            // not there.
            stringText2.typeface = Typeface.createFromAsset(getResources().getAssets(), "jiankaiti.ttf");
            textFontList.add(stringText2);

            StringText stringText3 = new StringText();
            stringText3.string = "字体样式三";
            stringText3.typeface = Typeface.createFromAsset(getResources().getAssets(), "jiankatong.ttf");
            textFontList.add(stringText3);

            StringText stringText4 = new StringText();
            stringText4.string = "字体样式四";
            stringText4.typeface = Typeface.createFromAsset(getResources().getAssets(), "jianmeihei.ttf");
            textFontList.add(stringText4);


            textFontAdapter = new TextFontAdapter();
            xRecyclerView.setAdapter(textFontAdapter);
            textFontAdapter.notifyDataSetChanged();
            // Reports the preselected default typeface, matching the highlighted first row.
            typefaceSelectListener.OnTextTypefaceSelect(Typeface.DEFAULT);
        } else if (type == 3) {      //首字颜色
            // Ten fixed colours. The first, "#ffffff", starts highlighted and is reported. In the
            // five-column grid they fill two rows of five.
            StringText stringText = new StringText();
            stringText.string = "#ffffff";
            stringText.isHighLite = true;
            textColorList.add(stringText);

            StringText stringText1 = new StringText();
            stringText1.string = "#000000";
            textColorList.add(stringText1);

            StringText stringText2 = new StringText();
            stringText2.string = "#ff0000";
            textColorList.add(stringText2);

            StringText stringText3 = new StringText();
            stringText3.string = "#F2E200";
            textColorList.add(stringText3);

            StringText stringText4 = new StringText();
            stringText4.string = "#14DB35";
            textColorList.add(stringText4);

            StringText stringText5 = new StringText();
            stringText5.string = "#13D4DB";
            textColorList.add(stringText5);

            StringText stringText6 = new StringText();
            stringText6.string = "#5A57FF";
            textColorList.add(stringText6);

            StringText stringText7 = new StringText();
            stringText7.string = "#F00AAD";
            textColorList.add(stringText7);

            StringText stringText8 = new StringText();
            stringText8.string = "#FFB30D";
            textColorList.add(stringText8);

            StringText stringText9 = new StringText();
            stringText9.string = "#20E0FF";
            textColorList.add(stringText9);

            textColorAdapter = new TextColorAdapter();
            xRecyclerView.setAdapter(textColorAdapter);
            textColorAdapter.notifyDataSetChanged();
            textColorSelectListener.OnTextColorSelect("#ffffff");
        } else if (type == 4) {  //首字背景颜色
            // Same nine opaque colours as the text palette but none highlighted, plus a
            // transparent entry added last. TextBgAdapter draws the last position with its own
            // drawable, so that entry must stay at the end.
            StringText stringText = new StringText();
            stringText.string = "#ffffff";
            textBgColorList.add(stringText);

            StringText stringText1 = new StringText();
            stringText1.string = "#000000";
            textBgColorList.add(stringText1);

            StringText stringText2 = new StringText();
            stringText2.string = "#ff0000";
            textBgColorList.add(stringText2);

            StringText stringText3 = new StringText();
            stringText3.string = "#F2E200";
            textBgColorList.add(stringText3);

            StringText stringText4 = new StringText();
            stringText4.string = "#14DB35";
            textBgColorList.add(stringText4);

            StringText stringText5 = new StringText();
            stringText5.string = "#13D4DB";
            textBgColorList.add(stringText5);

            StringText stringText6 = new StringText();
            stringText6.string = "#5A57FF";
            textBgColorList.add(stringText6);

            StringText stringText7 = new StringText();
            stringText7.string = "#F00AAD";
            textBgColorList.add(stringText7);

            StringText stringText8 = new StringText();
            stringText8.string = "#FFB30D";
            textBgColorList.add(stringText8);

            StringText stringText9 = new StringText();
            stringText9.string = "#00000000";
            // The transparent entry is the one reported first below, so it starts highlighted.
            stringText9.isHighLite = true;
            textBgColorList.add(stringText9);

            textBgAdapter = new TextBgAdapter();
            xRecyclerView.setAdapter(textBgAdapter);
            textBgAdapter.notifyDataSetChanged();
            bgColorSelectListener.OnTextBgColorSelect("#00000000");
        }
    }

    @Override
    protected void initView() {
        // Bundle.getInt returns 0 when "type" is missing. Zero matches no branch here or in
        // initData, so the picker stays empty.
        type = getArguments().getInt("type");
        xRecyclerView = rootView.findViewById(R.id.fragment_p_tu_editor_XRecyclerView);
        // Pull-to-refresh is off because the lists are fixed or built from the arguments.
        xRecyclerView.setPullRefreshEnabled(false);

        if (type == 1) {         //文字内容
            // Text pieces show one per row in a vertical list.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());                 //one
            linearLayoutManager.setAutoMeasureEnabled(true);
            xRecyclerView.setLayoutManager(linearLayoutManager);
        } else if (type == 2) { //首字字体
            // The four font samples fill two rows of two.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);    //two
            gridLayoutManager.setAutoMeasureEnabled(true);
            xRecyclerView.setLayoutManager(gridLayoutManager);
        } else if (type == 3) { //首字颜色
            // Ten colour swatches in five columns give two rows of five.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 5);    //five
            gridLayoutManager.setAutoMeasureEnabled(true);
            xRecyclerView.setLayoutManager(gridLayoutManager);
        } else if (type == 4) { //首字背景
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 5);       //five
            gridLayoutManager.setAutoMeasureEnabled(true);
            xRecyclerView.setLayoutManager(gridLayoutManager);
        }
    }

    @Override
    public int setFragmentLayoutID() {
        return R.layout.fragment_p_tu_editor_layout;
    }

    /**
     * Renders textList: each row shows its text, plus a dot that is visible only on the
     * highlighted row.
     */
    private class TextAdapter extends RecyclerView.Adapter<ViewHolderText> {


        @Override
        public ViewHolderText onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_editor_text, viewGroup, false);
            ViewHolderText viewHolderText = new ViewHolderText(view);
            return viewHolderText;
        }

        @Override
        public void onBindViewHolder(ViewHolderText holder, int position) {
            StringText stringText = textList.get(position);
            if (stringText != null) {
                holder.content.setText(stringText.string);
                if (stringText.isHighLite) {        //高亮的
                    holder.dot.setVisibility(View.VISIBLE);
                    holder.content.setSelected(true);
                } else {
                    // INVISIBLE rather than GONE keeps the dot's space, so the text does not shift
                    // when the selection changes.
                    holder.dot.setVisibility(View.INVISIBLE);
                    holder.content.setSelected(false);
                }
                // A new click listener is bound on every bind and captures this row's item and
                // position. The full refresh after a tap rebinds every row, so the captured
                // positions stay current.
                holder.content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggle: tapping the already highlighted row clears it, leaving no row
                        // highlighted, yet its text is still reported below.
                        if (stringText.isHighLite) {
                            stringText.isHighLite = false;
                        } else {
                            stringText.isHighLite = true;
                        }

                        // Clears the flag on every other row so at most one stays highlighted; the
                        // set at the tapped index puts back the same object.
                        for (int i = 0; i < textList.size(); i++) {
                            if (i != position) {
                                StringText stringText2 = textList.get(i);
                                stringText2.isHighLite = false;
                            } else {
                                textList.set(position, stringText);
                            }
                        }
                        // A full refresh is needed because both the old and the new highlighted
                        // rows must be redrawn.
                        textAdapter.notifyDataSetChanged();
                        if (textContentSelectListener != null)
                            textContentSelectListener.OnTextContentSelect(stringText.string);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return textList.size();
        }
    }

    /**
     * Caches the text view and the selection dot of one text row.
     */
    public static class ViewHolderText extends RecyclerView.ViewHolder {
        public TextView content;
        public ImageView dot;

        public ViewHolderText(View v) {
            super(v);
            content = v.findViewById(R.id.item_editor_text_content);
            dot = v.findViewById(R.id.item_editor_text_dot);

        }
    }

    /**
     * Renders textFontList: each row shows its label drawn in its own typeface, and the selection
     * shows only through setSelected on the text view.
     */
    private class TextFontAdapter extends RecyclerView.Adapter<ViewHolderTextFont> {


        @Override
        public ViewHolderTextFont onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_editor_text_font, viewGroup, false);
            ViewHolderTextFont holder = new ViewHolderTextFont(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolderTextFont holder, int position) {
            StringText stringText = textFontList.get(position);
            if (stringText != null) {
                // The typeface is applied along with the text so a recycled row never keeps the
                // previous entry's font.
                holder.content.setTypeface(stringText.typeface);
                holder.content.setText(stringText.string);
                if (stringText.isHighLite) {        //高亮的
                    holder.content.setSelected(true);
                } else {
                    holder.content.setSelected(false);
                }
                holder.content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same toggle-and-clear rule as the text list: at most one font is
                        // highlighted, and a tap that clears the highlight still reports that
                        // typeface.
                        if (stringText.isHighLite) {
                            stringText.isHighLite = false;
                        } else {
                            stringText.isHighLite = true;
                        }

                        for (int i = 0; i < textFontList.size(); i++) {
                            if (i != position) {
                                StringText stringText2 = textFontList.get(i);
                                stringText2.isHighLite = false;
                            } else {
                                textFontList.set(position, stringText);
                            }
                        }
                        textFontAdapter.notifyDataSetChanged();
                        if (typefaceSelectListener != null)
                            typefaceSelectListener.OnTextTypefaceSelect(stringText.typeface);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return textFontList.size();
        }
    }

    /**
     * Caches the text view of one font row.
     */
    public static class ViewHolderTextFont extends RecyclerView.ViewHolder {
        public TextView content;

        public ViewHolderTextFont(View v) {
            super(v);
            content = v.findViewById(R.id.item_editor_text_font_content);
        }
    }

    /**
     * Renders textColorList as round swatches. The highlighted swatch also shows a "choose" ring
     * painted in the same colour.
     */
    private class TextColorAdapter extends RecyclerView.Adapter<ViewHolderTextColor> {

        @Override
        public ViewHolderTextColor onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_editor_text_color, viewGroup, false);
            ViewHolderTextColor holder = new ViewHolderTextColor(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolderTextColor holder, int position) {
            StringText stringText = textColorList.get(position);
            if (stringText != null) {
                //背景
                GradientDrawable myGrad = (GradientDrawable) holder.content.getBackground();
                myGrad.setColor(Color.parseColor(stringText.string));
                // The first entry, "#ffffff", gets a 3-pixel "#cccccc" stroke and every other
                // swatch gets a white one, so the white swatch still has a visible grey outline.
                if (position != 0) {
                    myGrad.setStroke(3, Color.parseColor("#ffffff"));//边框
                } else {
                    myGrad.setStroke(3, Color.parseColor("#cccccc"));//边框
                }

                if (stringText.isHighLite) {        //高亮的
                    // The ring is repainted on each bind with the same colour and stroke rule,
                    // because a recycled holder may still carry another colour.
                    GradientDrawable chooseGrad = (GradientDrawable) holder.choose.getBackground();
                    chooseGrad.setColor(Color.parseColor(stringText.string));
                    if (position != 0) {
                        chooseGrad.setStroke(3, Color.parseColor("#ffffff"));//边框
                    } else {
                        chooseGrad.setStroke(3, Color.parseColor("#cccccc"));//边框
                    }
                    holder.choose.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the ring's space, so the swatches do not move as the
                    // selection changes.
                    holder.choose.setVisibility(View.INVISIBLE);
                }
                holder.content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (stringText.isHighLite) {
                            stringText.isHighLite = false;
                        } else {
                            stringText.isHighLite = true;
                        }

                        // Same single-highlight rule as the other lists; tapping the highlighted
                        // swatch clears it but still reports its colour.
                        for (int i = 0; i < textColorList.size(); i++) {
                            if (i != position) {
                                StringText stringText2 = textColorList.get(i);
                                stringText2.isHighLite = false;
                            } else {
                                textColorList.set(position, stringText);
                            }
                        }
                        textColorAdapter.notifyDataSetChanged();
                        if (textColorSelectListener != null) {
                            textColorSelectListener.OnTextColorSelect(stringText.string);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return textColorList.size();
        }
    }


    /**
     * Caches the swatch view and its overlaid selection ring.
     */
    public static class ViewHolderTextColor extends RecyclerView.ViewHolder {
        public ImageView content;
        public ImageView choose;

        public ViewHolderTextColor(View v) {
            super(v);
            content = v.findViewById(R.id.item_editor_text_color_content);
            choose = v.findViewById(R.id.item_editor_text_color_content_choose);
        }
    }

    /**
     * Renders textBgColorList like the text-colour list, except that the last position uses the
     * ic_transparent drawable instead of a painted circle.
     */
    private class TextBgAdapter extends RecyclerView.Adapter<ViewHolderTextBgColor> {

        @Override
        public ViewHolderTextBgColor onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_editor_text_bg_color, viewGroup, false);
            ViewHolderTextBgColor holder = new ViewHolderTextBgColor(view);

            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolderTextBgColor holder, int position) {
            StringText stringText = textBgColorList.get(position);
            if (stringText != null) {
                // The test is by position, not by value: with ten entries only position 9 gets
                // ic_transparent.
                if (position == textBgColorList.size() - 1) {
                    holder.content.setBackgroundResource(R.drawable.ic_transparent);
                } else {
                    // The shape is set again on every bind because a recycled holder may last have
                    // shown ic_transparent. getBackground then returns this shape for painting.
                    holder.content.setBackgroundResource(R.drawable.shape_circle_bg);
                    //背景
                    GradientDrawable myGrad = (GradientDrawable) holder.content.getBackground();
                    myGrad.setColor(Color.parseColor(stringText.string));
                    if (position != 0) {
                        myGrad.setStroke(3, Color.parseColor("#ffffff"));//边框
                    } else {
                        myGrad.setStroke(3, Color.parseColor("#cccccc"));//边框
                    }
                }

                if (stringText.isHighLite) {        //高亮的
                    GradientDrawable chooseGrad = (GradientDrawable) holder.choose.getBackground();
                    // For the transparent last entry the ring is filled with that entry's
                    // "#00000000" and, being past position 0, gets a white stroke.
                    chooseGrad.setColor(Color.parseColor(stringText.string));
                    if (position != 0) {
                        chooseGrad.setStroke(3, Color.parseColor("#ffffff"));//边框
                    } else {
                        chooseGrad.setStroke(3, Color.parseColor("#cccccc"));//边框
                    }
                    holder.choose.setVisibility(View.VISIBLE);
                } else {
                    holder.choose.setVisibility(View.INVISIBLE);
                }

                holder.content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (stringText.isHighLite) {
                            stringText.isHighLite = false;
                        } else {
                            stringText.isHighLite = true;
                        }

                        // Keeps at most one background entry highlighted, as in the other pickers.
                        for (int i = 0; i < textBgColorList.size(); i++) {
                            if (i != position) {
                                StringText stringText2 = textBgColorList.get(i);
                                stringText2.isHighLite = false;
                            } else {
                                textBgColorList.set(position, stringText);
                            }
                        }
                        textBgAdapter.notifyDataSetChanged();
                        if (bgColorSelectListener != null) {
                            // Passes the colour string as stored, so the host receives "#00000000"
                            // for the transparent entry.
                            bgColorSelectListener.OnTextBgColorSelect(stringText.string);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return textBgColorList.size();
        }
    }

    /**
     * Caches the background swatch view and its selection ring.
     */
    public static class ViewHolderTextBgColor extends RecyclerView.ViewHolder {
        public ImageView content;
        public ImageView choose;

        public ViewHolderTextBgColor(View v) {
            super(v);

            content = v.findViewById(R.id.item_editor_text_bg_content);
            choose = v.findViewById(R.id.item_editor_text_bg_content_choose);

        }
    }


    /**
     * Each setter stores one listener. The listener for the current mode must be set before
     * initData runs, because initData calls it directly to report the preselected value.
     */
    public void setOnTextContentSelectListener(OnTextContentSelectListener ls) {
        this.textContentSelectListener = ls;
    }

    /**
     * Set this one before initData in mode 2; the default typeface is reported to it there.
     */
    public void setOnTextTypefaceSelectListener(OnTextTypefaceSelectListener ls) {
        this.typefaceSelectListener = ls;
    }

    /**
     * Set this one before initData in mode 3; "#ffffff" is reported to it there.
     */
    public void setOnTextColorSelectListener(OnTextColorSelectListener ls) {
        this.textColorSelectListener = ls;
    }

    /**
     * Set this one before initData in mode 4; "#00000000" is reported to it there.
     */
    public void setOnTextBgColorSelectListener(OnTextBgColorSelectListener ls) {
        this.bgColorSelectListener = ls;
    }

}
