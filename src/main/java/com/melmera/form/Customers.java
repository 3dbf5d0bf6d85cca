/*
 * Holds one customer row in five public string fields; setters only assign, and any field never
 * set stays null, mobile and detailaddr included.
 */
package com.melmera.form;

/**
 * 客户一行, 各值按字符串保存.
 */
public class Customers {
	public String cid;
	public String cname;
	public String linkman;
	public String mobile;
	public String detailaddr;

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setDetailaddr(String detailaddr) {
		this.detailaddr = detailaddr;
	}
}
