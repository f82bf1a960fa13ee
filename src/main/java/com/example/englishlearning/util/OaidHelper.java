/*
 * Fetches the device OAID through the MSA SDK and hands it to an AppIdsUpdater listener.
 * getDeviceIds starts the SDK with this object as its IIdentifierListener; the SDK later calls
 * OnSupport, which reads the OAID from the supplier and forwards it. The ID therefore arrives
 * through the callback, not as a return value.
 */
package com.example.englishlearning.util;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class OaidHelper implements IIdentifierListener {
    private AppIdsUpdater _listener;

    public OaidHelper(AppIdsUpdater listener){
        _listener = listener;
    }
    public void getDeviceIds(Context cxt) {
        long timeStart = System.currentTimeMillis();
        //仅当需要用到反射获取id时，调用，建议不要放在onCreate中初始化,以免阻塞主线程
        int errCode = CallFromReflect(cxt);
        long timeGetIds = System.currentTimeMillis();
    }

    /**
     * 初始化MSA SDK，出现异常时返回错误码29
     */
    private int CallFromReflect(Context cxt) {
        try {
            // Passing this registers OnSupport as the receiver of the identifiers.
            return MdidSdkHelper.InitSdk(cxt, true, this);
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions from SDK init are caught here so they do not propagate out of
            // getDeviceIds.
            return 29;
        }
    }

    /**
     * 获取到oaid
     */
    @Override
    public void OnSupport(boolean b, IdSupplier support) {
        // Without a supplier there is no OAID, and the listener is not called.
        if(support == null) return;
        String OAID  = support.getOAID();
        if(_listener != null) {
            _listener.OnIdsAvalid(OAID); //返回获取的OAID
        }
    }

    /**
     * Callers implement this to receive the OAID once the SDK delivers it.
     */
    public  interface AppIdsUpdater {
        void OnIdsAvalid(String oaid);
    }
}
