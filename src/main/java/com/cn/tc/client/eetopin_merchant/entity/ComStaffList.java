/*
 * Turns a JSON array of staff objects into a list of ComStaff, giving every entry the same type
 * value.
 */
package com.cn.tc.client.eetopin_merchant.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 员工信息
 */

public class ComStaffList {
    List<ComStaff> comStaffList = new ArrayList<ComStaff>();

    /**
     * A null or empty array leaves the list empty; an element that is not a JSON object makes
     * getJSONObject throw and aborts construction.
     */
    public ComStaffList(JSONArray object, int type) throws JSONException {
        if (object == null || object.length() == 0) {
            return;
        }
        for (int i = 0; i < object.length(); i++) {
            comStaffList.add(new ComStaff(object.getJSONObject(i), type));
        }
    }

    /**
     * Returns the backing list itself, so changes made by the caller show up here.
     */
    public List<ComStaff> getList() {
        return comStaffList;
    }

    public void setList(List<ComStaff> list) {
        this.comStaffList = list;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ComStaffList{");
        for (int i = 0; i < comStaffList.size(); i++) {
            sb.append(comStaffList.get(i).toString());
        }
        sb.append("}");
        return sb.toString();
    }
}
