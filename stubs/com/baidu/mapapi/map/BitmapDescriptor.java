// Stand-in for the Baidu map SDK (com.baidu.mapapi), which the registry here does not serve and whose map is a native renderer.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {
	final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
