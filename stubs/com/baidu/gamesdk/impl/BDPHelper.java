// Stand-in for the channel's game SDK (analytics, not rebuilt): logs the event.
package com.baidu.gamesdk.impl;

import android.content.Context;
import android.util.Log;

public class BDPHelper {

    public static void mtaRecord(Context context, String event) {
        Log.d("BDPHelper", "mtaRecord " + event);
    }
}
