/* Stand-in for the Tencent IM SDK (imsdk 3.x): one image of a received image element; getImage copies it
 * from its URL (http(s), file: or a plain path) to a local file on a background thread. */
package com.tencent.imsdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class TIMImage {
	private final String uuid;
	private final String url;

	TIMImage(String uuid, String url) {
		this.uuid = uuid;
		this.url = url;
	}

	public TIMImageType getType() {
		return TIMImageType.Original;
	}

	public String getUuid() {
		return uuid;
	}

	public String getUrl() {
		return url;
	}

	public void getImage(final String path, final TIMCallBack cb) {
		TIMManager.async(() -> {
			try (InputStream in = url.matches("(?i)(https?|file):.*") ? new URL(url).openStream() : new FileInputStream(url)) {
				File f = new File(path);
				if (f.getParentFile() != null) f.getParentFile().mkdirs();
				Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
				TIMManager.main(() -> { if (cb != null) cb.onSuccess(); });
			} catch (Exception e) {
				TIMManager.main(() -> { if (cb != null) cb.onError(-1, String.valueOf(e)); });
			}
		});
	}
}
