package com.quavadex.pictureproj.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picks a picture from the album or the camera ("flag"), centre-crops it to "cropWidth" x
 * "cropHeight" and returns the JPEG's path in the "path" extra. Backing out returns RESULT_CANCELED.
 */
public class MyTakePhotoActivity extends Activity {

    public static final String FLAG_TAKE_ALBUM = "FLAG_TAKE_ALBUM";
    public static final String FLAG_TAKE_PHOTO = "FLAG_TAKE_PHOTO";

    private File photoFile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoFile = new File(getCacheDir(), "takePhoto.jpg");
        // After a re-creation the picker is already open and its result still comes back here.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent;
        if (FLAG_TAKE_PHOTO.equals(getIntent().getStringExtra("flag"))) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app writes the photo through the app's FileProvider.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        }
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            Bitmap bitmap = FLAG_TAKE_PHOTO.equals(getIntent().getStringExtra("flag"))
                    ? BitmapFactory.decodeFile(photoFile.getAbsolutePath())
                    : BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
            // A new name each time, so Glide in the caller does not show an earlier crop cached by path.
            File cropFile = new File(getCacheDir(), "cropPhoto" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(cropFile);
            crop(bitmap, getIntent().getIntExtra("cropWidth", 0), getIntent().getIntExtra("cropHeight", 0))
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            setResult(RESULT_OK, new Intent().putExtra("path", cropFile.getAbsolutePath()));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Scales the picture until it covers width x height, then cuts that size from its centre.
     */
    private Bitmap crop(Bitmap src, int width, int height) {
        float scale = Math.max((float) width / src.getWidth(), (float) height / src.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(src, Math.round(src.getWidth() * scale),
                Math.round(src.getHeight() * scale), true);
        return Bitmap.createBitmap(scaled, (scaled.getWidth() - width) / 2,
                (scaled.getHeight() - height) / 2, width, height);
    }
}
