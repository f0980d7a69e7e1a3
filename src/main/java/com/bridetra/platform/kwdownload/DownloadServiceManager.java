/*
 * Holds the one process-wide DownloadService, created eagerly with this class, so every caller
 * that goes through getInstance shares the same download map and queue.
 */
package com.bridetra.platform.kwdownload;

import com.bridetra.platform.download.DownloadService;

public class DownloadServiceManager {

	private static final DownloadServiceManager INSTANCE = new DownloadServiceManager();

	private final DownloadService mDownloadService = new DownloadService();

	public static DownloadServiceManager getInstance() {
		return INSTANCE;
	}

	public DownloadService getDownloadService() {
		return mDownloadService;
	}
}
