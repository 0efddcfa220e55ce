/*
 * Application class: on start it records itself as the shared instance and sets up the image
 * loader with avatar defaults. getInstance returns null until onCreate has run.
 */
package com.example.moshudriver.tools;

import android.app.Application;

import com.example.moshudriver.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class O2OMobile extends Application {
	private static O2OMobile instance;
	/** 头像的显示方式 */
	public static DisplayImageOptions options_head;

	public static O2OMobile getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Images with an empty URI, or that fail to load, show the default avatar. Images are
		// cached in memory and on disk.
		options_head = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.avatar_default)
				.showImageOnFail(R.drawable.avatar_default).cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options_head).build());
	}
}
