/*
 * Holds one department permission row; ispower stays a string, and DeptPowerAdapter counts only
 * exactly "1" as granted.
 */
package com.melmera.form;

/**
 * 部门权限一行: ispower 为 "1" 表示可访问, 各值按字符串保存.
 */
public class DeptPowers {
	public String id;
	public String deptname;
	public String ispower;

	public void setId(String id) {
		this.id = id;
	}

	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}

	public void setIspower(String ispower) {
		this.ispower = ispower;
	}
}
