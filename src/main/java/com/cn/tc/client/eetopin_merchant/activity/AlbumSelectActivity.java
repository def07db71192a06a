/*
 * Lets the user pick a photo album before choosing photos in it. initData reads the already-chosen
 * photos, the camera count and the limit from the intent, then loads all image buckets and marks
 * which bucket images are already chosen. It then posts a message whose handler attaches the list
 * adapter and auto-opens a preferred album. Tapping an album starts PhotosSelectActivity with that
 * album's images and selection. Its result updates the per-album selection map, the total count
 * and the bucket badges, and may pass the combined selection back to this screen's caller.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.adapter.ImageBucketAdapter;
import com.cn.tc.client.eetopin_merchant.custom.LoadingDialog2;
import com.cn.tc.client.eetopin_merchant.entity.ImageBucket;
import com.cn.tc.client.eetopin_merchant.entity.ImageItem;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.AlbumHelper;
import com.cn.tc.client.eetopin_merchant.utils.AppLogger;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class AlbumSelectActivity extends BaseActivity implements View.OnClickListener {

    final String logTag = "----AlbumSelectActivity";

    private TextView titleView;
    private TextView cancelView;
    private LoadingDialog2 loadingDialog;

    private ListView albumListView;
    private ImageBucketAdapter albumAdapter;

    //原始数据-从外面传进来的
    private ArrayList<ImageItem> selectedPhotos;
    //原始数据-从外面传进来的
    private int fromCameraCount;

    private AlbumHelper bucketHelper;
    private ArrayList<ImageBucket> albumBuckets;

    /**
     * Maps a bucket's index in albumBuckets to the images chosen in that bucket. The indices stay
     * valid because the bucket list is loaded once in initData and not reordered here.
     */
    private HashMap<Integer, ArrayList<ImageItem>> selectedPhotosByAlbum;
    /**
     * Sum of all per-album list sizes. countSelectedPhotos recomputes it after each album screen
     * returns.
     */
    private int selectedCount;
    /**
     * Upper limit passed through unchanged to the photo screen; it defaults to 0 when the caller
     * omits it.
     */
    private int maxPhotoNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_select_activity_layout);
        initViews();

        initData();
    }

    private void initViews() {
        loadingDialog = LoadingDialog2.create(this);

        albumListView = findViewById(R.id.album_select_listview);
        cancelView = findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);
        titleView = findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.select_album));
    }

    private void initData() {
        bucketHelper = new AlbumHelper(this);

        selectedPhotosByAlbum = new HashMap<>();
        // The caller may omit the list; substituting an empty one keeps markSelectedPhotos and the
        // result intent from seeing null.
        selectedPhotos = (ArrayList<ImageItem>) getIntent().getSerializableExtra("PHOTOS_HAS_SELECTED");
        if (selectedPhotos == null) {
            selectedPhotos = new ArrayList<>();
        }

        fromCameraCount = getIntent().getIntExtra("PHOTOS_HAS_SELECTED_FROM_CAMEAR", 0);

        maxPhotoNum = getIntent().getIntExtra("PHOTOS_MAX_NUM_FROM_TOPIC", 0);

        if (CommonUtils.isSdcardAvailable()) {
            albumBuckets = bucketHelper.getAllBuckets();
            if (null == albumBuckets) {
                albumBuckets = new ArrayList<>();
            }

            // One empty list per bucket must exist before markSelectedPhotos runs, because it adds
            // to these lists by position without checking for null.
            for (int i = 0; i < albumBuckets.size(); i++) {
                selectedPhotosByAlbum.put(i, new ArrayList<ImageItem>());
            }
            AppLogger.logDebug(logTag, "相册文件夹数 ： " + albumBuckets.size());
            markSelectedPhotos();

            // Posting defers the adapter setup and the auto-open to a later turn of the main loop,
            // after onCreate has returned.
            handler.sendEmptyMessage(0);

            albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(AlbumSelectActivity.this, PhotosSelectActivity.class);

                    intent.putExtra("ALBUM_NAME", albumBuckets.get(position).bucketName);
                    intent.putExtra("ALBUM_POSITION", position);
                    intent.putExtra("PHOTOS_HAS_SELECTED", selectedPhotosByAlbum.get(position));

                    intent.putExtra("PHOTOS_HAS_SELECTED_TOTAL", selectedPhotos);

                    intent.putExtra("PHOTOS_NUM_HAS_SELECTED", selectedCount);
                    // The camera count is forwarded only while nothing is selected. Once
                    // selectedCount is above zero, the child receives just the selection count.
                    if (selectedCount == 0) {
                        intent.putExtra("PHOTOS_HAS_SELECTED_FROM_CAMEAR", fromCameraCount);
                    }
                    intent.putExtra("PHOTOS_LIST", albumBuckets.get(position).imageList);

                    intent.putExtra("PHOTOS_MAX_NUM_FROM_TOPIC", maxPhotoNum);
                    // Request code 1 is the only one onActivityResult handles.
                    startActivityForResult(intent, 1);
                }
            });
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * For each incoming photo with a non-empty path, looks up the bucket holding that file and
     * matches it against the loaded buckets by both name and id. In the matching bucket it bumps
     * the selected counter, then flags and records every image with the same path. A path listed
     * twice in selectedPhotos is counted and recorded twice.
     */
    private void markSelectedPhotos() {
        for (ImageItem image : selectedPhotos) {
            if (!TextUtils.isEmpty(image.imagePath)) {
                ImageBucket bucket = bucketHelper.getBucketByPath(image.imagePath);
                for (int position = 0; position < albumBuckets.size(); position++) {
                    ImageBucket b = albumBuckets.get(position);
                    if (bucket.bucketName.equals(b.bucketName) && bucket.bucketId.equals(b.bucketId)) {
                        b.selectedNum++;
                        for (ImageItem currentImage : b.imageList) {
                            if (image.imagePath.equals(currentImage.imagePath)) {
                                currentImage.isSelected = true;
                                selectedPhotosByAlbum.get(position).add(currentImage);
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Message 1 shows the storage warning; message 0 builds the adapter and opens an album. Both
     * paths dismiss the loading dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Toast.makeText(AlbumSelectActivity.this, R.string.check_sdcard, Toast.LENGTH_SHORT).show();
            } else if (msg.what == 0) {
                albumAdapter = new ImageBucketAdapter(AlbumSelectActivity.this, albumBuckets);
                albumListView.setAdapter(albumAdapter);

                // Album choice order is: the name saved under ALBUM_NAME in SharedPrefs, else a
                // bucket named Camera, else one named 相机, else index 0. Example: with no saved
                // name and buckets [Screenshots, 相机], index 1 is opened.
                int position = -1;
                String albumName = SharedPrefs.getInstance(AlbumSelectActivity.this).getString("ALBUM_NAME", "");
                if (TextUtils.isEmpty(albumName)) {
                    position = findAlbumIndex("Camera");
                    if (position < 0) {
                        position = findAlbumIndex("相机");
                    }
                } else {
                    position = findAlbumIndex(albumName);
                }

                if (position < 0) {
                    position = 0;
                }

                // 没有相册时不自动打开
                if (!albumBuckets.isEmpty()) {
                    // performItemClick runs the same listener as a real tap, so the photo screen
                    // for that album opens straight away.
                    View view = albumListView.getChildAt(position);
                    albumListView.performItemClick(view, position, position);
                }
            }
            loadingDialog.dismiss();
        }
    };


    /**
     * Scans the whole list without breaking, so with duplicate names the last match wins. For
     * [Camera, Screenshots, Camera], searching Camera returns 2; -1 means no bucket has that name.
     */
    private int findAlbumIndex(String albumName) {
        int index = -1;
        for (int i = 0; i < albumBuckets.size(); i++) {
            if (albumBuckets.get(i).bucketName.equals(albumName)) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Example: per-album lists of sizes 2, 0 and 3 give selectedCount 5.
     */
    private void countSelectedPhotos() {
        selectedCount = 0;
        for (Iterator itor = selectedPhotosByAlbum.keySet().iterator(); itor.hasNext(); ) {
            Integer albumPosition = (Integer) itor.next();
            ArrayList<ImageItem> ls = selectedPhotosByAlbum.get(albumPosition);
            selectedCount = selectedCount + ls.size();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // Result code -2 from the photo screen closes this screen too, without setting a
            // result for its own caller.
            if (resultCode == -2) {
                finish();
                return;
            }

            if (data == null) return;

            ArrayList<ImageItem> currentAlbumImageList = (ArrayList<ImageItem>) data.getSerializableExtra("PHOTOS_LIST");
            ArrayList<ImageItem> totalList = (ArrayList<ImageItem>) data.getSerializableExtra("PHOTOS_HAS_SELECTED_TOTAL");
            int albumPosition = data.getIntExtra("ALBUM_POSITION", -1);

            // -1 means the child sent no album position. The per-album update is then skipped, but
            // the total list below is still applied when present.
            if (albumPosition != -1) {
                ArrayList<ImageItem> ls = selectedPhotosByAlbum.get(albumPosition);
                if (null != ls) {
                    // The existing list object is cleared and refilled rather than replaced, so
                    // the map keeps one list instance per album.
                    ls.clear();
                    ls.addAll(currentAlbumImageList);
                } else {
                    selectedPhotosByAlbum.put(albumPosition, currentAlbumImageList);
                }
                countSelectedPhotos();
                // The album's badge count comes from the returned list size; the adapter is then
                // handed the bucket list again so it redraws.
                albumBuckets.get(albumPosition).selectedNum = currentAlbumImageList.size();
                albumAdapter.setImageBuckets(albumBuckets);
            }

            // The child's total list replaces the local selection in place, so later album
            // launches forward the updated total.
            if (totalList != null) {
                selectedPhotos.clear();
                selectedPhotos.addAll(totalList);
            }

            // Result code -1 marks the end of picking: the combined selection goes back with
            // result code 1 and this screen closes. Any other code leaves the screen open so the
            // user can pick another album.
            if (resultCode == -1) {
                Intent refreshIntent = new Intent();
                refreshIntent.putExtra("PHOTOS_LIST", selectedPhotos);
                setResult(1, refreshIntent);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
        }
    }
}
