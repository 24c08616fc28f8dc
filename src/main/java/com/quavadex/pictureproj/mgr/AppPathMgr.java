/*
 * Lazily created singleton that chooses the app's storage root and builds folders and files under
 * it. initAppPath must run first, because every getter dereferences appFile, which stays null
 * until then. The cache and download getters both resolve to the same "download" folder and create
 * it on demand. The save methods reset the target through appendFile, write into it and return it
 * even when writing failed, and saveImageToGallery copies a file into the media store and asks the
 * scanner to index it.
 */
package com.quavadex.pictureproj.mgr;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AppPathMgr {

    /**
     * Null until the first getInstance call; the method is synchronized so concurrent first calls
     * still create only one instance.
     */
    private static AppPathMgr mgr = null;
    public static synchronized AppPathMgr getInstance(){
        if(mgr == null){
            mgr = new AppPathMgr();
        }
        return mgr;
    }

    private File appFile = null;

    public void initAppPath(Context context){
        // Uses external storage only when it is mounted; otherwise falls back to the app's
        // internal files directory.
        boolean sdCardExistStatus = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if(sdCardExistStatus){
            appFile = Environment.getExternalStorageDirectory();
            // If the external directory is null, appFile stays null and later getters fail.
            if(appFile != null) {
                String packageName = getAppName(context);
                String appPath = appFile.getAbsolutePath() + File.separator + packageName;
                appFile = new File(appPath);
                if (!appFile.exists())
                    appFile.mkdirs();
            }
        }
        else{
            appFile = context.getFilesDir();
        }
    }

    public String getAppName(Context context){
        // Dots become underscores, so a package "a.b.c" yields the folder name "a_b_c".
        return context.getPackageName().replace(".", "_");
    }

    /**
     * Returns the file with the given name in the parent directory, recreating it empty if it already exists.
     */
    public File appendFile(File parentFile, String fileName){
        String filePath = parentFile.getAbsolutePath() + File.separator + fileName;
        File _file = new File(filePath);
        // An existing file is deleted and recreated empty; a missing one is not created here, only
        // when something opens it for writing.
        if(_file.exists()){
            _file.delete();
            try {
                _file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return _file;
    }

    public File getApkFile(){
        File downloadFile = getDownloadFile();
        // Resolves to <root>/download/app_update.apk; the file itself is not created, only its
        // folder.
        String appFile = downloadFile.getAbsolutePath() + File.separator + "app_update.apk";
        File _apkFile = new File(appFile);
        return _apkFile;
    }

    public File getCacheFile(){
        // The same path as getDownloadFile, so cache and download files share one folder.
        String cacheFilePath = appFile.getAbsolutePath() + File.separator + "download";
        File _file = new File(cacheFilePath);
        if(!_file.exists()){
            _file.mkdirs();
        }
        return _file;
    }

    public File getSubCacheFile(String subCacheFileName){
        File cacheFile = getCacheFile();
        // Any existing file with this name is emptied, so the returned file never holds old
        // content.
        File _subCacheFile = appendFile(cacheFile, subCacheFileName);
        return _subCacheFile;
    }

    public File getDownloadFile(){
        String downloadFilePath = appFile.getAbsolutePath() + File.separator + "download";
        File _file = new File(downloadFilePath);
        if(!_file.exists()){
            _file.mkdirs();
        }
        return _file;
    }

    public File saveBitmap2CacheFile(String fileName, Bitmap bitmap){
        final File cacheFile = getCacheFile();
        final File _cacheFile = appendFile(cacheFile, fileName);
        FileOutputStream fops = null;
        try {
            fops = new FileOutputStream(_cacheFile);

            // the compression format follows the file extension; other extensions write nothing
            if (fileName != null && !"".equals(fileName)) {
                int last = fileName.lastIndexOf(".");
                // For "a.png" last is 1 and the length is 5, giving "png" and lossless PNG at
                // quality 100; "a.JPEG" lowercases to JPEG at quality 75; "a." fails the length
                // test and leaves the file empty.
                if (last != -1 && (last + 1) < fileName.length()) {
                    String ext = fileName.substring(last+1).toLowerCase();
                    if ("png".equals(ext))
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fops);
                    else if ("jpg".equals(ext)
                            || "jpeg".equals(ext))
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fops);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fops != null) {
                try {
                    fops.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return _cacheFile;
    }

    public File saveBytes2CacheFile(byte[] datas, String fileName){
        File cacheFile = getCacheFile();
        File _file = appendFile(cacheFile, fileName);
        // The stream is closed by try-with-resources; any exception is only printed, so a partial
        // or empty file may be returned.
        try (FileOutputStream fops = new FileOutputStream( _file )) {
            fops.write(datas);
            fops.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _file;
    }

    public static void saveImageToGallery(Context context, File _file, String fileName){
        try {
            // Adds a copy of the image to the media store under fileName; a missing file is only
            // printed and scanning still runs.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), _file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Scans the original path without a completion callback, so the call returns before
        // indexing finishes.
        MediaScannerConnection.scanFile(context, new String[]{_file.getAbsolutePath()}, null, null);
    }
}
