/* Stand-in for the Tencent IM SDK (imsdk 3.x): group tips listener (the relay sends no group tips). */
package com.tencent.imsdk;

public interface TIMGroupEventListener {
	void onGroupTipsEvent(TIMGroupTipsElem elem);
}
