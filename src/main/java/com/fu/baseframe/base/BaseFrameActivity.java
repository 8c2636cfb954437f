package com.fu.baseframe.base;

import android.app.Activity;

/**
 * Activity 基类
 */
public class BaseFrameActivity extends Activity {

}
