/*
 * Holds a department id and name as plain strings.
 */
package com.melmera.form;

/**
 * 部门一行, 各值按字符串保存.
 */
public class DeptForm {
	public String id;
	public String deptname;

	public void setId(String id) {
		this.id = id;
	}

	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}
}
