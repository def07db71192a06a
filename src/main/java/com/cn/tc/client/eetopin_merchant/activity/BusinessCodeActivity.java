/*
 * Builds the merchant's QR code card screen and lets the merchant save a composed card image to
 * the device. onCreate binds the views, reads the merchant id and short name from shared
 * preferences, then generates one QR bitmap from a URL prefix plus the merchant id and shows it
 * both on screen and in the save layout. Tapping the save button runs the storage permission flow;
 * once it is granted, composeCard draws a fixed 720 by 960 image from a title bitmap, the QR
 * bitmap and a hint bitmap, and saveBitmap writes it as a JPEG, has the media scanner index it and
 * recycles it. The QR bitmap is shared between display and composition, and it is recycled when
 * regenerated and in onDestroy.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.utils.ImageUtils;
import com.cn.tc.client.eetopin_merchant.utils.PermissionUtils;

import java.io.File;

/**
 * 商家二维码名片
 */

public class BusinessCodeActivity extends TitleBarActivity {

    /**
     * 需要显示二维码的视图
     */
    private ImageView qrImageView;
    /**
     * 保存二维码的布局
     */
    private View saveLayout;

    /**
     * Save button; its click is routed through onClick, which starts the storage permission check.
     */
    private View saveButton;


    /*******************************商家基本信息**********************************/
    /**
     * 商家ID
     */
    private String merchantId;

    /**
     * 用户ID
     */

    private String userId;

    /**
     * 商家名称
     */
    private String shotName;


    /*******************************二维码信息**********************************/

    /**
     * 生成二维码的宽和高
     */
    private int qrSize;

    /**
     * 生成的二维码图片
     */
    private Bitmap qrBitmap;

    /**
     * 二维码的内容
     */
    private String qrContent;


    /**
     * Fixed pixel size of the composed card, independent of the screen; composeCard splits the
     * height into a 192-pixel title band (960/5), a QR area and a 96-pixel hint band (960/10).
     */
    private final int canvasWidth = 720;
    private final int canvasHeight = 960;

    /**
     * Order matters here. bindViews must run before refreshQrCode, which writes into qrImageView
     * and saveLayout. loadPreferences must also run before it, because the QR content uses
     * merchantId and the hint uses shotName.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_code);
        bindViews();
        loadPreferences();
        refreshQrCode();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        // Only the save button is handled here; every other id is left to the base class handler
        // called above.
        if (viewId == R.id.tv_btn_save) {
            // There are three outcomes. Already granted composes and saves at once. The rationale
            // case explains first through showPermissionDialog. A plain denial requests the
            // permission with code 100, whose answer arrives in onRequestPermissionsResult.
            PermissionUtils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionUtils.PermissionCallback() {
                @Override
                public void onGranted() {
                    // A new card bitmap is composed on each save, and saveBitmap recycles it
                    // afterwards.
                    Bitmap bitmap = composeCard();
                    saveBitmap(bitmap);
                }

                @Override
                public void onRationale(String... permissions) {
                    showPermissionDialog();
                }

                @Override
                public void onDenied(String... permissions) {
                    PermissionUtils.requestPermission(BusinessCodeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 100);
                }
            });

        }
    }


    /**
     * 显示权限申请对话框
     */
    private void showPermissionDialog() {
        // The string resource is a format with one placeholder, filled with the storage
        // permission's display name; confirming requests the permission with the same code 100
        // that onRequestPermissionsResult checks.
        String content = getResources().getString(R.string.permission_notice);
        new AlertDialog.Builder(BusinessCodeActivity.this)
                .setTitle("权限申请")
                .setMessage(String.format(content, "存储"))
                .setPositiveButton(R.string.permisson_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PermissionUtils.requestPermission(BusinessCodeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 100);
                            }
                        })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 100 is the code used by each requestPermission call in this activity; results for
        // other codes go only to the base class.
        if (requestCode == 100) {
            PermissionUtils.handlePermissionResult(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, grantResults, new PermissionUtils.PermissionCallback() {
                @Override
                public void onGranted() {
                    Bitmap bitmap = composeCard();
                    saveBitmap(bitmap);
                }

                @Override
                public void onRationale(String... permissions) {
                    showPermissionDialog();
                }

                @Override
                public void onDenied(String... permissions) {
                    // A denial after the system prompt sends the user to the app settings instead
                    // of asking again, unlike the denial branch in onClick.
                    PermissionUtils.showGoToSettingsDialog(BusinessCodeActivity.this, "存储");
                }
            });
        }
    }

    /**
     * 保存二维码合成图到相册
     */
    private void saveBitmap(Bitmap bitmap) {
        // A null or already recycled bitmap is skipped without any message.
        if (bitmap != null && !bitmap.isRecycled()) {
            // The current time in milliseconds gives each save its own file name, so repeated
            // saves produce separate images.
            String fileName = AppConstants.saveDir + System.currentTimeMillis() + "qrcode.jpg";
            File file = new File(fileName);
            if (file.exists()) {
                file.delete();
            }
            boolean isSuccess = CommonUtils.saveBitmap(fileName, bitmap, true);
            if (isSuccess) {
                EETOPINApplication.showToast("图片保存成功。");
                scanFile(fileName);
            } else {
                EETOPINApplication.showToast("图片保存失败，请重试。");
            }
            // The bitmap is recycled whether or not writing succeeded, so callers must not use it
            // after this call.
            bitmap.recycle();
        }
    }

    /**
     * 合成二维码名片图片
     */
    private Bitmap composeCard() {

        //创建栏位标题图片
        Bitmap titleBitmap = createTextBitmap(shotName, canvasWidth, canvasHeight / 5, 60, getResources().getColor(R.color.color_main));

        //创建提示文字图片
        Bitmap hintBitmap = createTextBitmap("扫码关注 " +shotName, canvasWidth, canvasHeight / 10, 30, Color.WHITE);



        //绘制畫布
        Bitmap compoundQr = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(compoundQr);
        //画布颜色
        canvas.drawColor(getResources().getColor(R.color.color_main));

        //白色背景
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // The canvas was filled with the main color, and only this top 192-pixel band is painted
        // white. The title text in the main color therefore sits on white, and the white hint text
        // sits on the main color.
        Rect rect = new Rect(0, 0, canvasWidth, canvasHeight / 5);
        canvas.drawRect(rect, paint);


        //画栏位标题
        Rect titleDestRect = getFullRect(titleBitmap);
        // The scale 720*4/5 divided by the title width makes the drawn title 576 pixels wide. For
        // the 720 by 192 title bitmap the scale is 0.8, giving a 576 by 153 rect at left 72, top
        // 19, right 648, bottom 172.
        Rect titleTrueRect = scaledRect(canvasWidth, canvasHeight/5, 0, titleBitmap, canvasWidth*4.0/5 / titleBitmap.getWidth());
        canvas.drawBitmap(titleBitmap, titleDestRect, titleTrueRect, null);


        //画二维码
        Rect qrDestRect = getFullRect(qrBitmap);
        // The QR is scaled to two thirds of the card width, 480 pixels, and centered in a
        // 672-pixel band starting at y 192. A square QR lands at left 120, top 288, right 600,
        // bottom 768.
        Rect qrTrueRect = scaledRect(canvasWidth, 672, canvasHeight/5, qrBitmap, canvasWidth*2.0/3 / qrBitmap.getWidth());
        canvas.drawBitmap(qrBitmap, qrDestRect, qrTrueRect, null);

        //画提示文字
        Rect hintDestRect = getFullRect(hintBitmap);
        // Scale 1 draws the 720 by 96 hint bitmap at its own size, spanning x 0 to 720 and y 792
        // to 888.
        Rect hintTrueRect = scaledRect(canvasWidth, canvasHeight/10, 792, hintBitmap, 1);
        canvas.drawBitmap(hintBitmap, hintDestRect, hintTrueRect, null);


        canvas.save();
        canvas.restore();
        hintBitmap.recycle();
        return compoundQr;
    }

    /**
     * 返回覆盖整张图片的矩形
     */
    private Rect getFullRect(Bitmap source) {
        // This rect is passed as the source rectangle to drawBitmap, so the whole image is scaled
        // into the target rectangle.
        return new Rect(0, 0, source.getWidth(), source.getHeight());
    }



    /**
     * 缩放填充矩形框
     * @param boundWidth 外框宽
     * @param boundHeight 外框高
     * @param topOffset 上方偏移量
     * @param source 原图片
     * @param scale 原图片缩放比例
     */
    private Rect scaledRect(int boundWidth, int boundHeight, int topOffset, Bitmap source, double scale) {
        // Integer truncation here and in the halving below can shift edges by a pixel. The rect is
        // centered horizontally within boundWidth and vertically within the band from topOffset to
        // topOffset plus boundHeight.
        int width = (int) (source.getWidth() * scale);
        int height = (int) (source.getHeight() * scale);
        int left = (boundWidth-width) / 2;
        int right = (boundWidth + width) / 2;
        int top = (boundHeight-height) / 2 + topOffset;
        int bottom = topOffset + (boundHeight + height) / 2;
        return new Rect(left, top, right, bottom);
    }

    /**
     * 把文字生成图片
     * @param width     图片的宽度
     * @param height    图片的高度
     * @param textSize  文字大小（单位像素）
     * @param textColor 文字的颜色
     */
    private Bitmap createTextBitmap(String text, int width, int height, int textSize, int textColor) {
        Paint textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        //绘制文字图片
        Bitmap titleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(titleBitmap);
        // Center alignment makes x the horizontal middle. A baseline at height/2 + textSize/2
        // roughly centers the glyphs vertically, for example 96 + 30 = 126 for the 192-pixel title
        // at size 60.
        canvas1.drawText(text, width / 2, height / 2 + textSize/2, textPaint);
        canvas1.save();
        canvas1.restore();
        return titleBitmap;
    }

    /**
     * Broadcasts a media scan for the saved file's Uri so the new JPEG shows up in the gallery.
     */
    public void scanFile(String path) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(path));
        scanIntent.setData(uri);
        sendBroadcast(scanIntent);
    }

    /**
     * 刷新显示商家二维码
     */
    private void refreshQrCode() {
        // The QR side is two thirds of the smaller screen dimension; on a 1080 by 1920 screen that
        // is min(720, 1280) = 720 pixels.
        int screenWidth = CommonUtils.getScreenWidth(BusinessCodeActivity.this);
        int screenHeight = CommonUtils.getScreenHeight(BusinessCodeActivity.this);
        int min = Math.min(screenWidth * 2 / 3, screenHeight * 2 / 3);
        qrSize = min;

        //回收bitmap
        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            qrBitmap.recycle();
            qrBitmap = null;
        }
        qrContent = AppConstants.shopQrUrlPrefix + merchantId;
        // 创建二维码
        qrBitmap = ImageUtils.createBarcodeBitmap(BusinessCodeActivity.this, qrContent, qrSize, qrSize, false, true);
        qrImageView.setImageBitmap(qrBitmap);
        ImageView cardQrImageView = (ImageView) saveLayout.findViewById(R.id.iv_save_qrcode);
        cardQrImageView.setImageBitmap(qrBitmap);
        TextView hintTextView = (TextView) saveLayout.findViewById(R.id.tv_save_hint);
        hintTextView.setText("扫码关注 " + shotName);
    }

    /**
     * 绑定视图
     */
    private void bindViews() {
        saveLayout = findViewById(R.id.layout_save);
        qrImageView = (ImageView) findViewById(R.id.iv_qrcode);
        saveButton = findViewById(R.id.tv_btn_save);
        saveButton.setOnClickListener(this);
    }

    /**
     * 从SharedPreferences中加载用户信息
     */
    private void loadPreferences() {
        // Missing keys read as empty strings, so these fields are not null after this call.
        merchantId = SharedPrefs.getInstance(BusinessCodeActivity.this).getString("merchant_id", "");
        userId = SharedPrefs.getInstance(BusinessCodeActivity.this).getString("userId", "");
        shotName = SharedPrefs.getInstance(BusinessCodeActivity.this).getString("shot_name", "");
    }


    @Override
    protected void onTitleRightClick() {

    }

    @Override
    protected void setupTitleButtons(ImageView leftButton, ImageView rightButton) {

    }

    @Override
    protected void onTitleLeftClick() {
        finish();
    }

    @Override
    protected String getTitleText() {
        return "二维码名片";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared QR bitmap; composed card bitmaps are recycled in saveBitmap instead.
        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            qrBitmap.recycle();
            qrBitmap = null;
        }
    }
}
