/* Stand-in for the Tencent IM SDK (imsdk 3.x): text element = relay ELEM {"type":"text","text":..}. */
package com.tencent.imsdk;

import org.json.JSONException;
import org.json.JSONObject;

public class TIMTextElem extends TIMElem {
	private String text = "";

	public TIMElemType getType() {
		return TIMElemType.Text;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	JSONObject toRelay() throws JSONException {
		return new JSONObject().put("type", "text").put("text", text);
	}
}
