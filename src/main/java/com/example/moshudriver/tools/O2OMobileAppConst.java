/*
 * Server base URL and the external-storage folders for photos. The paths are fixed once, when the
 * class is loaded.
 */
package com.example.moshudriver.tools;

import android.os.Environment;

public class O2OMobileAppConst {
	/** 服务器地址 */
	public static final String SERVER_URL = "http://www.service.example/api";
	/** 拍照和头像截图的目录 */
	public static final String FILEPATH = Environment.getExternalStorageDirectory() + "/moshudriver/";
	/** 审核照片截图的目录 */
	public static final String VERIFY_FILEPATH = Environment.getExternalStorageDirectory() + "/moshudriver/verify/";
}
