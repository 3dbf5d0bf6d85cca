/*
 * Holds one provider row in five public string fields; setters assign without checks, so a field
 * never set stays null.
 */
package com.melmera.form;

/**
 * 供应商一行, 各值按字符串保存.
 */
public class Providers {
	public String pid;
	public String pname;
	public String plinkman;
	public String mobile;
	public String detailaddr;

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public void setPlinkman(String plinkman) {
		this.plinkman = plinkman;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setDetailaddr(String detailaddr) {
		this.detailaddr = detailaddr;
	}
}
