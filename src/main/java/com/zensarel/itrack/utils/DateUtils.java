package com.zensarel.itrack.utils;

import java.text.ParseException;
import java.util.Locale;

public class DateUtils {

	/** Elapsed milliseconds as hours, minutes and seconds, e.g. 3723000 gives "1小时02分03秒". */
	public static String str2date(long ms) {
		// The sub-second remainder is dropped, and hours do not wrap at 24, so 90000000 gives
		// "25小时00分00秒".
		long s = ms / 1000;
		return String.format(Locale.US, "%d小时%02d分%02d秒", s / 3600, s / 60 % 60, s % 60);
	}

	/** A df6 createtime (yyyyMMddHHmmss) as "yyyy-MM-dd HH:mm:ss"; null gives "", other text is returned as it is. */
	public static String str2date(String createtime) {
		if (createtime == null)
			return "";
		try {
			return DataFormatUtils.df5.format(DataFormatUtils.df6.parse(createtime));
		} catch (ParseException e) {
			return createtime;
		}
	}
}
