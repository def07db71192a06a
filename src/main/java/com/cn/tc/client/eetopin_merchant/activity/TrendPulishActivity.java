/*
 * Lets a merchant user write and publish either a notice or a topic post; the
 * "notice_or_topic_flag" intent extra picks the mode and defaults to notice. Publishing needs a
 * non-empty title and content. Notice mode posts the text straight to the notice endpoint. Topic
 * mode needs at least one selected image: it uploads the first image as a multipart request, and
 * on success uploadHandler posts the topic with the returned path. Images come into the shared
 * selectedImages list from the camera (request 0), the album picker (1) or the photo browser (2),
 * and each path refreshes the grid. A successful publish sends a broadcast and closes the screen.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.adapter.ReleasePhotoAdapter;
import com.cn.tc.client.eetopin_merchant.request.ApiParams;
import com.cn.tc.client.eetopin_merchant.entity.ImageItem;
import com.cn.tc.client.eetopin_merchant.entity.JSONStatus;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.network.StringPostRequest;
import com.cn.tc.client.eetopin_merchant.network.MultipartRequest;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.EncryptedJsonParser;
import com.cn.tc.client.eetopin_merchant.utils.ImageUtils;
import com.cn.tc.client.eetopin_merchant.utils.ResponseParser;
import com.cn.tc.client.eetopin_merchant.utils.PermissionUtils;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 发布通知或发表动态
 * 
 */
public class TrendPulishActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set to this in onCreate before initData runs, because initData reads SharedPrefs through it.
	 */
	private Context context;
	/**
	 * 请求所有必要的权限
	 */
	private final String[] permissions = new String[]{
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA
	};

	private TextView cancelView;//取消控件
	private TextView publishView;//发布通知或发表动态控件
	private TextView titleLabel;//“发表动态”stuffix控件
	private EditText titleEdit;//标题编辑控件
	private EditText contentEdit;//内容编辑控件
	private GridView photoGrid;//图片网格控件
	private ReleasePhotoAdapter imageAdapter;//网格adapter
	private LinearLayout imageLayout;//图片区域控件
	private Button cameraButton;//拍照控件
	private Button albumButton;//相册控件
	private ProgressDialog progressDialog;//发送进度框
	/**
	 * Overwritten from the intent in initData, which runs before initViews, so the header text and
	 * the image area match the mode.
	 */
	private boolean isNoticeMode = true;//是否为发表通知模式

	/**
	 * Shared by the grid adapter, the album and browser intents and the upload step. It is cleared
	 * and refilled rather than reassigned, so every holder keeps the same list object.
	 */
	private ArrayList<ImageItem> selectedImages;//当前已选择的图片
	/** 当前用户相关信息 */
	private String shopId;
	/**
	 * userId and shopId fall back to "-1" when nothing is stored, and that value is sent to the
	 * server as is.
	 */
	private String userId;
	private String globalUserId ;
	private String userType;

	/** 上传之后的路径 */
	private String uploadedPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_RESIZE shrinks the layout while the soft keyboard is shown, so the edit fields
		// stay visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.trend_publish_activity);
		context = this;
		// initData must come first: initViews reads isNoticeMode and passes selectedImages to the
		// adapter, which would otherwise get the default mode and a null list.
		initData();
		initViews();
	}

	private void initViews() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.sending));
		cancelView = (TextView) this.findViewById(R.id.cancelTextView);
		publishView = (TextView) this.findViewById(R.id.publishTextView);
		titleLabel = (TextView) this.findViewById(R.id.titleTextView);
		titleEdit = (EditText) this.findViewById(R.id.titleEditText);
		contentEdit = (EditText) this.findViewById(R.id.contentEditText);
		imageLayout = (LinearLayout) this.findViewById(R.id.imageLinearLayout);
		cameraButton = (Button) this.findViewById(R.id.release_trends_btn_camera);
		albumButton = (Button) this.findViewById(R.id.release_trends_btn_album);
		photoGrid = (GridView) this.findViewById(R.id.photos_select_gridview_photos_selected);
		photoGrid.setOnItemClickListener(itemClickListener);
		// In notice mode the image area keeps its layout default and the header text is left
		// unchanged.
		if(!isNoticeMode){//如果为发表动态
			this.titleLabel.setText(R.string.publish_topic);
			imageLayout.setVisibility(View.VISIBLE);
		}
		imageAdapter = new ReleasePhotoAdapter(this,selectedImages);
		photoGrid.setAdapter(imageAdapter);
		cancelView.setOnClickListener(this);
		publishView.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		albumButton.setOnClickListener(this);
		titleEdit.addTextChangedListener(titleWatcher);
		/** 阻止回车键发送 */
		titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			// A hardware Enter key event returns true, so it is consumed and does nothing in the
			// title. Soft keyboard actions arrive with a null event and return false, so their
			// default handling still runs.
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				// 软键盘动作键触发时没有按键事件
				if (arg2 == null) {
					return false;
				}
				int keyCode = arg2.getKeyCode();
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});
		contentEdit.addTextChangedListener(contentWatcher);
		// The scrolling movement method lets long content scroll inside the field. The selection
		// then puts the cursor after any existing text.
		contentEdit.setMovementMethod(ScrollingMovementMethod.getInstance()); 
		contentEdit.setSelection(contentEdit.getText().length(),contentEdit.getText().length());
	}
	
	private void initData() {
		selectedImages = new ArrayList<ImageItem>();
		
		// A missing extra or true gives notice mode; false gives topic mode.
		isNoticeMode = getIntent().getBooleanExtra("notice_or_topic_flag", true);

		userId = SharedPrefs.getInstance("sharedpref", context).getString(
				"userId", "-1");
		shopId = SharedPrefs.getInstance("sharedpref", context).getString(
				"ent_id", "-1");
		globalUserId = SharedPrefs.getInstance("sharedpref", context).getString(
				"global_user_id", "-1");
		userType = SharedPrefs.getInstance("sharedpref", context).getString(
				"user_type", "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancelTextView:
				finish();
				break;

			case R.id.publishTextView://发布通知或动态
				// Both values are trimmed, so text made only of spaces counts as empty and gets
				// the title_content_not_null toast.
				String title = titleEdit.getText().toString().trim();
				String content = contentEdit.getText().toString().trim();
				if(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)){
					// This reduces to notice mode, or at least one image. For example, topic mode
					// with 0 images shows please_select_one_photo and sends nothing.
					if(isNoticeMode || (!isNoticeMode && selectedImages.size() >= 1)){
						//如果为动态，至少要有一张图
						progressDialog.show();
						// The publish control is disabled so repeated taps can't send duplicate
						// requests. Every failure callback enables it again, and a success closes
						// the screen.
						publishView.setEnabled(false);
						if(isNoticeMode){
							postNotice(shopId,  title, content);
						}else {
                            // Only the first image is uploaded. The topic post is chained after
                            // the upload through uploadHandler.
                            uploadImage(selectedImages.get(0));
                        }
					} else {
                        Toast.makeText(context, R.string.please_select_one_photo, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, R.string.title_content_not_null, Toast.LENGTH_SHORT).show();
				}		
				break;
			case R.id.release_trends_btn_album:
				// The album needs only storage permission, which goes through request code 102.
				PermissionUtils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionUtils.PermissionCallback() {
					@Override
					public void onGranted() {
						openAlbum();
					}

					@Override
					public void onRationale(String... permissions) {
						showPermissionDialog(102);
					}

					@Override
					public void onDenied(String... permissions) {
						PermissionUtils.requestPermission(TrendPulishActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 102);
					}
				});
				break;
			case R.id.release_trends_btn_camera:
				// The camera opens only while no image is selected. With one image present it
				// shows upload_only_one. The album is also capped at one image through
				// PHOTOS_MAX_NUM_FROM_TOPIC.
				if(selectedImages.size() < 1){
					PermissionUtils.checkPermissions(this, permissions, new PermissionUtils.PermissionCallback() {
						@Override
						public void onGranted() {
							openCamera();
						}

						@Override
						public void onRationale(String... permissions) {
							showPermissionDialog(101);
						}

						@Override
						public void onDenied(String... permissions) {
							// This uses the outer field through TrendPulishActivity.this, because
							// the callback's varargs parameter shadows the name permissions.
							PermissionUtils.requestPermissions(TrendPulishActivity.this, TrendPulishActivity.this.permissions, 101);
						}
					});
				} else {
					Toast.makeText(this, R.string.upload_only_one, Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Fills the permission_notice template with a label for code 101 or 102. Any other code leaves
	 * permissionTip null, so no dialog appears. Confirming requests the same permissions with the
	 * same code, so the answer returns to onRequestPermissionsResult.
	 */
	private void showPermissionDialog(int requestCode) {
		String tip = getResources().getString(R.string.permission_notice);
		String permissionTip = null;
		if (requestCode == 101) {
			permissionTip = String.format(tip, "相机和存储");
		} else if (requestCode == 102) {
			permissionTip = String.format(tip, "存储");
		}

		if (!TextUtils.isEmpty(permissionTip)) {
			new AlertDialog.Builder(this).setTitle("权限申请").setMessage(permissionTip).setPositiveButton(R.string.permisson_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (requestCode == 101) {
						PermissionUtils.requestPermissions(TrendPulishActivity.this, permissions, 101);
					} else if (requestCode == 102) {
						PermissionUtils.requestPermission(TrendPulishActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 102);
					}
				}
			}).setNegativeButton(R.string.cancel, null).show();
		}
	}

	/**
	 * 发布通知
	 * @param shopId
	 * @param content
	 */
	private void postNotice(String shopId, String title, String content) {		
		// ApiParams builds the form fields for shop, title and content.
		HashMap<String,String> params =  ApiParams.noticeParams(shopId, title, content);
		
		StringPostRequest request = new StringPostRequest(AppConstants.apiBaseUrl + "shop/admin/postNotice",
				params, new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				progressDialog.cancel();
				publishView.setEnabled(true);
				JSONObject json = EncryptedJsonParser.parseEncryptedJson(arg0);
				com.cn.tc.client.eetopin_merchant.entity.JSONStatus status = ResponseParser.parseStatus(json);
				// Status code 0 means success. Any other code shows the server's error_msg and
				// keeps the screen open, so the user can tap publish again.
				if(status.getStatus_code()==0){
					Toast.makeText(context, getString(R.string.publish_success), Toast.LENGTH_SHORT).show();
					// Other screens listening for this action can react to the new notice before
					// this screen closes.
					Intent intent = new Intent("MERCHANT_PUBLISH_NOTICE_SUCCESS");
					sendBroadcast(intent);
					finish();
				} else {
					Toast.makeText(context, status.getError_msg(), Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				progressDialog.cancel();
				publishView.setEnabled(true);
				Toast.makeText(context, CommonUtils.getErrorMessage(arg0), Toast.LENGTH_SHORT).show();
			}
		});
		// The request is queued on the application's shared Volley queue. Volley delivers both
		// callbacks on the main thread by default, so they can touch views directly.
		EETOPINApplication.getInstance().getRequestQueue().add(request);
	}


	/**
	 * 发布动态
	 * @param shopId
	 * @param globalUserId
	 * @param title
	 * @param content
	 * @param imagePath
	 */
	private void postTopic(String shopId, String globalUserId, String title, String content, String imagePath) {		
		// Called from uploadHandler with the path returned by the image upload. The progress
		// dialog shown at publish time stays open until this request ends.
		HashMap<String,String> params =  ApiParams.publishParams(shopId, globalUserId, title, content, imagePath);
		
		StringPostRequest request = new StringPostRequest(AppConstants.apiBaseUrl + "shop/admin/postTopic",
				params, new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				progressDialog.cancel();
				publishView.setEnabled(true);
				JSONObject json = EncryptedJsonParser.parseEncryptedJson(arg0);
				com.cn.tc.client.eetopin_merchant.entity.JSONStatus status = ResponseParser.parseStatus(json); 
				if(status.getStatus_code()==0){
					Toast.makeText(context, getString(R.string.publish_success), Toast.LENGTH_SHORT).show();
					// The broadcast action is different from the notice one, so listeners can tell
					// the two kinds of publish apart.
					Intent intent = new Intent("MERCHANT_PUBLISH_TOPIC_SUCCESS");
					sendBroadcast(intent);
					finish();
				} else {
					Toast.makeText(context, status.getError_msg(), Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				progressDialog.cancel();
				publishView.setEnabled(true);
				Toast.makeText(context, CommonUtils.getErrorMessage(arg0), Toast.LENGTH_SHORT).show();
			}
		});
		EETOPINApplication.getInstance().getRequestQueue().add(request);
	}

	/**
	 * 上传图片
	 * @param imageItem
	 */
	private void uploadImage(ImageItem imageItem) {
		// The image file goes in the file map and the user and shop ids in the text fields of the
		// multipart body.
		HashMap<String,File> fileParams = ApiParams.imageFileMap(imageItem);
		HashMap<String,String> params = ApiParams.userEntParams(userId, shopId);

		MultipartRequest multipartRequest = new MultipartRequest(AppConstants.apiBaseUrl + "public/upload",
				fileParams, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						JSONObject json = EncryptedJsonParser.parseEncryptedJson(arg0);
						JSONStatus status = ResponseParser.parseStatus(json);
						JSONObject biz = ResponseParser.getBizObject(json);
						// Success needs status 0 and a biz object. optString returns an empty
						// string when "path" is missing, and that empty path would still be
						// posted.
						if(status.getStatus_code()==0 && biz!=null){
							uploadedPath = biz.optString("path");
							// Message 0 continues with postTopic; message 1 reports the failure.
							// The dialog and the disabled button are left as they are for the next
							// step.
							uploadHandler.sendEmptyMessage(0);
						} else {
							uploadHandler.sendEmptyMessage(1);
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				progressDialog.cancel();
				publishView.setEnabled(true);
				Toast.makeText(context, CommonUtils.getErrorMessage(arg0), Toast.LENGTH_SHORT).show();
			}
		});
		// Uploads go through the application's separate image request queue rather than the text
		// request queue.
		EETOPINApplication.getInstance().getImageRequestQueue().add(multipartRequest);
	}
	
	/**
	 * 用于处理图片上传结果
	 */
	private Handler uploadHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Title and content are read again at this point, so edits made during the upload
				// are what gets posted.
				postTopic(shopId, globalUserId, titleEdit.getText().toString().trim(), contentEdit
						.getText().toString().trim(), uploadedPath);
				break;
			case 1:
				progressDialog.cancel();
				publishView.setEnabled(true);
				Toast.makeText(context, R.string.upload_photo_fail, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			
		}
	};
	
	/**
	 * 打开照相机
	 */
	private void openCamera(){
		// 在执行开启系统相机功能前，创建保存图片的目录
		Intent openPhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		openPhotoIntent.putExtra("return-data", true);
		File saveDir = new File(AppConstants.uploadingImgDir);
		long currentTime = System.currentTimeMillis();
		// The name uses the current milliseconds, for example camera_temp_12345.jpg.
		// handleCameraResult later finds the photo as the newest file in this directory.
		File photo = new File(AppConstants.uploadingImgDir + "camera_temp_" + currentTime + ".jpg");
		photo.setLastModified(currentTime);
		// The directory is created before the camera starts so the camera app has somewhere to
		// write the file.
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}		
		Uri imagePath = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			imagePath = FileProvider.getUriForFile(this, "com.cn.tc.client.eetopin_merchant.fileprovider", photo);
		} else {
			imagePath = Uri.fromFile(photo);
		}
		openPhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imagePath);
		// Request code 0 is routed to handleCameraResult through onActivityResult.
		startActivityForResult(openPhotoIntent, 0);
	}
	
	/**
	 * 打开相册，从相册中选择图片
	 */
	private void openAlbum() {
		Intent intent = new Intent(this,
				AlbumSelectActivity.class);
		/**
		 * PHOTOS_HAS_SELECTED_FROM_CAMEAR表示上一页面已选了多少张
		 * PHOTOS_HAS_SELECTED表示图片的List <ImageItem>
		 * PHOTOS_MAX_NUM_FROM_TOPIC表示最多能选几张
		 */
		intent.putExtra("PHOTOS_HAS_SELECTED_FROM_CAMEAR", selectedImages.size());
		// The current list is passed so the picker can show what is already chosen. With a maximum
		// of 1, the selection holds at most one image.
		intent.putExtra("PHOTOS_HAS_SELECTED", selectedImages);
		intent.putExtra("PHOTOS_MAX_NUM_FROM_TOPIC", 1);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * 用ArrayList中的图片替换当前已选择的图片
	 * @param images
	 */
	private void addImages(ArrayList<ImageItem> images){
		// A null list is ignored. Otherwise the picker's returned list replaces the selection
		// instead of adding to it, because that list is the full selection.
		if(images!=null){		
			this.selectedImages.clear();
			this.selectedImages.addAll(images);
			refreshImageGrid();
		}
		
	}
	
	/**
	 * 对从拍照、图片选择和相册选择返回的结果做处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are skipped for all three requests. Any other result code is handled.
		if(resultCode!=RESULT_CANCELED){				
			switch (requestCode) {
				case 0:
					// Request codes: 0 is the camera, 1 the album picker, 2 the photo browser.
					handleActivityResult(data,0);
					break;
				case 1:
					handleActivityResult(data,1);
					break;
				case 2:
					handleActivityResult(data,2);
					break;
			}

		}
	}
	
	/**
	 * 处理activity返回的结果
	 * @param data
	 * @param requestCode
	 */
	private void handleActivityResult(Intent data,int requestCode){
		switch (requestCode) {
		case 0:
			try {
				// OutOfMemoryError is caught so that running out of memory while handling the
				// image drops this result instead of crashing the screen.
				handleCameraResult(data);
			} catch (OutOfMemoryError e) {
				// 内存不足时忽略本次结果
			}
			break;
		case 1:
			try {
				if(data!=null){
					// The unchecked cast expects "PHOTOS_LIST" to hold an ArrayList of ImageItem.
					ArrayList<ImageItem> additionImages = (ArrayList<ImageItem>) data.getSerializableExtra("PHOTOS_LIST");
					addImages(additionImages);								
				}
			} catch (OutOfMemoryError e) {
				// 内存不足时忽略本次结果
			}
			break;		
		case 2:
			if(data != null){
				try {
					ArrayList<ImageItem> refreshImages = (ArrayList<ImageItem>) data.getSerializableExtra("PHOTOS_LIST");
					if(refreshImages!=null){
						this.selectedImages.clear();
						this.selectedImages.addAll(refreshImages);
						// Unlike the album path, the refresh is posted through refreshHandler, so
						// it runs after this callback returns.
						refreshHandler.sendEmptyMessage(0);
					}
					
				} catch (OutOfMemoryError e) {
					// 内存不足时忽略本次结果
				}
			}			
			break;
		}
	}
	
	/**
	 * 处理照相机返回结果
	 * @param data
	 */
	private void handleCameraResult(Intent data) {
			// The returned intent is not used. The photo is found as the newest file in the upload
			// directory, and when none is found nothing is added.
			File saveFile = ImageUtils.findLatestFile(AppConstants.uploadingImgDir);
			if (saveFile == null) return;
			ImageItem item = new ImageItem();
			String imagePath = saveFile.getAbsolutePath();
			// The EXIF rotation is stored with the item so the photo can be shown upright.
			int orientation = ImageUtils.readExifRotation(imagePath);
			item.imagePath = imagePath;
			item.orientation = orientation;
			selectedImages.add(item);
			refreshImageGrid();
	}
	
	/**
	 * 刷新图片网格
	 */
	private void refreshImageGrid(){
		// The grid is made visible here, so it appears once the first image arrives.
		photoGrid.setVisibility(View.VISIBLE);
		imageAdapter.setImageItems(selectedImages);
	}
	
	/**
	 * 图片网格项单击监听
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes selectedImages directly, because the adapter was given the same
			// list in the same order.
			ImageItem imageItem = selectedImages.get(position);
			
			Intent intent = new Intent(context, PhotosBrowseActivity.class);
			/**
			 * PHOTOS_HAS_SELECTED 表示已经选择的图片ImageItem的List
			 * ALBUM_POSITION表示点击的当前position
			 */
			intent.putExtra("PHOTOS_HAS_SELECTED", selectedImages);
			intent.putExtra("ALBUM_POSITION", position);

			// Request code 2. The browser returns the edited list under "PHOTOS_LIST", and that
			// list replaces the selection.
			startActivityForResult(intent, 2);
			
		}
	};
	
	/**
	 * 刷新grideview控件Handler
	 */
	Handler refreshHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			refreshImageGrid();
		}		
		
	};
	
	/**
	 * 标题文本框内容监听器
	 */
	TextWatcher titleWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			// The warning starts at 20 or more trimmed characters and shows again on every change
			// above that limit. This listener only warns and does not cut the text.
			if (titleEdit.getText().toString().trim()
					.length() >= 20) {
				Toast.makeText(context, getString(R.string.title_more_num_exceed),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * 内容文本框内容变化监听器
	 */
	TextWatcher contentWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			// The same warn-only check as the title, with a limit of 500 trimmed characters.
			if (contentEdit.getText().toString().trim()
					.length() >= 500) {
				Toast.makeText(context, getString(R.string.content_more_num_exceed),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Code 101 covers the camera and storage pair and checks them again with rationale. Code
		// 102 covers storage for the album and decides from grantResults.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 101:
				PermissionUtils.checkPermissionsWithRationale(this, this.permissions, new PermissionUtils.PermissionCallback() {
					@Override
					public void onGranted() {
						openCamera();
					}

					@Override
					public void onRationale(String... permissions) {
						showPermissionDialog(101);
					}

					@Override
					public void onDenied(String... permissions) {
						// When no rationale applies and permission is still denied, the user is
						// pointed to the system settings screen, since asking again would not show
						// the prompt.
						PermissionUtils.showGoToSettingsDialog(TrendPulishActivity.this, "相机和存储");
					}
				});
				break;

			case 102:
				PermissionUtils.handlePermissionResult(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, grantResults, new PermissionUtils.PermissionCallback() {
					@Override
					public void onGranted() {
						openAlbum();
					}

					@Override
					public void onRationale(String... permissions) {
						showPermissionDialog(102);
					}

					@Override
					public void onDenied(String... permissions) {
						PermissionUtils.showGoToSettingsDialog(TrendPulishActivity.this, "存储");
					}
				});
				break;
			default:
				break;
		}
	}
}
