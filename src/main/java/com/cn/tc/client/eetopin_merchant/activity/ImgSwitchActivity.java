/*
 * Full-screen pager over a list of image paths, with a row of dot indicators and a save button.
 * The intent action decides how the list arrives: as a string array or as a string list, both
 * under the extra address_array, with the start index in address_array_pos. Page changes update
 * currentPosition and the dots. The save button acts on currentPosition: a remote image is taken
 * from the image loader's cache and written as a PNG under AppConstants.saveDir on a background
 * thread, and a media scan broadcast follows.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.custom.GalleryViewPager;
import com.cn.tc.client.eetopin_merchant.custom.UrlPagerAdapter;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.ImageLoaderHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImgSwitchActivity extends BaseActivity {
    private String[] addresses;
    private List<String> pictures = new ArrayList<>();
    private int currentPosition = 0;
    private LinearLayout bottomLayout;
    private ImageView[] indicators;
    private GalleryViewPager viewPager;
    private ImageView saveView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imgswitch_activity);
        String action = getIntent().getAction();
        // With any other action, or with no action at all, pictures stays an empty list.
        if (action != null && action.equals("action_scan_big_pic")) {
            addresses = getIntent().getStringArrayExtra("address_array");
            currentPosition = getIntent().getIntExtra("address_array_pos", 0);
            Collections.addAll(pictures, addresses);
        }else if(action != null && action.equals("action_scan_local_big_pic")){
            pictures = getIntent().getStringArrayListExtra("address_array");
            currentPosition = getIntent().getIntExtra("address_array_pos", 0);
        }
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        saveView = (ImageView) findViewById(R.id.save_view);
        // One 10x10 dot per picture, with a margin of 5 on each side. Every dot starts off until
        // the start dot is lit.
        indicators = new ImageView[pictures.size()];
        for (int i = 0; i < indicators.length; i++) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout
                    .LayoutParams(10, 10);
            layoutParams.setMargins(5, 0, 5, 0);
            imageView.setLayoutParams(layoutParams);
            imageView.setImageResource(R.drawable.gallery_radio_off);
            indicators[i] = imageView;
            bottomLayout.addView(imageView);
        }
        // currentPosition has to be a valid index into pictures at this point.
        indicators[currentPosition].setImageResource(R.drawable
                .page_indicator_focused);

        UrlPagerAdapter resolvedAdapter = new UrlPagerAdapter(this, pictures);
        viewPager = (GalleryViewPager) findViewById(R.id.viewer);
        viewPager.setAdapter(resolvedAdapter);
        viewPager.setCurrentItem(currentPosition);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Every dot is reset to off, and only the selected one is lit again.
                for (int i = 0; i < indicators.length; i++) {
                    indicators[i].setImageResource(R.drawable
                            .gallery_radio_off);
                    if (position == i) {
                        indicators[position].setImageResource(R.drawable
                                .page_indicator_focused);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paths without "http:" or "https:" count as local files and are reported as
                // already saved. Remote images are written from the loader cache.
                if (!pictures.get(currentPosition).contains("http:")
                        && !pictures.get(currentPosition).contains("https:")) {
                    Toast.makeText(ImgSwitchActivity.this, "图片已保存(" +pictures.get(currentPosition) + ")", Toast
                            .LENGTH_SHORT).show();
                } else {
                    String str = pictures.get(currentPosition);
                    // name keeps its leading slash. For a path ending in "/img/b.png" it is
                    // "/b.png", so the target file is saveDir + "/b.png".
                    final String name = str.substring(str.lastIndexOf("/"), str.length());
                    final Bitmap bitmap = ImageLoaderHelper.getInstance()
                            .getCachedBitmap(str);
                    // Nothing happens if the image is not yet in the loader's cache.
                    if (bitmap != null) {
                        File f = new File(AppConstants.saveDir + name);
                        // A file that already exists under that name is treated as saved and is
                        // not overwritten.
                        if(f.exists()){
                            Toast.makeText(ImgSwitchActivity.this, "图片已保存(" + AppConstants
                                    .saveDir + (name )+ ")", Toast
                                    .LENGTH_SHORT).show();
                            return;
                        }
                        // The success toast appears before the write begins. The write and the
                        // media scan run on a new thread, off the UI thread.
                        Toast.makeText(ImgSwitchActivity.this, "保存图片成功(" + AppConstants.saveDir + (name )+ ")", Toast
                                .LENGTH_SHORT).show();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                saveBitmap(bitmap,AppConstants.saveDir + name);
                                scanMediaFile(AppConstants.saveDir +name,ImgSwitchActivity.this);
                            }
                        }).start();
                    }
                }
            }

        });
        viewPager.setCurrentItem(currentPosition);
    }
    /**
     * Broadcasts the file's URI so the media scanner indexes the new image and gallery apps can
     * list it.
     */
    public static void scanMediaFile(String photoPath, Context context){
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(photoPath));
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    public void saveBitmap(Bitmap bitmap,String filePath) {
        FileOutputStream fos = null;
        try {
            File file = new File(filePath);
            // Parent directories are created only when the file does not exist yet.
            if (!file.exists()) {
                File dir = file.getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
            if (bitmap != null) {
                file.createNewFile();
                fos = new FileOutputStream(filePath);
                // PNG is lossless, so the quality value of 100 does not change its output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
        } catch (IOException e) {
        } finally {
            // The stream is flushed and closed in finally, so this happens even when the write
            // throws.
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
