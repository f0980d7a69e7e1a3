/*
 * Reads and writes the platform's private preferences file. Authentication info is stored per user
 * under a key made of a prefix and the user id, so user 42 is stored under authenticate_info_42,
 * and the version is 0 when absent.
 */
package com.bridetra.platform.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {

	private static final String PREFERENCES_NAME = "dk_platform";

	private static final String KEY_AUTHENTICATE_VERSION = "authenticate_version";

	private static final String KEY_AUTHENTICATE_INFO = "authenticate_info_";

	/**
	 * 按用户id保存实名认证信息
	 */
	public static void setAuthenticateInfo(Context context, String userId, String json) {
		getPreferences(context).edit().putString(KEY_AUTHENTICATE_INFO + userId, json).apply();
	}

	public static int getAuthenticateVersion(Context context) {
		return getPreferences(context).getInt(KEY_AUTHENTICATE_VERSION, 0);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
