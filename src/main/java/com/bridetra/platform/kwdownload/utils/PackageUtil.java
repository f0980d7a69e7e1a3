/*
 * Checks installed packages through the package manager and starts installs and apps.
 * checkInstalledForH5 turns the installed version into the page's status code, while installApk
 * and startApp add a new-task flag so that a non-activity context can launch them.
 */
package com.bridetra.platform.kwdownload.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.bridetra.platform.kwdownload.DownloadRecord;

import java.io.File;

public class PackageUtil {

	// 页面的状态码，与0、1、2、5、7并列：已下载未安装、已安装、已安装但版本较旧
	private static final int STATE_NOT_INSTALLED = 3;

	private static final int STATE_INSTALLED = 4;

	private static final int STATE_UPDATE = 6;

	public static boolean isAppInstall(Context context, String packageName) {
		return getPackageInfo(context, packageName) != null;
	}

	public static int checkInstalledForH5(Context context, String packageName, long versionCode) {
		PackageInfo info = getPackageInfo(context, packageName);
		if (info == null) {
			return STATE_NOT_INSTALLED;
		}
		// A version equal to or above the wanted one counts as installed: with 5 wanted, an
		// installed 5 gives 4 and an installed 4 gives 6.
		return info.versionCode >= versionCode ? STATE_INSTALLED : STATE_UPDATE;
	}

	public static void installApk(Context context, String filePath, DownloadRecord record) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void startApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	private static PackageInfo getPackageInfo(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package is returned as null, which the callers read as not installed.
			return null;
		}
	}
}
