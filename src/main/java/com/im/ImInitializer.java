package com.im;

import android.app.Application;

import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.AppLogger;

import java.io.File;

/**
 * Runs before TimManager and ImClient are set up: creates the folders the IM keeps its media in.
 * Received and sent pictures and downloaded voice go to AppConstants.saveDir (MediaPathUtils),
 * recordings and fetched audio to AppConstants.voiceDir.
 */
public class ImInitializer {

	public static void init(Application application) {
		// mkdirs also creates rootDir and any other missing parent folders.
		String[] dirs = {AppConstants.saveDir, AppConstants.voiceDir};
		for (String dir : dirs) {
			File folder = new File(dir);
			// A folder that cannot be created is only logged; start-up goes on.
			if (!folder.exists() && !folder.mkdirs()) {
				AppLogger.logError("ImInitializer", "cannot create " + folder.getAbsolutePath());
			}
		}
	}
}
