/* Stand-in for the Tencent IM SDK (imsdk 3.x): voice element = relay ELEM {"type":"sound","url":..,"duration":n};
 * sent, url is the local path; received, the path is the ELEM's url and the uuid names the cache file. */
package com.tencent.imsdk;

import org.json.JSONException;
import org.json.JSONObject;

public class TIMSoundElem extends TIMElem {
	private String path = "";
	private long duration;
	String uuid = java.util.UUID.randomUUID().toString();

	public TIMElemType getType() {
		return TIMElemType.Sound;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getUuid() {
		return uuid;
	}

	JSONObject toRelay() throws JSONException {
		return new JSONObject().put("type", "sound").put("url", path).put("duration", duration);
	}
}
