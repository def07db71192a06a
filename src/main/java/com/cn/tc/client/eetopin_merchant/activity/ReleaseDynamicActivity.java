/*
 * Lets a merchant write a text post with emoji and a set of photos, link it to a goods item picked
 * in BindGoodsListActivity, upload the photos and publish the post. A publish tap either publishes
 * at once or first opens the goods list, based on the isUpload flag; the goods result then starts
 * the same publish path. Camera, album and photo-browser results rebuild imageSelectedList, which
 * may end with an "add" placeholder item. Photos go to the upload endpoint, either one request
 * each or in three sequential chains. Every result lands in uploadedUrls or failedImages, and the
 * combined count decides between publishing and offering a retry.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.adapter.FaceAdapter;
import com.cn.tc.client.eetopin_merchant.adapter.ReleasePhotoAdapter;
import com.cn.tc.client.eetopin_merchant.callback.StringCallback;
import com.cn.tc.client.eetopin_merchant.custom.MyEditText;
import com.cn.tc.client.eetopin_merchant.entity.GoodsItem;
import com.cn.tc.client.eetopin_merchant.entity.ImageItem;
import com.cn.tc.client.eetopin_merchant.entity.JSONStatus;
import com.cn.tc.client.eetopin_merchant.entity.UploadBitmap;
import com.cn.tc.client.eetopin_merchant.network.RequestUtils;
import com.cn.tc.client.eetopin_merchant.request.ApiParams;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.utils.EditTextUtils;
import com.cn.tc.client.eetopin_merchant.utils.EncryptedJsonParser;
import com.cn.tc.client.eetopin_merchant.utils.FaceData;
import com.cn.tc.client.eetopin_merchant.utils.ImageUtils;
import com.cn.tc.client.eetopin_merchant.utils.PermissionUtils;
import com.cn.tc.client.eetopin_merchant.utils.ResponseParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 发布动态
 */
public class ReleaseDynamicActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Cancel and publish sit in the title bar; the face, camera and album layouts act as buttons
     * routed through onClick.
     */
    private TextView cancelText, publishText;
    private MyEditText contentEdit;
    private ImageView faceButton;
    private LinearLayout faceLayout, cameraLayout, albumLayout;

    /**
     * Shows imageSelectedList through photoAdapter; it stays hidden until the first
     * refreshGridview call.
     */
    private GridView photoGrid;
    private ReleasePhotoAdapter photoAdapter;
    /**
     * Selected photos in display order. When there is room for more, a placeholder item with isAdd
     * set is kept as the last element; addAddButton and removeAddButton only touch that last
     * position.
     */
    private ArrayList<ImageItem> imageSelectedList;
    /**
     * Emoji panel; its adapter and click handler both index the FaceData arrays by grid position.
     */
    private GridView faceGrid;
    private FaceAdapter faceAdapter;

    private SharedPrefs sHelper;
    /**
     * userID and entId come from SharedPrefs and default to "0"; content holds the text taken at
     * the last publish tap and is read by publishDynamic.
     */
    private String userID, entId, content;
    /**
     * True while the emoji grid is showing in place of the soft keyboard.
     */
    private boolean changFace;
    /**
     * Camera and storage are checked and requested together under request code 101.
     */
    private final String[] PERMISSIONS_Save = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.CAMERA",
    };

    final int maxCount=11;

    /**
     * Set by any text change and by accepted camera or album results; cleared when a goods item
     * comes back. While true, publishing sends the user to the goods list first.
     */
    private boolean isUpload=false;
    /**
     * Starts as an empty GoodsItem, not null, and is replaced by the item returned from the goods
     * list.
     */
    private GoodsItem goods=new GoodsItem();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initData, which attaches the adapter to the grid found there.
        // State is restored only after both, because setText needs contentEdit and refreshGridview
        // needs photoAdapter.
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_release_dynamic);
        initViews();
        initData();
        if (savedInstanceState != null) {
            // setText fires the TextWatcher, so a restored screen starts with isUpload true.
            contentEdit.setText(savedInstanceState.getString("content"));
            ArrayList<ImageItem> savedList = (ArrayList<ImageItem>) savedInstanceState.getSerializable("imageSelectedList");
            if (savedList != null) {
                // The restored list replaces the one photoAdapter was built with, so
                // refreshGridview hands it to the adapter explicitly.
                imageSelectedList = savedList;
                refreshGridview();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Empty text and an empty photo list are not written; onCreate then keeps the defaults.
        // The chosen goods item is not saved.
        if (!TextUtils.isEmpty(contentEdit.getText().toString())) {
            outState.putString("content", contentEdit.getText().toString());
        }
        if (imageSelectedList.size() > 0) {
            outState.putSerializable("imageSelectedList", imageSelectedList);
        }
    }


    private void initViews() {
        cancelText = (TextView) findViewById(R.id.cancelTxt);
        publishText = (TextView) findViewById(R.id.publishTxt);
        contentEdit = (MyEditText) findViewById(R.id.release_dynamic_edittext_content);
        faceButton = (ImageView) findViewById(R.id.release_dynamic_btn_face);
        faceLayout = (LinearLayout) findViewById(R.id.release_dynamic_layout_face);
        cameraLayout = (LinearLayout) findViewById(R.id.release_dynamic_layout_camera);
        albumLayout = (LinearLayout) findViewById(R.id.release_dynamic_layout_album);

        photoGrid = (GridView) findViewById(R.id.gridview_photos_selected);
        faceGrid = (GridView) findViewById(R.id.release_dynamic_gridview_face);

        // Tapping the text box while the emoji panel is open closes the panel and resets the face
        // icon. The keyboard is left for the text box itself to bring up.
        contentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!changFace)
                    return;
                faceGrid.setVisibility(View.GONE);
                faceButton.setImageResource(R.drawable.selector_btn_face);
                changFace = false;
            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit, including an inserted emoji, forces the next publish through the goods
                // list again.
                isUpload=true;
            }
        });

        cancelText.setOnClickListener(this);
        publishText.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        albumLayout.setOnClickListener(this);
        faceLayout.setOnClickListener(this);
        photoGrid.setOnItemClickListener(photoClickListener);

        initFaceGrid();
    }

    private void initData() {
        // Lists are created here and not at declaration, so nothing that reads them may run before
        // initData.
        sHelper = SharedPrefs.getInstance("sharedpref", this);
        userID = sHelper.getString("userId", "0");
        entId = sHelper.getString("ent_id", "0");
        uploadBitmaps = new ArrayList<UploadBitmap>();
        imageSelectedList = new ArrayList<ImageItem>();
        failedImages = new ArrayList<>();
        uploadedUrls = new ArrayList<String>();
        // The adapter is given the same list instance, so changes to imageSelectedList reach it
        // once it is told to refresh.
        photoAdapter = new ReleasePhotoAdapter(this, imageSelectedList);
        photoGrid.setAdapter(photoAdapter);
        photoGrid.setVisibility(View.GONE);
    }

    private void initFaceGrid() {
        faceAdapter = new FaceAdapter(this, FaceData.faceResIds);
        faceGrid.setAdapter(faceAdapter);
        faceGrid.setVisibility(View.GONE);
        faceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // faceResIds and faceTexts are parallel arrays; the same position gives an emoji's
                // image and its text form.
                EditTextUtils.insertEmoji(ReleaseDynamicActivity.this, contentEdit, FaceData.faceResIds[position], FaceData.faceTexts[position]);
            }
        });
    }

    private void refreshGridview() {
        // Only the placeholder left means no real photo is selected. Clearing it shows an empty
        // grid instead of a lone add tile; for example, an album result of zero photos becomes
        // [add] and is cleared here.
        photoGrid.setVisibility(View.VISIBLE);
        if (imageSelectedList != null && imageSelectedList.size() == 1 && imageSelectedList.get(0).isAdd) {
            imageSelectedList.clear();
        }
        photoAdapter.setImageItems(imageSelectedList);
        // Any grid refresh also closes the emoji panel.
        faceGrid.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelTxt:
                // Camera captures and upload temp files live in uploadingImgDir, so leaving clears
                // them.
                CommonUtils.deleteFilesInDir(AppConstants.uploadingImgDir);
                finish();
                break;
            case R.id.publishTxt:
                // A false result from CommonUtils.checkClickInterval ignores the tap.
                if(!CommonUtils.checkClickInterval()){
                    return;
                }
                // A null Editable is treated as empty; whitespace-only text is rejected below.
                content = contentEdit.getText() == null ? "" : contentEdit.getText().toString();
                if (TextUtils.isEmpty(content.trim())) {
                    Toast.makeText(ReleaseDynamicActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Goes straight to uploading only when nothing changed since a goods item was
                // returned. Otherwise the goods list opens, and its result (request 4) resumes
                // publishing.
                if (!isUpload&&goods!=null) {//说明已经选择了商品
                    EETOPINApplication.getInstance().showProgressDialog(ReleaseDynamicActivity.this, true);

                    // With no photos, publishDynamic sends an empty URL list. Otherwise
                    // uploadSelected uploads first and publishes when every URL is in.
                    if (imageSelectedList.size() == 0) {//发动态
                        publishDynamic();
                    } else { //上传图片
                        uploadSelected();
                    }
                }else{//说明还没选择商品或者内容已经修改
                    startActivityForResult(new Intent(this, BindGoodsListActivity.class), 4);
                }
                break;
            case R.id.release_dynamic_layout_face:
                toggleFacePanel();
                break;
            case R.id.release_dynamic_layout_camera:
                // Counts real photos only. For example, [p1..p5, add] has size 6 but counts as 5,
                // so the camera may still open.
                int selectPhotoCount = imageSelectedList.size();
                if (selectPhotoCount > 0 && imageSelectedList.get(selectPhotoCount - 1).isAdd) {
                    selectPhotoCount--;
                }
                if (selectPhotoCount < 9) {
                    checkPermissionsAndOpenCamera();
                } else {
                    Toast.makeText(ReleaseDynamicActivity.this, R.string.limit_nine_pictures, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.release_dynamic_layout_album:
                // The album needs storage only; its request code 102 is handled in
                // onRequestPermissionsResult.
                PermissionUtils.checkPermission(this,"android.permission.WRITE_EXTERNAL_STORAGE",new PermissionUtils.PermissionCallback(){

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
                        PermissionUtils.requestPermission(ReleaseDynamicActivity.this,
                                "android.permission.WRITE_EXTERNAL_STORAGE",102);
                    }
                });
                break;
        }
    }

    /**
     * Opens the camera once camera and storage are granted; otherwise explains or asks for them.
     */
    private void checkPermissionsAndOpenCamera() {
        // The callback picks one of three outcomes: open the camera, explain why the permissions
        // are needed, or ask the system directly with code 101.
        PermissionUtils.checkPermissions(this, PERMISSIONS_Save, new PermissionUtils.PermissionCallback() {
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
                PermissionUtils.requestPermissions(ReleaseDynamicActivity.this,
                        PERMISSIONS_Save, 101);
            }
        });
    }

    /**
     * 显示权限阐述弹窗
     */
    private void showPermissionDialog(int type){
        // permission_notice is a format string; the type chooses the permission name put into it.
        // Any type other than 101 or 102 leaves notice null, and no dialog is shown.
        String message = getResources().getString(R.string.permission_notice);
        String notice = null;
        if(type == 101){
            notice = String.format(message,"相机和存储");
        }else if(type == 102){
            notice = String.format(message,"存储");
        }
        if(!TextUtils.isEmpty(notice)){
            new AlertDialog.Builder(this).setTitle("权限申请").setMessage(notice).setPositiveButton(R.string.permisson_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirm repeats the request matching the type. The negative button
                            // only closes the dialog.
                            if(type == 101){
                                PermissionUtils.requestPermissions(ReleaseDynamicActivity.this,
                                        PERMISSIONS_Save, 101);
                            }else if(type == 102){
                                PermissionUtils.requestPermission(ReleaseDynamicActivity.this,"android.permission.WRITE_EXTERNAL_STORAGE",102);
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel,null).show();
        }
    }


    private void uploadSelected(){
        // The placeholder is dropped so only real photos are uploaded and counted. Results from an
        // earlier attempt are cleared, and the list size becomes imageNum, the total every
        // completion check compares against.
        removeAddButton();
        uploadedUrls.clear();
        failedImages.clear();
        if(imageSelectedList.size() >0) {
            uploadImages(imageSelectedList,imageSelectedList.size());
        }
    }





    // 正在上传的图片列表
    private ArrayList<UploadBitmap> uploadBitmaps;
    // 上传成功的图片Url的集合
    private ArrayList<String> uploadedUrls;


    /**
     * 发动态--上传文字
     */
    private void publishDynamic(){
        String action = AppConstants.apiBaseUrl + "shop/Dynamic/Release";
        // The goods id and URL come from the current goods field. uploadedUrls holds the photo
        // URLs in the order their uploads finished.
        HashMap<String, String> params = ApiParams.goodsParams(entId, content, uploadedUrls,goods.getGoods_id(),goods.getGoods_url());
        RequestUtils.post(action, params, new StringCallback() {
            @Override
            public void onSuccess(String content) {
                // An unparsable or null reply hides the wait indicator and shows a network error.
                JSONObject response = EncryptedJsonParser.parseEncryptedJson(content);
                if (response == null) {
                    EETOPINApplication.getInstance().showProgressDialog(ReleaseDynamicActivity.this, false);
                    EETOPINApplication.showToast("网络错误！");
                    return;
                }
                final JSONStatus status = ResponseParser.parseStatus(response);
                ResponseParser.getBizObject(response);
                // Status 0 broadcasts the RELEASE_DYNAMIC_SUCCESS action and closes the screen.
                // Any other status shows the server's error text and leaves the draft in place.
                if (status.getStatus_code() == 0) {
                    sendBroadcast(new Intent("RELEASE_DYNAMIC_SUCCESS"));
                    finish();
                } else {
                    EETOPINApplication.showToast(status.getError_msg());
                }
                EETOPINApplication.getInstance().showProgressDialog(ReleaseDynamicActivity.this, false);
            }

            @Override
            public void onFailure(String content) {
                // A failed request only hides the wait indicator, so the user can tap publish
                // again.
                EETOPINApplication.getInstance().showProgressDialog(ReleaseDynamicActivity.this, false);
            }
        });

    }

    /**
     * 调用系统相机
     */
    private void openCamera() {
        int size = uploadBitmaps.size();
        if (size == AppConstants.maxSelectCount && !uploadBitmaps.get(size - 1).isAdd()) {
            Toast.makeText(this, "最多只能上传" + AppConstants.maxSelectCount + "张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra("return-data", true);
        File file = null;
        File s = new File(AppConstants.uploadingImgDir);
        long time = System.currentTimeMillis();
        // The timestamp gives each capture its own file name. The directory is created just below
        // if missing, before the camera writes to it.
        file = new File(AppConstants.uploadingImgDir
                + "camera_temp_" + time + ".jpg");
        file.setLastModified(time);
        if (!s.exists()) {
            s.mkdirs();
        }
        //兼容7.0，使用FileProvider获取到文件的Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.cn.tc.client.eetopin_merchant.fileprovider", file));
        } else {//7.0以前，将File转换成uri就可以了
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }
        // Request code 0; handleCameraResult does not read the returned Intent.
        startActivityForResult(cameraIntent, 0);
    }

    /**
     * 打开相册选择图片
     */
    private void openAlbum() {
        ArrayList<ImageItem> alreadySelected = new ArrayList<ImageItem>();
        int selectPhotoCount = imageSelectedList.size();
        // 判断第一次传入已经添加按钮的问题
        if (selectPhotoCount > 0 && imageSelectedList.get(selectPhotoCount - 1).isAdd) {
            // The placeholder is left out so the album screen receives only real photos and their
            // count.
            alreadySelected.addAll(imageSelectedList.subList(0, selectPhotoCount - 1));
        } else {
            alreadySelected.addAll(imageSelectedList);
        }
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("PHOTOS_HAS_SELECTED_FROM_CAMEAR", alreadySelected.size());
        intent.putExtra("PHOTOS_HAS_SELECTED", alreadySelected);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // Any result other than RESULT_CANCELED is processed. New camera or album photos
                // force the goods list on the next publish.
                if (resultCode != RESULT_CANCELED) {
                    handleActivityResult(data, 0);
                    isUpload=true;
                }
                break;
            case 1:
                if (resultCode != RESULT_CANCELED) {
                    handleActivityResult(data, 1);
                    isUpload=true;
                }
                break;
            case 3:
                if (resultCode != RESULT_CANCELED) {
                    handleActivityResult(data, 3);
                }
                break;
            case 4://选择商品
                // Backing out of the goods list without a result leaves goods and isUpload
                // unchanged and publishes nothing.
                if(data == null){
                    return;
                }
                goods = (GoodsItem) data.getSerializableExtra("goods");
                // Cleared so that, if this attempt fails, a later publish tap skips the goods list
                // until the text or photos change again.
                isUpload=false;
                //发布动态--上传文字
                EETOPINApplication.getInstance().showProgressDialog(ReleaseDynamicActivity.this, true);

                if(imageSelectedList.size() == 0){//发动态
                    publishDynamic();
                }else{ //上传图片
                    uploadSelected();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 处理返回的图片路径
     */
    private void handleActivityResult(Intent data, int requestCode) {
        switch (requestCode) {
            case 0:
                try {
                    handleCameraResult(data);
                } catch (OutOfMemoryError e) {

                }
                break;
            case 1:
                try {
                    if (data != null) {
                        setSelectedImages((ArrayList<ImageItem>) data.getSerializableExtra("PHOTOS_LIST"));
                    }
                } catch (OutOfMemoryError e) {

                }
                break;
            case 3:
                try {
                    if (data != null) {
                        ArrayList<ImageItem> photos_list = (ArrayList<ImageItem>) data.getSerializableExtra("PHOTOS_LIST");
                        if (photos_list != null) {
                            // The browser's list replaces the whole selection. The placeholder is
                            // re-added only while below AppConstants.maxSelectCount.
                            imageSelectedList.clear();
                            imageSelectedList.addAll(photos_list);
                            if (imageSelectedList.size() < AppConstants.maxSelectCount) {
                                addAddButton();
                            }
                            // The grid refresh is posted through refreshHandler, so it runs on a
                            // later pass of the main loop.
                            refreshHandler.sendEmptyMessage(0);
                        }
                    }
                } catch (OutOfMemoryError e) {

                }
                break;
        }
    }

    /**
     * 处理拍照后返回图片路径
     */
    private void handleCameraResult(Intent data) {
        // The photo is taken from ImageUtils.findLatestFile in uploadingImgDir, the directory
        // openCamera told the camera to write to. If no file is found, the selection is left
        // unchanged.
        File file = ImageUtils.findLatestFile(AppConstants.uploadingImgDir);
        if (file == null) return;
        // The placeholder comes off before the new photo is appended and goes back after it, so it
        // stays last. For example, [p1, add] becomes [p1, p2, add] while the size stays below
        // maxSelectCount.
        removeAddButton();
        ImageItem imageItem = new ImageItem();
        String path = file.getAbsolutePath();
        // The EXIF rotation is kept on the item; uploads pass the item to
        // ImageUtils.decodeRotatedBitmap.
        int orientation = ImageUtils.readExifRotation(path);
        imageItem.imagePath = path;
        imageItem.orientation = orientation;
        imageSelectedList.add(imageItem);
        if (imageSelectedList.size() < AppConstants.maxSelectCount) {
            addAddButton();
        }
        refreshGridview();
        if (uploadBitmaps.size() > 0) {
            EETOPINApplication.getInstance().setUploadBitmaps(uploadBitmaps);
        }
    }

    /**
     * 设置选择的图片
     *
     */
    private void setSelectedImages(ArrayList<ImageItem> selectedImages) {
        // A null list from the album leaves the current selection untouched; a non-null list
        // replaces it entirely.
        if (selectedImages == null) {
            return;
        }
        uploadBitmaps.clear();
        imageSelectedList.clear();
        imageSelectedList.addAll(selectedImages);
        if (imageSelectedList.size() < AppConstants.maxSelectCount) {
            addAddButton();
        }
        refreshGridview();
        if (uploadBitmaps.size() > 0) {
            EETOPINApplication.getInstance().setUploadBitmaps(uploadBitmaps);
        }
    }

    /**
     * 添加一个添加按钮
     */
    private void addAddButton() {
        ImageItem addItem = new ImageItem();
        // The placeholder draws icon_add_photo; isAdd tells the grid click and the counting code
        // to skip it.
        addItem.imageRes = R.drawable.icon_add_photo;
        addItem.isAdd = true;
        imageSelectedList.add(addItem);
    }

    /**
     * 移除一个添加按钮
     */
    private void removeAddButton() {
        if (imageSelectedList == null) {
            return;
        }
        // Only a trailing placeholder is removed, so calling this twice removes nothing more and
        // real photos are never dropped.
        int selectPhotoCount = imageSelectedList.size();
        if (selectPhotoCount > 0) {
            if (imageSelectedList.get(selectPhotoCount - 1).isAdd) {
                imageSelectedList.remove(selectPhotoCount - 1);
            }
        }
    }

    /**
     * 弹出框
     */
    private void showPickDialog() {
        final String[] items = new String[]{"拍照", "相册", "取消"};
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("选择操作");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // The choices are offered when the placeholder tile is tapped. Index 0
                        // goes through the permission check for the camera.
                        checkPermissionsAndOpenCamera();
                        break;
                    case 1:
                        openAlbum();
                        break;
                    case 2:
                        dialog.dismiss();
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Created at field initialisation on the main thread, so messages are handled on the main
     * thread.
     */
    Handler refreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            refreshGridview();
        }
    };

    /** 监听点击图片事件 */
    private AdapterView.OnItemClickListener photoClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (imageSelectedList == null) {
                return;
            }
            // Positions outside the list are ignored.
            if (position < 0 || position >= imageSelectedList.size()) {
                return;
            }
            // The placeholder opens the camera/album chooser; a real photo opens the browser with
            // request code 3.
            if (imageSelectedList.get(position).isAdd) {
                showPickDialog();
            } else {
                // The placeholder is removed before the list is passed on. Since it is last, the
                // tapped position still refers to the same photo.
                removeAddButton();
                Intent intent = new Intent(ReleaseDynamicActivity.this, PhotosBrowseActivity.class);
                intent.putExtra("PHOTOS_HAS_SELECTED", imageSelectedList);
                intent.putExtra("ALBUM_POSITION", position);
                startActivityForResult(intent, 3);
            }
        }
    };

    /**
     * 表情空间的打开和关闭
     */
    public void toggleFacePanel() {
        // The keyboard is hidden before the emoji grid is shown, so the two do not overlap;
        // closing does the reverse and asks for the keyboard again.
        if (!changFace) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
            faceGrid.setVisibility(View.VISIBLE);
            faceButton.setImageResource(R.drawable.icon_keyboard);
            changFace = true;
        } else {
            faceGrid.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(contentEdit, 0);
            faceButton.setImageResource(R.drawable.icon_face);
            changFace = false;
        }
    }

    /**
     * Items whose upload failed in the current round. Together with uploadedUrls it tells when
     * every image has an outcome, and it supplies the retry list.
     */
    private ArrayList<ImageItem> failedImages;

    /**
     * Per-group position of the next item to upload in the three-group mode. Each is reset to 0
     * when its group finishes, so a retry round starts from the first item.
     */
    int uploadIndex0 = 0;
    int uploadIndex1 = 0;
    int uploadIndex2 = 0;


    /**
     * imageNum is the total for the whole publish, which is not always the size of uploadList: on
     * retry, uploadList holds only the failed items.
     */
    private void uploadImages(ArrayList<ImageItem> uploadList,final int imageNum) {
        int uploadSize = uploadList.size();
        // Up to three images are all sent at once, one request each, through uploadSingle.
        if (uploadSize <= 3) {
            for (ImageItem item : uploadList) {
                uploadSingle(item,uploadSize,imageNum);
            }
            return;
        }
        ArrayList<ArrayList<ImageItem>> groupList = new ArrayList<>();
        groupList.add(new ArrayList<ImageItem>());
        groupList.add(new ArrayList<ImageItem>());
        groupList.add(new ArrayList<ImageItem>());

        // The list is split into three groups. Six images give 2, 2 and 2. With a remainder, four
        // images give 1, 2 and 1, and seven give 2, 3 and 2.
        int groupSize = uploadSize / 3;
        int remain = uploadSize % 3;
        if (remain > 0) {
            // Eight gets a fixed 3, 3, 2 split. The general formula would give 4, 0 and 4, and
            // uploadGroup would then index into an empty group.
            if (uploadSize == 8) {
                groupList.get(0).addAll(uploadList.subList(0, 3));
                groupList.get(1).addAll(uploadList.subList(3, 6));
                groupList.get(2).addAll(uploadList.subList(6, 8));
            } else {
                groupList.get(0).addAll(uploadList.subList(0, remain * groupSize));
                groupList.get(1).addAll(uploadList.subList(remain * groupSize, uploadSize - remain * groupSize));
                groupList.get(2).addAll(uploadList.subList(uploadSize - remain * groupSize, uploadSize));
            }
        } else {
            for (int i = 0; i < 3; i++) {
                groupList.get(i).addAll(uploadList.subList(i * groupSize, (i + 1) * groupSize));
            }
        }
        // The three groups start together. Within each group, the next item is sent only after the
        // previous result arrives.
        for (int i = 0; i < 3; i++) {
            uploadGroup(groupList.get(i), groupList.get(i).size(), i,uploadSize,imageNum);
        }
    }

    private void uploadSingle(ImageItem upLoadBitmap,final int imageSize,final int imageNum){
        HashMap<String, String> args = new HashMap<>();
        String action = AppConstants.apiBaseUrl + "public/upload";
        // Request fields are built from the user, the item and a folder tag; the decoded image is
        // attached as the "file" part.
        HashMap<String, String> params = ApiParams.dirParams(userID, "0", upLoadBitmap, "shopgoodsnamic");
        Bitmap bitmap;
        ImageItem item = upLoadBitmap;
        HashMap<String, File> files = new HashMap<>();
        final File recycledTemp;
        if (item != null) {
            // The photo is decoded with its rotation applied and written as a temporary JPEG. If
            // decoding returns null, the request is still sent but without a file.
            bitmap = ImageUtils.decodeRotatedBitmap(item, 300);
            if (bitmap != null) {
                // The temp name is the source file's last path segment plus ".tmp". A path without
                // a "/" falls back to the fixed name tmp.tmp.
                String[] subs = item.imagePath.split("/");
                File file;
                if (subs.length >= 2) {
                    String fileName = subs[subs.length - 1] + ".tmp";
                    file = ImageUtils.saveBitmapAsJpeg(bitmap, AppConstants.uploadingImgDir + fileName);
                } else {
                    String fileName = "tmp.tmp";
                    file = ImageUtils.saveBitmapAsJpeg(bitmap, AppConstants.uploadingImgDir + fileName);
                }
                recycledTemp = file;
                files.put("file", file);
            } else {
                recycledTemp = null;
            }
        } else {
            recycledTemp = null;
        }
        RequestUtils.postFile(action, params, files, new StringCallback() {
            @Override
            public void onSuccess(String content) {
                // The temp JPEG is deleted on both success and failure.
                if(recycledTemp != null){
                    recycledTemp.delete();
                }
                onUploadSingleResult(content,imageSize, upLoadBitmap,imageNum);
            }

            @Override
            public void onFailure(String content) {
                if (recycledTemp != null) {
                    recycledTemp.delete();
                }
                // A network failure counts as a failed image. The checks below run after every
                // result, so the last result to arrive decides between publishing and the retry
                // dialog.
                failedImages.add(upLoadBitmap);
                if (uploadedUrls.size() == imageNum) {
                    publishDynamic();
                } else if (uploadedUrls.size() + failedImages.size() == imageNum) {
                    showUploadRetryDialog(imageNum);
                }
            }
        });
        return;

    }

    /**
     * A null response, a non-zero status, or a missing "url" all put the item in failedImages.
     * Only a non-empty url counts toward imageNum. Like the failure callback, this path opens the
     * retry dialog once every image is either uploaded or failed.
     */
    protected void onUploadSingleResult(String content,int uploadSize,ImageItem item,final int imageNum) {
        // The three failure cases are a null body, a non-zero status or missing biz object, and an
        // empty "url".
        if (null != content) {
            JSONObject native_json = EncryptedJsonParser.parseEncryptedJson(content);
            JSONStatus jStatus = ResponseParser.parseStatus(native_json);
            JSONObject bizObj = ResponseParser.getBizObject(native_json);
            if (jStatus.getStatus_code() == 0 && bizObj != null) {
                if (!TextUtils.isEmpty(bizObj.optString("url"))) {
                    uploadedUrls.add(bizObj.optString("url"));
                }else{
                    failedImages.add(item);
                }
            } else {
                failedImages.add(item);
            }
        } else {
            failedImages.add(item);
        }
        // With five images, five URLs publish. Three URLs and two failures open the retry dialog.
        // Anything fewer waits for the remaining callbacks.
        if (uploadedUrls.size() == imageNum) {
            publishDynamic();
        } else if (uploadedUrls.size() + failedImages.size() == imageNum) {
            showUploadRetryDialog(imageNum);
        }

    }

    /**
     * @param groupPosition 同步的组
     */
    private void uploadGroup(final ArrayList<ImageItem> uploadList, final int uploadSize, final int groupPosition, final int sumSize,final int imageNum) {
        // The group's shared counter picks the item. Each call sends one item, and its callback
        // advances the counter and calls back in for the next one.
        int index = -1;
        switch (groupPosition) {
            case 0:
                index = uploadIndex0;
                break;
            case 1:
                index = uploadIndex1;
                break;
            case 2:
                index = uploadIndex2;
                break;
            default:
                index = -1;
                break;
        }
        String action = AppConstants.apiBaseUrl + "public/upload";
        // The item at index is used both for the request fields and for the file upload.
        HashMap<String, String> params = ApiParams.dirParams(userID, "0", uploadList.get(index), "pydynamic");
        Bitmap bitmap;
        final ImageItem item = uploadList.get(index);
        HashMap<String, File> files = new HashMap<>();
        final File recycledTemp;
        if (item != null) {
            bitmap = ImageUtils.decodeRotatedBitmap(item, 300);
            if (bitmap != null) {
                String[] subs = item.imagePath.split("/");
                File file;
                if (subs.length >= 2) {
                    String fileName = subs[subs.length - 1] + ".tmp";
                    file = ImageUtils.saveBitmapAsJpeg(bitmap, AppConstants.uploadingImgDir + fileName);
                } else {
                    String fileName = "tmp.tmp";
                    file = ImageUtils.saveBitmapAsJpeg(bitmap, AppConstants.uploadingImgDir + fileName);
                }
                recycledTemp = file;
                files.put("file", file);
            } else {
                recycledTemp = null;
            }
        } else {
            recycledTemp = null;
        }
        RequestUtils.postFile(action, params, files, new StringCallback() {
            @Override
            public void onSuccess(String content) {
                if(recycledTemp != null){
                    recycledTemp.delete();
                }
                onUploadGroupResult(content, uploadList, uploadSize, groupPosition,sumSize,imageNum,item);
            }

            @Override
            public void onFailure(String content) {
                if (recycledTemp != null) {
                    recycledTemp.delete();
                }
                // A failure advances the chain just like a success, so one bad image does not stop
                // the rest of its group.
                failedImages.add(item);
                int executedSize = -1;
                switch (groupPosition) {
                    case 0:
                        uploadIndex0++;
                        executedSize = uploadIndex0;
                        break;
                    case 1:
                        uploadIndex1++;
                        executedSize = uploadIndex1;
                        break;
                    case 2:
                        uploadIndex2++;
                        executedSize = uploadIndex2;
                        break;
                    default:
                        executedSize = -1;
                        break;
                }
                // When the counter reaches the group size, the group is done and its counter goes
                // back to 0; otherwise the next item in the group is sent.
                if (executedSize == -1 || executedSize >= uploadSize) {
                    switch (groupPosition) {
                        case 0:
                            uploadIndex0 = 0;
                            break;
                        case 1:
                            uploadIndex1 = 0;
                            break;
                        case 2:
                            uploadIndex2 = 0;
                            break;
                    }
                } else {
                    uploadGroup(uploadList, uploadSize, groupPosition,sumSize,imageNum);
                }
                // The completion test is the same one used by the success path and by
                // uploadSingle.
                if (uploadedUrls.size() == imageNum) {
                    publishDynamic();
                } else if (uploadedUrls.size() + failedImages.size() == imageNum) {
                    showUploadRetryDialog(imageNum);
                }
            }
        });
        return;

    }

    protected void onUploadGroupResult(String content, ArrayList<ImageItem> uploadList, int uploadSize, int groupPosition,int sumSize,final int imageNum,ImageItem item) {
        // A reply counts as success only with status 0, a biz object and a non-empty "url";
        // anything else puts the item in failedImages.
        if (null != content) {
            JSONObject native_json = EncryptedJsonParser.parseEncryptedJson(content);
            JSONStatus jStatus = ResponseParser.parseStatus(native_json);
            JSONObject bizObj = ResponseParser.getBizObject(native_json);
            if (jStatus.getStatus_code() == 0 && bizObj != null) {
                String url = bizObj.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    uploadedUrls.add(url);
                }else {
                    failedImages.add(item);
                }
            }else{
                failedImages.add(item);
            }
        }else{
            failedImages.add(item);
        }
        // Both outcomes advance the group. For a group of 2, the first result sets the counter to
        // 1 and sends item 1; the second sets it to 2, which ends the group and resets the
        // counter.
        int executedSize = -1;
        switch (groupPosition) {
            case 0:
                uploadIndex0++;
                executedSize = uploadIndex0;
                break;
            case 1:
                uploadIndex1++;
                executedSize = uploadIndex1;
                break;
            case 2:
                uploadIndex2++;
                executedSize = uploadIndex2;
                break;
            default:
                executedSize = -1;
                break;
        }
        if(executedSize == -1 || executedSize >= uploadSize) {
            switch (groupPosition) {
                case 0:
                    uploadIndex0 = 0;
                    break;
                case 1:
                    uploadIndex1 = 0;
                    break;
                case 2:
                    uploadIndex2 = 0;
                    break;
            }
        }else{
            uploadGroup(uploadList,uploadSize,groupPosition,sumSize,imageNum);
        }
        // Whichever group finishes last triggers the publish or the retry dialog.
        if (uploadedUrls.size() == imageNum) {
            publishDynamic();
        } else if (uploadedUrls.size() + failedImages.size() == imageNum) {
            showUploadRetryDialog(imageNum);
        }

    }


    /**
     * 上传失败
     */
    private void showUploadRetryDialog(final int imageNum) {
        // Cancel ends the wait indicator and forgets the failures. Confirm uploads only the failed
        // items again. uploadedUrls is not cleared at this point.
        new android.app.AlertDialog.Builder(this)
                .setMessage(getString(R.string.upload_pic))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        EETOPINApplication.getInstance().showProgressDialog(ReleaseDynamicActivity.this, false);
                        if (failedImages.size() > 0) {
                            failedImages.clear();
                        }
                    }
                })
                .setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The failed items are copied and failedImages is cleared before the new
                        // uploads start, so the new requests add to an empty failure list.
                        ArrayList<ImageItem> retryList = new ArrayList<ImageItem>(failedImages);
                        failedImages.clear();
                        // The original imageNum is passed on because the earlier URLs are still in
                        // uploadedUrls. For example, five images with three uploaded and two
                        // failed retry two; two more URLs bring the count to five and publish.
                        uploadImages(retryList,imageNum);
                    }
                }).create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open emoji panel. Otherwise it deletes the temp images and closes
        // the screen, like Cancel. The method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (changFace) {
                faceGrid.setVisibility(View.GONE);
                faceButton.setImageResource(R.drawable.selector_btn_face);
                changFace = false;
            } else {
                CommonUtils.deleteFilesInDir(AppConstants.uploadingImgDir);
                finish();
            }
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest Intent instead of the one that
        // started the activity.
        setIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int currentOrientation = this.getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 101 is for camera plus storage and 102 is for storage alone, matching the requests
        // made from onClick and showPermissionDialog.
        switch (requestCode){
            case 101:
                // After the system prompt, a grant opens the camera. A denial that can still be
                // explained shows the notice again; any other denial points the user to the app
                // settings.
                PermissionUtils.checkPermissionsWithRationale(this, PERMISSIONS_Save,
                        new PermissionUtils.PermissionCallback() {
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
                                PermissionUtils.showGoToSettingsDialog(ReleaseDynamicActivity.this, "相机和存储");
                            }
                        });
                break;
            case 102:
                // The album result is read from grantResults; the outcomes are open the album,
                // explain again, or send the user to settings.
                PermissionUtils.handlePermissionResult(this, "android.permission.WRITE_EXTERNAL_STORAGE", grantResults,
                        new PermissionUtils.PermissionCallback() {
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
                                PermissionUtils.showGoToSettingsDialog(ReleaseDynamicActivity.this, "存储");
                            }
                        });
        }
    }
}
