package com.quavadex.pictureproj.vo;

/**
 * Upgrade check reply; data is null when there is no newer version.
 */
public class ApkVersionUpgrade extends BaseEntity {
    public Data data;

    public static class Data {
        public String newFeature;
        public String apkUrl;
        public String version;
    }
}
