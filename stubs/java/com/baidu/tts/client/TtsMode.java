// Stand-in for Baidu TTS TtsMode (com.baidu.tts.client): the engine mode the app uses.
package com.baidu.tts.client;

public enum TtsMode {
	MIX
}
