/*
 * Keeps the platform's downloads as a map from download URL to task, in insertion order, and all
 * the tasks share one download queue. startDownload creates a record and task for a new URL or
 * restarts a stopped one, then marks it waiting, announces it and resumes it. Each task's
 * RecordListener updates the record's status from the task's callbacks and posts messages that
 * pages receive on the main thread. Lookups run under the same lock and build a fresh list of
 * records on each call.
 */
package com.bridetra.platform.download;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.bridetra.platform.kwdownload.DownloadManager;
import com.bridetra.platform.kwdownload.DownloadRecord;
import com.bridetra.platform.kwdownload.DownloadTask;
import com.bridetra.platform.kwdownload.OnDownloadStateChangeListener;
import com.bridetra.platform.kwdownload.message.MessageHelper;
import com.bridetra.platform.kwdownload.message.MessageType;
import com.bridetra.platform.ui.DKDownloadManagerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 平台的下载：一个下载队列和它的任务记录，按下载地址保存
 */
public class DownloadService {

	public static final int STATUS_WAITING = 0;

	public static final int STATUS_DOWNLOADING = 1;

	public static final int STATUS_PAUSED = 2;

	public static final int STATUS_COMPLETE = 3;

	private final DownloadManager mDownloadManager = new DownloadManager();

	private final Map<String, DownloadTask> mTasks = new LinkedHashMap<String, DownloadTask>();

	/**
	 * Source of game ids for new records; it is pre-incremented, so the first record gets 1 and
	 * the second gets 2.
	 */
	private long mLastGameId;

	/**
	 * 下载到公共下载目录，文件以包名命名。已有的下载地址继续原来的任务
	 */
	public synchronized void startDownload(String packageName, String gameName, String versionCode, String url) {
		DownloadTask task = mTasks.get(url);
		if (task == null) {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			dir.mkdirs();
			DownloadRecord record = new DownloadRecord();
			record.setGameId(++mLastGameId);
			record.setDownloadUrl(url);
			// The file is named after the package, so com.example.game is saved as
			// com.example.game.apk in the public Downloads directory.
			record.setFileDestPath(new File(dir, packageName + ".apk").getPath());
			record.setGameName(gameName);
			record.setPackageName(packageName);
			// Long.parseLong throws NumberFormatException on a null or non-numeric version code,
			// and it does so before the task is put into the map.
			record.setVersionCode(Long.parseLong(versionCode));
			task = new DownloadTask(mDownloadManager, record, new RecordListener(record));
			mTasks.put(url, task);
		} else if (!task.isStopped()) {
			// 正在下载或等待中
			return;
		}
		// Only a new task or a stopped one reaches this point; the status goes back to waiting
		// before resume, so pages show waiting until the file length arrives.
		task.getDownloadRecord().setStatus(STATUS_WAITING);
		MessageHelper.sendMessage(MessageType.DOWNLOAD_PAREPARE, task.getDownloadRecord().getGameId());
		task.resume();
	}

	public synchronized DownloadRecord getDownloadRecordByDownloadUrl(String url) {
		DownloadTask task = mTasks.get(url);
		return task == null ? null : task.getDownloadRecord();
	}

	public synchronized DownloadRecord getDownloadRecordByPkg(String packageName) {
		for (DownloadRecord record : getDownloadRecords()) {
			// packageName must not be null; the first matching record in insertion order wins.
			if (packageName.equals(record.getPackageName())) {
				return record;
			}
		}
		return null;
	}

	public synchronized DownloadRecord getDownloadRecordById(long gameId) {
		for (DownloadRecord record : getDownloadRecords()) {
			if (record.getGameId() == gameId) {
				return record;
			}
		}
		return null;
	}

	/**
	 * Returns a new list on each call, so callers can iterate it without the lock, but the records
	 * in it are the same objects the tasks keep updating.
	 */
	public synchronized List<DownloadRecord> getDownloadRecords() {
		List<DownloadRecord> records = new ArrayList<DownloadRecord>();
		for (DownloadTask task : mTasks.values()) {
			records.add(task.getDownloadRecord());
		}
		return records;
	}

	public synchronized int getDownloadSize() {
		return mTasks.size();
	}

	public void startDownloadManagerActivity(Activity activity) {
		activity.startActivity(new Intent(activity, DKDownloadManagerActivity.class));
	}

	/**
	 * 记录下载状态，并通知页面
	 */
	private static class RecordListener implements OnDownloadStateChangeListener {

		private final DownloadRecord mRecord;

		RecordListener(DownloadRecord record) {
			mRecord = record;
		}

		/**
		 * Any length report means the transfer has started, so the status moves to downloading
		 * without sending a message.
		 */
		@Override
		public void onReceiveFileLength(long downloadedLength, long fileLength) {
			mRecord.setStatus(STATUS_DOWNLOADING);
		}

		@Override
		public void onProgressUpdate(DownloadRecord record) {
			record.setStatus(STATUS_DOWNLOADING);
			MessageHelper.sendMessage(MessageType.DOWNLOAD_DOWNLOADING, record);
		}

		@Override
		public void onComplete(DownloadRecord record) {
			record.setStatus(STATUS_COMPLETE);
			MessageHelper.sendMessage(MessageType.DOWNLOAD_COMPLETE, record);
		}

		/**
		 * An error is shown as paused; its message carries only the game id, while progress and
		 * completion messages carry the whole record.
		 */
		@Override
		public void onError(DownloadRecord record, Exception e) {
			record.setStatus(STATUS_PAUSED);
			MessageHelper.sendMessage(MessageType.DOWNLOAD_ERROR, record.getGameId());
		}
	}
}
