/*
 * A shared builder that turns values into JSON strings: a login response with code, uid, session
 * id and message, and the common parameters a page gets when it has no post data. Both methods
 * return null when building fails instead of throwing.
 */
package com.bridetra.platform.json;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bridetra.platform.DKPlatformInternal;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONManager {

	private static final JSONManager INSTANCE = new JSONManager();

	public static JSONManager getJsonBuilder() {
		return INSTANCE;
	}

	public String buildDKLoginResPonse(int code, String uid, String sessionId, String message) {
		try {
			return new JSONObject().put("code", code).put("uid", uid).put("sessionId", sessionId)
					.put("message", message).toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * 页面没有postData时取的公共参数
	 */
	public String buildH5Data() {
		Context context = DKPlatformInternal.getInstance().getSDKContext();
		try {
			JSONObject json = new JSONObject();
			// With no platform page open, the package fields are left out, so only the OS version
			// and the screen flag are sent, and that flag is false.
			if (context != null) {
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				json.put("packageName", info.packageName).put("versionName", info.versionName)
						.put("versionCode", info.versionCode);
			}
			return json.put("osVersion", Build.VERSION.RELEASE)
					.put("isHorizontalScreen", DKPlatformInternal.getInstance().isHorizontalScreen()).toString();
		} catch (JSONException e) {
			return null;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
