package com.alsarel.library;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses the server's date text.
 */
public class DateUtils {

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in local time; null when the text does not parse.
	 */
	public static Date parseDate(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
