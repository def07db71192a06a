// Stand-in for Baidu TTS SpeechSynthesizer (com.baidu.tts.client): speech output is a device, so nothing is
// heard. The engine takes the app's credentials and parameters; after initTts each speak() reports its
// utterance through the listener (synthesis, then speech, with no audio data), logs the text and keeps it
// readable through lastSpoken().
package com.baidu.tts.client;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.tts.auth.AuthInfo;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
	public static final String PARAM_TTS_TEXT_MODEL_FILE = "text_model_file";
	public static final String PARAM_TTS_SPEECH_MODEL_FILE = "speech_model_file";
	public static final String PARAM_SPEAKER = "speaker";
	public static final String PARAM_VOLUME = "volume";
	public static final String PARAM_MIX_MODE = "mix_mode";
	public static final String MIX_MODE_HIGH_SPEED_SYNTHESIZE = "high_speed_synthesize";
	public static final int ERROR_NOT_INITIALISED = -1;
	public static final int ERROR_EMPTY_TEXT = -2;
	private static final String TAG = "SpeechSynthesizer";

	private static SpeechSynthesizer instance;
	private static volatile String lastSpoken;

	private final Map<String, String> params = new HashMap<>();
	private Context context;
	private SpeechSynthesizerListener listener;
	private String appId;
	private String apiKey;
	private String secretKey;
	private TtsMode mode;
	private int utterances;

	public static synchronized SpeechSynthesizer getInstance() {
		if (instance == null) {
			instance = new SpeechSynthesizer();
		}
		return instance;
	}

	/** The text of the last utterance spoken by any engine, or null. */
	public static String lastSpoken() {
		return lastSpoken;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
		this.listener = listener;
	}

	public int setParam(String key, String value) {
		params.put(key, value);
		return 0;
	}

	public int setAppId(String appId) {
		this.appId = appId;
		return 0;
	}

	public int setApiKey(String apiKey, String secretKey) {
		this.apiKey = apiKey;
		this.secretKey = secretKey;
		return 0;
	}

	/** Accepts the credentials when the app id, API key and secret key are all set. */
	public AuthInfo auth(TtsMode mode) {
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(secretKey)) {
			return new AuthInfo("app id, api key and secret key must be set before auth(" + mode + ")");
		}
		return new AuthInfo(null);
	}

	public int initTts(TtsMode mode) {
		this.mode = mode;
		return 0;
	}

	public synchronized int speak(String text) {
		String utteranceId = String.valueOf(utterances++);
		int error = mode == null || context == null ? ERROR_NOT_INITIALISED : TextUtils.isEmpty(text) ? ERROR_EMPTY_TEXT : 0;
		if (error != 0) {
			if (listener != null) {
				listener.onError(utteranceId, new SpeechError(error, error == ERROR_EMPTY_TEXT ? "empty text" : "initTts has not been called"));
			}
			return error;
		}
		lastSpoken = text;
		Log.i(TAG, "speak(" + utteranceId + ", volume " + params.get(PARAM_VOLUME) + "): " + text);
		if (listener != null) {
			listener.onSynthesizeStart(utteranceId);
			listener.onSynthesizeDataArrived(utteranceId, new byte[0], text.length());
			listener.onSynthesizeFinish(utteranceId);
			listener.onSpeechStart(utteranceId);
			listener.onSpeechProgressChanged(utteranceId, text.length());
			listener.onSpeechFinish(utteranceId);
		}
		return 0;
	}

	/**
	 * Does nothing and returns 0 in this stub. The Baidu SDK pauses the utterance being played.
	 */
	public int pause() {
		return 0;
	}

	public int resume() {
		return 0;
	}

	/**
	 * Does nothing and returns 0 in this stub. The Baidu SDK stops the current synthesis and
	 * playback.
	 */
	public int stop() {
		return 0;
	}

	/** After release the engine speaks again only after another initTts. */
	public int release() {
		mode = null;
		return 0;
	}
}
