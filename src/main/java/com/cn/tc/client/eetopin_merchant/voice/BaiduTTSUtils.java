/*
 * Wraps one Baidu SpeechSynthesizer for text-to-speech behind a shared instance that is created on
 * first use. The first getInstance call copies the text model and the female speech model from
 * assets into the TTS directory. It then points the synthesizer at those copied paths, authorises
 * it and initialises it in MIX mode, so the copy has to run before initialTts. speak, pause,
 * resume, stop and destroy all forward to that same synthesizer, and failures from auth, speak and
 * the error callback are written to the log and never reported to callers.
 */
package com.cn.tc.client.eetopin_merchant.voice;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.LogUtils;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;

import java.io.File;

/**
 * 文字转语音
 */
public class BaiduTTSUtils {
	private static final String TAG = "BaiduTTSUtils";
	/**
	 * Shared instance: the first getInstance call creates and initialises it, and every later call
	 * returns it unchanged.
	 */
	private static BaiduTTSUtils mBaiduTTSUtils;
	private Context mContext;
	private SpeechSynthesizer mSpeechSynthesizer;
	private String mSampleDirPath;
	private static final String TEXT_MODEL_NAME = "bd_etts_text.dat";
	private static final String SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female.dat";
	/**
	 * Registered in initialTts; only onError does any work, logging the error code, description
	 * and utterance id, while every other callback is empty.
	 */
	private SpeechSynthesizerListener mListener = new SpeechSynthesizerListener() {

		public void onError(String arg0, SpeechError arg1) {
			LogUtils.d(TAG, "baidu error onError error=("+arg1.code+")"+arg1.description+"--utteranceId="+arg0);
		}

		public void onSpeechFinish(String arg0) {
		}

		public void onSpeechProgressChanged(String arg0, int arg1) {
		}

		public void onSpeechStart(String arg0) {
		}

		public void onSynthesizeDataArrived(String arg0, byte[] arg1, int arg2) {
		}

		public void onSynthesizeFinish(String arg0) {
		}

		public void onSynthesizeStart(String arg0) {
		}

	};
	public BaiduTTSUtils(Context context)
	{
		this.mContext = context;
	}
	/**
	 * 初始化
	 * @param context
	 * @return
	 */
	public static BaiduTTSUtils getInstance(Context context)
	{
		// Only the first call's context is used; later calls ignore their argument.
		if(mBaiduTTSUtils == null)
		{
			mBaiduTTSUtils = new BaiduTTSUtils(context);
			mBaiduTTSUtils.init();
		}
		return mBaiduTTSUtils;
	}
	public void init()
	{
		// Order matters: initialTts hands the synthesizer model paths under mSampleDirPath, and
		// initialEnv fills those paths first.
		initialEnv();
		initialTts();
	}

	/**
	 *  初始化环境，拷贝assets下的文件到指定目录
	 */
	private void initialEnv() {
		// Paths are formed by appending the file names directly to this directory, so ttsDir must
		// end with a separator.
		mSampleDirPath = AppConstants.ttsDir;
		makeDir(mSampleDirPath);
		CommonUtils.copyAssetFile(mContext,false, SPEECH_FEMALE_MODEL_NAME,
				mSampleDirPath + SPEECH_FEMALE_MODEL_NAME);
		CommonUtils.copyAssetFile(mContext,false, TEXT_MODEL_NAME, 
				mSampleDirPath + TEXT_MODEL_NAME);
	}

	/**
	 * 初始化TTS引擎
	 */
	private void initialTts() {
		this.mSpeechSynthesizer = SpeechSynthesizer.getInstance();
		mSpeechSynthesizer.setContext(mContext);
		mSpeechSynthesizer.setSpeechSynthesizerListener(mListener);
		mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, mSampleDirPath + TEXT_MODEL_NAME); 
		mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, mSampleDirPath + SPEECH_FEMALE_MODEL_NAME); 
		mSpeechSynthesizer.setAppId("YOUR_APP_ID");
		mSpeechSynthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");
		mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
		mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_HIGH_SPEED_SYNTHESIZE);
		AuthInfo authInfo = mSpeechSynthesizer.auth(TtsMode.MIX);

		// An auth failure is only logged; initTts below still runs either way.
		if (authInfo.isSuccess()) {
			LogUtils.d(TAG, "auth success");
		} else {
			String errorMsg = authInfo.getTtsError().getDetailMessage();
			LogUtils.d(TAG, "auth failed errorMsg="+errorMsg);
		}

		mSpeechSynthesizer.initTts(TtsMode.MIX);
		// 设置合成的音量
		mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "8");
	}

	private void makeDir(String dirPath) {
		File file = new File(dirPath);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	/**
	 * Null or empty text is skipped, and a negative result from the synthesizer is only logged.
	 */
	public void speak(String msg)
	{
		if(!TextUtils.isEmpty(msg))
		{
			int result = mSpeechSynthesizer.speak(msg);
			if(result < 0)
			{
				LogUtils.d(TAG, "baidu error,please look up error code in doc or URL:http://yuyin.baidu.com/docs/tts/122 ");
			}
		}
	}
	public void pause()
	{
		this.mSpeechSynthesizer.pause();
	}
	public void resume()
	{
		this.mSpeechSynthesizer.resume();
	}
	public void stop()
	{
		this.mSpeechSynthesizer.stop();
	}
	/**
	 * Releases the synthesizer, but mBaiduTTSUtils still holds this object, so getInstance returns
	 * it without running init again.
	 */
	public void destroy()
	{
		this.mSpeechSynthesizer.release();
	}

}
