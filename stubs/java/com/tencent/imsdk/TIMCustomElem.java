/* Stand-in for the Tencent IM SDK (imsdk 3.x): custom element = relay ELEM {"type":"custom","data":<UTF-8 text>}. */
package com.tencent.imsdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class TIMCustomElem extends TIMElem {
	private byte[] data = new byte[0];

	public TIMElemType getType() {
		return TIMElemType.Custom;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	JSONObject toRelay() throws JSONException {
		return new JSONObject().put("type", "custom").put("data", new String(data, StandardCharsets.UTF_8));
	}
}
