/*
 * Shows the signed-in user's personal page: a name and avatar taken from stored preferences, rows
 * that open other activities, a camera-gated scan entry, logout and an update check. onCreateView
 * builds and caches the view once; initViews routes every row to onClick, and initData fills the
 * header and hides rows that the user's role or stored merchant data rule out. The scan row goes
 * through PermissionUtils, and a request with code 99 comes back in onRequestPermissionsResult.
 * The update row runs checkVersion, then handleVersionResponse stores the server's answer in
 * preferences, then checkUpdate compares it with the installed version.
 */
package com.cn.tc.client.eetopin_merchant.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.activity.AboutUsActivity;
import com.cn.tc.client.eetopin_merchant.activity.BillRecordActivity;
import com.cn.tc.client.eetopin_merchant.activity.BusinessCodeActivity;
import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;
import com.cn.tc.client.eetopin_merchant.activity.FeedBackActivity;
import com.cn.tc.client.eetopin_merchant.activity.InputPayActivity;
import com.cn.tc.client.eetopin_merchant.activity.ModifyPasswordActivity;
import com.cn.tc.client.eetopin_merchant.activity.NotifySettingActivity;
import com.cn.tc.client.eetopin_merchant.activity.PayCodeActivity;
import com.cn.tc.client.eetopin_merchant.activity.ScanCheckActivity;
import com.cn.tc.client.eetopin_merchant.activity.UpdateDialogActivity;
import com.cn.tc.client.eetopin_merchant.callback.StringCallback;
import com.cn.tc.client.eetopin_merchant.entity.JSONStatus;
import com.cn.tc.client.eetopin_merchant.network.RequestUtils;
import com.cn.tc.client.eetopin_merchant.request.ApiParams;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.utils.EncryptedJsonParser;
import com.cn.tc.client.eetopin_merchant.utils.ImageLoaderHelper;
import com.cn.tc.client.eetopin_merchant.utils.PermissionUtils;
import com.cn.tc.client.eetopin_merchant.utils.ResponseParser;

import org.json.JSONObject;

public class PersonCenterFragment extends Fragment implements View.OnClickListener {

    /**
     * The pay-notice, pay-detail and pay-code rows are hidden by initData unless the user is a
     * salesperson with a merchant number.
     */
    private RelativeLayout layoutSystemUpdate, layoutPersonCenter, layoutAboutUs, layoutFeedback,
            layoutNotifySetting, layoutNotifyScan, layoutNotifyPay, layoutPayDetail,
            layoutPayCode, layoutUpdatePwd; //版本更新  个人中心  关于我们  帮助与反馈  通知设置 扫码通知 收钱通知 缴费详情 付款码 修改密码

    private View layoutQrcode;

    private Button exitButton, backgroundButton;
    private ImageView avatarImage, newVersionImage;
    private TextView nicknameText;
    /**
     * The "sharedpref" store. merchant_id is read from the default store instead.
     */
    private SharedPrefs sharedPrefs;
    private View rootView;
    /**
     * versionName stays null if the package lookup in initData fails, and it is still sent by
     * checkVersion.
     */
    private String avatarPath, userName, userId, versionName, userType;

    /**
     * Same caching as a fresh build: the view is inflated once, detached from any old parent on
     * later calls, and initialised only the first time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.personal_center_activity, null);
            sharedPrefs = SharedPrefs.getInstance("sharedpref", getActivity());
            initViews(rootView);
            initData();
        }

        return rootView;
    }

    private void initViews(View rootView) {
        layoutPersonCenter = rootView.findViewById(R.id.person_center_layout_person_center);
        layoutSystemUpdate = rootView.findViewById(R.id.person_center_layout_system_update);
        layoutAboutUs = rootView.findViewById(R.id.person_center_layout_system_aboutMELLANIX);
        layoutFeedback = rootView.findViewById(R.id.person_center_layout_system_feedback);
        layoutNotifySetting = rootView.findViewById(R.id.person_center_layout_notify_setting);
        layoutNotifyScan = rootView.findViewById(R.id.person_center_layout_notify_scan);
        layoutNotifyPay = rootView.findViewById(R.id.person_center_layout_notify_pay);
        layoutPayDetail = rootView.findViewById(R.id.person_center_layout_pay_detail);
        layoutPayCode = rootView.findViewById(R.id.person_center_layout_pay_code);
        layoutQrcode = rootView.findViewById(R.id.person_center_layout_qrcode);
        layoutUpdatePwd = rootView.findViewById(R.id.person_center_layout_updatepwd);
        backgroundButton = rootView.findViewById(R.id.backgrounBtn);
        newVersionImage = rootView.findViewById(R.id.person_center_image_system_has_newVersion);
        avatarImage = rootView.findViewById(R.id.person_center_imageview_headimage);
        nicknameText = rootView.findViewById(R.id.person_center_text_nickname);
        exitButton = rootView.findViewById(R.id.person_center_btn_exit);

        // The new-version mark reflects the stored "has_new_version" flag. It is read only when
        // the view is first built.
        if (sharedPrefs.getBoolean("has_new_version", false)) {
            newVersionImage.setVisibility(View.VISIBLE);
        } else {
            newVersionImage.setVisibility(View.GONE);
        }

        layoutSystemUpdate.setOnClickListener(this);
        layoutPersonCenter.setOnClickListener(this);
        layoutAboutUs.setOnClickListener(this);
        layoutFeedback.setOnClickListener(this);
        layoutNotifySetting.setOnClickListener(this);
        layoutNotifyScan.setOnClickListener(this);
        layoutNotifyPay.setOnClickListener(this);
        layoutPayDetail.setOnClickListener(this);
        layoutPayCode.setOnClickListener(this);
        layoutUpdatePwd.setOnClickListener(this);
        layoutQrcode.setOnClickListener(this);
        backgroundButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
    }

    private void initData() {
        userId = sharedPrefs.getString("userId", "-1");
        userType = sharedPrefs.getString("user_type", "");
        // userType defaults to "", so equals is never called on null. Type "1" shows the
        // "shot_name" value; any other type shows "name".
        if (userType.equals("1")) {
            userName = sharedPrefs.getString("shot_name", "");
        } else {
            userName = sharedPrefs.getString("name", "");
        }
        avatarPath = sharedPrefs.getString("avatar_path", "");
        // The avatar loads only for a non-empty path that does not contain "DEFAULT_AVATAR";
        // otherwise the layout's own image stays.
        if (!TextUtils.isEmpty(avatarPath) && !avatarPath.contains("DEFAULT_AVATAR")) {
            ImageLoaderHelper.getInstance().display(avatarPath, avatarImage);//头像显示
        }
        try {
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        nicknameText.setText(userName);

        String merNo = sharedPrefs.getString("mer_no", "");
        // Both conditions must hold: the user is a salesperson and "mer_no" is non-empty.
        // Otherwise the three pay rows are removed from the layout.
        if (CommonUtils.isSalesperson(getActivity()) && !TextUtils.isEmpty(merNo)) {
            layoutNotifyPay.setVisibility(View.VISIBLE);
            layoutPayDetail.setVisibility(View.VISIBLE);
            layoutPayCode.setVisibility(View.VISIBLE);
        } else {
            layoutNotifyPay.setVisibility(View.GONE);
            layoutPayDetail.setVisibility(View.GONE);
            layoutPayCode.setVisibility(View.GONE);
        }
        // The business QR row appears only when the default store holds a merchant_id.
        if (TextUtils.isEmpty(SharedPrefs.getInstance(getActivity()).getString("merchant_id", ""))) {
            layoutQrcode.setVisibility(View.GONE);
        } else {
            layoutQrcode.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_center_btn_exit:
                showExitDialog();
                break;
            case R.id.person_center_layout_updatepwd:
                startActivity(new Intent(getActivity(), ModifyPasswordActivity.class));
                break;
            case R.id.person_center_layout_notify_pay:
                startActivity(new Intent(getActivity(), InputPayActivity.class));
                break;
            case R.id.person_center_layout_notify_scan:
                // The camera permission is checked first. Granted opens the scanner, a rationale
                // case explains first, and a denial asks the system with code 99, whose result
                // reaches onRequestPermissionsResult.
                PermissionUtils.checkPermission(getActivity(), Manifest.permission.CAMERA, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(getActivity(), ScanCheckActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onRationale(String... permissions) {
                        showCameraPermissionDialog();
                    }

                    @Override
                    public void onDenied(String... permissions) {
                        PermissionUtils.requestPermission(PersonCenterFragment.this, Manifest.permission.CAMERA, 99);
                    }
                });
                break;
            case R.id.person_center_layout_notify_setting:
                startActivity(new Intent(getActivity(), NotifySettingActivity.class));
                break;
            case R.id.person_center_layout_pay_detail:
                startActivity(new Intent(getActivity(), BillRecordActivity.class));
                break;
            case R.id.person_center_layout_pay_code:
                startActivity(new Intent(getActivity(), PayCodeActivity.class));
                break;
            case R.id.person_center_layout_qrcode:
                startActivity(new Intent(getActivity(), BusinessCodeActivity.class));
                break;
            case R.id.person_center_layout_system_aboutMELLANIX:
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
            case R.id.person_center_layout_system_feedback:
                startActivity(new Intent(getActivity(), FeedBackActivity.class));
                break;
            case R.id.person_center_layout_system_update:
                checkVersion();
                break;
        }
    }

    private void showCameraPermissionDialog() {
        // The permission_notice text is filled with the camera's label. Its confirm button asks
        // again with the same code 99.
        String content = String.format(getResources().getString(R.string.permission_notice), "相机");
        new AlertDialog.Builder(getActivity())
                .setTitle("权限申请")
                .setMessage(content)
                .setPositiveButton(R.string.permisson_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.requestPermission(PersonCenterFragment.this, Manifest.permission.CAMERA, 99);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Only code 99 is handled. Granted opens the scanner, a rationale case shows the dialog again,
     * and a denial points the user to system settings. checkUpdate's code 99 is an activity
     * request and does not arrive here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 99) {
            PermissionUtils.handlePermissionResult(this, Manifest.permission.CAMERA, grantResults,
                    new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            Intent intent = new Intent(getActivity(), ScanCheckActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onRationale(String... permissions) {
                            showCameraPermissionDialog();
                        }

                        @Override
                        public void onDenied(String... permissions) {
                            PermissionUtils.showGoToSettingsDialog(getActivity(), "相机");
                        }
                    });
        }
    }

    /**
     * 处理退出登录
     */
    private void showExitDialog() {
        // Logout runs only from the neutral (confirm) button; cancel just closes the dialog.
        new android.app.AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.setting_exit_hint))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        CommonUtils.logout(getActivity());
                    }
                })
                .create()
                .show();
    }

    /**
     * A GET request with the platform "android" and the installed versionName. Failures are
     * ignored, so a failed check gives the user no feedback.
     */
    private void checkVersion() {
        String url = ApiParams.versionUrl(AppConstants.apiBaseUrl + "shop/index/versionCheck", "android", versionName);
        RequestUtils.get(url, new StringCallback() {
            @Override
            public void onSuccess(String s) {
                handleVersionResponse(s);
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    protected void handleVersionResponse(String responseString) {

        JSONObject jResult = EncryptedJsonParser.parseEncryptedJson(responseString);
        // Answers that do not parse end here without a toast.
        if (jResult == null) {
            return;
        }
        JSONStatus status = ResponseParser.parseStatus(jResult);
        JSONObject jBiz = ResponseParser.getBizObject(jResult);

        // Stores only when the status is 0 and a biz object is present, so a failed answer leaves
        // earlier stored values in place.
        if (jBiz != null && status.getStatus_code() == 0) {
            sharedPrefs.putInt("strategy", jBiz.optInt("s"));
            String desc = jBiz.optString("dc");
            // The description holds the two characters backslash and n, which are turned into real
            // line breaks. For example, "a\\nb" becomes two lines.
            sharedPrefs.putString("desc", desc.replace("\\n", "\n"));
            sharedPrefs.putString("version", jBiz.optString("v"));
            sharedPrefs.putString("url", jBiz.optString("d"));
            String size = jBiz.optString("size");
            sharedPrefs.putString("size", size);
            checkUpdate();
        }
    }

    private void checkUpdate() {
        // The stored version defaults to the installed one, so a missing value never counts as
        // newer. The update activity opens only when isVersionNewer reports the stored version
        // newer; otherwise a no-update toast is shown.
        String version = sharedPrefs.getString("version", versionName);
        if (CommonUtils.isVersionNewer(version, versionName)) {
            Intent intent = new Intent(getActivity(), UpdateDialogActivity.class);
            startActivityForResult(intent, 99);

        } else {
            EETOPINApplication.showToast(R.string.setting_has_no_update);
        }

    }
}
