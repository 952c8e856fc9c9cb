/*
 * Appends one location fix per call as a CRLF-terminated text line to an OziExplorer track (PLT)
 * or waypoint (WPT) file, taking the values from an OziUtils record. Each write method makes the
 * directory end in a slash and writes the fixed header only when the file is new. It then appends
 * the record through FileUtils.writeFile in append mode.
 */
package com.zensarel.itrack.utils;

import java.io.File;

public class OziFileUtils {

	public String fileName_PLT = null;

	public String fileName_WPT = null;

	public OziFileUtils() {
		super();
	}

	public void WriteOzi2PLT(String ozipath, String ozifile, OziUtils locdata) {
		String HeadOfFile;
		String allPoints;
		String fileName;
		// An empty file name makes the call do nothing; ozipath must be non-empty because its last
		// character is read.
		if (StringUtils.isEmpty(ozifile))
			return;

		if ("/".equals(ozipath.substring(ozipath.length() - 1))) {
		} else {
			ozipath += "/";
		}
		fileName = ozipath + ozifile;
		// PLT
		HeadOfFile = "OziExplorer Track Point File Created by ZensaRel \r\nWGS 84 \r\nAltitude is in feet \r\nReserved 3 \r\n0,2,255,Paths,0,0,0,8421376 \r\n0 \r\n";
		// In the point line, loctime 0 gives a day value of 25569.0 and each 86,400,000 ms adds
		// 1.0; an altitude of 100 m is written as about 328.08 feet.
		allPoints = "";

		File f = new File(fileName);
		if (!f.exists()) {
			FileUtils.writeFile(fileName, HeadOfFile, true);
		}
		// altitude in feet, time as OLE date (days since 1899-12-30)
		allPoints += locdata.latitude + "," + locdata.longitude + ",0,"
				+ (locdata.altitude * 3.2808398950131) + ","
				+ (locdata.loctime / 8.64E07 + 25568.0 + 1.0)
				+ "," + DataFormatUtils.df1.format(locdata.loctime) + ","
				+ DataFormatUtils.df2.format(locdata.loctime) + ","
				+ locdata.speed + "," + locdata.accuracy + ","
				+ locdata.bearing + "," + locdata.satellitenum + ","
				+ locdata.loctime + "," + " " + "\r\n";

		FileUtils.writeFile(fileName, allPoints, true);
	}

	public void WriteOzi2WPT(String ozipath, String ozifile, OziUtils locdata) {
		WriteOzi2WPT(ozipath, ozifile, locdata, "");
	}

	public void WriteOzi2WPT(String ozipath, String ozifile, OziUtils locdata,
			String wptid) {
		String HeadOfFile;
		String allPoints;
		String fileName;
		if (StringUtils.isEmpty(ozifile))
			return;
		if ("/".equals(ozipath.substring(ozipath.length() - 1))) {
		} else {
			ozipath += "/";
		}
		// wptid feeds both the file name and the record's second field, so ozifile "trk" with
		// wptid "7" appends to trk7.wpt.
		fileName = ozipath + ozifile + wptid + ".wpt";
		// WPT
		HeadOfFile = "OziExplorer Waypoint File Created by ZensaRel \r\nWGS 84 \r\nReserved 2 \r\n \r\n";

		File f = new File(fileName);
		// As in PLT files, the header is written only when the file is new, and the waypoint
		// follows it.
		if (!f.exists()) {
			FileUtils.writeFile(fileName, HeadOfFile, true);
		}
		// The final field is the time of writing, formatted by df5, not the time of the fix.
		allPoints = "-1," + wptid + "," + locdata.latitude + ","
				+ locdata.longitude + ","
				+ (locdata.loctime / 8.64E07 + 25568.0 + 1.0) + ","
				+ "0,0,3,0,65535,," + "0,0,0,"
				+ (locdata.altitude * 3.2808398950131) + ",6,0,17,"
				+ "0,10.0,2,,,,,,,,,,"

				+ DataFormatUtils.nf2.format(locdata.speed) + ","
				+ DataFormatUtils.nf2.format(locdata.accuracy) + ","
				+ DataFormatUtils.nf2.format(locdata.bearing) + ","
				+ locdata.satellitenum + "," + locdata.loctime + ","
				+ DataFormatUtils.df5.format(System.currentTimeMillis())
				+ "\r\n";
		FileUtils.writeFile(fileName, allPoints, true);
	}

}
