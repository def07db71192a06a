/*
 * Lets a user write a comment on a topic, or a reply to an existing comment, with optional emoji
 * from a grid and one photo from the camera or gallery, then posts it to the server. onCreate
 * builds the views, reads the user's identity from shared preferences and the topic or reply
 * target from the launching intent, then fills the emoji grid. Pressing send runs sendComment,
 * which builds a TopicComment and sets it as the activity result. It then either posts the comment
 * at once or first uploads the single selected image and posts once the upload returns its server
 * path. The permission callbacks, onActivityResult and the pick handlers share selectedImages and
 * imagePath, which always hold zero or one image.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.adapter.FaceAdapter;
import com.cn.tc.client.eetopin_merchant.request.ApiParams;
import com.cn.tc.client.eetopin_merchant.entity.ImageItem;
import com.cn.tc.client.eetopin_merchant.entity.JSONStatus;
import com.cn.tc.client.eetopin_merchant.entity.Topic;
import com.cn.tc.client.eetopin_merchant.entity.TopicComment;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.network.MultipartRequest;
import com.cn.tc.client.eetopin_merchant.network.StringPostRequest;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.EncryptedJsonParser;
import com.cn.tc.client.eetopin_merchant.utils.EditTextUtils;
import com.cn.tc.client.eetopin_merchant.utils.FaceData;
import com.cn.tc.client.eetopin_merchant.utils.ImageUtils;
import com.cn.tc.client.eetopin_merchant.utils.PermissionUtils;
import com.cn.tc.client.eetopin_merchant.utils.ResponseParser;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class TopicSendCommentActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView sendIcon, keyboardIcon, faceIcon, moreIcon, atButton,
			cameraButton, albumButton;
	private EditText editText;
	private LinearLayout moreLayout,cancelLayout;
	private GridView faceGrid;
	private FaceAdapter faceAdapter;
	/**
	 * Toggle flags that are read and flipped only by the face icon and more icon branches of
	 * onClick.
	 */
	private boolean faceShown,moreShown;

	private Topic topic;
	/**
	 * When non-null, sendComment switches to reply mode and the input hint names the replied user.
	 */
	private TopicComment replyComment;
	/**
	 * Taken from the launching intent (-1 when absent) and returned unchanged in the result
	 * intent.
	 */
	int position;

	private String nickname, username, userId,entId,userType;
	private SharedPrefs preferences;

	/**
	 * Every pick clears this list before adding, so it has at most one item, and sendComment
	 * uploads only element 0.
	 */
	private ArrayList<ImageItem> selectedImages;

	/**
	 * Activity request codes for startActivityForResult, separate from the permission request
	 * codes 101 and 102 used below.
	 */
	private static final int REQUEST_CODE_CAMERA=0;
	private static final int REQUEST_CODE_ALBUM=1;

	private String logTag = "";

	/**
	 * Path of the last picked image, kept so the preview can be redrawn when the more panel is
	 * toggled.
	 */
	private String imagePath = "";
	//权限请求
	private final String[]  cameraPermissions=new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA };
	private ImageView imagePreview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With resize mode the layout shrinks above the soft keyboard, so the input bar stays
		// visible.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.send_comment_layout);

		// The order matters: initData sets the hint on editText and the visibility of atButton,
		// and initFaceGrid needs faceGrid, all of which initViews looks up first.
		initViews();
		initData();
		initFaceGrid();
	}

	private void initViews() {
		cancelLayout= (LinearLayout) findViewById(R.id.send_comment_cancle_layout);
		moreLayout = (LinearLayout) findViewById(R.id.send_comment_layout_more);

		faceGrid = (GridView) findViewById(R.id.release_trends_gridview_face);

		moreIcon = (ImageView) findViewById(R.id.send_comment_layout_more_icon);
		faceIcon = (ImageView) findViewById(R.id.send_comment_layout_face_icon);
		keyboardIcon = (ImageView) findViewById(R.id.send_comment_layout_keyboard_icon);
		sendIcon = (ImageView) findViewById(R.id.send_comment_layout_send_icon);
		atButton = (ImageView) findViewById(R.id.send_comment_layout_at_btn);
		cameraButton = (ImageView) findViewById(R.id.send_comment_layout_camera_btn);
		albumButton = (ImageView) findViewById(R.id.send_comment_layout_ablum_btn);
		imagePreview= (ImageView) findViewById(R.id.send_comment_layout_imageView);

		editText = (EditText) findViewById(R.id.send_comment_layout_edittext);

		atButton.setVisibility(View.GONE);

		cancelLayout.setOnClickListener(this);
		moreIcon.setOnClickListener(this);
		faceIcon.setOnClickListener(this);
		sendIcon.setOnClickListener(this);
		atButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		albumButton.setOnClickListener(this);
		editText.setOnClickListener(this);
	}

	private void initData() {
		selectedImages = new ArrayList<>();

		preferences = EETOPINApplication.sharedPrefs;
		// userId and entId default to "0" when missing, and an entId of "0" is treated below as
		// not logged in.
		userId = preferences.getString("userId", "0");
		entId=preferences.getString("ent_id","0");
		userType=preferences.getString("user_type", "");
		// A user_type of "1" takes the display name from "shot_name", and any other type uses
		// "name".
		if (userType.equals("1"))
			username=preferences.getString("shot_name", "");
		else
			username = preferences.getString("name", "");
		nickname = preferences.getString("nickname", "");
		topic = (Topic) getIntent().getSerializableExtra(
				"PARAMS_TOPIC_DATA_FOR_COMMENT");
		if (getIntent().getSerializableExtra(
				"PARAMS_TREND_DATA_FOR_COMMENT") == null) {
			getIntent().getSerializableExtra(
					"PARAMS_TOPIC_DATA_FOR_COMMENT");
		}
		replyComment = (TopicComment) getIntent().getSerializableExtra(
				"PARAMS_COMMENT_FOR_COMMENT");
		position=getIntent().getIntExtra("position",-1);
		if (replyComment != null) {
			editText.setHint("回复 "
					+ replyComment.getUsername());
		}
		//未登录的情况下，不显示@TA
		if (entId.equals("0")){
			// atButton is already hidden in initViews, so this line only has an effect if that
			// earlier line changes.
			atButton.setVisibility(View.GONE);
		}

	}

	private void initFaceGrid() {
		// A tap at index position inserts faceResIds[position] together with faceTexts[position],
		// so these two arrays must line up index for index.
		faceAdapter = new FaceAdapter(this, FaceData.faceResIds);
		faceGrid.setAdapter(faceAdapter);
		faceGrid.setVisibility(View.GONE);
		faceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				EditTextUtils.insertEmoji(TopicSendCommentActivity.this,
						editText, FaceData.faceResIds[position],
						FaceData.faceTexts[position]);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.send_comment_cancle_layout:
				finish();
				break;
			case R.id.send_comment_layout_send_icon:
				sendComment();
				break;
			// Opening the emoji grid closes the more panel and hides the keyboard so the grid
			// takes its place, and closing the grid brings the keyboard back.
			case R.id.send_comment_layout_face_icon:
				moreLayout.setVisibility(View.GONE);
				if (!faceShown) {
					faceGrid.setVisibility(View.VISIBLE);
					faceShown = true;
					hideKeyboard(editText);
				} else {
					faceGrid.setVisibility(View.GONE);
					showKeyboard(editText);
					faceShown = false;
				}
				break;
			case R.id.send_comment_layout_camera_btn:
				// The camera needs both storage and camera permissions. When they are granted the
				// camera opens at once. A rationale case shows the explanation dialog for code
				// 101. A denial requests the permissions with code 101, and the answer arrives in
				// onRequestPermissionsResult.
				PermissionUtils.checkPermissions(this, cameraPermissions, new PermissionUtils.PermissionCallback() {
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
						PermissionUtils.requestPermissions(TopicSendCommentActivity.this,cameraPermissions, 101);
					}
				});
				break;
			case R.id.send_comment_layout_ablum_btn:
				// The album needs only the storage permission and follows the same flow as the
				// camera, using code 102.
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
						PermissionUtils.requestPermission(TopicSendCommentActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE, 102);
					}
				});
				break;
			case R.id.send_comment_layout_more_icon:
				// Opening or closing the more panel first hides the emoji grid and the keyboard.
				// The preview is then redrawn from imagePath with a size argument of 300, compared
				// with 200 right after a pick.
				faceGrid.setVisibility(View.GONE);
				hideKeyboard(editText);
				if (!moreShown) {
					moreLayout.setVisibility(View.VISIBLE);
					moreShown = true;
				}else {
					moreLayout.setVisibility(View.GONE);
					moreShown=false;
				}
				//显示可能存在的图片
				if (!TextUtils.isEmpty(imagePath)){
					Bitmap bitmap= ImageUtils.loadScaledBitmap(imagePath, 300);
					imagePreview.setImageBitmap(bitmap);
				}
				break;
			case R.id.send_comment_layout_edittext:
				// Tapping the text field closes both panels so the keyboard can take their space.
				moreLayout.setVisibility(View.GONE);
				faceGrid.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}
	//显示提示用户权限的对话框
	private void showPermissionDialog(final int requestCode) {
		// Fills the permission_notice template with the permission names for code 101 or 102. Any
		// other code leaves message null, so no dialog is shown. Confirming requests the same
		// permissions again with the same code, so the answer comes back to
		// onRequestPermissionsResult, and cancel just dismisses the dialog.
		String tip=getResources().getString(R.string.permission_notice);
		String message = null;

		switch (requestCode){
			case 101:
				message= String.format(tip, "相机和存储");

				break;
			case 102:
				message= String.format(tip, "存储");

				break;
			default:
				break;
		}

		if (!TextUtils.isEmpty(message)){
			new AlertDialog.Builder(this)
					.setTitle("权限申请")
					.setMessage(message)
					.setPositiveButton(R.string.permisson_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//  request permission
							switch (requestCode){
								case 101:
									PermissionUtils.requestPermissions(TopicSendCommentActivity.this, cameraPermissions, 101);
									break;
								case 102:
									PermissionUtils.requestPermission(TopicSendCommentActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE, 102);
									break;
								default:
									break;
							}
						}
					})
					.setNegativeButton(R.string.cancel,null)
					.show();
		}
	}
	/**
	 * 发表评论到服务器
	 */
	private void sendComment() {
		// Empty or whitespace-only text stops here with a toast. The send icon is disabled only
		// after this check, and the handler or the error listeners enable it again.
		if (editText.getText() == null
				|| TextUtils.isEmpty(editText.getText().toString().trim())) {
			Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		sendIcon.setEnabled(false);

		final TopicComment comment = new TopicComment();
		String content = editText.getText().toString();

		// A plain topic comment gets an empty to_user_id. A reply takes its topic id from
		// replyComment, targets the replied user, and gets a prefixed content, so replying to A
		// with "ok" stores "回复 A: ok".
		if (topic != null && replyComment == null) {
			comment.setTopic_id(topic.getTopic_id());
			comment.setUsername(username);
			comment.setContent(content);
			comment.setUser_id(userId);
			comment.setTo_user_id("");
			comment.setPicUrlList(selectedImages);
			comment.setGmt_create(System.currentTimeMillis()+"");
		} else if (replyComment != null) {
			comment.setTopic_id(replyComment.getTopic_id());
			comment.setContent("回复 "
					+ replyComment.getUsername()+ ": " + content);
			comment.setUser_id(userId);
			comment.setUsername(username);
			comment.setTo_user_id(replyComment.getUser_id());
			comment.setPicUrlList(selectedImages);
			comment.setGmt_create(System.currentTimeMillis()+"");

		}
		comment.setAvatar(preferences.getString("avatar_path", ""));

		final Intent intent = new Intent();
		intent.putExtra("PARAMS_TOPIC_DATA_FROM_COMMENT",
				comment);
		intent.putExtra("position",position);
		// Result code 23 carries the locally built comment and position. It is set before any
		// network call, so whenever the activity finishes after a send attempt the caller receives
		// this comment.
		setResult(23, intent);

		// Empty for a topic comment and the replied comment's id for a reply. It is passed through
		// both the upload path and the direct submit path.
		final String cmtId=replyComment==null?"":replyComment.getCmt_id();
		//有图片时先上传图片
		if (comment.getPicUrlList().size()>0){
			ImageItem imageItem= (ImageItem) comment.getPicUrlList().get(0);
			uploadImageThenSubmit(imageItem, topic, comment,cmtId);
		}else	submitComment(topic, comment, cmtId);
	}

	/**
	 * 发表评论到服务器
	 */
	private void submitComment(Topic theTopic, TopicComment comment, String cmtId) {
		// Posts to user/topicComment with the topic id, user id, target user, content, username
		// and uploadedPaths, which are the server paths collected by image uploads. Status code 0
		// broadcasts ACTION_SEND_COMMENT_SUCCESSFUL with the new cmt_id, which is empty when there
		// is no biz object, and any other code is reported as a failure.
		String url = AppConstants.apiBaseUrl+"user/topicComment";
		String topic_id = theTopic.getTopic_id();
		String content ="";
		String to_user="";
		if (comment!=null){
			content=comment.getContent();
			to_user=comment.getTo_user_id();
		}


		HashMap<String, String> params = ApiParams.commentParams(topic_id,userId,to_user,content,username, uploadedPaths);

		//发表
		StringPostRequest req = new StringPostRequest(url, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String res) {
				// Both outcomes go through the handler, so one place enables the send icon again
				// and decides whether to finish.
				Message msg= handler.obtainMessage();
				JSONObject responseBody= EncryptedJsonParser.parseEncryptedJson(res);
				JSONStatus jsonStatus= ResponseParser.parseStatus(responseBody);
				JSONObject biz_content=ResponseParser.getBizObject(responseBody);
				String cmt_id="";
				if (jsonStatus.getStatus_code()==0){
					if (biz_content!=null){
						cmt_id =biz_content.optString("cmt_id");
					}
					Intent intent = new Intent("ACTION_SEND_COMMENT_SUCCESSFUL");
					intent.putExtra("cmt_id",cmt_id);
					sendBroadcast(intent);

					msg.what=0;
					msg.obj="评论成功";
				}	else	{
					msg.what=1;
					msg.obj="评论失败";
				}
				// handleMessage is called directly, so the switch runs at once on the thread that
				// delivers the Volley response.
				handler.handleMessage(msg);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error the activity stays open with sending enabled again, so the
				// user can retry.
				sendIcon.setEnabled(true);
				Toast.makeText(TopicSendCommentActivity.this,CommonUtils.getErrorMessage(error),Toast.LENGTH_SHORT).show();
			}
		});
		EETOPINApplication.getInstance().getRequestQueue().add(req);
	}

	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Code 0 means success: enable send, show the toast and finish. Code 1 means failure:
			// enable send and show the toast but stay open. Any other code is ignored.
			switch (msg.what){
				case 0:
					sendIcon.setEnabled(true);
					if (msg.obj!=null)
						Toast.makeText(TopicSendCommentActivity.this,msg.obj.toString(),Toast.LENGTH_SHORT).show();
					finish();
					break;
				case 1:
					sendIcon.setEnabled(true);
					if (msg.obj!=null)
						Toast.makeText(TopicSendCommentActivity.this,msg.obj.toString(),Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
	// 已上传的文件
	private ArrayList<String> uploadedPaths = new ArrayList<>();

	/**
	 * 先上传图片，再发表评论
	 *
	 * @param comment
	 *            想发表的评论
	 */
	private void uploadImageThenSubmit(ImageItem imageItem,
			final Topic theTopic, final TopicComment comment, final String cmtId) {

		// The multipart file part is built from imageItem, and the text fields carry the user and
		// enterprise ids. The request goes to public/upload on the image request queue instead of
		// the main one.
		HashMap fileParams= ApiParams.imageFileMap(imageItem);
		//文本参数
		HashMap stringParams= ApiParams.userEntParams(userId,entId);
		//上传图片
		MultipartRequest multipartRequest = new MultipartRequest(AppConstants.apiBaseUrl+"public/upload", fileParams,stringParams,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String res) {
						JSONObject response= EncryptedJsonParser.parseEncryptedJson(res);
						JSONStatus status=ResponseParser.parseStatus(response);
						JSONObject data=ResponseParser.getBizObject(response);

						// Success needs both status 0 and a biz object. Anything else goes down
						// the handler's failure path (code 1), so the comment is not posted.
						if (status.getStatus_code()==0 && data!=null){
							String url=data.optString("path");
							// submitComment reads this field, so the path must be added before
							// that call.
							uploadedPaths.add(url);
							submitComment(theTopic, comment, cmtId);
						}	else	{
							Message msg= handler.obtainMessage();
							msg.what=1;
							msg.obj="评论失败";
							handler.handleMessage(msg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed upload enables sending again and shows the error, and the
						// comment is not posted.
						sendIcon.setEnabled(true);
						Toast.makeText(TopicSendCommentActivity.this, CommonUtils.getErrorMessage(error),Toast.LENGTH_SHORT).show();
						//发送失败
					}
				});

		// 添加请求
		EETOPINApplication.getInstance().getImageRequestQueue().add(multipartRequest);
	}

	/**
	 * 选取文件的意图
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than cancelled goes on, even when data is null, because the camera
		// branch does not read data.
		switch (requestCode) {
		case REQUEST_CODE_CAMERA:
			if (resultCode != RESULT_CANCELED)
				handlePickResult(data, REQUEST_CODE_CAMERA);
			break;
		case REQUEST_CODE_ALBUM:
			if (resultCode != RESULT_CANCELED)
				handlePickResult(data, REQUEST_CODE_ALBUM);
			break;
		}
	}
	//拍照
	private void openCamera(){
		// Asks the camera app to save the full photo to a timestamped file in commentImgDir, for
		// example camera_temp_<millis>.jpg.
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		//1 发起intent，并获取缩略图
		i.putExtra("return-data", true);

		//保存图片的指定路径
		File dir=new File(AppConstants.commentImgDir);
		long timeStamp=System.currentTimeMillis();
		final File tempFile=new File(AppConstants.commentImgDir+"camera_temp_"+timeStamp+".jpg");
		tempFile.setLastModified(timeStamp);
		// The directory must exist before the camera app tries to write the file into it.
		if (!dir.exists())
			dir.mkdirs();
		Uri imgUri=Build.VERSION.SDK_INT>=Build.VERSION_CODES.N? FileProvider.getUriForFile(this, "com.cn.tc.client.eetopin_merchant.fileprovider",tempFile): Uri.fromFile(tempFile);
		i.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);

		startActivityForResult(i, REQUEST_CODE_CAMERA);
	}
	//相册
	private void openAlbum(){
		//2 制定请求图片的意图
		String URL_PICKER = "android.intent.action.PICK";
		// Picks from external image storage with any image MIME type, and the chosen uri comes
		// back in data.getData().
		Intent i = new Intent(URL_PICKER, null);
		i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(i, REQUEST_CODE_ALBUM);
	}
	private void handlePickResult(Intent data, int requestCode) {
		// A decode that runs out of memory is logged and the pick is dropped, so the activity does
		// not crash. Album results with null data are skipped.
		try {
			switch (requestCode) {
				case REQUEST_CODE_CAMERA:
					handleCameraResult(data);
					break;
				case REQUEST_CODE_ALBUM:
					if (data != null) {
						handleAlbumResult(data);
					}
					break;
				default:
					break;
			}
		}
		catch (OutOfMemoryError e) {
			Log.d(logTag, "pickPhoto OutOfMemoryError" + e.getMessage());
		}
	}
	private void handleCameraResult(Intent data) {
		//取目录中最新的照片
		File file=ImageUtils.findLatestFile(AppConstants.commentImgDir);
		if (file == null) return;
		ImageItem item=new ImageItem();

		String filePath=file.getAbsolutePath();
		imagePath =filePath;
		//由于相机照片可能会偏转，手机图片方向若与摄影时不一致，传到服务端会有问题
		int orientation= ImageUtils.readExifRotation(filePath);

		item.imagePath=filePath;
		item.orientation=orientation;
		//bitmap压缩
		Bitmap bitmap=ImageUtils.loadScaledBitmap(filePath, 200);
		imagePreview.setImageBitmap(bitmap);

		// Clearing first makes the new photo replace any earlier pick instead of adding to it.
		selectedImages.clear();
		selectedImages.add(item);
	}
	//处理相册返回的图片
	private void handleAlbumResult(Intent data) {
		Uri uri=data.getData();
		if (uri!=null){
			// The content uri is resolved to a file path. Unlike the camera path, no EXIF
			// orientation is read here.
			String filePath=CommonUtils.getFilePathFromUri(this, uri);
			imagePath=filePath;
			//存入数组
			selectedImages.clear();
			ImageItem item=new ImageItem();
			item.imagePath=filePath;
			selectedImages.add(item);

			Bitmap bitmap=ImageUtils.loadScaledBitmap(filePath,200);
			imagePreview.setImageBitmap(bitmap);

		}else {
			// Fallback when there is no uri: a bitmap under the "data" extra is inserted into
			// MediaStore to get a uri, then resolved to a path like the main branch.
			Bundle extras  =data.getExtras();
			if (extras!=null){
				Bitmap bitmap= extras.getParcelable("data");
				if (bitmap!=null) {
					Uri bitmapUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null,null));

					String filePath=CommonUtils.getFilePathFromUri(this, bitmapUri);
					imagePath =filePath;
					//存入数组
					selectedImages.clear();
					ImageItem item=new ImageItem();
					item.imagePath=filePath;
					selectedImages.add(item);
					//转换宽高
					bitmap=ImageUtils.loadScaledBitmap(filePath,200);
					imagePreview.setImageBitmap(bitmap);
				}
			}
		}
	}
	/**
	 * Hide the keyboard.
	 */
	private void hideKeyboard(EditText edittext) {
		// Hiding needs the window token of the focused field's window, so the token is taken from
		// the edit text.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
	}

	/**
	 * Show the keyboard.
	 */
	private void showKeyboard(EditText edittext) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edittext, 0);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// On the second pass, a denial does not request again but shows a dialog pointing to the
		// system settings, which ends the request loop. Code 101 rechecks both camera permissions
		// through the rationale check. Code 102 decides from grantResults for storage alone.
		switch (requestCode){
			case 101:
				PermissionUtils.checkPermissionsWithRationale(this, cameraPermissions, new PermissionUtils.PermissionCallback() {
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
						PermissionUtils.showGoToSettingsDialog(TopicSendCommentActivity.this,
								"相机和存储");
					}
				});
				break;

			case 102:
				PermissionUtils.handlePermissionResult(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
						grantResults, new PermissionUtils.PermissionCallback() {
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
								PermissionUtils.showGoToSettingsDialog(TopicSendCommentActivity.this,
										"存储");
							}
						});
				break;

			default:
				break;
		}
	}
}
