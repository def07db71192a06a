/*
 * Describes a company staff member, stored in the ComStaff table by ORMLite and built either empty
 * or from one JSON object. The JSON constructor copies server keys into fields, some under
 * different names, then derives a pinyin form of the user name and gives customer-service entries
 * a fixed department. isChecked has no column and serves only as in-memory selection state.
 * toString prints a subset of the fields.
 */
package com.cn.tc.client.eetopin_merchant.entity;

import android.text.TextUtils;

import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;
import com.cn.tc.client.eetopin_merchant.utils.PinyinInitializer;
import com.cn.tc.client.eetopin_merchant.utils.PinyinUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 员工信息
 */
@DatabaseTable(tableName = "ComStaff")
public class ComStaff implements Serializable {
	/**
	 * Database key only; the JSON constructor never sets it.
	 */
	@DatabaseField(generatedId = true)
	int id;
	@DatabaseField
	int user_id;
	@DatabaseField
	String global_user_id;
	@DatabaseField
	String username;
	@DatabaseField
	String firstletter;
	@DatabaseField
	int dept_id;
	@DatabaseField
	String dept_name;
	@DatabaseField
	int ent_id;
	@DatabaseField
	String post_name;
	@DatabaseField
	String mobile;
	@DatabaseField
	String home_tel;
	@DatabaseField
	int sex;
	/**
	 * Filled from PinyinUtils.toPinyin of username, not from any server key.
	 */
	@DatabaseField
	String shortpinyin;
	@DatabaseField
	String introduce;
	@DatabaseField
	String identity;
	@DatabaseField
	int is_lock;
	@DatabaseField
	int is_del;
	@DatabaseField
	String area_code;
	@DatabaseField
	String birthday;
	@DatabaseField
	String qq;
	// 1：客服 0：其他员工
	@DatabaseField
	int type;
	/**
	 * Empty string for instances made by the no-arg constructor; the JSON constructor replaces it
	 * with the avatar_path value, which is also empty when that key is missing.
	 */
	@DatabaseField
	String avtar_path = "";
	@DatabaseField
	String email;
	@DatabaseField
	String spell;
	@DatabaseField
	long updatetime;
	/**
	 * Not annotated, so not stored; it is false after every load.
	 */
	boolean isChecked;

	public ComStaff() {

	}

	/**
	 * Missing keys do not throw: optString gives an empty string and optInt or optLong give 0, so
	 * an absent dept_id reads as 0. A null object fails at the first call with a
	 * NullPointerException. The type argument is stored as given, not read from the JSON.
	 */
	public ComStaff(JSONObject object, int type) {

		setGlobalUser_id(object.optString("global_user_id"));
		setEnt_id(object.optInt("ent_id"));
		setUser_id(object.optInt("user_id"));
		setUsername(object.optString("user_name"));
		setDept_id(object.optInt("dept_id"));
		setDept_name(object.optString("dept_name"));
		setPost_name(object.optString("post_name"));
		setArea_code(object.optString("area_code"));
		setSex(object.optInt("sex"));
		setBirthday(object.optString("birthday"));
		setQq(object.optString("qq"));
		setMobile(object.optString("mobile_phone"));
		setHome_tel(object.optString("tel"));

		setIntroduce(object.optString("introduce"));
		setIdentity(object.optString("identity"));
		setIs_del(object.optInt("is_del"));
		// gmt_modified is stored unchanged, unlike the login time in CustomerInfo, which is scaled
		// by 1000.
		setUpdatetime(object.optLong("gmt_modified"));

		setAvtar_path(object.optString("avatar_path"));
		setEmail(object.optString("email"));

		setIs_lock(object.optInt("is_lock"));

		// The keys cross over: spell_full goes to spell, while the shorter spell key goes to
		// firstletter.
		setSpell(object.optString("spell_full"));
		setFirstletter(object.optString("spell"));

		String pinyinName = "";
		// PinyinInitializer.init and the conversion run only when a name is present; an empty name
		// skips both and leaves shortpinyin as an empty string.
		if (!TextUtils.isEmpty(getUsername())) {
			PinyinInitializer.init(EETOPINApplication.instance);
			pinyinName = PinyinUtils.toPinyin(getUsername());
		}
		setShortpinyin(pinyinName);
		setType(type);
		// This override must stay after the department fields are read from JSON, or the server
		// values would replace it; for example an entry with dept_id 5 and type 1 ends with
		// dept_id 10000 and the fixed group name.
		if (type == 1) {// 这家伙是客服！！
			setDept_id(10000);
			setDept_name("客服组");
		}
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIs_lock() {
		return is_lock;
	}

	public void setIs_lock(int is_lock) {
		this.is_lock = is_lock;
	}

	public int getEnt_id() {
		return ent_id;
	}

	public void setEnt_id(int ent_id) {
		this.ent_id = ent_id;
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

	public int getDept_id() {
		return dept_id;
	}

	public void setDept_id(int dept_id) {
		this.dept_id = dept_id;
	}

	public String getDept_name() {
		return dept_name;
	}

	public void setDept_name(String dept_name) {
		this.dept_name = dept_name;
	}

	public String getPost_name() {
		return post_name;
	}

	public void setPost_name(String post_name) {
		this.post_name = post_name;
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

	public String getHome_tel() {
		return home_tel;
	}

	public void setHome_tel(String home_tel) {
		this.home_tel = home_tel;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public int getIs_del() {
		return is_del;
	}

	public void setIs_del(int is_del) {
		this.is_del = is_del;
	}

	public String getArea_code() {
		return area_code;
	}

	public void setArea_code(String area_code) {
		this.area_code = area_code;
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

	public String getSpell() {
		return spell;
	}

	public void setSpell(String spell) {
		this.spell = spell;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public long getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	@Override
	public String toString() {
		return "ComStaff{" + "type='" + type + "', user_id='" + user_id
				+ "', global_user_id='" + global_user_id + "', user_name='"
				+ username + "'," + " dept_id='" + dept_id + "', dept_name='"
				+ dept_name + "',  " + "ent_id='" + ent_id + "',  " + "mobile='"
				+ mobile + "',  " + "home_tel='" + home_tel + "',  " + "sex='"
				+ sex + "',  " + "firstletter='" + firstletter + "',  "
				+ "avtar_path='" + avtar_path + "'," + " email='" + email
				+ "', qq='" + qq + "'," + " updatetime='" + updatetime + "',"
				+ " is_del='" + is_del + "', '" + "}";
	}
}
