/*
 * Gives its subclasses one network check: it asks the connectivity service for the active network
 * and reports whether that network is available.
 */
package com.minotec.client3g;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class BaseInnerActivity extends Activity {

	protected boolean isNetworkUp() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}
}
