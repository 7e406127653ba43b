/*
 * String helpers: an emptiness test, random digit strings and a zero default for empty input.
 */
package com.ym.tlifang.util;

import java.util.concurrent.ThreadLocalRandom;

public class StringUtils {

	/** null 或空字符串 */
	public static boolean isEmpty(Object obj) {
		// Works on any object through toString, so a StringBuilder with no characters counts as
		// empty.
		return obj == null || obj.toString().isEmpty();
	}

	/** length 位随机数字 */
	public static String createData(int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			// Leading zeros are possible, so treat the result as text, not as a number.
			sb.append(ThreadLocalRandom.current().nextInt(10));
		}
		return sb.toString();
	}

	/** 为空时返回 "0" */
	public static String isNullToZero(String str) {
		return isEmpty(str) ? "0" : str;
	}
}
