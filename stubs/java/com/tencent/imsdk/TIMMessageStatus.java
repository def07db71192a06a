/* Stand-in for the Tencent IM SDK (imsdk 3.x): send state of a TIMMessage. */
package com.tencent.imsdk;

public enum TIMMessageStatus { Sending, SendSucc, SendFail }
