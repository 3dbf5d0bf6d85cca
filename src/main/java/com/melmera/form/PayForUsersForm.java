/*
 * Holds one row of a user renewal list: the user's key and name, current validity, unit price,
 * renewal period, subtotal and payment amount. The values are exposed as public fields and through
 * matching getters and setters.
 */
package com.melmera.form;

public class PayForUsersForm {
	/**
	 * The only field typed Integer. The price, period and amounts are plain strings and stay text
	 * until a caller parses them.
	 */
	public Integer userid;// 1>用户主键
	public String realname;// 2>用户名
	public String curvalidate;// 3>当前有效期
	public String unitprice;// 4>单价
	public String month;// 5>续费周期
	public String subsum;// 6>小计
	public String ispay;// 7>最后一项，续费金额

	/**
	 * Each line assigns a field to itself, so a new instance starts with every field null until it
	 * is set.
	 */
	public PayForUsersForm() {
		this.userid = userid;// 1>用户主键
		this.realname = realname;// 2>用户名
		this.curvalidate = curvalidate;// 3>当前有效期
		this.unitprice = unitprice;// 4>单价
		this.month = month;// 5>续费周期
		this.subsum = subsum;// 6>小计
		this.ispay = ispay;// 7>最后一项，续费金额
	}

	public Integer getUserid() {
		return userid;
	}

	public void setUserid(Integer userid) {
		this.userid = userid;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getUnitprice() {
		return unitprice;
	}

	public void setUnitprice(String unitprice) {
		this.unitprice = unitprice;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getIspay() {
		return ispay;
	}

	public void setIspay(String ispay) {
		this.ispay = ispay;
	}

	public String getCurvalidate() {
		return curvalidate;
	}

	public void setCurvalidate(String curvalidate) {
		this.curvalidate = curvalidate;
	}

	public String getSubsum() {
		return subsum;
	}

	public void setSubsum(String subsum) {
		this.subsum = subsum;
	}

}
