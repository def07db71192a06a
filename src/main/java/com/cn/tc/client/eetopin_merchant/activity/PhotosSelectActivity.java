/*
 * Lets the user pick images from one album in a grid, up to a cap of 9 or a non-zero
 * PHOTOS_MAX_NUM_FROM_TOPIC. selectedImages holds this album's picks, seeded from the pre-selected
 * list. selectedTotal carries picks across albums in and out of the screen. selectedCount and
 * remainingCount track the cap and already include earlier and camera picks. A tap toggles an
 * item's isSelected flag, updates both lists and both counters, then refreshUi redraws the grid
 * and buttons. The album button returns RESULT_CANCELED with the data, OK returns RESULT_OK with
 * it, cancel returns -2, and back finishes with no result.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.adapter.SelectPhotoAdapter;
import com.cn.tc.client.eetopin_merchant.entity.ImageItem;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

public class PhotosSelectActivity extends BaseActivity implements
        View.OnClickListener {

    final String tag = "----PhotosSelectActivity";
    private TextView albumText, cancelText, titleText;
    private GridView gridView;
    private TextView previewText;
    private TextView okText;

    private ArrayList<ImageItem> allImages;// 本地相册的所有图片
    private ArrayList<ImageItem> selectedImages;
    private ArrayList<ImageItem> preSelectedImages;// 传递过来的图片
    private ArrayList<ImageItem> selectedTotal;
    private SelectPhotoAdapter adapter;
    private int albumPosition;// 相册的position
    /**
     * Only a default; loadIntentData always overwrites it.
     */
    private int maxCount = 9;
    private int selectedCount;
    /**
     * Kept equal to maxCount - selectedCount; the click handler moves both counters together.
     */
    private int remainingCount;
    private int cameraSelectedCount;// 拍摄的
    private String albumName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photos_select_activity_layout);

        initViews();
        loadIntentData();
        refreshUi();
    }

    private void initViews() {
        albumText = (TextView) findViewById(R.id.tv_album);
        albumText.setOnClickListener(this);
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        cancelText.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_title);
        gridView = (GridView) findViewById(R.id.photos_select_gridview);
        previewText = (TextView) findViewById(R.id.tv_photos_select_preview);
        previewText.setOnClickListener(this);
        okText = (TextView) findViewById(R.id.tv_photos_select_ok);
        okText.setOnClickListener(this);
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        // -1 when absent; passed back unchanged in finishWithResult.
        albumPosition = intent.getIntExtra("ALBUM_POSITION", -1);
        albumName = intent.getStringExtra("ALBUM_NAME") == null ? ""
                : intent.getStringExtra("ALBUM_NAME");
        // Only a non-empty album name is persisted under ALBUM_NAME.
        if (!TextUtils.isEmpty(albumName)) {
            SharedPrefs.getInstance(this).putString("ALBUM_NAME", albumName);
        }
        preSelectedImages = (ArrayList<ImageItem>) intent
                .getSerializableExtra("PHOTOS_HAS_SELECTED");

        if (preSelectedImages == null) {
            preSelectedImages = new ArrayList<ImageItem>();
        }

        selectedTotal = (ArrayList<ImageItem>) intent
                .getSerializableExtra("PHOTOS_HAS_SELECTED_TOTAL");
        // A value of 0 or a missing extra both mean the default cap of 9.
        if (intent.getIntExtra("PHOTOS_MAX_NUM_FROM_TOPIC", 0) != 0) {
            maxCount = intent.getIntExtra("PHOTOS_MAX_NUM_FROM_TOPIC", 0);
        } else {
            maxCount = 9;
        }
        if (selectedTotal == null) {
            selectedTotal = new ArrayList<ImageItem>();
        }
        cameraSelectedCount = intent.getIntExtra(
                "PHOTOS_HAS_SELECTED_FROM_CAMEAR", 0);

        // Example: 3 picked earlier plus 2 from the camera gives selectedCount 5; with a cap of 9,
        // remainingCount is 4.
        selectedCount = intent.getIntExtra("PHOTOS_NUM_HAS_SELECTED", 0)
                + cameraSelectedCount;
        remainingCount = maxCount - selectedCount;
        allImages = (ArrayList<ImageItem>) intent
                .getSerializableExtra("PHOTOS_LIST");
        if (allImages == null) {
            allImages = new ArrayList<ImageItem>();
        }

        // Runs before the adapter is bound, so previously chosen images render as checked.
        markPreSelected();
        selectedImages = new ArrayList<ImageItem>();
        selectedImages.addAll(preSelectedImages);

        adapter = new SelectPhotoAdapter(this);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (!allImages.get(position).isSelected) {
                    // At the cap the tap is silently ignored, e.g. with a cap of 9 and 9 already
                    // chosen.
                    if (selectedCount < maxCount && remainingCount > 0) {
                        allImages.get(position).isSelected = true;
                        selectedImages.add(allImages.get(position));
                        selectedTotal.add(allImages.get(position));
                        selectedCount++;
                        remainingCount--;
                        refreshUi();
                    }
                } else {
                    // Items are matched by imageId, not by object identity; if several match, the
                    // last one found is removed.
                    int foundPosition = -1;
                    allImages.get(position).isSelected = false;
                    adapter.setItems(allImages);
                    String imageId = allImages.get(position).imageId;
                    for (int i = 0; i < selectedImages.size(); i++) {
                        if (imageId.equals(selectedImages.get(i).imageId)) {
                            foundPosition = i;
                        }
                    }

                    if (foundPosition != -1) {
                        selectedImages.remove(foundPosition);
                    }

                    foundPosition = -1;
                    for (int i = 0; i < selectedTotal.size(); i++) {
                        if (imageId.equals(selectedTotal.get(i).imageId)) {
                            foundPosition = i;
                        }
                    }

                    if (foundPosition != -1) {
                        selectedTotal.remove(foundPosition);
                    }

                    // The counters move even when neither list held the id.
                    selectedCount--;
                    remainingCount++;
                    refreshUi();
                }
            }
        });

        titleText.setText(albumName);
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_album:
                finishWithResult(false);
                break;
            case R.id.tv_cancel:
                // -2 is distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can
                // tell cancel apart from switching album.
                setResult(-2);
                finish();
                break;
            case R.id.tv_photos_select_preview:
                ArrayList<String> filePath = new ArrayList<String>();
                // The preview covers picks from all albums (selectedTotal), not just this one,
                // starting at the first.
                for (int i = 0; i < selectedTotal.size(); i++) {
                    filePath.add(selectedTotal.get(i).imagePath);
                }
                intent = new Intent(this, ImgSwitchActivity.class);
                intent.putExtra("address_array", filePath);
                intent.putExtra("address_array_pos", 0);
                intent.setAction("action_scan_local_big_pic");
                intent.putExtra("hideSaveBtn", true);
                startActivity(intent);
                break;

            case R.id.tv_photos_select_ok:
                finishWithResult(true);
                break;
        }

    }

    private void refreshUi() {
        adapter.setItems(allImages);
        // Preview and OK depend on selectedTotal, while the label shows selectedCount, which also
        // includes earlier and camera picks.
        if (selectedTotal.size() <= 0) {
            previewText.setEnabled(false);
            okText.setEnabled(false);
        } else {
            previewText.setEnabled(true);
            okText.setEnabled(true);
        }
        okText.setText("完成(" + selectedCount + ")");
    }

    private void markPreSelected() {
        for (ImageItem selected : preSelectedImages) {
            for (ImageItem image : allImages) {
                if (selected.imageId.equals(image.imageId)) {
                    image.isSelected = true;
                }
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Back finishes without calling setResult, so the caller gets RESULT_CANCELED with no
        // data, unlike the album button.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    private void finishWithResult(boolean result) {
        // Over the cap the screen closes without setting a result, so no selection is returned.
        if (selectedCount <= maxCount) {
            Intent intent = new Intent();
            intent.putExtra("PHOTOS_LIST", selectedImages);
            intent.putExtra("PHOTOS_HAS_SELECTED_TOTAL", selectedTotal);
            intent.putExtra("ALBUM_POSITION", albumPosition);
            setResult(result ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                    intent);
            finish();

        } else {
            finish();
        }

    }
}
