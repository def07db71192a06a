/* Stand-in for the Tencent IM SDK (imsdk 3.x): a message element; each maps to one ELEM of the IM relay
 * ({"type":"text"|"image"|"sound"|"custom",...}) and back. */
package com.tencent.imsdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public abstract class TIMElem {
	public abstract TIMElemType getType();

	abstract JSONObject toRelay() throws JSONException;

	/** uuid names the media of a received element (its cache file); null for an unknown ELEM type. */
	static TIMElem fromRelay(JSONObject e, String uuid) {
		switch (e.optString("type")) {
			case "text":
				TIMTextElem t = new TIMTextElem();
				t.setText(e.optString("text"));
				return t;
			case "image":
				TIMImageElem i = new TIMImageElem();
				i.setPath(e.optString("path"));
				String url = e.optString("url");
				i.images.add(new TIMImage(uuid, url.isEmpty() ? i.getPath() : url));
				return i;
			case "sound":
				TIMSoundElem s = new TIMSoundElem();
				s.setPath(e.optString("url"));
				s.setDuration(e.optLong("duration"));
				s.uuid = uuid;
				return s;
			case "custom":
				TIMCustomElem c = new TIMCustomElem();
				c.setData(e.optString("data").getBytes(StandardCharsets.UTF_8));
				return c;
		}
		return null;
	}
}
