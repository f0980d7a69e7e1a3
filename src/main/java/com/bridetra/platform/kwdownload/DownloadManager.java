/*
 * Keeps a queue of candidate tasks and a queue of running ones, and owns one pooled HttpClient for
 * all of them. startNextTask walks the candidates in order and starts each one that is neither
 * stopped nor running, until two are running.
 */
package com.bridetra.platform.kwdownload;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * 下载队列：同时最多下载2个任务，每个任务最多3个线程，共用一个带连接池的HttpClient
 */
public class DownloadManager {

	static final int MAX_RUNNING_TASKS = 2;

	// 所有任务，包括等待中的
	private final BlockingQueue<DownloadTask> mCacheQueue = new LinkedBlockingQueue<DownloadTask>();

	// 正在下载的任务
	private final BlockingQueue<DownloadTask> mBlockingQueue = new LinkedBlockingQueue<DownloadTask>();

	/**
	 * The pool allows THREAD_COUNT_PER_TASK times MAX_RUNNING_TASKS connections, both per route
	 * and in total, so each running task can hold one connection per thread at the same time.
	 */
	private final HttpClient mHttpClient = HttpClients.custom()
			.setMaxConnPerRoute(DownloadTask.THREAD_COUNT_PER_TASK * MAX_RUNNING_TASKS)
			.setMaxConnTotal(DownloadTask.THREAD_COUNT_PER_TASK * MAX_RUNNING_TASKS)
			.build();

	public BlockingQueue<DownloadTask> getCacheQueue() {
		return mCacheQueue;
	}

	public BlockingQueue<DownloadTask> getBlockingQueue() {
		return mBlockingQueue;
	}

	public HttpClient getHttpClient() {
		return mHttpClient;
	}

	public synchronized void startDownload(DownloadTask task) {
		mBlockingQueue.add(task);
		task.runTask(true);
	}

	/**
	 * 开始下一个既未在下载、也未停止的任务
	 */
	public synchronized void startNextTask() {
		for (DownloadTask task : mCacheQueue) {
			if (mBlockingQueue.size() >= MAX_RUNNING_TASKS) {
				return;
			}
			if (!task.isStopped() && !mBlockingQueue.contains(task)) {
				startDownload(task);
			}
		}
	}
}
