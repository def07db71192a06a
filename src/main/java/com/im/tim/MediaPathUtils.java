package com.im.tim;

import com.cn.tc.client.eetopin_merchant.utils.AppConstants;

import java.io.File;

/**
 * 媒体文件目录
 */
public class MediaPathUtils {
    private static String separator = "/";
    private static File cacheDir = new File(AppConstants.saveDir);

    public static String resolvePath(String fileName) {
        return cacheDir.getAbsolutePath() + separator + fileName;
    }

    public static boolean fileExists(String fileName) {
        File file = new File(resolvePath(fileName));
        return  file.exists();
    }
}
