/*
 * Pages through the images passed in as PHOTOS_HAS_SELECTED, one ViewPager page per image,
 * starting at ALBUM_POSITION. The pages and the image items are kept in two parallel lists that
 * share indexes. Delete removes the current page and its item from both lists, then rebuilds the
 * adapter. Deleting the last image acts like the back button. Back and OK both hand the
 * application's upload bitmap list back unchanged and return the remaining images with result code
 * 3. Pager setup runs from a handler message queued after the pages are built. Each image uri
 * fades in only the first time it is shown in the process.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.entity.ImageItem;
import com.cn.tc.client.eetopin_merchant.entity.UploadBitmap;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PhotosBrowseActivity extends BaseActivity implements
        View.OnClickListener {

    private ViewPager viewPager;
    /**
     * Parallel to selectedImages: page i shows item i, so every removal must hit both lists at the
     * same index.
     */
    private ArrayList<View> pageViews;
    private ArrayList<ImageItem> selectedImages;
    /**
     * Copy of the application's list; this screen never changes it and writes it back on exit.
     */
    private ArrayList<UploadBitmap> uploadBitmaps;
    private ImageView backButton;
    private Button deleteButton;
    private Button okButton;
    private int pageOffset;
    private String logTag = "PhotosBrowseActivity---lisi---";
    private int pageSpacingBase = 0;
    private int initialPosition;
    /**
     * Index of the visible page, kept up to date by onPageSelected and by delete; it is the index
     * delete removes.
     */
    private int currentPage;
    private int lastSelectedPage = 0;
    private ArrayList<Integer> positions;
    private com.nostra13.universalimageloader.core.listener.ImageLoadingListener displayListener = new ThumbnailLoadListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photos_browes_activity_layout);
        initViews();
        loadImages();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.photos_browes_btn_back);
        deleteButton = (Button) findViewById(R.id.photos_browes_btn_delete);
        okButton = (Button) findViewById(R.id.photos_browes_btn_ok);
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.photos_vPager);
        pageViews = new ArrayList<View>();
    }

    // Fades an image in only the first time its uri is displayed
    private static class ThumbnailLoadListener extends SimpleImageLoadingListener {

        /**
         * Static, so shared by every listener instance for the life of the process; nothing here
         * removes entries, so a uri fades only once even across reopenings.
         */
        static final List<String> loadedUrls = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                      Bitmap loadedBitmap) {
            if (loadedBitmap != null) {
                ImageView v = (ImageView) view;
                // Example: opening the browser twice with the same path fades on the first
                // showing, then shows it instantly.
                boolean firstDisplay = !loadedUrls.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(v, 500);
                    loadedUrls.add(imageUri);
                }
            }
        }
    }


    private void loadImages() {
        positions = new ArrayList<Integer>();
        uploadBitmaps = new ArrayList<UploadBitmap>();
        uploadBitmaps.addAll(EETOPINApplication.getInstance()
                .getUploadBitmaps());
        selectedImages = (ArrayList<ImageItem>) getIntent()
                .getSerializableExtra("PHOTOS_HAS_SELECTED");
        if (selectedImages == null) {
            selectedImages = new ArrayList<ImageItem>();
        }
        // Defaults to 0 when the extra is absent.
        initialPosition = getIntent().getIntExtra("ALBUM_POSITION", 0);
        final LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < selectedImages.size(); i++) {
            LinearLayout view = (LinearLayout) inflater.inflate(
                    R.layout.photos_browes_item_layout, null);
            ImageView imageView = new ImageView(this);
            // The view id equals the page index.
            imageView.setId(i);
            CommonUtils.getScreenWidth(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(params);
            // Loading is asynchronous; displayListener runs when the bitmap arrives and decides on
            // the fade.
            ImageLoaderHelper.getInstance().display(
                    selectedImages.get(i).imagePath, imageView, displayListener);
            view.addView(imageView);
            pageViews.add(view);
        }
        // Defers the adapter, start page and listener to a later main-thread message instead of
        // doing them inline in onCreate.
        handler.sendEmptyMessage(0);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            viewPager.setAdapter(new MyPagerAdapter(pageViews));
            viewPager.setCurrentItem(initialPosition);
            // Set directly so a delete before any swipe targets the starting page.
            currentPage = initialPosition;
            viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        }
    };

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.photos_browes_btn_back:
            case R.id.photos_browes_btn_ok:
                // Back and OK share this path, so both keep deletions made here and return code 3
                // with the surviving list.
                EETOPINApplication.getInstance().setUploadBitmaps(uploadBitmaps);
                intent = new Intent();
                intent.putExtra("PHOTOS_LIST", selectedImages);
                setResult(3, intent);
                finish();
                break;
            case R.id.photos_browes_btn_delete:
                // With no pages there is nothing to delete, so the tap is ignored.
                if (pageViews.size() <= 0) {
                    return;
                }
                // Removing from both lists at the same index keeps them aligned.
                pageViews.remove(currentPage);
                selectedImages.remove(currentPage);
                if (selectedImages.size() <= 0) {
                    // The last image is gone, so this behaves exactly like back and returns an
                    // empty list.
                    this.onClick(backButton);
                } else {
                    // Steps back one page. Deleting page 2 of 4 lands on page 1. Deleting page 0
                    // stays at 0, which now holds the old page 1.
                    currentPage--;
                    if (currentPage < 0) {
                        currentPage = 0;
                    }
                    // A fresh adapter makes the pager rebuild every page from the shrunken list
                    // instead of reusing stale positions.
                    viewPager.setAdapter(new MyPagerAdapter(pageViews));
                    viewPager.setCurrentItem(currentPage);
                }

                break;
        }

    }

    public class MyPagerAdapter extends PagerAdapter {
        public List<View> pages;

        public MyPagerAdapter(List<View> mListViews) {
            this.pages = mListViews;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            // Skips positions past the end, which can be asked for after a delete shrank the
            // shared list.
            if (arg1 <= pages.size() - 1) {
                ((ViewPager) arg0).removeView(pages.get(arg1));
            }
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(pages.get(arg1), 0);
            return pages.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        int pageSpacing = 0;
        int doubleSpacing = 0;

        public MyOnPageChangeListener() {
            super();
            // pageSpacingBase and pageOffset are never assigned here, so both spacings come out as
            // 0.
            pageSpacing = pageSpacingBase * 2 + pageOffset;
            doubleSpacing = pageSpacing * 2;
        }

        @Override
        public void onPageSelected(int arg0) {
            // Records the swiped-to page so delete removes the image the user is looking at.
            currentPage = arg0;
            lastSelectedPage = arg0;
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        public void onPageScrollStateChanged(int arg0) {
        }

    }
}
