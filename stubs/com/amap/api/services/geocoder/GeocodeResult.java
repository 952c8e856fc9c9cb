// Stand-in for the AMap SDK class com.amap.api.services.geocoder.GeocodeResult, written for this project; not AMap's code.
package com.amap.api.services.geocoder;

/** Only named by the listener; no forward geocode is made here. */
public class GeocodeResult {
}
