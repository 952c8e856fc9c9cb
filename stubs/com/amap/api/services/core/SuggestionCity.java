// Stand-in for the AMap SDK class com.amap.api.services.core.SuggestionCity, written for this project; not AMap's code.
package com.amap.api.services.core;

/** The project only counts these; no search here suggests cities. */
public class SuggestionCity {
}
