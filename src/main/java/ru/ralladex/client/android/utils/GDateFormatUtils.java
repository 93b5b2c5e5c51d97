/*
 * Shared formatters: one renders times as hours and minutes on a 24-hour clock, the other renders
 * dates as year.month.day.
 */
package ru.ralladex.client.android.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class GDateFormatUtils {
	public static final DateFormat TIME_FORMATTER = new SimpleDateFormat("HH:mm");
	public static final DateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy.MM.dd");
}
