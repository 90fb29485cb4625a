// Stand-in for the Baidu search SDK (com.baidu.mapapi.search), which the registry here does not serve.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * The Baidu SDK's result also gives the address text, location and nearby POIs, which this stub
 * lacks.
 */
public class ReverseGeoCodeResult extends SearchResult {
	public static class AddressComponent {
		public String province;
		public String city;
		public String district;
		public String street;
		public String streetNumber;
	}

	private final AddressComponent addressDetail = new AddressComponent();

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}
}
