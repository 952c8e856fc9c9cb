package com.zensarel.itrack.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * File helpers. Text is read and written as GBK, the encoding BaseActivity reads track and
 * waypoint files with.
 */
public class FileUtils {

	public static String getInnerSDCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/** Copies a raw resource to dir/name; with overwrite false an existing file is kept. */
	public static void CopyRawFileTo(Context context, int rawId, String dir, String name, boolean overwrite) {
		File f = new File(dir, name);
		// With overwrite false, a file that already exists is never replaced, so changes made to
		// it survive later calls.
		if (f.exists() && !overwrite)
			return;
		try {
			InputStream in = context.getResources().openRawResource(rawId);
			OutputStream out = new FileOutputStream(f);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The text of dir/name, or null when there is no such file. */
	public static String readPathFile(String dir, String name) {
		File f = new File(dir, name);
		// Directories and missing paths both give null. A read error gives the text read so far,
		// which may be "".
		if (!f.isFile())
			return null;
		StringBuilder sb = new StringBuilder();
		try {
			// GBK, not the platform default, so text written by writeFile reads back unchanged.
			InputStreamReader in = new InputStreamReader(new FileInputStream(f), "GBK");
			char[] buf = new char[1024];
			int n;
			while ((n = in.read(buf)) > 0)
				sb.append(buf, 0, n);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	public static void writePathFile(String dir, String name, String text, boolean append) {
		writeFile(new File(dir, name).getPath(), text, append);
	}

	public static void writeFile(String path, String text, boolean append) {
		try {
			// append true adds to the end of an existing file, and false replaces it. Both create
			// a missing file but not missing parent directories, which end in a caught
			// IOException.
			Writer out = new OutputStreamWriter(new FileOutputStream(path, append), "GBK");
			out.write(text);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Number of lines in the file; 0 when it cannot be read. */
	public static int getFileLineCount(String path) {
		int count = 0;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "GBK"));
			// A last line without a line break still counts, and an empty file gives 0.
			while (reader.readLine() != null)
				count++;
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return count;
	}

	/** Renames dir/oldName to dir/newName. */
	public static boolean reNameFile(String dir, String oldName, String newName) {
		// Both names are in the same directory. The result is false when the rename does not
		// happen.
		return new File(dir, oldName).renameTo(new File(dir, newName));
	}
}
