/*
 * Holds a role id and name as strings, the same fields as RoleForm.
 */
package com.melmera.form;

/**
 * 角色一行(选择角色用), 各值按字符串保存.
 */
public class Roles {
	public String id;
	public String rolename;

	public void setId(String id) {
		this.id = id;
	}

	public void setRolename(String rolename) {
		this.rolename = rolename;
	}
}
