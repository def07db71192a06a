/* Stand-in for the Tencent IM SDK (imsdk 3.x): log level of TIMSdkConfig (accepted, no effect). */
package com.tencent.imsdk;

public enum TIMLogLevel { DEBUG }
