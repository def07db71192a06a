/* Stand-in for the Tencent IM SDK (imsdk 3.x): group tips element (the relay sends none). */
package com.tencent.imsdk;

public class TIMGroupTipsElem {
	private int tipsType;

	public int getTipsType() {
		return tipsType;
	}
}
