// Stand-in for the channel's sign-in SDK (not rebuilt): nobody is logged in unless a test's own call logs an
// account in.
package com.baidu.platformsdk;

import android.content.Context;

public class BDPlatformSDK {

    private static final BDPlatformSDK INSTANCE = new BDPlatformSDK();

    private BDPlatformUser loginUser;

    public static BDPlatformSDK getInstance() {
        return INSTANCE;
    }

    /** Only a test's own call logs an account in (null logs it out). */
    public void setLoginUser(BDPlatformUser user) {
        loginUser = user;
    }

    public BDPlatformUser getLoginUserInternal(Context context) {
        return loginUser;
    }

    public void guestToFullMember(Context context, ICallback<Void> callback, int from) {
        if (loginUser != null && loginUser.isGuest()) {
            loginUser.setGuest(false);
            callback.onCallback(0, "success", null);
        } else {
            callback.onCallback(-1, "not a guest", null);
        }
    }
}
