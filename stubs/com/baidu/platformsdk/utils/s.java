// Stand-in for the channel's sign-in SDK (not rebuilt): the app's string resource of that name.
package com.baidu.platformsdk.utils;

import android.content.Context;

public class s {

    public static String a(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
