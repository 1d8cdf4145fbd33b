/*
 * Deletes a file or a whole directory tree, children first, because a directory must be empty
 * before it can be removed.
 */
package com.torbenia.boot.util;

import java.io.File;

public class FileUtil {

	/**
	 * 删除文件；若为文件夹，连同其中所有内容一并删除
	 */
	public static boolean deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		// The result reports only this file's own deletion.
		return file.delete();
	}
}
