// Stand-in for the AMap SDK class com.amap.api.maps.MapsInitializer, written for this project; not AMap's code.
package com.amap.api.maps;

public class MapsInitializer {
	public static String sdcardDir;
}
