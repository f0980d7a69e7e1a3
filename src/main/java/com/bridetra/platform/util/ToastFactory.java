/*
 * Shows a short toast; the call must run on a thread with a looper, normally the main thread.
 */
package com.bridetra.platform.util;

import android.content.Context;
import android.widget.Toast;

public class ToastFactory {

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
