/*
 * Shows a template picture with its name, adds one input row per entry of the template's input
 * list, and on save sends every entered value to the server to render a finished picture, then
 * opens the share screen with the returned URL. Tapping an image slot opens a chooser dialog that
 * starts a photo activity with request code 1. The returned file is shown as a circle in that slot
 * and uploaded, and the server's reply is stored on the slot's view. currentImg and currentBean
 * are set when a slot is tapped and are read later by onActivityResult and the upload callback.
 * createPicture reads the values back from the views in layout order, joins them with
 * Config.REGEX, and sends nothing while isUseful finds an empty value.
 */
package com.quavadex.pictureproj.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.quavadex.pictureproj.MyApplication;
import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.base.BaseActivity;
import com.quavadex.pictureproj.config.Config;
import com.quavadex.pictureproj.http.Request;
import com.quavadex.pictureproj.http.RequestManager;
import com.quavadex.pictureproj.http.callback.JsonObjectCallback;
import com.quavadex.pictureproj.http.entities.FileEntity;
import com.quavadex.pictureproj.http.exception.AppException;
import com.quavadex.pictureproj.vo.ExpressionBean;
import com.quavadex.pictureproj.vo.ImageInputInfoBean;
import com.quavadex.pictureproj.vo.StringData;
import com.quavadex.pictureproj.vo.StringVoData;
import com.quavadex.pictureproj.widget.dialog.ChooseImageDialog;
import com.quavadex.pictureproj.widget.dialog.LoadingDialog;
import com.quavadex.pictureproj.widget.dropeditor.DropEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UpdateEditorActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIcon;
    private ImageView editorImg;
    /**
     * Template read from the "ExpressionBean" extra; it supplies the title, picture URL, input
     * list and id used throughout.
     */
    private ExpressionBean data;
    private TextView title;
    /**
     * Image button of the slot tapped most recently; the photo result is drawn into it and the
     * upload reply is stored on it.
     */
    private ImageView currentImg;
    private TextView saveBtn;
    /**
     * Input entry of that same slot; its id becomes the tag that marks the slot as uploaded.
     */
    private ImageInputInfoBean currentBean;

    /**
     * A new dialog is created for each upload, and the upload callbacks dismiss the one held here.
     */
    private LoadingDialog loadingDialog;
    /**
     * Holds one inflated row per supported input, in input-list order; createPicture walks these
     * rows to collect values.
     */
    private LinearLayout linearLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updata_editor_layout);
        // Read before initView and setViewInfo, because setViewInfo fills the views from it.
        data = (ExpressionBean) getIntent().getSerializableExtra("ExpressionBean");
        initView();
        // Must run after initView so that title, editorImg and linearLayout are already found.
        setViewInfo();
    }

    private void initView() {
        backIcon = findViewById(R.id.activity_update_tu_left_icon);
        backIcon.setOnClickListener(this);
        title = findViewById(R.id.activity_update_tu_title);
        editorImg = findViewById(R.id.activity_update_tu_image);
        editorImg.setOnClickListener(this);
        saveBtn = findViewById(R.id.activity_update_save_btn);
        saveBtn.setOnClickListener(this);
        linearLayout = findViewById(R.id.activity_update_add_editor_layout);
    }

    private void setViewInfo() {
        if (data != null) {
            title.setText(data.name);
            Glide.with(this).load(data.url).fitCenter().into(editorImg);
            // A null or empty input list adds no rows, leaving only the template picture.
            if (data.imageInputList != null && data.imageInputList.size() > 0) {
                createEditLayout(data.imageInputList);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Album and camera both use request code 1 in doChooseImg, so both are handled here; other
        // codes and cancelled results are ignored.
        if (resultCode == RESULT_OK && requestCode == 1) {
            String path = data.getStringExtra("path");
            // asBitmap makes Glide hand setResource a Bitmap, which is wrapped in a
            // RoundedBitmapDrawable and clipped to a circle before being shown.
            Glide.with(this).load(path).asBitmap().centerCrop().
                    into(new BitmapImageViewTarget(currentImg) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            currentImg.setImageDrawable(circularBitmapDrawable);
                        }
                    });
            // The upload starts at once and runs alongside the display load.
            File file = new File(path);
            uploadImage(file);
        }

    }

    /**
     * Type 2 gives a text field with a dropdown of options, type 1 a plain text field, and type 4
     * an image button. Any other type adds no row, so inputs of types 1, 4, 7 and 2 give three
     * rows in that order.
     */
    private void createEditLayout(final List<ImageInputInfoBean> dataList) {
        for (int i = 0; i < dataList.size(); i++) {
            final ImageInputInfoBean inputInfoBean = dataList.get(i);
            if (inputInfoBean.type == 2) {
                View dropEditView = LayoutInflater.from(this).inflate(R.layout.item_editor_dropedit_layout, null);
                DropEditText dropEditText = dropEditView.findViewById(R.id.activity_update_tu_drop_edit);
                dropEditText.setDropIconVisibility(true);
                // The dropdown lists the entry's options strings through the inner adapter.
                MyInputEditorsAdapter adapter = new MyInputEditorsAdapter(inputInfoBean.options);
                dropEditText.setAdapter(adapter);
                dropEditText.setEditTextHint(inputInfoBean.placeholder);
                // The field's hint and length limit come from the entry's placeholder and
                // maxlength.
                dropEditText.setEditTextMaxLength(inputInfoBean.maxlength);
                linearLayout.addView(dropEditView);
            } else if (inputInfoBean.type == 1) {
                View dropEditView = LayoutInflater.from(this).inflate(R.layout.item_editor_dropedit_layout, null);
                DropEditText dropEditText = dropEditView.findViewById(R.id.activity_update_tu_drop_edit);
                dropEditText.setDropIconVisibility(false);
                dropEditText.setEditTextHint(inputInfoBean.placeholder);
                dropEditText.setEditTextMaxLength(inputInfoBean.maxlength);
                linearLayout.addView(dropEditView);
            } else if (inputInfoBean.type == 4) {
                View imageEditView = LayoutInflater.from(this).inflate(R.layout.item_editor_image_layout, null);
                ImageView imgBtn = imageEditView.findViewById(R.id.item_editor_image_btn);
                // The listener captures this iteration's final entry, so each button passes its
                // own entry to the chooser.
                imgBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // v is the tapped image button, which later shows the chosen photo and
                        // receives the upload reply.
                        currentImg = (ImageView) v;
                        currentBean = inputInfoBean;
                        doChooseImg(inputInfoBean);
                    }
                });
                linearLayout.addView(imageEditView);
            }
        }
    }

    @Override
    protected void initIntentParam(Intent intent) {

    }

    @Override
    public void onClick(View v) {
        // Views are matched by comparing their ids with the ids of the stored views.
        int id = v.getId();
        if (id == backIcon.getId()) {
            finish();
        } else if (id == saveBtn.getId()) {
            createPicture();
        } else if (id == editorImg.getId()) {
            // Opens the zoom screen on the template's own URL, not on any chosen photo.
            Intent intent = new Intent(this, ZoomImageviewActivity.class);
            intent.putExtra("URL", data.url);
            startActivity(intent);
        }
    }


    /**
     * Both choices start MyTakePhotoActivity, differing only in the flag. The crop size comes from
     * the entry's width and height, and both use request code 1, so onActivityResult treats them
     * alike.
     */
    private void doChooseImg(final  ImageInputInfoBean inputInfoBean) {
        final ChooseImageDialog imageDialog = new ChooseImageDialog(this);
        imageDialog.show();
        imageDialog.setListener(new ChooseImageDialog.OnAlbumClickListener() {
            @Override
            public void OnAlbumClick() {
                Intent intent = new Intent(UpdateEditorActivity.this, MyTakePhotoActivity.class);
                intent.putExtra("flag", MyTakePhotoActivity.FLAG_TAKE_ALBUM);
                intent.putExtra("cropWidth", inputInfoBean.width);
                intent.putExtra("cropHeight", inputInfoBean.height);
                startActivityForResult(intent, 1);
                imageDialog.dismiss();
            }
        }, new ChooseImageDialog.OnTakePhotoClickListener() {

            @Override
            public void OnTakePhotoClick() {
                Intent intent = new Intent(UpdateEditorActivity.this, MyTakePhotoActivity.class);
                intent.putExtra("flag", MyTakePhotoActivity.FLAG_TAKE_PHOTO);
                intent.putExtra("cropWidth", inputInfoBean.width);
                intent.putExtra("cropHeight", inputInfoBean.height);
                startActivityForResult(intent, 1);
                imageDialog.dismiss();
            }
        });
    }


    /**
     * Ids are joined with commas and no trailing comma: entries with ids 5, 8 and 9 give "5,8,9".
     * Every entry in the input list contributes an id, including types that got no row.
     */
    private void createPicture() {
        StringBuffer imageInputIds = new StringBuffer();
        StringBuffer values = new StringBuffer();
        for (int i = 0; i < data.imageInputList.size(); i++) {
            imageInputIds.append(data.imageInputList.get(i).id);
            if (i != data.imageInputList.size()-1) {
                imageInputIds.append(",");
            }
        }

        // Each child of the container is a row's root ViewGroup, and only its direct children are
        // checked.
        for (int j = 0; j < linearLayout.getChildCount(); j++) {
            ViewGroup viewGroup = (ViewGroup) linearLayout.getChildAt(j);
            for (int z = 0; z < viewGroup.getChildCount(); z++) {
                View view = viewGroup.getChildAt(z);
                // A DropEditText always adds a value, even an empty one, which isUseful
                // then rejects.
                if (view instanceof  DropEditText) {
                    String str = ((DropEditText) view).getText();
                    values.append(str);
                    values.append(Config.REGEX);

                }

                // An image slot adds its uploaded value, or an empty one while no photo is in, so
                // the values keep lining up with the input ids and isUseful rejects the gap.
                if (view instanceof  ImageView) {
                    ImageView imageView = (ImageView) view;
                    if (imageView.getTag(R.id.item_editor_image_btn) != null) {
                        String str = imageView.getContentDescription().toString();
                        values.append(str);
                    }
                    values.append(Config.REGEX);
                }
            }
        }

        // Drops the last character, which removes the trailing separator when the separator is one
        // character long: with "|" as the separator, "a|b|" becomes "a|b".
        String tmp = values.toString().substring(0, values.toString().length() - 1);

        boolean result = isUseful(tmp);
        if (result) {
            // A GET request carrying the template id, the joined input ids and the joined values,
            // built by Config.getMakePictureUrl.
            Request request = new Request(Config.getMakePictureUrl(data.id, imageInputIds.toString(),tmp), Request.RequestMethod.GET);
            // Identity headers are added only when a user is logged in.
            if (MyApplication.currentUser != null) {
                request.addHeader("User-Agent", MyApplication.currentUser.username);
                request.addHeader("Authorization", MyApplication.currentUser.token);
            }
            request.setCallback(new JsonObjectCallback<StringVoData>() {
                @Override
                public void onSuccess(StringVoData entity) {
                    if (entity != null) {
                        // Success requires both a non-null data field and code "2000"; any other
                        // reply shows the server's msg after the failure text.
                        if ((entity.data != null) && (entity.code.equals("2000"))) {
                            Intent intent = new Intent(UpdateEditorActivity.this, ShareImageActivity.class);
                            // The new bean keeps the template's id, type and name but takes its
                            // url from the reply, so the share screen shows the rendered picture.
                            ExpressionBean bean = new ExpressionBean();
                            bean.id = data.id;
                            bean.type = data.type;
                            bean.url = entity.data;
                            bean.name = data.name;
                            intent.putExtra("ExpressionBean",bean);
                            startActivity(intent);
                        } else {
                            Toast.makeText(UpdateEditorActivity.this, "失败" + entity.msg, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(UpdateEditorActivity.this, "失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(AppException e) {
                    Toast.makeText(UpdateEditorActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            });

            // Caps the request's retries at one.
            request.maxRetryCount = 1;
            RequestManager.getInstance().performRequest(request);
        }
    }

    /**
     * Posts the single file as multipart form data. On success the server's data string goes into
     * currentImg's content description, and currentBean's id goes into its tag, which
     * createPicture checks before reading the value.
     */
    public void uploadImage(final File file) {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        Request request = new Request(Config.getUploadImageUrl(), Request.RequestMethod.POST);
        if (MyApplication.currentUser != null) {
            request.addHeader("User-Agent", MyApplication.currentUser.username);
            request.addHeader("Authorization", MyApplication.currentUser.token);
        }

        request.addHeader("Connection", "Keep-Alive");
        request.addHeader("Charset", "UTF-8");
        // The boundary is a fixed string sent in the Content-Type header.
        request.addHeader("Content-Type", "multipart/form-data;boundary=" + "7d4a6d158c9");
        ArrayList<FileEntity> entities = new ArrayList<FileEntity>();
        FileEntity fileEntity = new FileEntity();
        fileEntity.setFileName(file.getName());
        fileEntity.setFilePath(file.getAbsolutePath());
        // Every upload is labelled image/jpg, whatever the file actually is.
        fileEntity.setFileType("image/jpg");
        entities.add(fileEntity);
        request.fileEntities = entities;
        request.setCallback(new JsonObjectCallback<StringData>() {
            @Override
            public void onSuccess(StringData entity) {
                loadingDialog.dismiss();
                // currentImg and currentBean are read when the reply arrives, not when the upload
                // started.
                currentImg.setContentDescription(entity.data);
                currentImg.setTag(R.id.item_editor_image_btn, currentBean.id);
                // The local file is deleted only after a successful upload; on failure it stays on
                // disk and the slot remains untagged.
                if (file != null && file.exists()) {
                    file.delete();
                }
            }

            @Override
            public void onProgressUpdated(int state, int curLen, int totalLen) {

            }

            @Override
            public void onFailure(AppException e) {
                // The dialog is dismissed on failure too, and the exception message is shown after
                // the failure text.
                loadingDialog.dismiss();
                Toast.makeText(UpdateEditorActivity.this, "上传失败" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        request.enableProgressUpdated(true);
        RequestManager.getInstance().performRequest(request);
    }

    /**
     * A null or empty string returns false without a message. Otherwise, split with limit -1 keeps
     * trailing empty pieces and treats Config.REGEX as a regular expression. With "|"-style
     * separators, "a||b" splits into "a", "" and "b", so the empty middle piece triggers the
     * prompt and returns false.
     */
    private boolean isUseful(String str) {
        boolean result = true;
        if (str != null && str.length() >= 1) {

        } else {
            result = false;
            return result;
        }

        String [] arr = str.split(Config.REGEX, -1);
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == null || arr[i].length() < 1) {
                result = false;
                Toast.makeText(this,"请输入内容",Toast.LENGTH_SHORT).show();
                return result;
            }
        }

        return result;
    }


    /**
     * Supplies one text row per option string for the dropdown; the list passed in replaces the
     * empty default list.
     */
    class MyInputEditorsAdapter extends BaseAdapter {
        public List<String> strList = new ArrayList<>();

        public MyInputEditorsAdapter(List<String> strList) {
            this.strList = strList;
        }

        @Override
        public int getCount() {
            return  strList.size();
        }

        @Override
        public Object getItem(int position) {
            return strList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, since options have no ids of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, and convertView is not reused.
            View view = LayoutInflater.from(UpdateEditorActivity.this).inflate(R.layout.item_text_drop_editor_layout, null);
            TextView textView = view.findViewById(R.id.item_drop_text_content);
            textView.setText(strList.get(position));
            return view;
        }
    }
}
