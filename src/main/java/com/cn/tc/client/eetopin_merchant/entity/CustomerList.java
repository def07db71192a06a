/*
 * Converts a JSON array of customer objects into a list of CustomerInfo, one per element.
 */
package com.cn.tc.client.eetopin_merchant.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CustomerList {
	List<CustomerInfo> customerList = new ArrayList<CustomerInfo>();

	/**
	 * Null or empty input leaves the list empty; a non-object element makes getJSONObject throw
	 * JSONException.
	 */
	public CustomerList(JSONArray object) throws JSONException {
		if (object == null || object.length() == 0) {
			return;
		}
		for (int i = 0; i < object.length(); i++) {
			customerList.add(new CustomerInfo(object.getJSONObject(i)));
		}
	}

	public List<CustomerInfo> getList() {
		return customerList;
	}

	public void setList(List<CustomerInfo> list) {
		this.customerList = list;
	}

}
