/*
 * Closes streams and HTTP entities quietly: a null closeable is skipped and a close failure is
 * swallowed, so callers can use these in finally blocks.
 */
package com.bridetra.platform.kwdownload.utils;

import java.io.Closeable;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class Utils {

	public static void closeCloseable(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 读完剩余内容，连接才能回到连接池
	 */
	public static void closeHttpEntity(HttpEntity entity) {
		EntityUtils.consumeQuietly(entity);
	}
}
