/*
 * Converts the gap between now and a date into the nearest bucket of seconds, minutes, hours,
 * days, months or years, and wraps the words in the time_ago_prefix and time_ago_suffix strings;
 * trim removes the spaces left when either of them is empty.
 */
package com.alsarel.library;

import android.content.Context;
import android.content.res.Resources;

import com.alsarel.R;

import java.util.Date;

/**
 * Says how long ago a date was, in words from the time_ago_* strings, e.g. "5 minutes ago".
 */
public class TimeAgo {

	private Resources res;

	public TimeAgo(Context context) {
		res = context.getResources();
	}

	/**
	 * Returns "" for a null date.
	 */
	public String timeAgo(Date date) {
		if (date == null) {
			return "";
		}
		// A date in the future gives a negative gap, which lands in the first bucket, the seconds
		// one.
		double seconds = (System.currentTimeMillis() - date.getTime()) / 1000.0;
		double minutes = seconds / 60;
		double hours = minutes / 60;
		double days = hours / 24;
		double years = days / 365;

		String words;
		if (seconds < 45) {
			words = res.getString(R.string.time_ago_seconds);
		} else if (seconds < 90) {
			words = res.getString(R.string.time_ago_minute);
		} else if (minutes < 45) {
			// Example: 600 seconds is 10 minutes, and Math.round passes 10 as a long to the
			// format.
			words = res.getString(R.string.time_ago_minutes, Math.round(minutes));
		} else if (minutes < 90) {
			words = res.getString(R.string.time_ago_hour);
		} else if (hours < 24) {
			words = res.getString(R.string.time_ago_hours, Math.round(hours));
		} else if (hours < 42) {
			words = res.getString(R.string.time_ago_day);
		} else if (days < 30) {
			words = res.getString(R.string.time_ago_days, Math.round(days));
		} else if (days < 45) {
			words = res.getString(R.string.time_ago_month);
		} else if (days < 365) {
			// Months count as 30 days, so 100 days gives 3.33, which rounds to 3.
			words = res.getString(R.string.time_ago_months, Math.round(days / 30));
		} else if (years < 1.5) {
			words = res.getString(R.string.time_ago_year);
		} else {
			words = res.getString(R.string.time_ago_years, Math.round(years));
		}
		return (res.getString(R.string.time_ago_prefix) + " " + words + " "
				+ res.getString(R.string.time_ago_suffix)).trim();
	}
}
