/*
 * Holds a person's profile and merchant details, filled once from a JSON object and then read or
 * changed through getters and setters. The constructor copies each field from a JSON key, mostly
 * of the same name. A null object leaves every string null and both ints 0. It is Serializable, so
 * all these fields go through Java serialization together.
 */
package com.cn.tc.client.eetopin_merchant.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 个人资料
 */

public class PersonalInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String user_id;     					  // 员工id
	private String mobile_phone;               		  // 手机号码
	/**
	 * Filled from the key name and exposed as getUserName and setUserName.
	 */
	private String user_name;
	private String short_name;						 //昵称
	private String identity;                   		  // 职位
	private String introduce;                  		  // 个人简介
	private String avtar_path;                 		// 个人头像
	private String ent_name;
	private String ent_id;
	private String global_ent_id;
	private String global_user_id;
	private String dept_id;
	private String user_account;
	private String user_type;
	
	private String mer_no;
	/**
	 * mer_no and user_sig hold whatever strings the JSON carries; nothing here checks or formats
	 * them.
	 */
	private String user_sig;
	private String merchant_id;
	/**
	 * Both ints come from optInt, so an absent key gives 0.
	 */
	private int is_lock;
	private int is_brand;
	
	
	/**
	 * Setter calls and direct assignments here have the same effect, since each setter only stores
	 * its argument. When the object is present but a key is missing, optString gives an empty
	 * string rather than null, so absent and empty look the same.
	 */
	public PersonalInfo(JSONObject json) {
		if (json != null) {
			setMerchant_id(json.optString("merchant_id"));
			setEnt_id(json.optString("ent_id"));
			setEnt_name(json.optString("ent_name"));
			setGlobal_ent_id(json.optString("global_ent_id"));
			global_user_id = json.optString("global_user_id");
			dept_id = json.optString("dept_id");
			user_id = json.optString("user_id");
			// The JSON key is name, not user_name.
			user_name = json.optString("name");  
			// short_name is read from the key shot_name; renaming either side breaks the mapping.
			short_name = json.optString("shot_name");
			mobile_phone = json.optString("mobile_phone");
			user_account = json.optString("user_account");
			is_lock = json.optInt("is_lock");
			identity = json.optString("identity");
			introduce = json.optString("introduce");
			// The key keeps the same avtar spelling as the field.
			avtar_path = json.optString("avtar_path");
			user_type = json.optString("user_type");
			mer_no = json.optString("mer_no");
			user_sig = json.optString("user_sig");
			is_brand = json.optInt("is_brand");
		}
	}
	public String getMerchant_id() {
		return merchant_id;
	}
	public void setMerchant_id(String merchant_id) {
		this.merchant_id = merchant_id;
	}
	public String getEnt_id() {
		return ent_id;
	}
	public void setEnt_id(String ent_id) {
		this.ent_id = ent_id;
	}
	public String getUser_sig() {
		return user_sig;
	}
	public void setUser_sig(String user_sig) {
		this.user_sig = user_sig;
	}
	public String getEnt_name() {
		return ent_name;
	}
	public void setEnt_name(String ent_name) {
		this.ent_name = ent_name;
	}
	
	public String getGlobal_ent_id() {
		return global_ent_id;
	}
	public void setGlobal_ent_id(String global_ent_id) {
		this.global_ent_id = global_ent_id;
	}
	public String getGlobal_user_id() {
		return global_user_id;
	}
	public void setGlobal_user_id(String global_user_id) {
		this.global_user_id = global_user_id;
	}
	public String getDept_id() {
		return dept_id;
	}
	public void setDept_id(String dept_id) {
		this.dept_id = dept_id;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	/**
	 * Named getUserName rather than in the underscore style of the other accessors; this is the
	 * getter for user_name.
	 */
	public String getUserName() {
		return user_name;
	}
	public void setUserName(String user_name) {
		this.user_name = user_name;
	}
	public String getMobile_phone() {
		return mobile_phone;
	}
	public void setMobile_phone(String mobile_phone) {
		this.mobile_phone = mobile_phone;
	}
	public String getUser_account() {
		return user_account;
	}
	public void setUser_account(String user_account) {
		this.user_account = user_account;
	}
	public int getIs_lock() {
		return is_lock;
	}
	public void setIs_lock(int is_lock) {
		this.is_lock = is_lock;
	}
	public String getIdentity() {
		return identity;
	}
	public void setIdentity(String identity) {
		this.identity = identity;
	}
	public String getIntroduce() {
		return introduce;
	}
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	public String getAvtar_path() {
		return avtar_path;
	}
	public void setAvtar_path(String avtar_path) {
		this.avtar_path = avtar_path;
	}
	public String getShort_name() {
		return short_name;
	}
	public void setShort_name(String short_name) {
		this.short_name = short_name;
	}
	public String getUser_type() {
		return user_type;
	}
	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}
	public String getMer_no() {
		return mer_no;
	}
	public void setMer_no(String mer_no) {
		this.mer_no = mer_no;
	}
	public int getIs_brand() {
		return is_brand;
	}
	public void setIs_brand(int is_brand) {
		this.is_brand = is_brand;
	}
	
}
