/*
 * Holds one user row as strings; status and statusname are set separately, so the name shown is
 * whatever was set and is not derived from status.
 */
package com.melmera.form;

/**
 * 用户一行, 各值按字符串保存.
 */
public class UsersForm {
	public String userid;
	public String loginname;
	public String realname;
	public String status;
	public String statusname;

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStatusname(String statusname) {
		this.statusname = statusname;
	}
}
