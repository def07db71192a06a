package com.cn.tc.client.eetopin_merchant.entity;

/**
 * 部门: one department of the staff list (dept_id, dept_name of ComStaff).
 */
public class ComDepartment {

	/**
	 * Both values are fixed at construction; there are no setters.
	 */
	private int departmentid;
	private String departmentname;

	public ComDepartment(int departmentid, String departmentname) {
		this.departmentid = departmentid;
		this.departmentname = departmentname;
	}

	public int getDepartmentid() {
		return departmentid;
	}

	public String getDepartmentname() {
		return departmentname;
	}
}
