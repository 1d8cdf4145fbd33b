/*
 * Loads application.properties from the classpath once, when the class is first used, and answers
 * lookups from that copy.
 */
package com.torbenia.boot.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取classpath下application.properties中的配置项
 */
public class PropertyUtil {
	private static final Properties props = new Properties();

	static {
		try (InputStream in = PropertyUtil.class.getClassLoader().getResourceAsStream("application.properties")) {
			// If the file is missing, the set stays empty and every lookup answers null.
			if (in != null) {
				props.load(in);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getProperty(String key) {
		return props.getProperty(key);
	}
}
