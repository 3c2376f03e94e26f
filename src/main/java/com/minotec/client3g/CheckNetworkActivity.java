/*
 * Lets the user retry once the network is back: tapping the single button checks the network right
 * away, sets the result code for whatever screen started it, and closes.
 */
package com.minotec.client3g;

import android.os.Bundle;
import android.view.View;

import com.minotec.client3g.wwwcderen.R;

/**
 * Shown while there is no network; its button answers 2 when the network is back, 1 when not.
 */
public class CheckNetworkActivity extends BaseInnerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_network);
		findViewById(R.id.check_network).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(isNetworkUp() ? 2 : 1);
				finish();
			}
		});
	}
}
