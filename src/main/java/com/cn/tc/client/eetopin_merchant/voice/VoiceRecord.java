/*
 * Records microphone audio to a time-named MPEG-4/AAC file on a worker thread and reports the
 * outcome through a VoiceCallback on the Handler's thread. startRecording stores the callback,
 * waits for any earlier recording thread, builds a new MediaRecorder and starts run; stopRecording
 * only changes the flags that run polls. run sends a mic level every 100 ms until it is stopped or
 * HIGHLIMITTIME is reached. It then stops and releases the recorder and sends one outcome message
 * chosen by cancellation, errors and duration, deleting the file unless the recording succeeded.
 */
package com.cn.tc.client.eetopin_merchant.voice;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.cn.tc.client.eetopin_merchant.entity.VoiceEntity;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;

import java.io.File;
import java.io.IOException;

/**
 * 语音录制
 * 
 * @ClassName: VoiceRecord
 */

public class VoiceRecord implements Runnable {
	private static final String TAG = "VoiceRecord";
	private final static int MSG_RECORD_FAILED = 1; // 录音失败
	private final static int MSG_RECORD_TIMELIMIT = 2; // 录音时间限制
	private final static int MSG_RECORD_SUCCESS = 3; // 录音成功
	private final static int MSG_MIC_STATUS_REFRESH = 4;

	public static final String VOICE_FILETYPE = ".mp4";
	// 语音回调
	public interface VoiceCallback {
		// 录音成功
		public void recordSuccess(VoiceEntity voiceEntity);

		// 录音失败
		public void recordFailed(String err);

		// 录音时间限制
		public void recordLimited(String err);

		// 更新麦克风状态
		public void refreshMicStatus(int micLevel, float elapsedTenths);
	}

	private Thread mRecordThread = null; // 录音线程
	private VoiceCallback voiceCallBack = null;

	// 语音文件保存路径
	private String VOICEPATH = AppConstants.voiceDir;
	// 录音时间失败限制
	private long FAILLIMITTIME = 200;//ms
	// 录音时间下限
	private long LOWLIMITTIME = 1000;//ms
	//录音时间上限
	private long HIGHLIMITTIME = 60000;//ms

	/**
	 * Recorder start time; upTime minus this gives the duration that decides the outcome.
	 */
	private long downTime;
	private long upTime;
	private File tempFile;
	/**
	 * Shared with the recording thread: startRecording sets it before the thread starts, and
	 * stopRecording or the end of run clears it.
	 */
	private boolean isRecording = false;
	private boolean isCanceled = false;
	private MediaRecorder mRecorder;
	private File mRecDir;

	/**
	 * Created with the no-arg constructor, so it runs on the looper of the thread that built this
	 * object; each message goes to the callback from the latest startRecording.
	 */
	private Handler hander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_RECORD_FAILED:
				voiceCallBack.recordFailed((String) msg.obj);
				break;
			case MSG_RECORD_TIMELIMIT:
				voiceCallBack.recordLimited((String) msg.obj);
				break;
			case MSG_RECORD_SUCCESS:
				voiceCallBack.recordSuccess((VoiceEntity) msg.obj);
				break;
			case MSG_MIC_STATUS_REFRESH:
				voiceCallBack.refreshMicStatus(msg.arg1, msg.arg2);
				break;
			}
		};
	};

	public boolean isRecording() {
		return isRecording;
	}

	// 开始录音
	public void startRecording(VoiceCallback voiceCallback) {

		this.voiceCallBack = voiceCallback;

		if (!isRecording) {
			// 等待线程执行完毕
			if (null != mRecordThread && mRecordThread.isAlive()) {
				try {
					// Blocks until the previous run has stopped and released its recorder, as
					// happens after stopRecording but before run has finished.
					mRecordThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
					voiceCallback.recordFailed("设备被占用，请稍后再试！");
					return;
				}
			}

			initRecorder();
			isRecording = true;
			mRecordThread = new Thread(this);
			mRecordThread.start();

		} else {
			voiceCallback.recordFailed("设备被占用，请稍后再试！");
		}
	}

	// 录音结束
	public void stopRecording(boolean iscancel) {
		// 结束录音线程的循环
		isRecording = false;
		// run stops the recorder after its current 100 ms sleep, so outcome callbacks arrive
		// later, not from this call.
		isCanceled = iscancel;
	}

	/**
	 * 初始化环境
	 */
	private void initRecorder() {
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 音频源
			mRecorder
					.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);// 编码格式
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);// 圧缩格式
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 生成录音文件，用系统当前时间 System.currentTimeMillis() 命名
	 * 
	 */
	private String createRecordFile() {
		// 创建目录
		mRecDir = new File(VOICEPATH);
		if (!mRecDir.exists()) {// 判断目录是否存在
			mRecDir.mkdirs();
		}
		String fileName = System.currentTimeMillis() + VOICE_FILETYPE;
		// 创建文件
		tempFile = new File(VOICEPATH + fileName);
		return fileName;

	}

	// 麦克风音量等级，0-10
	private int micStatus() {

		// getMaxAmplitude gives the peak since the last call, up to 32767, so integer division
		// yields 0 to 9, e.g. 16384 * 10 / 32768 = 5.
		return mRecorder != null ? mRecorder.getMaxAmplitude() * 10 / 32768
				: 0;
	}

	@Override
	public void run() {
		// Any exception below clears it; the loop still runs until stopped even if start failed.
		boolean finish = true;
		Message msg = new Message();
		if (CommonUtils.isSdcardMounted()) {
			String fileName = createRecordFile();
			try {
				mRecorder.setOutputFile(tempFile.getAbsolutePath());
				mRecorder.prepare();
				mRecorder.start();
				downTime = System.currentTimeMillis();

			} catch (IllegalStateException e) {
				e.printStackTrace();
				finish = false;
			} catch (IOException e) {
				e.printStackTrace();
				finish = false;
			} catch (Exception e) {
				e.printStackTrace();
				finish = false;
			}

			int i = 0;
			// Reaching the tick limit sends no separate message; run goes on to stop and judge the
			// recording as usual.
			while ((isRecording) && i < HIGHLIMITTIME / 100) {
				try {
					Thread.sleep(100);
					i++;

					Message v = hander.obtainMessage();
					v.what = MSG_MIC_STATUS_REFRESH;
					v.arg1 = micStatus();
					// Passes the tick count, so refreshMicStatus's elapsedTenths argument is elapsed
					// tenths of a second, e.g. 25 = 2.5 s.
					v.arg2 = i;
					hander.sendMessage(v);

				} catch (InterruptedException e) {
					e.printStackTrace();
					finish = false;
				} catch (Exception e) {
					e.printStackTrace();
					finish = false;
				}

			}
			try {
				mRecorder.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				finish = false;
			} catch (Exception e) {
				e.printStackTrace();
				finish = false;
			} finally {
				// Placed in finally so the recorder is released even when stop throws.
				mRecorder.release();
			}
			// Also cleared here so that a later startRecording can proceed after the time limit
			// ended the loop.
			isRecording = false;
			// Cancellation is checked before any duration test: the file is deleted and
			// MSG_RECORD_FAILED is sent.
			if (isCanceled) {
				// 删除
				msg.what = MSG_RECORD_FAILED;
				msg.obj = "录音取消";
				new File(VOICEPATH + fileName).delete();
				hander.sendMessage(msg);
				isCanceled = false;
				return;

			}

			upTime = System.currentTimeMillis();
			long recordtime = upTime - downTime;

			if (recordtime > LOWLIMITTIME) {
				if (!finish) {
					msg.what = MSG_RECORD_FAILED;
					msg.obj = "因异常原因录音失败！";
					new File(VOICEPATH + fileName).delete();
					hander.sendMessage(msg);
					return;

				}
				msg.what = MSG_RECORD_SUCCESS;
				VoiceEntity voiceEntity = new VoiceEntity();
				// Seconds are truncated, e.g. 2500 ms gives 2.
				voiceEntity.setVoiceTime(recordtime / 1000);
				voiceEntity.setFileName(VOICEPATH + fileName);
				msg.obj = voiceEntity;
			} else if (recordtime < LOWLIMITTIME) {
				msg.what = MSG_RECORD_TIMELIMIT;
				msg.obj = "录音时间过短";
				// 删除
				new File(VOICEPATH + fileName).delete();
			} else if (recordtime < FAILLIMITTIME) {
				msg.what = MSG_RECORD_FAILED;
				msg.obj = "录音失败";
				// 删除
				new File(VOICEPATH + fileName).delete();
			}
			hander.sendMessage(msg);

		} else {
			msg.what = MSG_RECORD_FAILED;
			msg.obj = "请先插入SDCard";
			hander.sendMessage(msg);
		}

	}
}
