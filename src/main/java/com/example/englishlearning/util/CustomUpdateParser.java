/*
 * Turns the update server's JSON reply into an XUpdate UpdateEntity, with Gson mapping the text
 * onto CustomResult and reading its data block. The updateStatus value decides the outcome: 0
 * means no update, 2 makes the update forced and not ignorable, and any other value gives an
 * optional, ignorable update. Since isAsyncParser returns true, XUpdate uses the callback form;
 * the synchronous form mirrors it but returns null where the callback form reports hasUpdate
 * false.
 */
package com.example.englishlearning.util;

import com.example.englishlearning.entity.CustomResult;
import com.google.gson.Gson;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.listener.IUpdateParseCallback;
import com.xuexiang.xupdate.proxy.IUpdateParser;

/**
 * 自定义JSON解析类，因为项目中，可以定义各种版本管理的接口，这里无法给出通用封装插件。
 * 由开发者自己根据实际接口返回的JSON数据自定义封装解析
 */
public class CustomUpdateParser implements IUpdateParser {

    @Override
    public UpdateEntity parseJson(String json) {
        // Gson yields null for a null or empty string, which the check below turns into a null
        // result.
        CustomResult customResult = new Gson().fromJson(json, CustomResult.class);

        if (customResult != null) {
            // Status 0 means the server has no newer version, so no entity is built.
            if(customResult.getData().getUpdateStatus() == 0) return null;
            // Example: status 2 gives isIgnorable false and force true, while status 1 gives
            // isIgnorable true and force false.
            boolean isIgnorable = 2 != customResult.getData().getUpdateStatus();
            // The download URL is the server's relative downloadUrl appended to a fixed base path;
            // notification is off and install is automatic.
            return new UpdateEntity()
                    .setHasUpdate(true)
                    .setIsIgnorable(isIgnorable)
                    .setForce(!isIgnorable)
                    .setVersionCode(customResult.getData().getVersionCode())
                    .setVersionName(customResult.getData().getVersionName())
                    .setShowNotification(false)
                    .setIsSilent(false)
                    .setIsAutoInstall(true)
                    .setUpdateContent(customResult.getData().getModifyContent())
                    .setDownloadUrl("https://www.update-server.example:1110/api/update/apk/" + customResult.getData().getDownloadUrl())
                    .setSize(customResult.getData().getApkSize());
        }
        return null;
    }

    @Override
    public void parseJson(String json, IUpdateParseCallback callback) throws Exception {
        CustomResult customResult = new Gson().fromJson(json, CustomResult.class);

        if (customResult != null) {
            // Unlike the synchronous form, status 0 still produces an entity with hasUpdate false,
            // so the callback gets an object whenever parsing gave a result.
            boolean isUpdate = 0 != customResult.getData().getUpdateStatus();
            boolean isIgnorable = 2 != customResult.getData().getUpdateStatus();
            // Notification, silent and auto-install flags are left at UpdateEntity defaults here.
            callback.onParseResult(new UpdateEntity()
                    .setHasUpdate(isUpdate)
                    .setIsIgnorable(isIgnorable)
                    .setForce(!isIgnorable)
                    .setVersionCode(customResult.getData().getVersionCode())
                    .setVersionName(customResult.getData().getVersionName())
                    .setUpdateContent(customResult.getData().getModifyContent())
                    .setDownloadUrl("https://www.update-server.example:1110/api/update/apk/" + customResult.getData().getDownloadUrl())
                    .setSize(customResult.getData().getApkSize())
            );
        } else {
            // A null entity tells the callback that nothing could be parsed.
            callback.onParseResult(null);
        }
    }

    @Override
    public boolean isAsyncParser() {
        return true;
    }
}
