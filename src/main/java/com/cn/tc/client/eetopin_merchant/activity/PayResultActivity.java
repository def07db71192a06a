/*
 * Shows the result of a payment from the launching intent's extras. A status of 1 shows the
 * success layout with the amount and card number, and may speak the amount through text-to-speech.
 * Any other status, or a missing one, shows the failure layout with the server message. The back
 * button, the hardware back key and the title's left button all finish with RESULT_OK. Speech is
 * stopped in onPause so it does not outlive the screen.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.voice.BaiduTTSUtils;

/**
 * 支付结果展示
 */
public class PayResultActivity extends TitleBarActivity {

	private View successLayout;
	private View failLayout;
	private String amount;
	private TextView titleText2, amountText, cardNoText, hintAmountText,
			hintMsgText;
	private ImageView statusImage;
	private String cardNo;
	private int status;
	/**
	 * Any positive value suppresses the spoken amount; a missing extra reads as 0, so sound plays
	 * by default.
	 */
	private int noPlaySound = 0;
	private String msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);
		initViews();
		loadData();
	}

	private void initViews() {
		successLayout = findViewById(R.id.showpay_layout_success);
		failLayout = findViewById(R.id.showpay_layout_fail);
		statusImage = (ImageView) findViewById(R.id.iv_status);
		titleText2 = (TextView) findViewById(R.id.showpay_txt_title);
		amountText = (TextView) findViewById(R.id.showpay_txt_amt);
		cardNoText = (TextView) findViewById(R.id.showpay_txt_hint_cardno);
		hintAmountText = (TextView) findViewById(R.id.showpay_txt_hint_amt);
		hintMsgText = (TextView) findViewById(R.id.showpay_txt_hint_msg);

		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finishWithResult();
					}
				});
	}

	private void loadData() {
		Bundle data = getIntent().getExtras();
		// With no extras at all, both layouts keep their XML visibility and nothing is spoken.
		if (data != null) {
			status = data.getInt("status");
			amount = data.getString("amt");
			cardNo = data.getString("card_no");
			msg = data.getString("msg");

			noPlaySound = data.getInt("noplaysound");

			if (amount != null) {
				// Normalises to two decimals, e.g. "12.5" becomes "12.50"; a non-numeric string
				// throws, is caught, and the raw text is shown instead.
				try {
					amount = String.format("%.2f",
							Float.parseFloat(amount.toString()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Only 1 counts as success; 0 (also the value when the extra is missing) and every
			// other code take the failure branch.
			if (status == 1) {
				successLayout.setVisibility(View.VISIBLE);
				failLayout.setVisibility(View.GONE);
				statusImage.setImageResource(R.drawable.smile_data);
				titleText2.setText("收款成功");
				amountText.setText(amount + "元");
				cardNoText.setText(cardNo);
				hintAmountText.setText("+" + amount);
				// The amount is spoken only when sound is not suppressed and paySoundEnabled is set.
				if (noPlaySound <= 0 && EETOPINApplication.paySoundEnabled) {
					speakAmount(amount);
				}
			} else {
				successLayout.setVisibility(View.GONE);
				failLayout.setVisibility(View.VISIBLE);
				statusImage.setImageResource(R.drawable.no_data_icon);
				titleText2.setText("收款失败");
				hintMsgText.setText(msg);
			}
		}
	}

	private void speakAmount(String amt) {
		BaiduTTSUtils.getInstance(this).speak("收款:" + amt + "元");
	}

	@Override
	protected void setupTitleButtons(ImageView leftButton, ImageView rightButton) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cuts off an announcement still playing when the screen is left.
		BaiduTTSUtils.getInstance(this).stop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
		}
		return false;
	}

	private void finishWithResult() {
		// Every exit path funnels through here, so the caller always sees RESULT_OK whatever the
		// payment status was.
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected String getTitleText() {
		return "支付结果";
	}

	@Override
	protected void onTitleRightClick() {
	}

	@Override
	protected void onTitleLeftClick() {
		finishWithResult();
	}

}
