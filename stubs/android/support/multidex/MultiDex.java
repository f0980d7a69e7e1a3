// Replacement for the multidex support library (not served).
package android.support.multidex;

import android.content.Context;

public class MultiDex {

    /** This VM loads every dex file of the app by itself, so nothing is left to install. */
    public static void install(Context context) {
    }
}
