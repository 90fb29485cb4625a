// Stand-in for the Baidu search SDK (com.baidu.mapapi.search), which the registry here does not serve.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * This stub is empty; the Baidu SDK's GeoCodeResult holds the found location and address.
 */
public class GeoCodeResult extends SearchResult {
}
