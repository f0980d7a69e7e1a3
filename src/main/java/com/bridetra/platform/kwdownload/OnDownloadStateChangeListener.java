/*
 * The callbacks through which a download task reports its length, progress, completion and errors,
 * with one listener per task.
 */
package com.bridetra.platform.kwdownload;

/**
 * 下载状态回调，在下载线程中调用
 */
public interface OnDownloadStateChangeListener {

	void onReceiveFileLength(long downloadedLength, long fileLength);

	void onProgressUpdate(DownloadRecord record);

	void onComplete(DownloadRecord record);

	void onError(DownloadRecord record, Exception e);
}
