/*
 * Deletes a file if it exists and ignores whether the delete succeeds.
 */
package com.bridetra.platform.kwdownload.utils;

import java.io.File;

public class FileUtil {

	/**
	 * null或不存在的文件什么也不做
	 */
	public static void deleteFileSafely(File file) {
		if (file != null && file.exists()) {
			file.delete();
		}
	}
}
