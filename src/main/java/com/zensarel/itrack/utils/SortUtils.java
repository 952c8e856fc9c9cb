package com.zensarel.itrack.utils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class SortUtils {

	/** Sorts the array in place, newest (last modified) first; null is left alone. */
	public static void sort(File[] files) {
		if (files == null)
			return;
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// The arguments are reversed for descending order. Long.compare avoids the
				// overflow of subtracting timestamps.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
	}
}
