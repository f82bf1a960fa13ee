// Stand-in for the XUpdate library's async parse callback (not served by a registry): only the
// members this project calls.
package com.xuexiang.xupdate.listener;

import com.xuexiang.xupdate.entity.UpdateEntity;

public interface IUpdateParseCallback {
    void onParseResult(UpdateEntity updateEntity);
}
