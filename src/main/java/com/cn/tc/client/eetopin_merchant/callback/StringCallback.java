/*
 * Callback reporting an outcome as either a success data string or an error description string.
 */
package com.cn.tc.client.eetopin_merchant.callback;

public interface StringCallback {
    void onSuccess(String data);
    void onFailure(String errorInfo);
}
