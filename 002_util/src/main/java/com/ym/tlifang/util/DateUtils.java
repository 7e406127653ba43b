/*
 * Date helper for finding the end of a day.
 */
package com.ym.tlifang.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	/** 当天最后一刻 */
	public static Date dayEnd(Date date) {
		// Uses the default time zone, so the result is 23:59:59.999 of the given day in that zone.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		return calendar.getTime();
	}
}
