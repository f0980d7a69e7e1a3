// Stand-in for the channel's operation SDK (its cloud-phone check, not rebuilt): not a cloud phone unless a test
// says so.
package com.baidu.operationsdk;

import android.content.Context;

public class BDGameSDK {

    private static final BDGameSDK INSTANCE = new BDGameSDK();

    private boolean cloudPhone;

    public static BDGameSDK getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isCloudPhoneEnvironment() {
        return cloudPhone;
    }

    /** Only a test's own call sets it. */
    public void setCloudPhoneEnvironment(boolean cloudPhone) {
        this.cloudPhone = cloudPhone;
    }
}
