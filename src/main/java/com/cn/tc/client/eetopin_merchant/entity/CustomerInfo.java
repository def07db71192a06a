/*
 * Holds a customer profile, stored by ORMLite under explicit column names and built either with
 * defaults or from one JSON object. The JSON constructor copies the server keys, scales the login
 * time, and then derives a pinyin short form and a first letter from the nickname, not from the
 * name field. serialVersionUID fixes the serialized form's version, so serialized instances stay
 * readable while the fields remain compatible.
 */
package com.cn.tc.client.eetopin_merchant.entity;

import android.text.TextUtils;

import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.utils.PinyinInitializer;
import com.cn.tc.client.eetopin_merchant.utils.PinyinUtils;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

import org.json.JSONObject;

public class CustomerInfo implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "user_id")
    private int user_id;
    @DatabaseField(columnName = "global_user_id")
    private String global_user_id;
    // 用户名
    @DatabaseField(columnName = "name")
    private String username;
    // 昵称
    @DatabaseField(columnName = "nick_name")
    private String nickName;
    // 头像
    @DatabaseField(columnName = "avtar_path")
    private String avtar_path;
    // 昵称拼音简写
    @DatabaseField(columnName = "shortpinyin")
    private String shortpinyin;
    // 昵称拼音首字母
    @DatabaseField(columnName = "first_letter")
    private String firstletter;
    // 性别
    @DatabaseField(columnName = "sex")
    private int sex;
    // 生日
    @DatabaseField(columnName = "birthday")
    private String birthday;
    //商户VIP状态
    @DatabaseField(columnName = "shop_vip_state")
    private int shop_vip_state;
    //是否是VIP
    @DatabaseField(columnName = "is_vip")
    private int is_vip;
    //年龄
    @DatabaseField(columnName = "age")
    private int age;
    //最新登录时间
    @DatabaseField(columnName = "login_time")
    private long login_time;
    // 手机
    @DatabaseField(columnName = "mobile")
    private String mobile;

    /**
     * ORMLite calls this constructor when loading rows and then overwrites these defaults with the
     * stored column values; instances built in code start with sex 1, is_vip 0 and shop_vip_state
     * -1.
     */
    public CustomerInfo() {
        this.setSex(1);
        this.setIs_vip(0);
        this.setShop_vip_state(-1);
    }

    /**
     * object must be non-null, or the first call throws NullPointerException. Missing keys fall
     * back to optString's empty string and optInt's 0, so an absent shop_vip_state gives 0 here,
     * not the -1 of the no-arg constructor. id stays 0 for the database to assign.
     */
    public CustomerInfo(JSONObject object) {
        this.setNickName(object.optString("nick_name"));
        this.setBirthday(object.optString("birthday"));
        this.setSex(object.optInt("sex"));
        this.setIs_vip(object.optInt("is_vip"));
        this.setShop_vip_state(object.optInt("shop_vip_state"));
        this.setAge(object.optInt("age", 0));
        this.setUsername(object.optString("name"));
        this.setGlobalUser_id(object.optString("global_user_id"));
        this.setUser_id(object.optInt("user_id"));
        this.setAvtar_path(object.optString("avatar"));
        this.setMobile(object.optString("mobile"));
        // The server value is multiplied by 1000 as a long before storing, e.g. 1500 becomes
        // 1500000; a missing key stays 0.
        this.setLogin_time(object.optLong("login_time") * 1000);



        // Unlike in ComStaff, initialisation runs on every call here, even when the nickname is
        // empty.
        PinyinInitializer.init(EETOPINApplication.instance);
        String pinyinName = "";
        if (!TextUtils.isEmpty(getNickName())) {
            pinyinName = PinyinUtils.toPinyin(getNickName());
        }
        setShortpinyin(pinyinName);
        // getFirstLetter receives the pinyin string, which is empty when the nickname is empty.
        setFirstletter(CommonUtils.getFirstLetter(pinyinName));
    }


    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getGlobalUser_id() {
        return global_user_id;
    }

    public void setGlobalUser_id(String global_user_id) {
        this.global_user_id = global_user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String user_name) {
        this.username = user_name;
    }

    public String getFirstletter() {
        return firstletter;
    }

    public void setFirstletter(String firstletter) {
        this.firstletter = firstletter;
    }


    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAvtar_path() {
        return avtar_path;
    }

    public void setAvtar_path(String avtar_path) {
        this.avtar_path = avtar_path;
    }


    public String getShortpinyin() {
        return shortpinyin;
    }

    public void setShortpinyin(String shortpinyin) {
        this.shortpinyin = shortpinyin;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }



    public int getShop_vip_state() {
        return shop_vip_state;
    }

    public void setShop_vip_state(int shop_vip_state) {
        this.shop_vip_state = shop_vip_state;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public long getLogin_time() {
        return login_time;
    }

    public void setLogin_time(long login_time) {
        this.login_time = login_time;
    }
}
