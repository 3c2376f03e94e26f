/*
 * Shows the welcome layout, then after a two-second delay checks the network and finishes, handing
 * the matching result code to the screen that started it.
 */
package com.minotec.client3g;

import android.os.Bundle;
import android.os.Handler;

import com.minotec.client3g.wwwcderen.R;

/**
 * Shows the welcome screen a moment, then answers 0 when the network is up, 1 when it is not.
 */
public class WelcomeActivity extends BaseInnerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				setResult(isNetworkUp() ? 0 : 1);
				finish();
			}
		}, 2000);
	}
}
