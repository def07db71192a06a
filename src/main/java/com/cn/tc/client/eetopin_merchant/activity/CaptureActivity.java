/*
 * Abstract camera scan screen that subclasses finish by supplying verifyScanResult and
 * getScanHint. onCreate reads the caller's where_from extra into the static sourceMode, builds the
 * layout and starts the looping scan-line animation. onResume either opens the camera at once or
 * waits for surfaceCreated, and onPause drops the CaptureActivityHandler and closes the camera
 * driver. Decoded text arrives through handleScanResult, which throttles, beeps, checks the
 * network and passes the text to the subclass, asking the handler to restart preview whenever the
 * result is rejected. The crop fields hold the on-screen scan frame mapped into camera-resolution
 * pixels.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.zbar.lib.CameraManager;
import com.zbar.lib.CaptureActivityHandler;
import com.zbar.lib.InactivityTimer;

import java.io.IOException;

/**
 * 商户扫码入口Activity
 *
 */
public abstract class CaptureActivity extends TitleBarActivity implements SurfaceHolder.Callback {

	/**
	 * Static, so every instance shares it; onCreate sets it to 2 for the "bingding" extra and
	 * onDestroy puts it back to 1.
	 */
	public static int sourceMode = 1; // 1:verify 2: bingding
	
	// 界面控件
	protected TextView amountHintView;
	private TextView scanTextView;
	private TextView noNetHintView;
	
	/**
	 * True while the preview surface exists; onResume uses it to choose between opening the camera
	 * now and waiting for surfaceCreated.
	 */
	private boolean previewStarted;
	/**
	 * Created by startCamera and set to null in onPause, so a fresh handler is built after each
	 * resume.
	 */
	private CaptureActivityHandler captureHandler;
	private InactivityTimer inactivityTimer;
	
	/**
	 * Assigned by handleScanResult before the emptiness check, so after a failed scan it can hold
	 * an empty value.
	 */
	protected String scanResult;

	/**
	 * Re-evaluated on every resume: it becomes false when the ringer mode is silent or vibrate.
	 */
	private boolean beepEnabled;
	private boolean vibrateEnabled;
	private MediaPlayer beepPlayer;

	protected String entId;
	
	private CaptureActivity activity = null;
	
	
	/**
	 * Scan frame in camera-resolution pixels, filled by startCamera; all four stay 0 until the
	 * camera has opened successfully at least once.
	 */
	private int cropLeft=0,cropTop=0,cropWidth=0,cropHeight=0;	
	public int getCropLeft() {
		return cropLeft;
	}

	public void setCropLeft(int cropLeft) {
		this.cropLeft = cropLeft;
	}

	public int getCropTop() {
		return cropTop;
	}

	public void setCropTop(int cropTop) {
		this.cropTop = cropTop;
	}

	public int getCropWidth() {
		return cropWidth;
	}

	public void setCropWidth(int cropWidth) {
		this.cropWidth = cropWidth;
	}

	public int getCropHeight() {
		return cropHeight;
	}

	public void setCropHeight(int cropHeight) {
		this.cropHeight = cropHeight;
	}
	
	private RelativeLayout container=null;
	private RelativeLayout cropLayout=null;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Any where_from value other than "bingding" leaves sourceMode at whatever value it
		// already has.
		Bundle data = getIntent().getExtras(); 
		String where_from= null;
		if(data != null) {
			where_from = (String)data.get("where_from");
			if(where_from != null && "bingding".equals(where_from)){
				sourceMode = 2;
			}
		}
		
		activity=this;
		
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);

		// 初始化相机管理器
		CameraManager.init(getApplication());

		previewStarted = false;

		inactivityTimer = new InactivityTimer(this);
		
		container = (RelativeLayout)findViewById(R.id.capture_containter);
		cropLayout = (RelativeLayout)findViewById(R.id.capture_crop_layout);
		
		noNetHintView = findViewById(R.id.txt_nonet_hint);
		amountHintView = (TextView) findViewById(R.id.txt_amt_hint);
		scanTextView = (TextView) findViewById(R.id.tv_scantext);
		ImageView scanLine = (ImageView) findViewById(R.id.capture_scan_line);

		// Only the Y axis scales, from 0 to full height, so on each 1200 ms cycle the line grows
		// downward from its top edge and then restarts from zero.
		ScaleAnimation animation=new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);   
        
		animation.setRepeatCount(Animation.INFINITE); 
        
		animation.setRepeatMode(Animation.RESTART);
		
		animation.setInterpolator(new LinearInterpolator());
		
		animation.setDuration(1200);
		
		scanLine.startAnimation(animation);
		
		// entId is loaded before initExtra and getScanHint run, so subclass code in both can rely
		// on it.
		loadEntId();
		initExtra();
		scanTextView.setText(getScanHint());
	}
	
	/**
	 * 加载商户ID
	 */
	protected void loadEntId() {
		// When no merchant id has been stored, entId falls back to an empty string.
		SharedPrefs prefs = SharedPrefs.getInstance("sharedpref",
				CaptureActivity.this);
		entId = prefs.getString("ent_id", "");
	}

	@Override 
	protected void onTitleLeftClick(){
		finish();
	}
	@Override
	protected void setupTitleButtons(ImageView leftButton, ImageView rightButton) {
	}
	@Override
	protected void onTitleRightClick(){
	}
	@Override
	protected String getTitleText() {
		return "验证优惠券";
	}
	/**
	 * 界面初始化完成
	 */
	protected void initExtra() {
	}
	/**
	 * 验证扫描结果
	 * @param result	扫描结果
	 * @return
	 */
	protected abstract boolean verifyScanResult(String result);
	
	/**
	 * 根据扫描模式，返回提示语
	 * @return
	 */
	protected abstract String getScanHint();

	@Override
	protected void onResume() {
		super.onResume();

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// The surface survived the pause, so surfaceCreated will not fire again and the camera has
		// to be opened here.
		if (previewStarted) {
			startCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		beepEnabled = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			beepEnabled = false;
		}
		initBeepSound();
		vibrateEnabled = true;
		
		// This hint reflects connectivity only at resume time; handleScanResult checks the network
		// again for each scan.
		if (!CommonUtils.isNetworkConnected(CaptureActivity.this)) {
			noNetHintView.setVisibility(View.VISIBLE);
		} else {
			noNetHintView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The handler is stopped and dropped before the driver closes, so startCamera builds a new
		// one on the next open.
		if (captureHandler != null) {
			captureHandler.quitSynchronously();
			captureHandler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
		// Reset once destroyed, so the next scan screen opened without the extra starts in mode 1.
		sourceMode = 1;
	}

	
	boolean scanEnabled = true;
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		
	}

	/**
	 * 处理扫描结果
	 * 
	 * @param result
	 */
	public void handleScanResult(String result) {
		
		// 检测是否点击过快
		if (!CommonUtils.checkClickInterval()) {
			// Every rejected path asks the handler to restart preview; no restart is sent when
			// verifyScanResult returns true.
			restartPreview();
			return;
		}
		
		// Sound and vibration fire before the network and empty checks, so a scan rejected below
		// still gives feedback.
		this.inactivityTimer.onActivity();
		playBeepAndVibrate();

		// 如果网络不通，提示无网络
		if (!CommonUtils.isNetworkConnected(this)) {
			EETOPINApplication.showToast("当前网络不可用,请检查网络");
			restartPreview();
			return;
		}

		scanResult = result;

		if (TextUtils.isEmpty(scanResult)) {
			EETOPINApplication.showToast( "扫描失败！");
			restartPreview();
			return;
		}

		/**
		 * 校验扫描结果，不通过则重新开始预览
		 */
		if (!verifyScanResult(scanResult)) {
			restartPreview();
		}
	}
	
	protected void restartPreview(){
		// Needs captureHandler to be set; it is null after onPause and whenever startCamera failed
		// before creating it.
		captureHandler.sendEmptyMessage(R.id.restart_preview);
	}

	/**
	 * 打开相机并计算扫描框区域
	 * 
	 * @param surfaceHolder
	 */
	private void startCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
			
			Point point = CameraManager.get().getCameraResolution();
            // The resolution's axes are swapped here: its y is treated as the preview width and
            // its x as the preview height.
            int width = point.y;
            int height = point.x;
            // Each edge is scaled from view pixels to camera pixels, multiplying before dividing
            // to keep integer precision. Example: a 1920x1080 resolution (width 1080, height
            // 1920), a 720x1280 container and a crop at left 120, top 300, size 480x480 give left
            // 180, top 450, width 720, height 720.
            int x = cropLayout.getLeft() * width / container.getWidth();
            int y = cropLayout.getTop() * height / container.getHeight();
            int widthw = cropLayout.getWidth() * width / container.getWidth();
            int heighth = cropLayout.getHeight() * height / container.getHeight();
            setCropLeft(x);
            setCropTop(y);
            setCropWidth(widthw);
            setCropHeight(heighth);
            
		} catch (IOException e) {
			// Any open or sizing failure returns before a handler is created; a zero container
			// width or height raises ArithmeticException, which the RuntimeException branch
			// catches.
			return;

		} catch (RuntimeException e) {
			return;

		}// end of try-catch
		
		// Guarded so that a handler left over from an earlier call is reused instead of replaced.
		if (captureHandler == null) {
			captureHandler = new CaptureActivityHandler(CaptureActivity.this);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		
		if (!previewStarted) {
			// The flag is set first, so while this surface lives, later onResume calls open the
			// camera directly.
			previewStarted = true;
			startCamera(surfaceHolder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		previewStarted = false;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware camera key is consumed, so it does nothing on this screen.
		if (keyCode == KeyEvent.KEYCODE_CAMERA) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public Handler getCaptureHandler() {
		return captureHandler;
	}

	private void initBeepSound() {
		// The player is built once and reused. None is created when the ringer is not in normal
		// mode, and a failed load leaves it null, so playBeepAndVibrate skips the sound.
		if (beepEnabled && beepPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			beepPlayer = new MediaPlayer();
			beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			beepPlayer.setOnCompletionListener(beepCompletionListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				beepPlayer.setVolume(0.50f, 0.50f);
				beepPlayer.prepare();
			} catch (IOException e) {
				beepPlayer = null;
			}
		}
	}

	private void playBeepAndVibrate() {
		if (beepEnabled && beepPlayer != null) {
			beepPlayer.start();
		}
		if (vibrateEnabled) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// Vibrates for 200 ms on each handled scan, because vibrateEnabled is set to true on
			// every resume.
			vibrator.vibrate(200);
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};
}
