/*
 * Hands both app-wide singletons the application context, which lives as long as the process
 * rather than one screen.
 */
package com.welririx;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.welririx.database.MopDataBaseServer;

/**
 * Opens the app's database and image loader before the first screen.
 */
public class MopApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		MopDataBaseServer.Instance().init(this);
		// Default settings; callers add caching through their own DisplayImageOptions on each
		// display call.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
