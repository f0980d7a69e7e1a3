// Stand-in for the channel's sign-in SDK (not rebuilt): a short toast.
package com.baidu.platformsdk.utils;

import android.content.Context;

import com.bridetra.platform.util.ToastFactory;

public class z {

    public static void a(Context context, String message) {
        ToastFactory.showToast(context, message);
    }
}
