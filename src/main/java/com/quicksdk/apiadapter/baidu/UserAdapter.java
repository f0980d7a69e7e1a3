package com.quicksdk.apiadapter.baidu;

import android.app.Activity;

import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.BDPlatformUser;
import com.quicksdk.entity.UserInfo;

/**
 * Gives the framework the player that the Baidu SDK has logged in.
 */
public class UserAdapter {

    public static UserAdapter getInstance() {
        return AdapterHolder.INSTANCE;
    }

    /**
     * A new UserInfo on each call, or null when nobody is logged in.
     */
    public UserInfo getUserInfo(Activity activity) {
        BDPlatformUser user = BDPlatformSDK.getInstance().getLoginUserInternal(activity);
        if (user == null) {
            return null;
        }
        UserInfo userInfo = new UserInfo();
        // Only the UID is copied; other UserInfo fields stay unset.
        userInfo.setUID(user.getUid());
        return userInfo;
    }

    private static class AdapterHolder {
        /**
         * Created on the first getInstance call; class initialization makes this lazy and
         * thread-safe.
         */
        private static final UserAdapter INSTANCE = new UserAdapter();
    }
}
