/*
 * Gathers device and app facts. getDeviceInfo fills a DeviceInfo with the secure Android ID, the
 * build model and release, and this package's version code from getVersionCode.
 */
package com.quavadex.pictureproj.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

public class AppUtils {

    public static class DeviceInfo {
        public String deviceID;
        public String model;
        public String osVersion;
        public int versionCode;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static DeviceInfo getDeviceInfo(Context context) {
        DeviceInfo info = new DeviceInfo();
        // A per-device value read from system settings through the content resolver.
        info.deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        info.model = Build.MODEL;
        info.osVersion = Build.VERSION.RELEASE;
        info.versionCode = getVersionCode(context);
        return info;
    }
}
