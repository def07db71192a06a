/*
 * Plays an audio file on the music stream with a MediaPlayer. It raises that stream to its maximum
 * volume while playing and afterwards puts back the volume read at construction. The constructor
 * records both volumes and installs prepared, completion and error callbacks that adjust the
 * volume and forward to the optional MediaPlayerListener. play loads and starts a file
 * synchronously, stop and pause report completion, and destroy releases the player, after which no
 * other method can be used.
 */
package com.cn.tc.client.eetopin_merchant.voice;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 语音播放
 * @ClassName: VoicePlayer
 */
public class VoicePlayer {
	private static final String TAG = "VoicePlayer";
	public interface MediaPlayerListener {

		public void onStarted();

		public void onCompleted();

		public void onFailed();
	}

	// 以下块为音量调节部分
	// ====================================================
	private AudioManager am;
	private final int STREAM_TYPE = AudioManager.STREAM_MUSIC;
	private MediaPlayer mediaPlayer = null;
	private int mOldVolume = 0;
	/**
	 * Last volume changeVolume applied, starting at 0; a call is skipped when the target already
	 * matches, e.g. with a maximum of 15, a second changeVolume(true) does nothing.
	 */
	private int mCurVolume = 0;
	private int mMaxVolume = 0;

	private MediaPlayerListener mListener = null;

	public VoicePlayer(MediaPlayerListener l, Context con) {
		// Without an AudioManager all three volumes stay 0 and changeVolume never touches the
		// stream.
		am = (AudioManager) con.getSystemService(Context.AUDIO_SERVICE);  
		if (am != null) {  
			mOldVolume = am.getStreamVolume(STREAM_TYPE);//记录当前音量  
			mMaxVolume = am.getStreamMaxVolume(STREAM_TYPE);//记录最大音量
		}
		this.mListener = l;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(STREAM_TYPE);
		mediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						changeVolume(false);//播放完恢复音量 
						// reset returns the player to idle so the next play can set a new data
						// source.
						mediaPlayer.reset();
						if (null != mListener)
							mListener.onCompleted();
					}
				});
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				changeVolume(true);//播放前调到最大音量 
				if (null != mListener)
					mListener.onStarted();
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				changeVolume(false);//出错时恢复音量 
				if (null != mListener)
					mListener.onFailed();
				// Returning false makes MediaPlayer also call the completion listener, so onFailed
				// is followed by onCompleted.
				return false;
			}

		});

	}

	/**
	 * 播放
	 * 
	 * @param filePath
	 */
	public void play(String filePath) {
		try {
			// Volume goes up before loading; any exception from the steps below restores it and
			// reports onFailed.
			changeVolume(true);
			mediaPlayer.reset();
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.setLooping(false);

		} catch (IOException e) {
			e.printStackTrace();
			changeVolume(false);
			
			if (null != mListener)
				mListener.onFailed();
		}catch (Exception e) {
			e.printStackTrace();
			changeVolume(false);
			if (null != mListener)
				mListener.onFailed();
		} 
	}


	/**
	 * 是否播放中
	 * 
	 * @return
	 */
	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	/**
	 * 停止播放
	 */
	public void stop() {
		// Reports onCompleted, the same event as natural completion; pause below does the same.
		mediaPlayer.stop();
		if (null != mListener)
			mListener.onCompleted();
		changeVolume(false);
	}

	/**
	 * 播放暂停
	 */
	public void pause() {
		mediaPlayer.pause();
		if (null != mListener)
			mListener.onCompleted();
		changeVolume(false);
	}
	
	/**
	 * 修改音量
	 * @param ishigh
	 */
	private void changeVolume(boolean ishigh)
	{
		if (am != null) {  
			if (ishigh) {
				if (mCurVolume != mMaxVolume) {
					am.setStreamVolume(STREAM_TYPE, mMaxVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);//将音量设置最大值  
					mCurVolume = mMaxVolume;
				}
			} else {
				if (mCurVolume != mOldVolume) {
					am.setStreamVolume(STREAM_TYPE, mOldVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);//播放完恢复音量 
					mCurVolume = mOldVolume;
				}
			}
		}
	}
	
	
	/**
	 * mediaPlayer is null afterwards, so any later call on this object throws
	 * NullPointerException.
	 */
	public void destroy() {
		changeVolume(false);
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		mediaPlayer.release();
		mediaPlayer = null;
	}
}
