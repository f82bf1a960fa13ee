// Stand-in for the XUpdate library's update parser interface (not served by a registry): only the
// members this project calls.
package com.xuexiang.xupdate.proxy;

import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.listener.IUpdateParseCallback;

/**
 * Turns the update server's JSON into an UpdateEntity; the library calls the async form when
 * isAsyncParser() is true, else the sync form.
 */
public interface IUpdateParser {
    UpdateEntity parseJson(String json) throws Exception;

    void parseJson(String json, IUpdateParseCallback callback) throws Exception;

    boolean isAsyncParser();
}
