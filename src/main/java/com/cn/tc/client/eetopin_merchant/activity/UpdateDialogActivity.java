/*
 * Shows the app-update prompt with the newest version and change notes read from the "sharedpref"
 * store, and starts the APK download service once permissions allow. onCreate registers the
 * activity, binds views, loads the stored values, then fills the text. The confirm button first
 * checks storage permission under request code 99. On Android 8.0 and above it then checks whether
 * the app may install packages, sending the user to system settings under request code 999 and
 * rechecking on return. The stored strategy value changes the cancel label and the result set on
 * exit.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.service.DLService;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.utils.NetworkUtils;
import com.cn.tc.client.eetopin_merchant.utils.PermissionUtils;

import org.apache.http.util.TextUtils;

/**
 * 版本更新
 */
public class UpdateDialogActivity extends BaseActivity implements View.OnClickListener {

    private TextView confirmButton;
    private TextView cancelButton;
    private TextView contentText;
    private ImageView wifiIndicator;
    /**
     * Read from the "from_start" intent extra; it only matters together with strategy 2, where it
     * relabels the cancel button.
     */
    private boolean fromStart;

    /**
     * All four values come from shared preferences with fallbacks of "" (size: "-1"); apkUrl may
     * be replaced by the default download URL in startDownload.
     */
    private String desc, apkUrl, version, apkSize;
    /**
     * Defaults to 3 when nothing is stored; only value 2 changes behaviour here, in loadConfig and
     * exitUpdate.
     */
    private int strategy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EETOPINApplication.getInstance().getActivities().add(this);
        setContentView(R.layout.activity_update_dialog);
        // bindViews must run before loadConfig, which may write to cancelButton; updateContentView
        // comes last because it reads version and desc.
        bindViews();
        loadConfig();
        updateContentView();
    }

    private void updateContentView() {
        // Example: version "2.1.0" and desc "修复" give "最新版本：2.1.0", a blank line, "更新内容", then
        // "修复"; missing prefs leave those parts empty.
        StringBuilder append2 = new StringBuilder().append("最新版本：").append(version).append("\n\n")
                .append("更新内容").append("\n").append(desc);
        contentText.setText(append2);
        String networkName = NetworkUtils.getNetworkName(this);
        // Lower-casing makes "WIFI" or "WiFi" match too; any other network name shows the
        // indicator.
        if (networkName.toLowerCase().equals("wifi")) {
            wifiIndicator.setVisibility(View.GONE);
        } else {
            wifiIndicator.setVisibility(View.VISIBLE);
        }
    }

    private void loadConfig() {
        fromStart = getIntent().getBooleanExtra("from_start", false);
        desc = SharedPrefs.getInstance("sharedpref", this).getString("desc", "");
        apkUrl = SharedPrefs.getInstance("sharedpref", this).getString("url", "");
        version = SharedPrefs.getInstance("sharedpref", this).getString("version", "");
        strategy = SharedPrefs.getInstance("sharedpref", this).getInt("strategy", 3);
        apkSize = SharedPrefs.getInstance("sharedpref", this).getString("size", "-1");
        // Only fromStart with strategy 2 relabels cancel as exit; strategy 3 or any other value
        // keeps the layout's label.
        if (fromStart && strategy != 3) {
            if (strategy == 2) {
                cancelButton.setText("退  出");
            }
        }
    }

    private void bindViews() {
        wifiIndicator = (ImageView) findViewById(R.id.umeng_update_wifi_indicator);
        confirmButton = (TextView) findViewById(R.id.umeng_update_id_ok);
        cancelButton = (TextView) findViewById(R.id.umeng_update_id_cancel);
        contentText = (TextView) findViewById(R.id.umeng_update_content);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        contentText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.umeng_update_id_ok:
                // Storage permission is settled first; the callbacks decide between the
                // install-permission check, a rationale dialog, or asking again.
                PermissionUtils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        new PermissionUtils.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // Android 8.0及以上需要检查安装包未知来源权限
                                    checkInstallPermission();
                                } else {
                                    // 低版本直接下载
                                    confirmButton.setEnabled(false);
                                    startDownload();
                                    finish();
                                }
                            }

                            @Override
                            public void onRationale(String... deniedPermissions) {
                                // The rationale dialog's confirm button asks again with code 99,
                                // so the answer returns to onRequestPermissionsResult.
                                showStoragePermissionDialog();
                            }

                            @Override
                            public void onDenied(String... permanentlyDeniedPermissions) {
                                // 直接触发系统权限框
                                PermissionUtils.requestPermission(UpdateDialogActivity.this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE, 99);
                            }
                        });
                break;
            case R.id.umeng_update_id_cancel:
                exitUpdate();
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void checkInstallPermission() {
        // canRequestPackageInstalls reflects the per-app unknown-sources setting, so this is
        // re-run after returning from settings and loops until allowed or the user cancels the
        // dialog.
        boolean canInstall = getPackageManager().canRequestPackageInstalls();
        if (!canInstall) {
            showInstallPermissionDialog();
        } else {
            startDownload();
            finish();
        }
    }

    /**
     * Install-from-unknown-sources can't be granted from a runtime dialog, so this opens the app's
     * own settings page with the package: URI. Request code 999 matches the branch in
     * onActivityResult.
     */
    private void showInstallPermissionDialog() {
        new AlertDialog.Builder(this)
                .setTitle("权限申请")
                .setMessage("安装应用权限需要您在设置中手动开启")
                .setPositiveButton("确定", (dialog, which) -> {
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 999);
                })
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored because the settings page reports nothing useful; the permission
        // itself is read again, and the version check is needed because checkInstallPermission
        // requires API 26.
        if (requestCode == 999 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            checkInstallPermission();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so leaving always goes through exitUpdate and its
        // result handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitUpdate();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 99 is the storage request; a permanent denial here can only be undone in system
        // settings, hence the settings dialog naming "存储".
        if (requestCode == 99) {
            PermissionUtils.handlePermissionResult(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    grantResults,
                    new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                checkInstallPermission();
                            } else {
                                startDownload();
                                finish();
                            }
                        }

                        @Override
                        public void onRationale(String... deniedPermissions) {
                            showStoragePermissionDialog();
                        }

                        @Override
                        public void onDenied(String... permanentlyDeniedPermissions) {
                            PermissionUtils.showGoToSettingsDialog(UpdateDialogActivity.this, "存储");
                        }
                    });
        } else if (requestCode == 999) {
            PermissionUtils.handlePermissionResult(this,
                    Manifest.permission.REQUEST_INSTALL_PACKAGES,
                    grantResults,
                    new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            startDownload();
                            finish();
                        }

                        @Override
                        public void onRationale(String... deniedPermissions) {
                            showInstallPermissionDialog();
                        }

                        @Override
                        public void onDenied(String... permanentlyDeniedPermissions) {
                            showInstallPermissionDialog();
                        }
                    });
        }
    }

    private void showStoragePermissionDialog() {
        // The permission_notice string is a format pattern; "存储" fills its placeholder to name the
        // storage permission.
        String title = String.format(
                getResources().getString(R.string.permission_notice),
                "存储");
        new AlertDialog.Builder(this)
                .setTitle("权限申请")
                .setMessage(title)
                .setPositiveButton("确定", (dialog, which) ->
                        PermissionUtils.requestPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE, 99))
                .setNegativeButton("取消", null)
                .show();
    }

    private void exitUpdate() {
        // Only strategy 2 sets result -1 (Activity.RESULT_OK) for the caller; other strategies
        // finish with the default cancelled result.
        if (strategy != 3) {
            if (strategy == 2) {
                setResult(-1);
            }
        }
        finish();
    }

    private void startDownload() {
        String dir = AppConstants.rootDir + "updateApk/";
        // Example: version "2.1.0" with environment 0 gives "eetopinmer_v2.1.0_online.apk"; any
        // nonzero environment gives "..._debug.apk".
        String name = "eetopinmer_v" + version + "_" + (AppConstants.environment != 0 ? "debug" : "online") + ".apk";
        // An empty url falls back to AppConstants.appDownloadUrl.
        if (TextUtils.isEmpty(apkUrl)) {
            apkUrl = AppConstants.appDownloadUrl;
        }
        // If the directory can't be created, no download starts, but callers still call finish, so
        // the prompt closes after the toast.
        if (!CommonUtils.ensureDirExists(dir)) {
            EETOPINApplication.showToast("创建目录失败:" + dir);
            return;
        }
        // DLService receives url, target directory, file name and size; size is "-1" when none was
        // stored.
        Intent intent = new Intent(UpdateDialogActivity.this, DLService.class);
        intent.putExtra("url", apkUrl);
        intent.putExtra("path", dir);
        intent.putExtra("name", name);
        intent.putExtra("size", apkSize);
        startService(intent);
    }
}
