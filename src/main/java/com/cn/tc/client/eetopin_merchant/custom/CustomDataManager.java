package com.cn.tc.client.eetopin_merchant.custom;

import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;
import com.cn.tc.client.eetopin_merchant.entity.ExpandData;

import java.util.ArrayList;

/**
 * The data the app keeps in memory on the application object, outside the database: the staff
 * tree shared by the contact pickers and the photos pending upload. clearData drops both, on exit
 * and on logout, so the next session starts without them.
 */
public class CustomDataManager {

	private static CustomDataManager instance;

	/**
	 * Synchronized so two threads asking first cannot create two instances.
	 */
	public static synchronized CustomDataManager getInstance() {
		if (instance == null) {
			instance = new CustomDataManager();
		}
		return instance;
	}

	public void clearData() {
		EETOPINApplication app = EETOPINApplication.getInstance();
		// Before the application object exists there is nothing to clear.
		if (app == null) {
			return;
		}
		// After clearing, the staff tree is an empty list rather than null, while the pending
		// photos are null.
		app.setExpandDatas(new ArrayList<ExpandData>());
		app.setUploadBitmaps(null);
	}
}
