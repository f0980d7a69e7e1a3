/*
 * Holds statistic action names and a mutable switch that chooses which download path pages use.
 */
package com.bridetra.platform.util;

public class Constants {

	// 统计的动作名
	public static final String personal_center_switch = "personal_center_switch";

	public static final String personal_center_bind = "personal_center_bind";

	// true：页面的下载走平台自己的下载队列；false：走系统的DownloadManager
	public static boolean isDownloadNative = true;
}
