/* Stand-in for the Tencent IM SDK (imsdk 3.x): image element = relay ELEM {"type":"image","url":..,"path":..};
 * sent, both are the local path (the app adds the uploaded URL as a text element); received, one Original image. */
package com.tencent.imsdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class TIMImageElem extends TIMElem {
	private String path = "";
	private int level;
	final ArrayList<TIMImage> images = new ArrayList<>();

	public TIMElemType getType() {
		return TIMElemType.Image;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/** 0 original, 1 compressed: kept, the relay carries the file's locator only. */
	public void setLevel(int level) {
		this.level = level;
	}

	public ArrayList<TIMImage> getImageList() {
		return images;
	}

	JSONObject toRelay() throws JSONException {
		return new JSONObject().put("type", "image").put("url", path).put("path", path);
	}
}
