// Stand-in for the Baidu location SDK (com.baidu.location), which the registry here does not serve.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
