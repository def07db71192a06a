/* Stand-in for the Tencent IM SDK (imsdk 3.x): init settings (app id, account type, logging); the relay needs none. */
package com.tencent.imsdk;

public class TIMSdkConfig {
	public TIMSdkConfig(int sdkAppId) {
	}

	public TIMSdkConfig setAccoutType(String accountType) {
		return this;
	}

	public TIMSdkConfig enableCrashReport(boolean b) {
		return this;
	}

	public TIMSdkConfig enableLogPrint(boolean b) {
		return this;
	}

	public TIMSdkConfig setLogLevel(TIMLogLevel level) {
		return this;
	}
}
