/*
 * Contract for a request carrying named file parts and named string parts for a multipart upload.
 */
package com.cn.tc.client.eetopin_merchant.volley;

import java.io.File;
import java.util.Map;

public interface MultiPartRequestInterface {
    public Map<String,File> getFileUploads();

    public void addFileUpload(String param, File file);

    public void addStringUpload(String param, String content);

    public Map<String,String> getStringUploads();
}
