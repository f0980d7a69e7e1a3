// Stand-in for the channel's sign-in SDK (not rebuilt): whether the QQ client is installed.
package com.baidu.platformsdk.account.util;

import android.content.Context;

import com.bridetra.platform.kwdownload.utils.PackageUtil;

public class a {

    public static boolean b(Context context) {
        return PackageUtil.isAppInstall(context, "com.tencent.mobileqq");
    }
}
