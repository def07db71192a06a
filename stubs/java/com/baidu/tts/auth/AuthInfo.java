// Stand-in for Baidu TTS AuthInfo (com.baidu.tts.auth): the outcome of SpeechSynthesizer.auth.
package com.baidu.tts.auth;

public class AuthInfo {
	private final TtsError ttsError;

	/** failure is null when the credentials were accepted. */
	public AuthInfo(String failure) {
		ttsError = failure == null ? null : new TtsError(failure);
	}

	public boolean isSuccess() {
		return ttsError == null;
	}

	public TtsError getTtsError() {
		return ttsError;
	}

	public static class TtsError {
		private final String detailMessage;

		TtsError(String detailMessage) {
			this.detailMessage = detailMessage;
		}

		public String getDetailMessage() {
			return detailMessage;
		}
	}
}
