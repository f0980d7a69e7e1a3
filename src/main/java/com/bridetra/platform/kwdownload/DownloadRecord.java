/*
 * A mutable record for one download. The fixed details are set when the task is created; status,
 * file length, downloaded length and speed are volatile, so values written by download threads are
 * visible to readers on the main thread. Volatile makes each field visible on its own but does not
 * keep the fields consistent with each other, so a reader can see the downloaded length from one
 * update with the file length from another.
 */
package com.bridetra.platform.kwdownload;

/**
 * 一个下载的记录。进度由下载线程写入，页面在主线程读取。
 */
public class DownloadRecord {

	private String mDownloadUrl;

	private String mFileDestPath;

	private String mGameName;

	private String mSignature;

	private String mPackageName;

	private long mGameId;

	private long mVersionCode;

	/**
	 * Holds one of DownloadService's STATUS_ values, 0 to 3, which its listener sets as the
	 * download moves on.
	 */
	private volatile int mStatus;

	private volatile long mFileLength;

	private volatile long mDownloadedLength;

	private volatile long mDownloadSpeed;

	public String getDownloadUrl() {
		return mDownloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		mDownloadUrl = downloadUrl;
	}

	public String getFileDestPath() {
		return mFileDestPath;
	}

	public void setFileDestPath(String fileDestPath) {
		mFileDestPath = fileDestPath;
	}

	public String getGameName() {
		return mGameName;
	}

	public void setGameName(String gameName) {
		mGameName = gameName;
	}

	public String getSignature() {
		return mSignature;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public void setPackageName(String packageName) {
		mPackageName = packageName;
	}

	public long getGameId() {
		return mGameId;
	}

	public void setGameId(long gameId) {
		mGameId = gameId;
	}

	public long getVersionCode() {
		return mVersionCode;
	}

	public void setVersionCode(long versionCode) {
		mVersionCode = versionCode;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		mStatus = status;
	}

	public long getFileLength() {
		return mFileLength;
	}

	public void setFileLength(long fileLength) {
		mFileLength = fileLength;
	}

	public long getDownloadedLength() {
		return mDownloadedLength;
	}

	public void setDownloadedLength(long downloadedLength) {
		mDownloadedLength = downloadedLength;
	}

	public void setDownloadSpeed(long downloadSpeed) {
		mDownloadSpeed = downloadSpeed;
	}
}
