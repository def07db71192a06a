/*
 * Serializable holder for a voice recording's remote URL, local file name and duration. The
 * strings start as empty and the duration as 0, never null.
 */
package com.cn.tc.client.eetopin_merchant.entity;

import java.io.Serializable;

public class VoiceEntity implements Serializable {

	private String url = "";// 语音URL
	private String fileName = "";// 本地录音文件名
	private long voiceTime = 0;// 语音时长

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getVoiceTime() {
		return voiceTime;
	}

	public void setVoiceTime(long voiceTime) {
		this.voiceTime = voiceTime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
