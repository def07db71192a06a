/*
 * Screen where the merchant types a payment amount, gets an order number from the server and
 * passes both to ScanPayActivity. Tapping OK first needs the camera permission. Only once it is
 * granted, either at once or through onRequestPermissionsResult with code 99, does submitAmount
 * validate the text and call requestOrderNo. AmountInputFilter and a 7-character length limit
 * shape what can be typed, and onResume empties the field each time the screen is shown.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.callback.StringCallback;
import com.cn.tc.client.eetopin_merchant.request.ApiParams;
import com.cn.tc.client.eetopin_merchant.entity.JSONStatus;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.network.RequestUtils;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.AppLogger;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.utils.EncryptedJsonParser;
import com.cn.tc.client.eetopin_merchant.utils.PermissionUtils;
import com.cn.tc.client.eetopin_merchant.utils.ResponseParser;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class InputPayActivity extends TitleBarActivity {
	private EditText edt_amount;
	private Button btn_ok;
	/**
	 * Read from the "sharedpref" preferences in onCreate and sent with every order request.
	 */
	protected String ent_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		setContentView(R.layout.layout_input_pay);
		ent_id = SharedPrefs.getInstance("sharedpref", this)
				.getString("ent_id", "");
		edt_amount = (EditText) this.findViewById(R.id.inputpay_edt_amt);
		btn_ok = (Button) this.findViewById(R.id.inputpay_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The camera check comes before submission; if the permission is already granted,
				// the amount is submitted at once.
				PermissionUtils.checkPermission(InputPayActivity.this, Manifest.permission.CAMERA, new PermissionUtils.PermissionCallback() {
					@Override
					public void onGranted() {
						submitAmount();
					}

					@Override
					public void onRationale(String... permissions) {
						showCameraPermissionDialog();
					}

					@Override
					public void onDenied(String... permissions) {
						PermissionUtils.requestPermission(InputPayActivity.this, Manifest.permission.CAMERA, 99);
					}
				});
			}
		});
		// AmountInputFilter(7) leaves 7 - 2 - 1 = 4 integer digits, and LengthFilter(7) caps the
		// whole text, as in "1234.56".
		InputFilter[] filters = {new AmountInputFilter(7), new InputFilter.LengthFilter(7)};
		edt_amount.setFilters(filters);
	}

	private void showCameraPermissionDialog() {
		String content = String.format(getResources().getString(R.string.permission_notice), "相机");
		new AlertDialog.Builder(this).setTitle("权限申请").setMessage(content)
				.setPositiveButton(R.string.permisson_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PermissionUtils.requestPermission(InputPayActivity.this, Manifest.permission.CAMERA, 99);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private void submitAmount() {
		// Taps that CommonUtils.checkClickInterval rejects are ignored.
		if (!CommonUtils.checkClickInterval())
			return;
		String amount = edt_amount.getText().toString();
		if (TextUtils.isEmpty(amount)) {
			EETOPINApplication.showToast(R.string.input_pay_amt);
			return;
		}
		float amt;
		try {
			// Parsing only validates. The original text, not the float, is sent to the server, so
			// "12.5" goes out as "12.5".
			amt = Float.parseFloat(amount);
		} catch (NumberFormatException e) {
			EETOPINApplication.showToast(R.string.input_pay_amt);
			return;
		}
		if (amt <= 0f) {
			EETOPINApplication.showToast(R.string.input_pay_amt_nozero);
			return;
		}
		// Accepted amounts lie in (0, 5000]: 5000 passes and 5000.01 is refused.
		if (amt > 5000) {
			EETOPINApplication.showToast("单笔订单限额5000.00元");
			return;
		}
		requestOrderNo(amount);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 99) {
			PermissionUtils.handlePermissionResult(this, Manifest.permission.CAMERA, grantResults, new PermissionUtils.PermissionCallback() {
				@Override
				public void onGranted() {
					submitAmount();
				}

				@Override
				public void onRationale(String... permissions) {
					showCameraPermissionDialog();
				}

				@Override
				public void onDenied(String... permissions) {
					PermissionUtils.showGoToSettingsDialog(InputPayActivity.this, "相机");
				}
			});
		}
	}

	protected void requestOrderNo(final String amount) {
		// 组装请求参数
		Map<String, String> paramsMap = ApiParams.amtParams(ent_id,
				amount);

		// onFailure is empty, so a failed request leaves the user on this screen with no message.
		RequestUtils.post(this, AppConstants.apiBaseUrl+"shop/TcCard/CreateOrderNo",
				paramsMap, new StringCallback() {
					@Override
					public void onSuccess(String responseText) {
						handleOrderResponse(responseText, amount);
					}

					@Override
					public void onFailure(String msg) {

					}
				});
	}

	protected void handleOrderResponse(String responseText, String amount) {
		JSONObject resultObj = EncryptedJsonParser
				.parseEncryptedJson(responseText);
		if (resultObj == null) {
			EETOPINApplication.showToast("网络错误！");
			return;
		}
		JSONStatus status = ResponseParser.parseStatus(resultObj);
		JSONObject bizObj = ResponseParser.getBizObject(resultObj);
		// A missing biz object or a non-zero status shows the server's error message, and only a
		// successful reply goes on.
		if (bizObj == null || status.getStatus_code() != 0) {
			EETOPINApplication.showToast(status.getError_msg());
			return;
		}
		// optString gives an empty string when order_id is absent, and that empty id is still
		// passed to the scan page.
		String order_id = bizObj.optString("order_id");
		openScanPage(amount, order_id);
	}

	protected void openScanPage(String amount, String order_id) {
		Intent intent = new Intent(this, ScanPayActivity.class);
		intent.putExtra("amount", amount);
		intent.putExtra("order_id", order_id);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from ScanPayActivity shows an empty amount.
		edt_amount.setText("");
	}

    @Override
    protected void setupTitleButtons(ImageView btnTitleLeft, ImageView btnTitleRight) {
    }

    @Override
	public void onClick(View v) {
		super.onClick(v);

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
		return "输入金额";
	}


	/**
	 * Limits typing to an amount with at most two decimals. The returned text replaces the typed
	 * source: "" inserts nothing, and dest.subSequence(dstart, dend) puts back the text being
	 * replaced, so the edit is undone.
	 */
	public class AmountInputFilter implements InputFilter {

		private final int decimalDigits = 2;      // 小数点后面的位数，默认是2位
		private final int maxValue = Integer.MAX_VALUE;    //最大值
		/**
		 * Overwritten in the constructor; with maxLength 7 it becomes 4.
		 */
		private int maxIntegerDigits = 5;      //整数位
		private final String decimalSeparator = String.valueOf(".");    //小数点
		private Pattern pattern;

		public AmountInputFilter(int maxLength) {
			pattern = Pattern.compile("([0-9]|\\.)*");  //只接受0-9和.
			maxIntegerDigits = maxLength-decimalDigits-(decimalSeparator.length());
		}


		@Override
		public CharSequence filter(CharSequence source, int start, int end,
								   Spanned dest, int dstart, int dend) {
			String sourceText = source.toString();
			String destText = dest.toString();
			//验證輸入的是否允許
			if (TextUtils.isEmpty(sourceText)) {
				// An empty source is a deletion, and returning "" lets it through.
				return "";
			}
			Matcher matcher = pattern.matcher(source);


			// With a point already present, a lone second point is refused, as is any text with
			// characters other than digits and points.
			if (destText.contains(decimalSeparator)) {
				if (!matcher.matches()) {
					return "";
				} else if (decimalSeparator.equals(sourceText)) {
					return "";
				}

				//已输入.,只能输入小数点货数字后2位
				int index = destText.indexOf(decimalSeparator);
				int len = dend - index;

				// Refuses typing at the point's position when the integer part is full, as with
				// dest "1234.5" and an insert at 4. Otherwise len is the distance from the point
				// to the edit end: typing at the end of "12.3" gives 4 - 2 = 2 and is allowed,
				// while "12.34" gives 3 and is refused.
				if (dstart == maxIntegerDigits && index == maxIntegerDigits) {
					return dest.subSequence(dstart, dend);
				} else if (len > this.decimalDigits) {
					return dest.subSequence(dstart, dend);
				}

			} else {
				if (!matcher.matches()) {
					return "";
				} else {
					// Typing at position 4 of an amount with no point adds a point and "00"
					// instead. For example, dest "1234" with "5" or "." typed at the end becomes
					// "1234.00".
					if (dstart == maxIntegerDigits) {
						if (sourceText.contains(decimalSeparator)) {
							return dest.subSequence(dstart, dend) + sourceText + "00";
						} else {
							return dest.subSequence(dstart, dend) + decimalSeparator + "00";
						}

					}
					//当前没有输入.,只能输入数字，且不能以.开头，且首位为整数时也只能输入0.xx
					if (decimalSeparator.equals(sourceText) && TextUtils.isEmpty(destText)) {
						return "";
					} else if ("0".equals(destText) && !decimalSeparator.equals(sourceText)) {
						// Reached when dest is exactly "0" and the typed text is not a point, so
						// "05" is refused while "0." goes on.
						return "";
					}
				}
			}

			// Parses the old text with the typed text appended, and refuses the edit when the
			// value reaches Integer.MAX_VALUE.
			double sumText = Double.parseDouble(destText + sourceText);
			AppLogger.logDebug("RequestUtils","sumText = " + sumText);
			if (sumText >= maxValue) {
				return dest.subSequence(dstart, dend);
			}
			// For a plain insertion the replaced span is empty, so this returns the typed text
			// unchanged.
			return dest.subSequence(dstart, dend) + sourceText;
		}
	}
}
