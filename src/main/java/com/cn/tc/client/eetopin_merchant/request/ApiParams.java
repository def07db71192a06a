/*
 * Builds the request parameters for the app's server calls, either as maps or as finished GET
 * URLs. Almost every builder starts with addCommonParams or addCommonObjectParams, which put the
 * app version, the saved user account and an MD5 of the saved password, and then adds its own
 * keys. Because HashMap.put replaces an existing value, a builder that later puts one of those
 * common keys overrides it. URL builders hand their finished map to buildUrl, which joins the
 * pairs onto the base URL. loginParams is the exception: it sets version, account and password
 * itself from its arguments.
 */
package com.cn.tc.client.eetopin_merchant.request;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;
import com.cn.tc.client.eetopin_merchant.entity.ImageItem;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApiParams {

    /**
     * Reads the account under "userName" and the password under "password" from SharedPrefs on
     * every call, so newly saved credentials show up in the next request. A missing value is read
     * as "" before hashing, and a null map is ignored.
     */
    public static void addCommonParams(HashMap<String, String> params) {
        if (params != null) {
            params.put("version", AppConstants.appVersion);
            params.put("user_account", SharedPrefs.getInstance(EETOPINApplication.getInstance()).getString("userName", ""));
            params.put("password", CommonUtils.md5(SharedPrefs.getInstance(EETOPINApplication.getInstance()).getString("password", "")));
        }
    }

    /**
     * Puts the same three keys as addCommonParams, for maps whose values need not be strings, such
     * as the Integer page numbers of pageParams.
     */
    private static void addCommonObjectParams(HashMap<String, Object> params) {
        if (params != null) {
            params.put("version", AppConstants.appVersion);
            params.put("user_account", SharedPrefs.getInstance(EETOPINApplication.getInstance()).getString("userName", ""));
            params.put("password", CommonUtils.md5(SharedPrefs.getInstance(EETOPINApplication.getInstance()).getString("password", "")));
        }
    }

    /**
     * page and pagesize are stored as Integer objects, not strings, unlike the String maps built
     * elsewhere in this class.
     */
    public static HashMap<String, Object> pageParams(int page, int pageSize) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        addCommonObjectParams(params);
        params.put("page", page);
        params.put("pagesize", pageSize);
        return params;
    }

    /**
     * Fills the caller's own map in place and returns that same map; a null map is returned as
     * null.
     */
    public static HashMap<String, Object> withCommonParams(HashMap<String, Object> params) {
        addCommonObjectParams(params);
        return params;
    }

    /**
     * Appends key=value& for each entry and then cuts off the last character. For "/list" with
     * {page=2} it builds "/list?page=2&" and returns "/list?page=2". For an empty map the cut
     * removes the "?", so the bare URL comes back. Entry order follows HashMap iteration and is
     * not fixed. Keys and values are written exactly as they are, and a null value appears as
     * "null".
     */
    public static String buildUrl(String url, HashMap<String, String> params) {
        // A null url or map gives "" rather than a partial URL.
        if (url == null || params == null){
            return "";
        }
        StringBuffer sb = new StringBuffer(url);
        sb.append("?");
        for (Object obj : params.keySet()) {
            String key = obj.toString();
            sb.append(key);
            sb.append("=");
            sb.append(params.get(key));
            sb.append("&");
        }
        String result = sb.toString();
        // drop the trailing separator
        return result.substring(0, result.length() - 1);
    }

    /**
     * Skips addCommonParams: the account and password come from the arguments and are put exactly
     * as passed, with no hashing here. sys_type and personal_info are fixed at "1".
     */
    public static HashMap<String, String> loginParams(String userAccount, String password, String pushToken) {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("version", AppConstants.appVersion);
        requestParams.put("user_account", userAccount);
        requestParams.put("password", password);
        requestParams.put("sys_type", "1");
        requestParams.put("user_token", pushToken);
        requestParams.put("personal_info", "1");
        return requestParams;
    }

    /**
     * userId is an int and becomes its decimal string, so 42 is sent as "42".
     */
    public static HashMap<String, String> remarkParams(String entId, int userId, String format) {
        HashMap<String, String> addCommonParams = new HashMap<String, String>();
        addCommonParams(addCommonParams);
        addCommonParams.put("ent_id", entId);
        addCommonParams.put("user_id", userId + "");
        addCommonParams.put("remark", format);
        return addCommonParams;
    }



    /**
     * ent_id is left out when getentId is null or empty, but user_id is always added, even when
     * null.
     */
    public static String userEntUrl(String url, String getuserId, String getentId) {
        HashMap<String, String> userParams = new HashMap<String, String>();
        addCommonParams(userParams);
        userParams.put("user_id", getuserId);
        if (!TextUtils.isEmpty(getentId)) {
            userParams.put("ent_id", "" + getentId);
        }
        return buildUrl(url, userParams);
    }
    /**
     * Like userEntUrl, except that ent_id is always present and the user id arrives as an int.
     */
    public static String entUserUrl(String url, String getentId, int getuserId) {
        HashMap<String, String> userParams = new HashMap<String, String>();
        addCommonParams(userParams);
        userParams.put("ent_id", getentId);
        userParams.put("user_id", getuserId + "");
        return buildUrl(url, userParams);
    }
    public static HashMap<String, String> noticeParams(String getentId, String noticeTitle, String noticeContent) {
        HashMap<String, String> param = new HashMap<String, String>();
        addCommonParams(param);
        param.put("ent_id", getentId);
        param.put("title", noticeTitle);
        param.put("content", noticeContent);
        return param;
    }


    /**
     * All seven values are put unconditionally; page and pagesize arrive already as strings.
     */
    public static HashMap<String, String> searchParams(String entId,String id, String key,
                                                       String order_by, String condition,
                                                       String page, String pagesize){
        HashMap<String, String> param = new HashMap<String, String>();
        addCommonParams(param);
        param.put("ent_id", entId);
        param.put("global_user_id", id);
        param.put("keyword", key);
        param.put("order_by", order_by);
        param.put("condition", condition);
        param.put("page", page);
        param.put("pagesize", pagesize);
        return param;
    }

    /**
     * imageUrl is sent as a single string under the key "img".
     */
    public static HashMap<String, String> publishParams(String getentId, String globalUserId,
                                                        String title, String content,
                                                        String imageUrl){
        HashMap<String, String> addCommonParams = new HashMap<String, String>();
        addCommonParams(addCommonParams);
        addCommonParams.put("ent_id", getentId);
        addCommonParams.put("global_user_id", globalUserId);
        addCommonParams.put("title", title);
        addCommonParams.put("content", content);
        addCommonParams.put("img", imageUrl);
        return (addCommonParams);
    }



    /**
     * hide is passed through as is_hide without any check on its value.
     */
    public static HashMap<String, String> hideTopicParams(String getuserId, String getentId,
                                                          String topicId, String hide) {
        HashMap<String, String> commonParam = new HashMap<String, String>();
        addCommonParams(commonParam);
        commonParam.put("user_id", getuserId);
        commonParam.put("ent_id", getentId);
        commonParam.put("topic_id", topicId);
        commonParam.put("is_hide", hide);
        return commonParam;
    }

    /**
     * Type 1 sets file_type to "jpg" and type 2 to "mp4"; any other type leaves file_type out
     * entirely. The ids go under the global_ keys here, unlike in userEntParams.
     */
    public static HashMap<String, String> uploadFileParams(int type, String getuserId,
                                                           String getentId) {
        HashMap<String, String> commonParam = new HashMap<String, String>();
        addCommonParams(commonParam);
        commonParam.put("global_user_id", getuserId);
        commonParam.put("global_ent_id", getentId);
        if (type == 1) {
            commonParam.put("file_type", "jpg");
        } else if (type == 2) {
            commonParam.put("file_type", "mp4");
        }
        return commonParam;
    }

    public static HashMap<String, String> userEntParams(String getuserId, String getentId) {
        HashMap<String, String> commonParam = new HashMap<String, String>();
        addCommonParams(commonParam);
        commonParam.put("user_id", getuserId);
        commonParam.put("ent_id", getentId);
        return commonParam;
    }


    /**
     * Scales the item's image with ImageUtils.loadScaledBitmap and writes it as a JPEG in
     * AppConstants.tempDir, named after the current time in milliseconds. The file is returned
     * under the key "file". A null item or a failed load gives an empty map, so the key may be
     * absent.
     */
    public static HashMap<String, File> imageFileMap(ImageItem item) {
        HashMap<String, File> result = new HashMap<String, File>();

        if (item != null) {
            Bitmap bitmap = ImageUtils.loadScaledBitmap(item,
                    300);
            if (bitmap != null) {
                File imgFile = ImageUtils.saveBitmapAsJpeg(bitmap,
                        AppConstants.tempDir + System.currentTimeMillis() + ".jpg");
                // The bitmap is recycled only after it has been saved, and it cannot be drawn or
                // saved again once this runs.
                bitmap.recycle();
                result.put("file", imgFile);
            }
        }

        return result;
    }

    /**
     * page is converted from int to its decimal string; no pagesize is sent.
     */
    public static String topicPageUrl(String url, String topicId, int page) {

        HashMap<String, String> params = new HashMap<String, String>();
        addCommonParams(params);
        params.put("topic_id", topicId);
        params.put("page", page + "");
        return buildUrl(url, params);
    }

    /**
     * to_user_id is added only when toId is non-empty. replyImages must not be null, because its
     * size is read directly.
     */
    public static HashMap<String, String> commentParams(String topicId, String userId, String toId,
                                                        String replyContent, String userName,
                                                        ArrayList<String> replyImages) {
        HashMap<String, String> commentParam = new HashMap<String, String>();
        addCommonParams(commentParam);
        commentParam.put("topic_id", topicId);
        commentParam.put("user_id", userId);
        commentParam.put("content", replyContent);
        commentParam.put("user_name", userName);
        if (!TextUtils.isEmpty(toId)) {
            commentParam.put("to_user_id", toId);
        }
        // An empty list adds no image key at all. This also keeps the trim below from cutting the
        // "[" when nothing follows it.
        if (replyImages.size() > 0) {
            // images are sent as a JSON-style array of quoted urls
            StringBuffer buffer = new StringBuffer();
            buffer.append("[");
            for (String url : replyImages) {
                buffer.append("\"");
                buffer.append(url);
                buffer.append("\"");
                buffer.append(",");
            }
            // For urls a and b the buffer reads ["a","b", and dropping the last comma and then
            // adding ] gives ["a","b"].
            String urls = buffer.substring(0, buffer.length() - 1);
            commentParam.put("image", urls + "]");
        }
        return commentParam;
    }


    /**
     * Every value, including update_time, is put unconditionally, so a null argument ends up as
     * the text "null" once buildUrl joins it.
     */
    public static String updateTimeUrl(String name, String getentId, String updateTime,
                                String page, String pagesize){
        HashMap<String, String> parmar = new HashMap<String, String>();
        addCommonParams(parmar);
        parmar.put("ent_id", getentId);
        parmar.put("update_time", updateTime);
        parmar.put("page", page);
        parmar.put("pagesize", pagesize);
        return buildUrl(name, parmar);
    }


    public static String entPageUrl(String name, String getentId, String page, String pagesize){
        HashMap<String, String> parmar = new HashMap<String, String>();
        addCommonParams(parmar);
        parmar.put("ent_id", getentId);
        parmar.put("page", page);
        parmar.put("pagesize", pagesize);
        return buildUrl(name, parmar);
    }

    public static String anUrl(String name, String getentId, String an_id){
        HashMap<String, String> parmar = new HashMap<String, String>();
        addCommonParams(parmar);
        parmar.put("ent_id", getentId);
        parmar.put("an_id", an_id);
        return buildUrl(name, parmar);
    }

    public static HashMap<String, String> anParams(String userid, String getentId,
                                                   String selectedid){
        HashMap<String, String> parmar = new HashMap<String, String>();
        addCommonParams(parmar);
        parmar.put("user_id", userid);
        parmar.put("ent_id", getentId);
        parmar.put("an_id", selectedid);
        return parmar;
    }

    /**
     * user_account is put after addCommonParams, so the userAccount argument replaces the saved
     * account. The password is still the hash of the saved one.
     */
    public static HashMap<String, String> deviceParams(String userId, String getentId,
                                                       String content, String userAccount,
                                                       String deviceId){
        HashMap<String, String> parmar = new HashMap<String, String>();
        addCommonParams(parmar);
        parmar.put("user_id", userId);
        parmar.put("ent_id", getentId);
        parmar.put("content", content);
        parmar.put("user_account", userAccount);
        parmar.put("device_num", deviceId);
        return parmar;
    }

    /**
     * direction and timestamp are each left out when empty, so the URL can carry only the common
     * keys plus ent_id.
     */
    public static String directionUrl(String url, String getentId,
                                      String direction, String timestamp){
        HashMap<String, String> commonParam = new HashMap<String, String>();
        addCommonParams(commonParam);
        commonParam.put("ent_id", getentId);
        if (!TextUtils.isEmpty(direction)) {
            commonParam.put("direction", direction);
        }
        if (!TextUtils.isEmpty(timestamp)) {
            commonParam.put("timestamp", timestamp);
        }
        return buildUrl(url, commonParam);
    }

    /**
     * topic_id and g_id are both optional; with both empty the URL carries only the common keys.
     */
    public static String topicGroupUrl(String url, String topicId, String gid){

        HashMap<String, String> commonParam = new HashMap<String, String>();
        addCommonParams(commonParam);
        if (!TextUtils.isEmpty(topicId)) {
            commonParam.put("topic_id", topicId);
        }
        if (!TextUtils.isEmpty(gid)) {
            commonParam.put("g_id", gid);
        }
        return buildUrl(url, commonParam);
    }

    /**
     * The version argument goes under curr_version and sits beside the common version key, which
     * comes from AppConstants.appVersion.
     */
    public static String versionUrl(String url, String osName, String version){
        HashMap<String, String> commonParam = new HashMap<String, String>();
        addCommonParams(commonParam);
        commonParam.put("os", osName);
        commonParam.put("curr_version", version);
        return buildUrl(url, commonParam);
    }

    public static String verifyCodeUrl(String url, String entId, String code){
        HashMap<String, String> commonParam = new HashMap<String, String>();
        addCommonParams(commonParam);
        commonParam.put("ent_id", entId);
        commonParam.put("verify_code", code);
        return buildUrl(url, commonParam);
    }
    /**
     * order_id, global_user_id and user_id are each left out when empty. amt, card_no, time and
     * nick_name are always put, even when null.
     */
    public static HashMap<String, String> orderParams(String entId, String orderId,
                                                      String globalUserId, String userId,
                                                      String amt,
                                                      String cardNo, String time, String nickName){
        HashMap<String, String> commonParam = new HashMap<String, String>();
        addCommonParams(commonParam);
        commonParam.put("ent_id", entId);
        if (!TextUtils.isEmpty(orderId)){
            commonParam.put("order_id", orderId);
        }
        if (!TextUtils.isEmpty(globalUserId)){
            commonParam.put("global_user_id", globalUserId);
        }
        if (!TextUtils.isEmpty(userId)){
            commonParam.put("user_id", userId);
        }
        commonParam.put("amt", amt);
        commonParam.put("card_no", cardNo);
        commonParam.put("time", time);
        commonParam.put("nick_name", nickName);
        return commonParam;
    }


    public static HashMap<String, String> amtParams(String entId, String amt){
        HashMap<String, String> commonParam = new HashMap<String, String>();
        addCommonParams(commonParam);
        commonParam.put("ent_id", entId);
        commonParam.put("amt", amt);
        return commonParam;
    }

    /**
     * A page or pagesize of zero or less is omitted instead of sent. For example, page 0 with
     * pagesize 20 sends only pagesize=20.
     */
    public static HashMap<String, String> entPageParams(String getentId, int page, int pagesize){
        HashMap<String, String> commonParam = new HashMap<String, String>();
        addCommonParams(commonParam);
        commonParam.put("ent_id", getentId);
        if (page > 0) {
            commonParam.put("page", "" + page);
        }
        if (pagesize > 0) {
            commonParam.put("pagesize", "" + pagesize);
        }
        return commonParam;
    }

    /**
     * Unlike entPagedUrl, page and pagesize are strings here and are always included.
     */
    public static String pagedEntUrl(String url, String getentId, String page, String pagesize){
        HashMap<String, String> commonParam = new HashMap<String, String>();
        addCommonParams(commonParam);
        commonParam.put("ent_id", getentId);
        commonParam.put("page", page);
        commonParam.put("pagesize", pagesize);
        return buildUrl(url, commonParam);
    }

    /**
     * Each picture url gets its own indexed key, so a list of "x" then "y" becomes pics[0]=x and
     * pics[1]=y. A null list adds no pics keys, while goods_id and goods_url are always put.
     */
    public static HashMap<String, String> goodsParams(String getentId, String itemNameText,
                                                      List<String> picUrls,
                                                      String goodsId,
                                                      String goodsInUrl){
        HashMap<String, String> commonParam = new HashMap<String, String>();
        addCommonParams(commonParam);
        commonParam.put("ent_id", getentId);
        commonParam.put("content", itemNameText);
        if (picUrls != null) {
            int picSize = picUrls.size();
            for (int i = 0; i < picSize; i++) {
                commonParam.put("pics[" + i + "]", picUrls.get(i));
            }
        }
        commonParam.put("goods_id", goodsId);
        commonParam.put("goods_url", goodsInUrl);
        return commonParam;
    }
    /**
     * URL form of entPageParams, with the same rule of dropping page or pagesize when it is not
     * positive.
     */
    public static String entPagedUrl(String url, String getentId, int page, int pagesize){
        HashMap<String, String> commonParam = new HashMap<String, String>();
        addCommonParams(commonParam);
        commonParam.put("ent_id", getentId);
        if (page > 0) {
            commonParam.put("page", "" + page);
        }
        if (pagesize > 0) {
            commonParam.put("pagesize", "" + pagesize);
        }
        return buildUrl(url, commonParam);
    }


    public static HashMap<String, String> dirParams(String getuserId, String getentId,
                                                    ImageItem selectedGridItem, String dirName){
        HashMap<String, String> commonParam = new HashMap<String, String>();
        addCommonParams(commonParam);
        commonParam.put("user_id", getuserId);
        commonParam.put("ent_id", getentId);
        if (!TextUtils.isEmpty("dir_name")) {
            commonParam.put("dir_name", dirName);
        }
        return (commonParam);
    }

    /**
     * Old, new and confirmation passwords are put as passed under ori_pwd, new_pwd and
     * confirm_pwd. They sit alongside the hashed saved password that addCommonParams adds.
     */
    public static HashMap<String, String> changePwdParams(String userId, String oldPwd,
                                                          String newPwd, String confirmPwd){
        HashMap<String, String> commonParam = new HashMap<String, String>();
        addCommonParams(commonParam);
        commonParam.put("global_user_id", userId);
        commonParam.put("ori_pwd", oldPwd);
        commonParam.put("new_pwd", newPwd);
        commonParam.put("confirm_pwd", confirmPwd);
        return (commonParam);
    }
}
