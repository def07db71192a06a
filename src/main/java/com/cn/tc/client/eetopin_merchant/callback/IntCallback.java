/*
 * Callback that hands a single int result back to whoever registered it.
 */
package com.cn.tc.client.eetopin_merchant.callback;

public interface IntCallback {
    void onResult(int res);
}
