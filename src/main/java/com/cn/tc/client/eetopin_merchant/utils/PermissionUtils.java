/*
 * Wraps the runtime permission calls of ActivityCompat, ContextCompat and Fragment and reports the
 * outcome through PermissionCallback. The check methods choose among onGranted, onRationale and
 * onDenied from the current grant state and the rationale flag. The request methods start the
 * system dialog, and the handlePermissionResult overloads map the result delivered to
 * onRequestPermissionsResult onto the same three callbacks. Below API 23 every permission counts
 * as granted.
 */
package com.cn.tc.client.eetopin_merchant.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.cn.tc.client.eetopin_merchant.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限检测工具类
 */
public class PermissionUtils {

    /**
     * Each check or result handler here calls exactly one of these methods and passes the
     * permissions it concerns to onRationale and onDenied.
     */
    public interface PermissionCallback {
        void onGranted();
        void onRationale(String... permissions);
        void onDenied(String... permissions);
    }

    /**
     * 判断是否需要检测，防止不必要的权限检测
     * @return 如果当前平台版本低于23(6.0)则返回false,不低于23则返回true,表明当前平台可以进行运行时权限申请
     */
    private static boolean isRuntimePermissionSupported(){
        return Build.VERSION.SDK_INT >= 23;
    }

    /**
     * 判断当前平台是否已有某一权限
     */
    public static boolean hasPermission(Context context, String permission) {

        if(isRuntimePermissionSupported()){
            return ContextCompat.checkSelfPermission(context, permission)
                    == PackageManager.PERMISSION_GRANTED;
        }

        // Before API 23 permissions are granted at install time, so the check passes.
        return true;
    }

    /**
     * 检查未有的权限
     */
    public static List<String> getDeniedPermissions(Context context, String[] permissions){

        // Follows the input order; a missing permission that is listed twice is added twice.
        List<String> deniedPermissions = new ArrayList<>();

        for (int i=0; i<permissions.length; i++) {
            if (!PermissionUtils.hasPermission(context, permissions[i])) {
                deniedPermissions.add(permissions[i]);
            }
        }

        return deniedPermissions;
    }

    /**
     * 提示开启权限
     */
    public static void requestPermission(Context context, String permission, int requestCode){
        // context must be an Activity, or the cast throws ClassCastException; the result comes to
        // that activity's onRequestPermissionsResult with this requestCode.
        ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
    }

    public static void requestPermission(Fragment fragment, String permission, int requestCode) {
        // Requesting through the fragment sends the result to the fragment's
        // onRequestPermissionsResult instead of the activity's.
        fragment.requestPermissions(new String[]{permission}, requestCode);
    }

    public static void requestPermissions(Context context, String[] permission, int requestCode){
        ActivityCompat.requestPermissions((Activity) context, permission,  requestCode);
    }

    public static boolean shouldShowRationale(Context context, String permission) {
        // The system returns false both before the first request and after the user asks not to be
        // asked again, so false alone does not say which case applies.
        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
            return true;
        }
        return false;
    }

    public static boolean shouldShowRationale(Fragment fragment, String permission) {
        if (fragment.shouldShowRequestPermissionRationale(permission)) {
            return true;
        }
        return false;
    }

    /*
    * 检测权限
    */
    public static void checkPermission(Context context, String permission, PermissionCallback callback){
        // This only reads state and never requests; a permission never asked for reaches onDenied,
        // since its rationale flag is false.
        if (hasPermission(context, permission)) {
            callback.onGranted();
        } else {
            if (shouldShowRationale(context, permission)) {
                // 合情合理的申请权限
                callback.onRationale(permission);
            } else {
                callback.onDenied(permission);
            }
        }
    }

    // requestPermissionResult的grantResults参数是否为授权
    public static boolean isGranted(int[] grantResult) {
        // Only the first result is read, which fits the single-permission requests above; an empty
        // array counts as not granted.
        if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /*
    * 程序进行权限申请（申请一项）的回调处理
    */
    public static void handlePermissionResult(Context context, String permission,
                                              int[] grantResult, PermissionCallback callback) {
        if (isGranted(grantResult)) {
            callback.onGranted();
        } else {
            // After a refusal, true means the permission may be asked for again with an
            // explanation; otherwise onDenied follows.
            if (shouldShowRationale(context, permission)) {
                callback.onRationale(permission);
            } else {
                callback.onDenied(permission);
            }
        }
    }


    /**
     * 申请多项权限.
     */
    public static void checkPermissions(Context context, String[] permissions,
                                       PermissionCallback callback) {

        List<String> deniedPermissions = getDeniedPermissions(context, permissions);

        if (deniedPermissions.size() != 0) {

            // result stays true only if none of the missing permissions has a rationale, and then
            // onDenied gets the missing ones; one rationale is enough for onRationale. Example:
            // CAMERA missing without rationale and STORAGE missing with one gives
            // onRationale(CAMERA, STORAGE).
            boolean result = true;

            for (int i=0; i < deniedPermissions.size(); i++) {

                // 权限被拒绝
                if (shouldShowRationale(context, deniedPermissions.get(i))) {
                    result = false;
                    break;
                }
            }

            String [] newPermissions = new String[deniedPermissions.size()];

            for (int i=0; i < deniedPermissions.size(); i++) {
                newPermissions[i] = deniedPermissions.get(i);
            }

            if (result) {
                callback.onDenied(newPermissions);
            } else {
                callback.onRationale(newPermissions);
            }
        } else {
            callback.onGranted();
        }
    }

    /**
     * requestPermissionResult方法中处理
     */
    public static void handlePermissionResult(Fragment context, String permission,
                                              int[] grantResult, PermissionCallback callback) {
        if (isGranted(grantResult)) {
            callback.onGranted();
        } else {
            if (shouldShowRationale(context, permission)) {
                callback.onRationale(permission);
            } else {
                callback.onDenied(permission);
            }
        }
    }

    // 合情合理的申请多项权限
    public static void checkPermissionsWithRationale(Context context, String[] permissions,
                                                     PermissionCallback callback) {

        List<String> deniedPermissions = PermissionUtils.getDeniedPermissions(context, permissions);

        if (deniedPermissions.size() != 0) {

            // 合情合理的申请用户可以接受的权限则申请
            boolean result = false;
            // This is the opposite rule to checkPermissions: one missing permission without a
            // rationale sends onDenied. Both outcomes pass the full input array, including
            // permissions already held.
            for (int i=0; i < deniedPermissions.size(); i++) {
                if (!shouldShowRationale(context, deniedPermissions.get(i))) {
                    result = true;
                    break;
                }
            }

            if (result) {
                callback.onDenied(permissions);
            } else {
                callback.onRationale(permissions);
            }
        } else {
            callback.onGranted();
        }
    }

    /**
     * 显示转到权限设置界面
     */
    public static void showGoToSettingsDialog(final Context context, String permission) {
        String title = "权限申请";
        String content = context.getResources().getString(R.string.permission_set);
        // The permission text is put into the permission_set resource with String.format, so that
        // resource needs a matching format specifier.
        content = String.format(content, permission);
        new AlertDialog.Builder(context).setTitle(title)
                .setMessage(content)
                .setPositiveButton(R.string.goset, new DialogInterface.OnClickListener() {// 申请权限
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
                        // Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A "package:" uri naming this app makes the details screen open for this
                        // app.
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
