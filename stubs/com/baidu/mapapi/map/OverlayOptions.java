// Stand-in for the Baidu map SDK (com.baidu.mapapi), which the registry here does not serve and whose map is a native renderer.
package com.baidu.mapapi.map;

/** 覆盖物选项，由BaiduMap.addOverlay变成覆盖物 */
public abstract class OverlayOptions {
	abstract Overlay newOverlay();
}
