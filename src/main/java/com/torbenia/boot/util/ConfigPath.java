/*
 * Two file helpers: one finds the upload folder under the working directory, creating it when
 * absent, and the other writes text to a path as UTF-8.
 */
package com.torbenia.boot.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Objects;

public class ConfigPath {

	/**
	 * 应用自身的上传文件夹（运行目录下的upload），不存在时创建
	 */
	public static String getProAppPath() {
		File dir = new File(System.getProperty("user.dir"), "upload");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * 将文本写入指定文件
	 */
	public static void writerFile(String path, String text) throws IOException {
		// A null text writes an empty file, and an existing file is truncated first.
		Files.write(new File(path).toPath(), Objects.toString(text, "").getBytes(StandardCharsets.UTF_8));
	}
}
