/*
 * Supplies the file fields and text fields of a multipart form upload.
 */
package com.cn.tc.client.eetopin_merchant.network;

import java.io.File;
import java.util.Map;

/**
 *上传多个文件的接口	
 */
public interface MultipartParams 
{
    public Map<String, File> getFileParams();

    public Map<String, String> getStringParams();
}
