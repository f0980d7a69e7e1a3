/*
 * Hands a URL to the system DownloadManager, which saves it in the public Downloads directory
 * under the URL's last path segment, so a path ending in /game.apk is saved as game.apk.
 */
package com.bridetra.platform.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

public class DownAndInstall {

	/**
	 * 交给系统下载，存到公共下载目录，文件名取自下载地址
	 */
	public static void startDownloadByDownLoadManager(Activity activity, String url) {
		Uri uri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
		((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
	}
}
