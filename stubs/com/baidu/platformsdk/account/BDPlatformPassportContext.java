// Stand-in for the channel's sign-in SDK (not rebuilt): its login screen only logs.
package com.baidu.platformsdk.account;

import android.content.Context;
import android.util.Log;

public class BDPlatformPassportContext {

    private static final BDPlatformPassportContext INSTANCE = new BDPlatformPassportContext();

    public static BDPlatformPassportContext getInstance() {
        return INSTANCE;
    }

    public void notifyLoginAgain(Context context, String reason) {
        Log.d("BDPlatformPassport", "notifyLoginAgain " + reason);
    }
}
