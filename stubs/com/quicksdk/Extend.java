// Replacement for the host framework com.quicksdk (not served): the framework hands the data to its plug-ins; here
// it logs the code and the data.
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

public class Extend {

    private static final Extend INSTANCE = new Extend();

    public static Extend getInstance() {
        return INSTANCE;
    }

    public void callPlugin(Activity activity, int code, Object... data) {
        Log.d("Extend", "callPlugin " + code + ": " + Arrays.toString(data));
    }
}
