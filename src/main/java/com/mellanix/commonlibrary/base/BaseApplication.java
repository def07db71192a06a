package com.mellanix.commonlibrary.base;

import android.app.Application;

/**
 * Base of the app's Application: gives library code the running application.
 */
public class BaseApplication extends Application {
	private static BaseApplication app;

	@Override
	public void onCreate() {
		super.onCreate();
		// getApp() returns null until this onCreate has run.
		app = this;
	}

	public static BaseApplication getApp() {
		return app;
	}
}
