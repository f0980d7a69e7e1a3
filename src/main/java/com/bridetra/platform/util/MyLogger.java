/*
 * A tagged logger created anew on each call; String.valueOf turns a null message into the text
 * null instead of failing.
 */
package com.bridetra.platform.util;

import android.util.Log;

public class MyLogger {

	private final String mTag;

	private MyLogger(String tag) {
		mTag = tag;
	}

	public static MyLogger getLogger(String tag) {
		return new MyLogger(tag);
	}

	public void d(String message) {
		Log.d(mTag, String.valueOf(message));
	}

	public void e(String message) {
		Log.e(mTag, String.valueOf(message));
	}
}
