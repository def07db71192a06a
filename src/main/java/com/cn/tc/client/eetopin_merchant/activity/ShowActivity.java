/*
 * Shows the outcome of a verification-code check passed in by Intent extras: a success image with
 * the code when status is 1, otherwise a failure image with the message text.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.tc.client.eetopin_merchant.R;

public class ShowActivity extends TitleBarActivity {


    private TextView resultText;
    private ImageView resultImage;
    private Button backButton;
    private String verifyCode, message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show);
        initViews();
        showResult();
    }

    private void initViews() {
        resultText = (TextView) findViewById(R.id.scan_show_txt);
        resultImage = (ImageView) findViewById(R.id.scan_show_img);
        backButton = (Button) findViewById(R.id.scan_show_back);
        // Both this button and the title-bar left button simply close the screen.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showResult() {
        // Failure text and image are set first so a launch with no extras still shows a failed
        // result.
        resultText.setText("验证码不正确");
        resultImage.setImageResource(R.drawable.scan_show_fail);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            verifyCode = bundle.getString("verify_code");
            // getInt returns 0 when the key is missing, so an absent status takes the failure
            // branch; any value other than 1, such as 0 or 2, shows msg.
            int status = bundle.getInt("status");
            message = bundle.getString("msg");
            if (status == 1) {
                resultText.setText("验证码：" + verifyCode);
                resultImage.setImageResource(R.drawable.scan_show_success);
            } else {
                resultText.setText(message);
                resultImage.setImageResource(R.drawable.scan_show_fail);
            }
        }
    }

    @Override
    protected void onTitleLeftClick() {
        finish();
    }

    @Override
    protected void setupTitleButtons(ImageView leftButton, ImageView rightButton) {

    }

    @Override
    protected void onTitleRightClick() {

    }

    @Override
    protected String getTitleText() {
        return "验证结果";
    }
}
