/*
 * Downloads one URL to a local file, either as a single plain GET or as ranged requests split
 * across up to three workers that run through TaskExecutor. Worker 0 sends the first range
 * request. From its 206 reply it learns the total length, sets up a memory-mapped .cfg file that
 * records each worker's remaining byte range, and starts the follower workers. Each worker writes
 * through its own RandomAccessFile and moves its stored start offset forward as it writes, so a
 * later run can resume. Shared counters are updated under the task's lock. The DownloadManager
 * queues are told when the task completes, stops or resumes.
 */
package com.bridetra.platform.kwdownload;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.platformsdk.utils.LogUtils;
import com.bridetra.platform.kwdownload.task.TaskExecutor;
import com.bridetra.platform.kwdownload.utils.FileUtil;
import com.bridetra.platform.kwdownload.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.nio.LongBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * 下载任务：最多开启3个线程工作。断点位置存放在一个扩展名为.cfg文件中，
 * 格式为：3个long类型的变量（线程数、文件总大小、下一个待分配的位置），之后是每个线程
 * 对应的起始与结束位置
 */
public class DownloadTask {

	/**
	 * Long slots 0..2 of the mapped config hold the worker count, the file length and the next
	 * unassigned byte offset. Worker i's start and end offsets follow at slots 3+2i and 4+2i.
	 */
	private static final int CONFIG_META_SIZE = 3;

	private static final int CONFIG_CHUNK_OFFSET_INDEX = 2;

	private static final int CONFIG_THREAD_COUNT_INDEX = 0;

	private static final int CONFIG_FILE_LENGTH_INDEX = 1;

	private URI mUri;

	private DownloadRecord mDownloadRecord;

	/**
	 * Also sizes the mapping: (3 + 3*2) longs * 8 bytes = 72 bytes.
	 */
	public static final int THREAD_COUNT_PER_TASK = 3;

	/**
	 * Byte count handed to a worker each time requestNextChunk gives it a new range after its
	 * first one.
	 */
	private static final int REQUEST_CHUNK_SIZE = 1024 * 1024;

	/**
	 * Size of worker 0's first probing range, and the smallest share per worker used when picking
	 * the worker count.
	 */
	private static final int INITIAL_REQUEST_CHUNK_SIZE = 100 * 1024;

	private String mDestFilePath;

	private File mDestFile;

	/**
	 * -1 means the total length is not known yet; it is set from Content-Range or Content-Length.
	 */
	private long mFileLength = -1;

	/**
	 * Set by stop, reportError and onComplete. Workers check it to stop fetching more ranges, and
	 * progress callbacks are skipped while it is set.
	 */
	private boolean mStopped;

	private DownloadManager mDownloadManager;

	private OnDownloadStateChangeListener mNotifier;

	/**
	 * First byte not yet given to any worker, also stored in config slot 2.
	 */
	private long mCurChunkOffset;

	// 下载的总数据
	private long mDownloadedLength;

	/**
	 * Holds the workers started for the current run; stop aborts each one's request.
	 */
	private List<DownloadWorker> mWorkerList = new ArrayList<DownloadWorker>();

	/**
	 * Separates a finished task from a stopped one, and stops onComplete from firing twice.
	 */
	private boolean mDone;

	/**
	 * Bytes received since the last speed report, reported as the speed once about a second has
	 * passed.
	 */
	private long speed = 0;

	private File mConfigFile;

	private FileChannel mConfigFileChannel;

	/**
	 * Long view of the mapped config, so each put goes to the file that a resumed run reads back.
	 */
	private LongBuffer mConfigFileBuffer;

	/**
	 * Time of the last progress callback, used to throttle them to about once per second.
	 */
	private long mLastUpdateTime;

	/**
	 * If URI.create rejects the raw URL, the text after the last '/' is percent-encoded with
	 * Uri.encode and parsing is tried again. If the URL is empty or has no '/', mUri stays null.
	 */
	public DownloadTask(DownloadManager downloadManager,
			DownloadRecord downloadRecord,
			OnDownloadStateChangeListener notifier) {
		mDownloadManager = downloadManager;
		mDownloadRecord = downloadRecord;

		try {
			mUri = URI.create(downloadRecord.getDownloadUrl());
		} catch (Exception e) {
			String oldUrl = downloadRecord.getDownloadUrl();
			// URL无法直接解析时，对文件名部分进行编码
			if (!TextUtils.isEmpty(oldUrl)) {
				int index = oldUrl.lastIndexOf('/');
				if (index != -1 && oldUrl.length() >= index + 1) {
					String fileName = oldUrl.substring(index + 1);
					String newUrl = oldUrl.substring(0, index + 1)
							+ Uri.encode(fileName, "UTF-8");
					mUri = URI.create(newUrl);
				}
			}
		}

		mDestFilePath = downloadRecord.getFileDestPath();
		mNotifier = notifier;

	}

	/**
	 * With downloadMutithread false, only one worker sends a plain GET and no config file is
	 * opened.
	 */
	public void runTask(boolean downloadMutithread) {
		try {
			if (mDestFile == null) {
				mDestFile = new File(mDestFilePath);
			}
			if (downloadMutithread) {
				mConfigFile = new File(mDestFilePath + ".cfg");
				mConfigFileChannel = new RandomAccessFile(mConfigFile, "rw")
						.getChannel();
				// Opening the config maps the 72-byte region so offsets written earlier are read
				// back on resume.
				mConfigFileBuffer = mConfigFileChannel.map(FileChannel.MapMode.READ_WRITE,
						0,
						(CONFIG_META_SIZE + THREAD_COUNT_PER_TASK * 2)
								* (Long.SIZE / 8)).asLongBuffer();
			}
			// Only worker 0 starts here; the followers are started from its first 206 response.
			DownloadWorker worker = new DownloadWorker(0);
			mWorkerList.add(worker);
			worker.startDownloadLoop(true, downloadMutithread);

		} catch (Exception e) {
			if (mDownloadRecord != null) {
				LogUtils.c("download",
						"下载错误===" + mDownloadRecord.getGameName()
								+ mDownloadRecord.getSignature());
			}
			reportError(e);
		}
	}

	/**
	 * 累计下载进度，每秒更新一次速度并回调通知
	 * 
	 * @param delta
	 */
	private synchronized void onProgressUpdate(int delta) {
		// Called from several worker threads, so the lock keeps the shared total and speed
		// counters consistent.
		mDownloadedLength += delta;
		mDownloadRecord.setDownloadedLength(mDownloadedLength);
		speed += delta;
		// Example: 40000 bytes arrive within 1000 ms, then one more report crosses the limit. The
		// speed set is the bytes summed since the last report, and the counter then starts again
		// from 0.
		if (System.currentTimeMillis() - mLastUpdateTime >= 1000) {
			// 发布通知回调
			mDownloadRecord.setDownloadSpeed(speed);
			mLastUpdateTime = System.currentTimeMillis();
			if (!mStopped) {
				mNotifier.onProgressUpdate(mDownloadRecord);
			}
			speed = 0;
		}
	}

	/**
	 * 下载完成
	 * 
	 * @param ignoreDownloadSize
	 */
	private synchronized void onComplete(boolean ignoreDownloadSize) {
		// With ranged downloads each worker calls this when its ranges run out. Only the call that
		// sees the total equal to mFileLength goes on, and mDone blocks a second run. A whole-file
		// download passes true to skip the size check.
		if (ignoreDownloadSize
				|| (!mDone && mDownloadedLength == mFileLength)) {
			try {
				mNotifier.onComplete(mDownloadRecord);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The config is closed and deleted only on success; a stopped task keeps it so it can
			// resume.
			Utils.closeCloseable(mConfigFileChannel);
			if (mConfigFile != null && mConfigFile.exists()) {
				FileUtil.deleteFileSafely(mConfigFile);
			}
			mDone = true;
			mStopped = true;
			// Leaving the running queue and starting the next task frees this slot for another
			// download.
			mDownloadManager.getBlockingQueue().remove(this);

			mDownloadManager.startNextTask();
		}
	}

	public void cancel() {
		// 先暂停
		stop();
		// 删除对应的Task
		mDownloadManager.getCacheQueue().remove(this);

		// The task is stopped first, so the workers' requests are aborted before the files are
		// deleted.
		FileUtil.deleteFileSafely(mConfigFile);
		FileUtil.deleteFileSafely(mDestFile);
	}

	public void stop() {

		mStopped = true;
		for (int i = 0; i < mWorkerList.size(); i++) {
			// Aborting makes a worker's pending read fail, and its catch block sees isAborted and
			// gives up without retrying.
			mWorkerList.get(i).request.abort();
		}
		Utils.closeCloseable(mConfigFileChannel);
		mDownloadManager.getBlockingQueue().remove(this);

		// A completed task has already started the next task in onComplete, so this is skipped.
		if (!mDone) {
			mDownloadManager.startNextTask();
		}
	}

	public void resume() {
		mStopped = false;
		// resume clears the worker list; the download starts again later with a new worker 0 that
		// reloads offsets from the config.
		mDownloadRecord.setDownloadedLength(mDownloadedLength);
		mWorkerList.clear();
		try {
			// put may block until the cache queue has room. It starts at once only while fewer
			// than MAX_RUNNING_TASKS are running.
			mDownloadManager.getCacheQueue().put(this);

			// 如果正在下载的任务数小于2,则直接开始下载
			if (mDownloadManager.getBlockingQueue().size() < DownloadManager.MAX_RUNNING_TASKS) {
				mDownloadManager.startDownload(this);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	private synchronized void reportError(Exception e) {
		// Only the first error is reported: stop sets mStopped, so errors from other workers after
		// that are dropped.
		if (!mStopped) {
			stop();
			mNotifier.onError(mDownloadRecord, e);
		}
	}

	/**
	 * 判断是否停止下载
	 * 
	 * @return
	 */
	public boolean isStopped() {
		return mStopped;
	}

	/**
	 * 下载文件长度
	 * 
	 * @return
	 */
	public long getFileLength() {
		return mFileLength;
	}

	/**
	 * 下载已经下载的长度
	 * 
	 * @return
	 */
	public long getDownloadedLength() {
		return mDownloadedLength;
	}

	public OnDownloadStateChangeListener getNotifier() {
		return mNotifier;
	}

	private static int BUFFER_SIZE = 32 * 1024;
	private static ThreadLocal<byte[]> mBufferPool = new ThreadLocal<byte[]>();

	/**
	 * Each worker thread keeps its own 32 KB buffer, so workers never share one, and repeated
	 * responses on a thread reuse it.
	 */
	private static byte[] getBuffer() {
		byte[] result = mBufferPool.get();
		if (result == null) {
			result = new byte[BUFFER_SIZE];
			mBufferPool.set(result);
		}
		return result;
	}

	private synchronized boolean requestNextChunk(int workerIndex) {
		// Example: length 2.5 MB and next offset 102400. The worker gets [102400, 1150976), and
		// slot 2 moves to 1150976. Synchronized so two workers never get the same bytes.
		if (mCurChunkOffset < mFileLength) {
			int chunkSize = (int) Math.min(
					mFileLength - mCurChunkOffset,
					REQUEST_CHUNK_SIZE);
			mConfigFileBuffer.put(
					workerIndex * 2
							+ CONFIG_META_SIZE, mCurChunkOffset);
			mConfigFileBuffer.put(workerIndex * 2
					+ CONFIG_META_SIZE + 1, mCurChunkOffset + chunkSize);
			mCurChunkOffset += chunkSize;
			mConfigFileBuffer.put(CONFIG_CHUNK_OFFSET_INDEX, mCurChunkOffset);
			return true;
		} else {
			return false;
		}
	}

	private void setStartOffset(int workerIndex, long newValue) {
		mConfigFileBuffer.put(workerIndex
				* 2 + CONFIG_META_SIZE, newValue);
	}

	private void setEndOffset(int workerIndex, long newValue) {
		mConfigFileBuffer.put(
				workerIndex * 2
						+ CONFIG_META_SIZE + 1, newValue);
	}

	private long getStartOffset(int workerIndex) {
		return mConfigFileBuffer.get(workerIndex * 2 + CONFIG_META_SIZE);
	}

	private long getEndOffset(int workerIndex) {
		return mConfigFileBuffer.get(workerIndex * 2 + CONFIG_META_SIZE + 1);
	}

	public DownloadRecord getDownloadRecord() {
		return mDownloadRecord;
	}

	/**
	 * 下载线程，每个任务最多开启三个
	 * 
	 */
	class DownloadWorker {

		private int workerIndex;

		private HttpGet request;

		private RandomAccessFile outputFile;

		private static final int MAX_RETRY_COUNT = 10;

		private int retryCount;

		private static final int INITIAL_RETRY_DELAY_MS = 3 * 1000;

		private static final int MAX_RETRY_DELAY_MS = 45 * 1000;

		private int retryDelay = INITIAL_RETRY_DELAY_MS;

		private boolean rangeInitialized;

		private long currentOffset;

		private long endOffset;

		private DownloadWorker(int workerIndex) throws Exception {
			// Redirects are turned off so the loop can handle 301/302 itself and store the new
			// address in the shared mUri for later workers.
			request = new HttpGet(mUri);
			request.getParams().setParameter(
					"http.protocol.handle-redirects", false);
			this.workerIndex = workerIndex;
			// Each worker has its own handle, so its seeks do not move another worker's write
			// position.
			outputFile = new RandomAccessFile(mDestFilePath, "rw");
		}

		private void startDownloadLoop(final boolean firstThread,
				final boolean downloadMutithread) {
			// The loop body runs once per download attempt. It ends by closing the file and
			// returning; only the retry path goes round again.
			TaskExecutor.executeTask(new Runnable() {

				@Override
				public void run() {
					while (true) {
						try {
							HttpResponse response = executeRequest(downloadMutithread);
							int statusCode = response.getStatusLine()
									.getStatusCode();
							Log.i("Res=======", "statusCode====" + statusCode);
							Log.i("Res=======", "oldUrl====" + request.getURI());

							// On a redirect, run() is called again for the new address. When that
							// nested download returns, this loop closes the file and exits.
							if (statusCode == HttpStatus.SC_MOVED_PERMANENTLY
									|| statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
								Header location = response
										.getFirstHeader("Location");
								String newUrl = location.getValue();
								// Releases the connection to the pool before the next request.
								Utils.closeHttpEntity(response.getEntity());

								mUri = URI.create(newUrl);
								request.setURI(mUri);
								Log.i("Res=======", "newUrl====" + newUrl);
								run();
							} else if (statusCode == HttpStatus.SC_OK) {
								downloadWholeFile(response);
							} else if (statusCode == HttpStatus.SC_PARTIAL_CONTENT) {
								// Only worker 0's first 206 reply sets up lengths and followers;
								// later replies just stream data.
								handleResponse(response, firstThread
										&& !rangeInitialized);
							} else if (statusCode != HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE) {
								// A 416 reply falls through with no error, and the worker closes
								// its file and ends.
								Utils.closeHttpEntity(response.getEntity());
								throw new IOException(response
										.getStatusLine().getStatusCode()
										+ " "
										+ response.getStatusLine()
												.getReasonPhrase());
							}
						} catch (Exception e) {
							// An aborted request means stop was called, so the worker ends quietly
							// instead of retrying.
							if (!request.isAborted()) {
								retryCount++;
								if (retryCount <= MAX_RETRY_COUNT) {
									// The delay doubles before each sleep: 6 s, 12 s, 24 s, then
									// 45 s for the rest, at most 10 retries, before the error is
									// reported.
									retryDelay = Math.min(MAX_RETRY_DELAY_MS,
											retryDelay * 2);
									SystemClock.sleep(retryDelay);
									continue;
								}
								reportError(e);
								if (mDownloadRecord != null) {
									LogUtils.c(
											"download",
											"下载错误==="
													+ mDownloadRecord
															.getGameName()
													+ mDownloadRecord
															.getSignature());
								}
							}
						}
						// The retry path skips this, so the same file handle is used for the next
						// attempt.
						Utils.closeCloseable(outputFile);
						return;
					}
				}
			});
		}

		private HttpResponse executeRequest(final boolean downloadMutithread)
				throws IOException {
			if (downloadMutithread) {
				// Offsets are read from the config each time, so a retry continues from the last
				// byte written.
				currentOffset = getStartOffset(workerIndex);
				endOffset = getEndOffset(workerIndex);
				// When the end slot holds 0, worker 0 asks for bytes 0-102399 first to learn the
				// total length.
				if (endOffset == 0) {
					endOffset = INITIAL_REQUEST_CHUNK_SIZE;
				}
				// A worker whose stored range is used up asks for a new chunk. If none is left, it
				// switches to the next slot's range and tries again.
				if (currentOffset == endOffset) {
					if (!requestNextChunk(workerIndex)) {
						workerIndex++;
						return executeRequest(true);
					}
					currentOffset = getStartOffset(workerIndex);
					endOffset = getEndOffset(workerIndex);
				}
				// Seeking before the request keeps the file position equal to the start of the
				// requested range.
				outputFile.seek(currentOffset);
				request.setHeader("Range", "bytes=" + currentOffset + "-"
						+ (endOffset - 1));
			} else {
				request.removeHeaders("Range");
			}
			return mDownloadManager.getHttpClient().execute(request);
		}

		private void handleResponse(HttpResponse response,
				boolean firstResponse) throws Exception {
			if (firstResponse) {
				// A 206 response without a usable total leaves mFileLength at -1 or 0, so the body
				// is taken as the whole file.
				readFileLengthFromRange(response);

				// 服务器可能不支持Range下载，则采用直接下载的方式
				if (mFileLength <= 0) {
					downloadWholeFile(response);
					return;
				}

				// Workers from an earlier run have their requests aborted, and the list is emptied
				// before followers are added again.
				if (mWorkerList.size() > 1) {
					for (int i = 1; i < mWorkerList.size(); ++i) {
						mWorkerList.get(i).request.abort();
					}
					mWorkerList.clear();
				}
				// Returns how many workers the config calls for; followers are started for the
				// slots above this one.
				int threadNum = initChunkOffsets();

				// 通知文件总长度
				mNotifier.onReceiveFileLength(mDownloadedLength, mFileLength);
				// The last-update time is reset first, so the first speed report covers data from
				// this point on.
				spawnFollowerWorkers(threadNum);
			}
			// stop may have been called while setup ran; in that case no body is read.
			if (mStopped) {
				return;
			}
			readPartialBody(response);
		}

		/**
		 * 从Content-Range中解析文件总长度
		 * 
		 * @param response
		 */
		private void readFileLengthFromRange(HttpResponse response) {

			try {
				// The total comes after the last '/', e.g. "bytes 0-102399/5000000" gives 5000000.
				// A missing or bad header reports an error.
				Header rangeHeader = response.getFirstHeader("Content-Range");
				mFileLength = Long.parseLong(rangeHeader.getValue().substring(
						rangeHeader.getValue().lastIndexOf('/') + 1));
				mDownloadRecord.setFileLength(mFileLength);

			} catch (Exception e) {
				if (mDownloadRecord != null) {
					LogUtils.c(
							"download",
							"下载错误===" + mDownloadRecord.getGameName()
									+ mDownloadRecord.getSignature());
				}
				reportError(e);
			}
		}

		/**
		 * A worker count of 0 in slot 0 marks a fresh config; otherwise the stored offsets are
		 * reused.
		 */
		private int initChunkOffsets() {
			int workerCount = (int) mConfigFileBuffer
					.get(CONFIG_THREAD_COUNT_INDEX);
			// 第一次下载
			if (workerCount == 0) {
				// Example: a 250 KB file gives 250/3 = 83 KB below 100 KB, so 2 workers (125 KB
				// each) are used.
				workerCount = THREAD_COUNT_PER_TASK;
				// 保证最小的线程下载任务
				while (workerCount > 1
						&& mFileLength / workerCount < INITIAL_REQUEST_CHUNK_SIZE) {
					workerCount--;
				}

				// A file smaller than the first range (e.g. 60 KB) limits worker 0's range to the
				// file length.
				if (endOffset > mFileLength) {
					endOffset = mFileLength;
				}
				setEndOffset(this.workerIndex, endOffset);

				mCurChunkOffset = endOffset;
				// 将下一个的位置信息保存在配置文件中
				mConfigFileBuffer.put(CONFIG_CHUNK_OFFSET_INDEX,
						mCurChunkOffset);
				// 文件的总长度
				mConfigFileBuffer.put(CONFIG_FILE_LENGTH_INDEX, mFileLength);
				mConfigFileBuffer.put(CONFIG_THREAD_COUNT_INDEX, workerCount);
			} else {
				// Bytes already downloaded are the next offset minus what each worker still has
				// left. Example: 3 MB next offset with 200 KB left in one range gives 2.8 MB.
				mCurChunkOffset = mConfigFileBuffer.get(CONFIG_CHUNK_OFFSET_INDEX);
				mDownloadedLength = mCurChunkOffset;

				// 减去每个线程尚未下载完的数据
				for (int i = this.workerIndex; i < workerCount; ++i) {
					mDownloadedLength -= (getEndOffset(i) - getStartOffset(i));
				}
				mDownloadRecord.setDownloadedLength(mDownloadedLength);
			}
			rangeInitialized = true;
			return workerCount;
		}

		private void spawnFollowerWorkers(int threadNum) throws Exception {
			mLastUpdateTime = System.currentTimeMillis();
			// A follower with no work left is started only if requestNextChunk can give it a new
			// range. On a fresh config its slots are equal, so each one gets a chunk of up to 1
			// MB.
			for (int i = this.workerIndex + 1; i < threadNum; ++i) {
				long startOffset = getStartOffset(i);
				long endOffset = getEndOffset(i);
				if (startOffset < endOffset || startOffset == endOffset
						&& requestNextChunk(i)) {
					DownloadWorker worker = new DownloadWorker(i);
					mWorkerList.add(worker);
					worker.startDownloadLoop(false, true);
				}
			}
		}

		/**
		 * 读取Response信息，包含当前的URL信息=（startOffset,endOffset)
		 * 
		 * @param response
		 * @throws Exception
		 */
		private void readPartialBody(HttpResponse response) throws Exception {
			InputStream input = null;
			HttpEntity entity = null;
			int size = 0;
			boolean finished = false;
			// Getting a response with data resets the backoff, so a later failure starts again at
			// the short delay.
			retryCount = 0;
			retryDelay = INITIAL_RETRY_DELAY_MS;
			byte[] buf = getBuffer();
			try {
				while (true) {
					entity = response.getEntity();
					input = entity.getContent();
					int read = 1;
					size = 0;
					while (read > 0) {
						// Reads pile up in the buffer until it is full or the stream ends. Then
						// the bytes are written, the stored start offset moves forward and
						// progress is reported.
						read = input.read(buf, size, BUFFER_SIZE - size);
						if (read > 0) {
							size += read;
							if (size < BUFFER_SIZE) {
								continue;
							}
						}
						outputFile.write(buf, 0, size);
						advanceCurrentOffset(size);
						onProgressUpdate(size);
						size = 0;
					}
					Utils.closeCloseable(input);
					Utils.closeHttpEntity(entity);
					// After one range's body ends, the worker either takes the next chunk or, if
					// none is left, marks itself finished. A short body leaves currentOffset below
					// endOffset, so the rest is requested again.
					if (currentOffset == endOffset && !requestNextChunk(workerIndex)) {
						finished = true;
					}
					if (finished || mStopped) {
						break;
					}
					// executeRequest reads the range that requestNextChunk just stored.
					response = executeRequest(true);
				}
			} catch (Exception e) {
				// Bytes read before the failure are flushed, so the stored offset matches what is
				// in the file before a retry.
				if (size > 0) {
					outputFile.write(buf, 0, size);
					advanceCurrentOffset(size);
					onProgressUpdate(size);
				}
				throw e;
			} finally {
				Utils.closeCloseable(input);
				Utils.closeHttpEntity(entity);
			}
			outputFile.close();
			if (finished) {
				// Each worker that runs out of chunks calls this, but only the one that brings the
				// total to the full length completes the task.
				onComplete(false);
			}
		}

		/**
		 * Saving every write's end in the config slot lets a resumed run start right after the
		 * last byte written.
		 */
		private void advanceCurrentOffset(int size) throws IOException {
			currentOffset += size;
			setStartOffset(workerIndex, currentOffset);
		}

		private void downloadWholeFile(HttpResponse response)
				throws IOException {
			retryCount = 0;
			retryDelay = INITIAL_RETRY_DELAY_MS;
			FileOutputStream output;
			try {
				// A missing or non-numeric Content-Length is ignored, and the length stays at its
				// earlier value.
				Header contentLengthHeader = response
						.getFirstHeader("Content-Length");
				mFileLength = Long.parseLong(contentLengthHeader.getValue());
				mDownloadRecord.setFileLength(mFileLength);

			} catch (Exception e) {
			}
			mNotifier.onReceiveFileLength(0, mFileLength);
			mDownloadedLength = 0;
			mDownloadRecord.setDownloadedLength(mDownloadedLength);
			// FileOutputStream truncates the file, so a plain download always starts again from
			// byte 0.
			output = new FileOutputStream(mDestFile);
			byte[] buf = getBuffer();
			InputStream input = null;
			HttpEntity entity = null;
			int size = 0;
			try {
				entity = response.getEntity();
				input = entity.getContent();
				int read = 1;
				size = 0;
				while (read > 0) {
					read = input.read(buf, size, BUFFER_SIZE - size);
					if (read > 0) {
						size += read;
						if (size < BUFFER_SIZE) {
							continue;
						}
					}
					output.write(buf, 0, size);
					onProgressUpdate(size);
					size = 0;
				}
				// With no known length to check against, reaching end of stream counts as done.
				onComplete(true);
			} catch (Exception e) {
				// Buffered bytes are written before the error goes up, so progress matches what is
				// in the file.
				if (size > 0) {
					output.write(buf, 0, size);
					onProgressUpdate(size);
				}
				throw e;
			} finally {
				Utils.closeCloseable(input);
				Utils.closeCloseable(output);
				Utils.closeHttpEntity(entity);
			}

		}

	}

}
