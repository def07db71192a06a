/*
 * Shows a payment QR code for the current shop and can save a poster of it as an image. On create
 * it keeps the screen on, records the system brightness and forces the window to full brightness;
 * onDestroy recycles the QR bitmap and restores the brightness. The QR encodes ent_id, userId and
 * the shop name, and one bitmap is shared by the on-screen view and the save layout. The save
 * button draws a 720×960 poster with a white header holding the logo, the QR centered below it and
 * a caption, then stores it under a timestamped .jpg name and asks the media scanner to index it.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.utils.ImageUtils;

import java.io.File;

public class PayCodeActivity extends TitleBarActivity {

    private View saveButton;
    private View saveLayout;
    private ImageView qrCodeView,notifySwitch;

    private String entId ;
    private String userId;
    private String shopName ;

    /**
     * Edge length in pixels of the square QR bitmap, set in generateQrCode.
     */
    private int qrSize;

    private Bitmap qrBitmap;

    /**
     * System brightness on the 0–255 scale, read once in initViews so that onDestroy can put it
     * back.
     */
    private int originalBrightness ;
    private String qrContent;

    /**
     * Poster size in pixels. The layout uses 0–192 for the header, a 192–864 band for the QR and
     * 816–912 for the caption.
     */
    private final int canvasWidth = 720;
    private final int canvasHeight = 960;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_pay_code);

        initViews();
        loadUserInfo();
        generateQrCode();
        updateSoundSwitch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(qrBitmap != null && !qrBitmap.isRecycled()){
            qrBitmap.recycle();
            qrBitmap = null;
        }
        // Only the window-level override is reset to the recorded value; the system setting itself
        // is never written by this class.
        setScreenBrightness(originalBrightness);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void generateQrCode(){
        // Two thirds of the smaller screen side; for example, a 1080×1920 screen gives min(720,
        // 1280) = 720.
        qrSize = Math.min(CommonUtils.getScreenWidth(this) * 2 / 3,
                CommonUtils.getScreenHeight(this) * 2 / 3);

        // Frees any earlier QR bitmap before making a new one, in case this method runs more than
        // once.
        if(qrBitmap != null && !qrBitmap.isRecycled()) {
            qrBitmap.recycle();
            qrBitmap = null;
        }

        // loadUserInfo must run first, as it does in onCreate; otherwise the three fields are null
        // and the content reads "entpaycode:null&null&null".
        qrContent = "entpaycode:" + entId + "&" + userId+ "&" + shopName;
        qrBitmap = ImageUtils.createBarcodeBitmap(this, qrContent, qrSize, qrSize, false, true);
        qrCodeView.setImageBitmap(qrBitmap);

        ((ImageView)saveLayout.findViewById(R.id.iv_save_qrcode)).setImageBitmap(qrBitmap);
        ((TextView)saveLayout.findViewById(R.id.tv_save_hint)).setText("扫码向" + shopName + "付款");
    }

    private void initViews(){
        saveLayout = findViewById(R.id.layout_save);
        qrCodeView = (ImageView)findViewById(R.id.iv_qrcode);
        notifySwitch = (ImageView)findViewById(R.id.iv_notify_setting);
        saveButton = findViewById(R.id.tv_btn_save);

        notifySwitch.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // 记录屏幕亮度并且调整到最亮
        originalBrightness = getScreenBrightness();
        // 255 becomes a window brightness of 1.0 in setScreenBrightness, the brightest level.
        setScreenBrightness(255);
    }

    private void loadUserInfo(){
        entId = SharedPrefs.getInstance(this).getString("ent_id", "");
        userId = SharedPrefs.getInstance(this).getString("userId", "");
        shopName = SharedPrefs.getInstance(this).getString("shot_name", "");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_notify_setting:
                // Flips the shared static flag first, then redraws the switch from it and persists
                // it, so the switch and the stored value agree.
                EETOPINApplication.paySoundEnabled = !EETOPINApplication.paySoundEnabled;
                updateSoundSwitch();
                saveSoundSetting();
                break;
            case R.id.tv_btn_save:
                // composePoster returns null if the header drawable is not a bitmap; saveImage
                // then returns without doing anything.
                Bitmap bitmap = composePoster();
                saveImage(bitmap);
                break;
            default:
                break;
        }
    }

    private void saveSoundSetting(){
        new SharedPrefs("sharedpref_others", this).putBoolean("NOTIFY_PAYSOUND_ENABLE", EETOPINApplication.paySoundEnabled);

    }

    private void saveImage(Bitmap bitmap){
        if(bitmap == null || bitmap.isRecycled()) return;

        String imagePath = AppConstants.saveDir + System.currentTimeMillis() + "qrcode.jpg";
        File file = new File(imagePath);
        //如果文件存在，则删除
        if (file.exists()) {
            file.delete();
        }

        // Whether the save succeeded decides which toast is shown; the media scan runs only after
        // a successful write.
        boolean flag = CommonUtils.saveBitmap(imagePath, bitmap, true);
        if (flag) {
            EETOPINApplication.showToast("图片保存成功。");
            scanFile(imagePath);
        } else {
            EETOPINApplication.showToast("图片保存失败，请重试。");
        }
        // The poster is recycled whether or not saving worked. A new poster is drawn on every tap,
        // so the shared qrBitmap is not affected.
        bitmap.recycle();
    }

    private Bitmap composePoster(){
        // Returns null early when the drawable is missing, which saveImage treats as nothing to
        // save.
        BitmapDrawable draw = (BitmapDrawable) getResources().getDrawable(R.drawable.save_head);
        if(draw == null){
            return null;
        }
        Bitmap headBitmap = draw.getBitmap();
        Bitmap text = createTextBitmap("扫码向" + shopName + "付款", canvasWidth, 96);
        Bitmap bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(getResources().getColor(R.color.color_main));

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // Paints the white header strip across the top 192 rows over the main-color background.
        canvas.drawRect(new Rect(0,0,canvasWidth,96*2), paint);
        // The logo is scaled so that its width is 4/5 of 720 = 576 and is centered in the header;
        // a logo 288 px wide gets ratio 2.0.
        canvas.drawBitmap(headBitmap, getBitmapRect(headBitmap),
                getScaledRect(canvasWidth, 96*2, 0, headBitmap, canvasWidth*4/5/(double)headBitmap.getWidth()), null);
        // The QR is scaled to 720*2/3 = 480 wide. For example, a 720 px QR gets ratio 0.667 and is
        // drawn as 480×480 from y = (672−480)/2 + 192 = 288 down to 768.
        canvas.drawBitmap(qrBitmap, getBitmapRect(qrBitmap),
                getScaledRect(canvasWidth, 672, 96*2, qrBitmap, canvasWidth*2/3/(double)qrBitmap.getWidth()), null);
        // Ratio 1 draws the full-width caption bitmap unscaled, from y 816 to 912.
        canvas.drawBitmap(text, getBitmapRect(text),
                getScaledRect(canvasWidth, 96, 816, text, 1), null);

        canvas.save();
        canvas.restore();
        // Only the temporary caption bitmap is freed here; saveImage recycles the returned poster.
        text.recycle();
        return bitmap;
    }

    private Rect getBitmapRect(Bitmap bitmap){
        return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Scales the bitmap by ratio, centers it horizontally within canvasWidth, and centers it
     * vertically within a band canvasHeight tall that starts at yOffset. Values are truncated to
     * whole pixels.
     */
    private Rect getScaledRect(int canvasWidth, int canvasHeight, int yOffset, Bitmap bitmap, double ratio){
        int l = (int)(bitmap.getWidth() * ratio);
        int h = (int)(bitmap.getHeight() * ratio);
        return new Rect((canvasWidth - l)/2, (canvasHeight - h)/2 + yOffset,
                (canvasWidth + l)/2, (canvasHeight + h)/2 + yOffset);
    }


    /**
     * The text is centered horizontally at w/2. Because drawText treats y as the baseline, y = h/2
     * puts the glyphs just above the vertical middle.
     */
    private Bitmap createTextBitmap(String text, int w, int h){
        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(30);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawText(text, w/2, h/2, textPaint);

        canvas.save();
        canvas.restore();

        return result;
    }

    public void scanFile(String path) {
        // Tells the media scanner about the new file so that gallery apps can see it.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(path)));
        sendBroadcast(scanIntent);
    }

    private void updateSoundSwitch(){
        notifySwitch.setImageResource(EETOPINApplication.paySoundEnabled ? R.drawable.switch_on : R.drawable.switch_off);
    }

    @Override
    protected void onTitleLeftClick() {
        finish();
    }

    @Override
    protected void onTitleRightClick() {

    }

    @Override
    protected String getTitleText() {
        return "我要收款";
    }

    @Override
    protected void setupTitleButtons(ImageView leftImageView, ImageView rightImageView) {

    }

    /**
     * Falls back to 255 when the system setting cannot be read, so the value restored on exit is
     * then full brightness.
     */
    private int getScreenBrightness() {
        int value = 255;
        try {
            value = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        }
        catch (Exception e) {
        }
        return value;
    }

    private void setScreenBrightness(int value) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Maps 0–255 to the window's 0.0–1.0 scale; for example, 128 becomes about 0.502.
        float f = (float) value / 255;
        lp.screenBrightness = f;
        window.setAttributes(lp);
    }
}
