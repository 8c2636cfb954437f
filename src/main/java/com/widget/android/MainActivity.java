/*
 * Activity whose onCreate only calls super and then shows calendar_layout from LayoutRes.
 */
package com.widget.android;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.calendar_layout);
	}

	
	
}
