/*
 * Activity whose onCreate only calls the superclass and sets no content view.
 */
package com.fu.baseframe;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
