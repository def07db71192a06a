package com.cn.tc.client.eetopin_merchant.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.utils.AppLogger;

import java.util.LinkedList;

public class WebViewActivity extends TitleBarActivity implements View.OnTouchListener {

	private final String tag = "WebViewActivity";

	private ImageView loadingView;
	private WebView webView;
	/**
	 * URLs in visit order; the last entry is the page on screen, and goBack trims from the end.
	 */
	private LinkedList<String> history;
	private String url;
	/**
	 * Pending chooser callbacks; each one is answered in onActivityResult and then cleared.
	 */
	private ValueCallback<Uri> filePathCallback;
	private ValueCallback<Uri[]> filePathCallbacks;
	private final int requestCode = 1;
	/**
	 * Set just before finish, so page and dialog callbacks that arrive during teardown change
	 * nothing on screen.
	 */
	private boolean finishing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		url = intent.getStringExtra("INTENT_WEBVIEW_URL");
		setContentView(R.layout.webview_activity);

		initViews();

		loadInitialUrl();
	}

	/**
	 * 控件初始化
	 */
	private void initViews() {
		webView = findViewById(R.id.webview_activity_webview);
		// The loading image's background must be an AnimationDrawable, because it is cast and
		// started on the next line.
		loadingView = findViewById(R.id.loadingImageView);
		((AnimationDrawable) loadingView.getBackground()).start();

		configureWebView();
	}

	/**
	 * 配置WebView
	 */
	private void configureWebView() {
		webView.setWebChromeClient(new ChromeClient());
		webView.setWebViewClient(new WebPageClient());
		webView.setVerticalScrollbarOverlay(true);
		webView.setOnTouchListener(this);

		WebSettings webSetting = webView.getSettings();
		// File access is turned off for both file: URLs and file-to-file reads, while JavaScript,
		// DOM storage and database storage are turned on.
		webSetting.setAllowFileAccessFromFileURLs(false);
		webSetting.setAllowFileAccess(false);
		webSetting.setDatabaseEnabled(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSetting.setUseWideViewPort(true);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setSavePassword(false);
		webSetting.setSaveFormData(false);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setDomStorageEnabled(true);
		// Every load goes to the network instead of the cache.
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSetting.setPluginState(WebSettings.PluginState.ON);
	}

	/**
	 * 加载url前的准备工作
	 */
	private void loadInitialUrl() {
		// 初始化历史记录
		history = new LinkedList<String>();

		if (url!=null && (url.startsWith("http://", 0) || url.startsWith("https://", 0))) {
			webView.loadUrl(url);
		} else {
			url = "http://" + url;
			webView.loadUrl(url);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
	}

	/**
	 * Time of the latest page start or finish, shared by both callbacks to decide whether a start
	 * is recorded in history.
	 */
	public long lastPageTime = 0;

	private class WebPageClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading keeps every link inside this WebView instead of handing
			// it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// A start within 400 ms of the previous start or finish is not recorded. Example:
			// after a finish at t=1000, a new start at t=1300 leaves history unchanged, while a
			// start at t=1500 is added.
			if ((System.currentTimeMillis() - lastPageTime) > 400) {
				// A url repeating the latest entry is not added again, so revisited pages are still recorded.
				if (history.isEmpty() || !history.getLast().equals(url)) {
					history.add(url);
				}
			}
			// Updated even while finishing, so the 400 ms window is always measured from the
			// latest event.
			lastPageTime = System.currentTimeMillis();
			if (finishing) {
				return;
			}
			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			lastPageTime = System.currentTimeMillis();
			if (finishing) {
				return;
			}
			loadingView.setVisibility(View.GONE);
		}
	};

	/**
	 * 转到上一页
	 */
	private void goBack() {

		if (history.size() > 1) {
			// Removes the current page, so the previous one becomes the last entry.
			history.removeLast();
			String url = history.getLast();
			// 跳过https页面和支付页面
			while (url.startsWith("https") ||url.contains("m=Alipaytype&a=pay")||url.contains("m=Alipay&a=pay")) {
				// If skipping empties history, the screen closes. Example: history [http A, https
				// B, http C] pops C, finds B, pops it too and loads A.
				history.removeLast();
				if (history.isEmpty()) {
					finishing = true;
					finish();
					return;
				}
				url = history.getLast();
			}
			// Loading fires onPageStarted again, but this URL equals the last entry, so it is not
			// appended a second time.
			webView.loadUrl(url);
		} else {
			// With one entry or none there is no earlier page, so the screen closes.
			finishing = true;
			finish();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key release and always consumed, so the default back behaviour never
		// runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private class ChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// While finishing, no dialog is shown, and returning true keeps the WebView from
			// showing its own.
			if (finishing) {
				return true;
			}
			showAlert(message, result);
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			if (finishing) {
				return true;
			}
			// Prompts fall through to the default WebChromeClient handling.
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			if (finishing) {
				return true;
			}
			showConfirm(message, result);
			return true;
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			AppLogger.logDebug(tag, "openFileChooser 4:" + filePathCallback.toString());
			// Only the array-style callback is stored here; onActivityResult answers it.
			filePathCallbacks = filePathCallback;
			WebViewActivity.this.openFileChooser();
			return true;
		}
	}

	/**
	 * 选择文件
	 */
	private void openFileChooser() {
		// Accepts any openable content type; the chooser's result returns to onActivityResult
		// under requestCode 1.
		Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
		fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
		fileIntent.setType("*/*");
		startActivityForResult(Intent.createChooser(fileIntent, "File Browser"), requestCode);
	}

	/**
	 * 显示alert
	 * @param msg
	 * @param result
	 */
	private void showAlert(String msg, final JsResult result) {

		AlertDialog.Builder dlg = new AlertDialog.Builder(this);

		dlg.setTitle("提示");

		dlg.setMessage(msg);

		dlg.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (result != null) {
					result.confirm();
				}
			}
		});

		dlg.create().show();
	}

	/**
	 * 显示confirm
	 * @param msg
	 * @param result
	 */
	private void showConfirm(String msg, final JsResult result) {

		AlertDialog.Builder dlg = new AlertDialog.Builder(this);

		dlg.setTitle("提示");

		dlg.setMessage(msg);

		dlg.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (result != null) {
					result.confirm();
				}
			}
		});

		dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (result != null) {
					result.cancel();
				}
			}
		});
		dlg.create().show();
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		webView.requestFocus();
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// On OK, the chosen Uri is delivered, or null when no intent came back; on cancel, null is
		// delivered. Any other result code leaves the callbacks pending.
		if (resultCode == RESULT_OK) {
			if (requestCode == this.requestCode) {
				if (null != filePathCallback) {
					Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
					filePathCallback.onReceiveValue(result);
					filePathCallback = null;
				}
				if (null != filePathCallbacks) {
					Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
					// A null result is still wrapped, giving a one-element array that holds null.
					filePathCallbacks.onReceiveValue(new Uri[]{result});
					filePathCallbacks = null;
				}
			}
		} else if (resultCode == RESULT_CANCELED) {
			if (null != filePathCallback) {
				filePathCallback.onReceiveValue(null);
				filePathCallback = null;
			}
			if (null != filePathCallbacks) {
				filePathCallbacks.onReceiveValue(null);
				filePathCallbacks = null;
			}
		}
	}

	@Override
	protected void onTitleLeftClick() {
		goBack();
	}

	@Override
	protected void setupTitleButtons(ImageView leftButton, ImageView rightButton) {
		// Only the left button is shown, and onTitleLeftClick routes it through goBack like the
		// back key.
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.GONE);
	}

	@Override
	protected void onTitleRightClick() {

	}

	@Override
	protected String getTitleText() {
		return null;
	}
}
