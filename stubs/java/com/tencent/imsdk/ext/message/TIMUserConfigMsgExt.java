/* Stand-in for the Tencent IM SDK (imsdk 3.x): message options of a user config (storage, recent contacts,
 * read receipts), accepted; the relay keeps no local store. */
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMUserConfig;

public class TIMUserConfigMsgExt extends TIMUserConfig {
	public TIMUserConfigMsgExt(TIMUserConfig config) {
		super(config);
	}

	public TIMUserConfigMsgExt enableStorage(boolean b) {
		return this;
	}

	public TIMUserConfigMsgExt enableRecentContact(boolean b) {
		return this;
	}

	public TIMUserConfigMsgExt enableRecentContactNotify(boolean b) {
		return this;
	}

	public TIMUserConfigMsgExt enableReadReceipt(boolean b) {
		return this;
	}
}
