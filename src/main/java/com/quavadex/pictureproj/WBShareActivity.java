/*
 * Builds one ACTION_SEND intent tied to the Weibo package, fills it as text or as an image stream
 * depending on the flag, starts it if a matching activity exists and then finishes, so the
 * activity never stays on screen.
 */
package com.quavadex.pictureproj;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import java.io.File;

/**
 * Short-lived activity that hands one share to the Weibo app, chosen by the "flag" extra:
 * FLAG_SHARE_APP sends the app link as text, FLAG_SHARE_IMAGE the image file at "filePath".
 */
public class WBShareActivity extends Activity {

    public static final String FLAG_SHARE_APP = "FLAG_SHARE_APP";
    public static final String FLAG_SHARE_IMAGE = "FLAG_SHARE_IMAGE";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String flag = getIntent().getStringExtra("flag");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.sina.weibo");
        // The constant is on the left, so a missing "flag" extra (null) fails both tests and
        // reaches the else branch without an exception.
        if (FLAG_SHARE_APP.equals(flag)) {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT,
                    "示例科技-搞事君 搞笑斗图，趣图分享尽在搞事君 https://app.example/html/app-download");
        } else if (FLAG_SHARE_IMAGE.equals(flag)) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(getIntent().getStringExtra("filePath"))));
        } else {
            // An unknown or missing flag closes the activity before any intent is started.
            finish();
            return;
        }
        // Because setPackage limits the intent to one package, this returns null when that app is
        // absent or none of its activities accepts the type.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this, "未安装微博", Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
