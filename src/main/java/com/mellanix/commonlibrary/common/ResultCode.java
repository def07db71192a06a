/*
 * Holds the integer result code for a successful response, which is zero.
 */
package com.mellanix.commonlibrary.common;

public class ResultCode {
    /**
     * 成功
     */
    public static final int SUCCESS = 0;
}
