/*
 * Runnable that downloads one file from url to filePath through CommonUtils.downloadFile on
 * whatever thread runs it; the result is only logged and never returned to the creator.
 */
package com.cn.tc.client.eetopin_merchant.request;

import com.cn.tc.client.eetopin_merchant.utils.AppLogger;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;

public class AmrDownloadTask implements Runnable {
    public String url;
    public String filePath;

    public AmrDownloadTask(String url, String filePath) {
        this.filePath = filePath;
        this.url = url;
    }

    @Override
    public void run() {
        AppLogger.logDebug("", "shc Download AMR file result=" + CommonUtils.downloadFile(url, filePath));
    }
}
