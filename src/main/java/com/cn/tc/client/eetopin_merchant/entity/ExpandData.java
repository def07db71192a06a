/*
 * Builds a one-level tree of departments and their staff from data read through ComStaffDao. The
 * Context constructor produces a root whose allDeparmentList holds one child per group, each with
 * an id, a name and a staff list, while the root's own id, name and staff stay unset. Children
 * come from the no-argument constructor, so their own allDeparmentList is always empty.
 */
package com.cn.tc.client.eetopin_merchant.entity;

import android.content.Context;

import com.cn.tc.client.eetopin_merchant.dao.ComStaffDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExpandData  implements Serializable{
    private static final String TAG = ExpandData.class.getName();
    private static final long serialVersionUID = 1L;
    int departmentId;
    String departmentName;
    List<ComStaff> mComStaffList;
    /**
     * Filled only on a root built from a Context; its first entry is always the fixed group added
     * before the loop.
     */
    List<ExpandData> allDeparmentList;

    public ExpandData() {
        mComStaffList = new ArrayList<ComStaff>();
        allDeparmentList = new ArrayList<ExpandData>();

    }
    public ExpandData(Context mContext){
        mComStaffList = new ArrayList<ComStaff>();
        allDeparmentList = new ArrayList<ExpandData>();
        List<ComDepartment> mComDepartments = ComStaffDao.getInstance(mContext).getDepartments();
        // With no stored departments the root keeps an empty list, so even the fixed group is not
        // added.
        if (mComDepartments.size() == 0) {
            return;
        }
        ExpandData ed1 = new ExpandData();
        ArrayList<ComStaff> list1 = ComStaffDao.getInstance(mContext).getStaffOfTypeOne();
        // The fixed group's id is this constant rather than a DAO value, and its staff come from
        // getStaffOfTypeOne, not getStaffByDept.
        ed1.setDepartmentId(10000);
        ed1.setDepartmentName("客服组");
        ed1.setmComStaffList(list1);
        allDeparmentList.add(ed1);
        
        // The stored department named 客服组 is skipped, since that group is already added above;
        // every other department appears whatever order getDepartments returns.
        for (int i = 0; i < mComDepartments.size(); i++) {
            // skips the department that is the customer service group
            if (mComDepartments.get(i).getDepartmentname().equals("客服组")) {
                continue;
            }
            // Each remaining department gets its own getStaffByDept call keyed by its stored id;
            // three stored departments, one named 客服组, give three entries: the fixed group plus
            // two.
            ArrayList<ComStaff> list = ComStaffDao.getInstance(mContext).getStaffByDept(mComDepartments.get(i).getDepartmentid());
            ExpandData ed = new ExpandData();
            ed.setDepartmentId(mComDepartments.get(i).getDepartmentid());
            ed.setDepartmentName(mComDepartments.get(i).getDepartmentname());
            ed.setmComStaffList(list);
            allDeparmentList.add(ed);
        }
    }

    public List<ComStaff> getmComStaffList() {
        return mComStaffList;
    }

    /**
     * Stores the caller's list itself, so the caller's later changes show through here.
     */
    public void setmComStaffList(List<ComStaff> mComStaffList) {
        this.mComStaffList = mComStaffList;
    }
    /**
     * @return 部门名
     */
    public String getDepartmentName() {
        return departmentName;
    }
    /**
     * @param departmentName 部门名
     */
    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    /**
     * @return 部门id
     */
    public int getDepartmentId() {
        return departmentId;
    }
    /**
     * @param departmentId 部门id
     */
    public void setDepartmentId(int departmentId) {
        this.departmentId = departmentId;
    }

    /**
     * @return 部门集合
     */
    public List<ExpandData> getAllDeparmentList() {
        return allDeparmentList;
    }
    /**
     * @param allDeparmentList 部门集合
     */
    public void setAllDeparmentList(List<ExpandData> allDeparmentList) {
        this.allDeparmentList = allDeparmentList;
    }
}
