// Stand-in for the XUpdate library's update entity (not served by a registry): only the members
// this project calls, with getters for the library's side (here: the tests).
package com.xuexiang.xupdate.entity;

/**
 * One update as the update library sees it; every setter returns this for chaining.
 */
public class UpdateEntity {
    private boolean hasUpdate;
    private boolean isIgnorable;
    private boolean isForce;
    private int versionCode;
    private String versionName;
    private boolean showNotification;
    private boolean isSilent;
    private boolean isAutoInstall;
    private String updateContent;
    private String downloadUrl;
    private long size;

    public UpdateEntity setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
        return this;
    }

    public UpdateEntity setIsIgnorable(boolean isIgnorable) {
        this.isIgnorable = isIgnorable;
        return this;
    }

    public UpdateEntity setForce(boolean isForce) {
        this.isForce = isForce;
        return this;
    }

    public UpdateEntity setVersionCode(int versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    public UpdateEntity setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }

    public UpdateEntity setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    public UpdateEntity setIsSilent(boolean isSilent) {
        this.isSilent = isSilent;
        return this;
    }

    public UpdateEntity setIsAutoInstall(boolean isAutoInstall) {
        this.isAutoInstall = isAutoInstall;
        return this;
    }

    public UpdateEntity setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
        return this;
    }

    public UpdateEntity setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public UpdateEntity setSize(long size) {
        this.size = size;
        return this;
    }

    public boolean isHasUpdate() {
        return hasUpdate;
    }

    public boolean isIgnorable() {
        return isIgnorable;
    }

    public boolean isForce() {
        return isForce;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getSize() {
        return size;
    }
}
