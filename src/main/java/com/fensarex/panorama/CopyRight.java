/*
 * Shows a license page bundled in the app's assets, using a WebView as the activity's only
 * content.
 */
package com.fensarex.panorama;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class CopyRight extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webv = new WebView(this);
		setContentView(webv);
		webv.loadUrl("file:///android_asset/license.html");
	}
}
