/*
 * Manages in-app upgrades. It asks the server for a newer version, asks the user to confirm,
 * downloads the APK on a worker thread and then starts the system installer. doCheckUpdate hands a
 * version record to doChooseUpgrade. Its yes button calls downloadNewVersionApk, and that thread
 * posts HAS_GET_LENGTH, DOWNLOAD and DOWNLOAD_FINISH messages to mHandler. The handler shows the
 * progress dialog, updates it and finally calls installApk. The worker thread and the handler
 * share progress, contentLength, count and cancelUpdate. installApk rebuilds the file path from
 * data, so data must have been set by a successful check.
 */
package com.quavadex.pictureproj.mgr;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.config.Config;
import com.quavadex.pictureproj.exception.AppException;
import com.quavadex.pictureproj.http.Request;
import com.quavadex.pictureproj.http.RequestManager;
import com.quavadex.pictureproj.http.callback.JsonObjectCallback;
import com.quavadex.pictureproj.utils.AppUtils;
import com.quavadex.pictureproj.vo.ApkVersionUpgrade;
import com.quavadex.pictureproj.widget.dialog.AnimDialog;
import com.quavadex.pictureproj.widget.dialog.LoadingDialog;
import com.quavadex.pictureproj.widget.dialog.YesOrNoDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 类描述：App更新管理
 */
public class UpdateManager {
    /* 下载中 */
    private static final int DOWNLOAD = 1;
    /* 下载结束 */
    private static final int DOWNLOAD_FINISH = 2;
    /* 已获取文件长度 */
    private static final int HAS_GET_LENGTH = 3;

    /* 记录进度条数量 */
    private int progress;
    /* 是否取消更新 */
    private volatile boolean cancelUpdate = false;

    /**
     * Used to show dialogs and toasts, to register and unregister the receiver, and to start the
     * installer activity.
     */
    private Context mContext;
    /* 更新进度条 */
    private ProgressDialog mProgressDialog = null;
    /* 下载保存路径 */
    @SuppressWarnings("unused")
    private String mSavePath;
    /**
     * A new dialog is built on each doChooseUpgrade call and kept here, so its yes listener can
     * dismiss it.
     */
    private YesOrNoDialog yesOrNoDialog;

    /**
     * Passed to doCheckUpdate. Only MANUAL_UPGRADE produces an "already latest" toast when the
     * server has no newer version.
     */
    public static final int MANUAL_UPGRADE = 4;
    public static final int AUTO_UPGRADE = 5;
    private static final String VERSION = "version";
    private static final String LENGTH = "length";

    /**
     * Registers the receiver as soon as the manager is built. It is unregistered only when a
     * download finishes.
     */
    public UpdateManager(Context context) {
        this.mContext = context;
        pkInstallReceiver = new PkInstallReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        // Without the "package" data scheme, package add and remove broadcasts would not match
        // this filter.
        intentFilter.addDataScheme("package");
        mContext.registerReceiver(pkInstallReceiver, intentFilter);

    }

    private LoadingDialog loadingDialog;
    private Map<String, String> mHashMap;
    private ApkVersionUpgrade.Data data;

    /**
     * Shows a loading dialog, sends one GET request carrying the current version code and acts on
     * the reply. The loading dialog is created once and reused across calls.
     */
    public void doCheckUpdate(final int upgradeType) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(mContext);
        }
        loadingDialog.show();
        Request request = new Request(Config.getUpgradeUrl("1", AppUtils.getVersionCode(mContext)), Request.RequestMethod.GET);

        request.setCallback(new JsonObjectCallback<ApkVersionUpgrade>() {
            @Override
            public void onSuccess(ApkVersionUpgrade result) {
                loadingDialog.dismiss();
                // A null result shows a generic error toast. A non-null result with a code other
                // than "2000" is ignored with no message.
                if (result != null) {
                    // Code "2000" with data means a newer version exists, and its record is stored
                    // in data for installApk to use later.
                    if ("2000".equals(result.code)) {
                        if (result.data != null) {
                            data = result.data;
                            if (data != null) {
                                doChooseUpgrade(data.newFeature, data.apkUrl, data.version);
                            }
                        } else {
                            // Code "2000" without data means no upgrade. The user is told only for
                            // a manual check, so automatic checks stay silent.
                            if (upgradeType == MANUAL_UPGRADE) {
                                Toast.makeText(mContext, "已经是最新版" + result.msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else {

                    Toast.makeText(mContext, "系统错误", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(AppException error) {
                // A failed request only closes the loading dialog; the user gets no message.
                loadingDialog.dismiss();
            }

        });
        // Caps the number of retries for this check at one.
        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);
    }

    /**
     * Builds a confirm dialog showing the new-feature text and hides its edit field. Download
     * starts only from the yes button; the other button uses the dialog's own default behaviour.
     */
    private void doChooseUpgrade(final String newFeature, final String apkUrl, final String version) {
        yesOrNoDialog = new YesOrNoDialog(mContext);
        yesOrNoDialog.edt.setVisibility(View.GONE);
        yesOrNoDialog.titleTv.setText("您已经是此版本最后一位用户了，赶快更新吧");
        yesOrNoDialog.contentTv.setText(newFeature, TextView.BufferType.SPANNABLE);
        yesOrNoDialog.yesTv.setText("现在更新");

        yesOrNoDialog.noTv.setText("稍后更新");
        yesOrNoDialog.addListener(new AnimDialog.DialogListener() {
            @Override
            public void yes() {
                // The download runs on its own thread, so the dialog is dismissed right away while
                // the download continues.
                downloadNewVersionApk(apkUrl, version);
                yesOrNoDialog.dismiss();
            }
        });
        yesOrNoDialog.show();
    }

    /**
     * 显示软件下载对话框
     */

    public void showDownloadDialog(int contentLength) {
        // 构造软件下载对话框
        mProgressDialog = new ProgressDialog(mContext);
        // The dialog is rebuilt on every HAS_GET_LENGTH message, and its bar runs from 0 to 100
        // percent.
        mProgressDialog.setIcon(R.mipmap.ic_launcher);// 设置标题图标
        mProgressDialog.setTitle("新版本下载中...");// 设置标题
        // Not cancelable by back or outside touch, so the Cancel button is the only way to stop
        // the download early.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(100);
        mProgressDialog.setButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mProgressDialog.dismiss();

                // The download loop reads this volatile flag after each write and leaves the loop.
                // That path sends no DOWNLOAD_FINISH, so nothing is installed.
                cancelUpdate = true;
            }
        });
        mProgressDialog.show();
    }

    private int contentLength;
    private int count;
    private double rate;
    /**
     * Created with no Looper argument, so it handles messages on the thread that constructed this
     * UpdateManager. Dialog updates coming from the worker thread run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD:
                    // progress is a percent computed by the worker thread. For example, 512000 of
                    // 1024000 bytes gives 50.
                    mProgressDialog.incrementProgressBy(progress);// 设置进度条位置
                    mProgressDialog.setProgress(progress);
                    break;
                case DOWNLOAD_FINISH:
                    // Runs only when the stream ended without a cancel. installApk is followed by
                    // unregistering the receiver registered in the constructor.
                    installApk();
                    if (pkInstallReceiver != null) {
                        mContext.unregisterReceiver(pkInstallReceiver);
                    }
                    break;
                case HAS_GET_LENGTH:
                    showDownloadDialog(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 下载软件
     */

    private void downloadNewVersionApk(final String apkUrl, final String version) {
        // Worker thread that saves the APK as version + ".apk" in the download directory and
        // reports to mHandler as it goes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File fileDir = AppPathMgr.getInstance().getDownloadFile();
                    File apkFile = AppPathMgr.getInstance().appendFile(fileDir, version + ".apk");
                    // Refuses a version string that would resolve outside the download directory,
                    // such as one containing "../". The exception goes to the catch below, so
                    // nothing is downloaded.
                    if (!isInsideDir(fileDir, apkFile)) {
                        throw new IOException("Invalid apk file name: " + version);
                    }
                    URL url = new URL(apkUrl);
                    // 打开HttpUrlConnection连接
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // 创建输入流
                    InputStream is = conn.getInputStream();
                    // The length comes from the response headers. It is sent to the handler before
                    // any bytes are written.
                    contentLength = conn.getContentLength();

                    Message message = Message.obtain();
                    message.arg1 = contentLength;
                    message.what = HAS_GET_LENGTH;
                    mHandler.sendMessage(message);

                    // Opened only after the directory check, so the file written is always inside
                    // the download directory.
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    count = 0;
                    byte[] buf = new byte[1024];
                    while (true) {
                        // Reads up to 1024 bytes at a time. A value of -1 marks the end of the
                        // stream and triggers DOWNLOAD_FINISH below.
                        int numread = is.read(buf);
                        count += numread;
                        // 计算进度条的当前位置
                        progress = (int) (((float) count / contentLength) * 100);
                        // 更新进度条
                        Log.i("下载应用的进度", String.valueOf(progress));
                        // One progress message is posted for every chunk read, including the final
                        // read.
                        mHandler.sendEmptyMessage(DOWNLOAD);
                        // 下载完成
                        if (numread <= 0) {
                            mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                            break;
                        }
                        // 写入文件
                        fos.write(buf, 0, numread);
                        // 点击取消就停止下载
                        if (cancelUpdate) {
                            // Leaving here after a cancel keeps the partial file but never posts
                            // DOWNLOAD_FINISH.
                            break;
                        }
                    }
                    fos.close();
                    is.close();
                } catch (Exception e) {
                    // Any failure, whether from the path check, the network or the file, is only
                    // logged. The dialog is still dismissed below.
                    e.printStackTrace();
                }
                // 连接失败时进度对话框可能尚未创建
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }

            }
        }).start();
    }

    /**
     * 安装APK文件
     */

    private void installApk() {
        // Rebuilds the same path the download used, from the version stored in data.
        File dir = AppPathMgr.getInstance().getDownloadFile();
        File apkfile = AppPathMgr.getInstance().appendFile(dir, data.version + ".apk");
        try {
            // Repeats the containment check. If the path is outside the directory or cannot be
            // resolved, the method returns without installing.
            if (!isInsideDir(dir, apkfile)) {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (!apkfile.exists()) {
            return;
        }
        // 通过Intent安装APK文件
        Intent i = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK is required when mContext is not an Activity, or startActivity
        // would fail.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");
        mContext.startActivity(i);
        // Ends this app's own process right after handing off to the installer.
        Process.killProcess(Process.myPid());
    }

    private PkInstallReceiver pkInstallReceiver;

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, so a name that escapes the
     * directory is caught.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        // The trailing separator keeps a sibling such as /data/dl2/x.apk from matching the base
        // /data/dl.
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        // True only when the file's canonical path starts with the directory's path plus a
        // separator.
        return file.getCanonicalPath().startsWith(base);
    }

}
