/*
 * Application subclass that publishes itself through a static getter in onCreate and then starts
 * NoHttp; other code reads the screen defaults and the shared AppConfig from it.
 */
package com.fu.baseframe;

import android.app.Application;

import com.fu.baseframe.http.NetworkManager;
import com.fu.baseframe.util.AppConfig;

public class FrameApplication extends Application {

	private static FrameApplication instance;
	public int screenWidth = 800;
	public int screenHeight = 480;
	public AppConfig config = AppConfig.getInstance();

	private String label = "";

	public static FrameApplication getInstance() {
		return instance;
	}

	/**
	 * 初始化 nohttp
	 */
	public final void initHttp() {
		NetworkManager.getInstance().init(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before initHttp, because NetworkManager.init reads
		// FrameApplication.getInstance() instead of its argument.
		instance = this;
		initHttp();
	}
}
