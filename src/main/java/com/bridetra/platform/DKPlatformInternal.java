/*
 * A single shared instance owns one controller manager and exposes platform-wide state through it:
 * the hosting activity serves as the SDK context, and its orientation tells whether the screen is
 * landscape. Download tasks come from the separate download service singleton.
 */
package com.bridetra.platform;

import android.content.Context;
import android.content.res.Configuration;

import com.bridetra.platform.download.DownloadService;
import com.bridetra.platform.kwdownload.DownloadServiceManager;

public class DKPlatformInternal {

	private static final DKPlatformInternal INSTANCE = new DKPlatformInternal();

	private final DKControllerManager mControllerManager = new DKControllerManager();

	public static DKPlatformInternal getInstance() {
		return INSTANCE;
	}

	public DKControllerManager getControllerManager() {
		return mControllerManager;
	}

	/**
	 * 平台界面所在的context，没有打开时为null
	 */
	public Context getSDKContext() {
		return mControllerManager.getUIController();
	}

	public boolean isHorizontalScreen() {
		Context context = getSDKContext();
		// This is false when no platform page is open, since there is then no context to read the
		// orientation from.
		return context != null
				&& context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public DownloadService getDownloadTasks() {
		return DownloadServiceManager.getInstance().getDownloadService();
	}
}
