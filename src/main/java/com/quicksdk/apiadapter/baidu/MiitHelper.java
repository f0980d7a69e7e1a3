/*
 * Fetches device identifiers through MdidSdkHelper. getDeviceIds starts the SDK with this object
 * as its listener. The SDK later calls OnSupport, which forwards the OAID, VAID and AAID to the
 * AppIdsUpdater given at construction.
 */
package com.quicksdk.apiadapter.baidu;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MiitHelper implements IIdentifierListener {
    private AppIdsUpdater updater;

    public MiitHelper(AppIdsUpdater updater) {
        this.updater = updater;
    }

    private int initSdk(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // A null supplier ends here and the updater is never called. isSupport is not checked, so
        // a non-null supplier always forwards its values.
        if (_supplier == null) {
            return;
        }

        String oaid = _supplier.getOAID();
        String vaid = _supplier.getVAID();
        String aaid = _supplier.getAAID();
        if (updater != null)
            updater.OnIdsAvalid(oaid, vaid, aaid);


    }

    public void getDeviceIds(Context cxt) {
        // The return code is only logged; the identifiers arrive later through OnSupport.
        int errCode = MdidSdkHelper.InitSdk(cxt, true, this);
        Log.d(getClass().getSimpleName(), "return value: " + errCode);
    }

    public interface AppIdsUpdater {
        void OnIdsAvalid(String oaid, String vaid, String aaid);
    }
}
