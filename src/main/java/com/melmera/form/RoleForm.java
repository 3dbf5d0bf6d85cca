/*
 * Holds a role id and name as plain strings.
 */
package com.melmera.form;

/**
 * 角色一行, 各值按字符串保存.
 */
public class RoleForm {
	public String id;
	public String rolename;

	public void setId(String id) {
		this.id = id;
	}

	public void setRolename(String rolename) {
		this.rolename = rolename;
	}
}
