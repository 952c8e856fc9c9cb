package com.zensarel.itrack.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shared date and number formats. Locale.US keeps ASCII digits, English month names and a '.'
 * decimal point, so the text can go into comma-separated OziExplorer lines and be parsed back.
 */
public class DataFormatUtils {

	/**
	 * SimpleDateFormat is not thread-safe, so these shared instances must be used from one thread
	 * at a time.
	 */
	public static SimpleDateFormat df1 = new SimpleDateFormat("dd-MMM-yy", Locale.US); // PLT date field
	public static SimpleDateFormat df2 = new SimpleDateFormat("HH:mm:ss", Locale.US); // PLT time field
	public static SimpleDateFormat df5 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	public static SimpleDateFormat df6 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US); // createtime
	public static SimpleDateFormat df7 = new SimpleDateFormat("HH:mm", Locale.US);
	public static SimpleDateFormat df8 = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US); // PLT file name
	public static SimpleDateFormat df11 = new SimpleDateFormat("yyyyMM", Locale.US);

	/**
	 * Always one decimal, e.g. 3.14159 gives "3.1", nf2 gives "3.14" and nfn gives "3".
	 * DecimalFormat rounds half-even by default.
	 */
	public static DecimalFormat nf1 = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
	public static DecimalFormat nf2 = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
	public static DecimalFormat nfn = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
}
