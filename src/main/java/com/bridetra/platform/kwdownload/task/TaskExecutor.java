/*
 * Runs tasks on one shared cached pool, which makes new threads as needed and reuses idle ones.
 */
package com.bridetra.platform.kwdownload.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 共用的后台线程池
 */
public class TaskExecutor {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	public static void executeTask(Runnable task) {
		EXECUTOR.execute(task);
	}
}
