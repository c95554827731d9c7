/*
 * Static helpers for timestamps, empty-string checks and boolean text.
 */
package main;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringHelper {

	public static String CurrentTimeStamp() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
	}

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}

	/**
	 * True only for "true" in any letter case; null, "yes" or "1" give false.
	 */
	public static boolean isStringBoolean(String value) {
		return Boolean.parseBoolean(value);
	}
}
