// Stand-in for the Baidu location SDK (com.baidu.location), which the registry here does not serve.
package com.baidu.location;

public class LocationClientOption {
	String coorType = "gcj02";
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		// 只用GPS定位
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
