/*
 * Plain holder for the version-update response. Gson fills the private fields by reflection, so
 * there are no setters and field names must match the JSON keys. Keys missing from the JSON leave
 * 0 or null, so a missing updateStatus reads as no update, and a missing data object makes getData
 * return null.
 */
package com.example.englishlearning.entity;

/**
 * 版本更新接口返回的JSON，由CustomUpdateParser用Gson解析
 */
public class CustomResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /** 0 无更新，1 可忽略的更新，2 强制更新 */
        private int updateStatus;
        /**
         * Compared by the caller against the installed version code; 0 if absent.
         */
        private int versionCode;
        private String versionName;
        private String modifyContent;
        /** apk下载路径，拼在更新服务器地址之后 */
        private String downloadUrl;
        private long apkSize;

        public int getUpdateStatus() {
            return updateStatus;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getModifyContent() {
            return modifyContent;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public long getApkSize() {
            return apkSize;
        }
    }
}
