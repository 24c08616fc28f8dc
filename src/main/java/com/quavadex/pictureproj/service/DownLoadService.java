/*
 * Started service that fetches a file over HTTP on a background thread into the apk file from
 * AppPathMgr, then opens the system package installer on it and stops itself. On an I/O error the
 * trace is printed, no installer is shown, and the service still stops.
 */
package com.quavadex.pictureproj.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.quavadex.pictureproj.mgr.AppPathMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the apk named by the "downLoadUrl" extra, then opens the installer.
 */
public class DownLoadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String url = intent.getStringExtra("downLoadUrl");
        // Initialised with this service's context before the target apk file is looked up.
        AppPathMgr.getInstance().initAppPath(this);
        final File apkFile = AppPathMgr.getInstance().getApkFile();
        // The network work runs off the main thread, where onStartCommand is called, because
        // Android rejects network access on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(url, apkFile);
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                    // Needed because the activity is started from a service context, which has no
                    // task of its own.
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(install);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Reached after both success and failure, so the service always ends once the
                // thread finishes.
                stopSelf();
            }
        }).start();
        // If the process is killed, the service is not restarted, so an interrupted download is
        // not resumed.
        return START_NOT_STICKY;
    }

    private void download(String url, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Waits up to 15 seconds to connect and 30 seconds for each read before throwing.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.close();
        in.close();
        conn.disconnect();
    }
}
