/*
 * Holds one payable bill as strings: bill number, supplier, total due, payment method, amount
 * already paid, settled state and the person who made the bill. The values are exposed as public
 * fields and through getters and setters.
 */
package com.melmera.form;

public class PayableForm {
	public String billno;// 1>主键(应付编号)
	public String pname;// 3>供应商
	public String payablesum;// 2>应付总金额
	public String paymentmodename;// 3>付款方式
	public String alreadysum;// 4>已付金额
	/**
	 * isclose holds the code, 0 for no and 1 for yes per its comment, and isclosename holds the
	 * display text. The two setters are independent, so the caller has to keep them matching.
	 */
	public String isclose;// 8>是否结清（0：否，1：是）
	public String isclosename;// 8>是否结清
	public String makename;// 8>开单人

	/**
	 * Self-assignments only, so every field of a new instance is null until a setter or a direct
	 * field write fills it.
	 */
	public PayableForm() {
		this.billno = billno;// 1>主键(应付编号)
		this.pname = pname;// 3>供应商
		this.payablesum = payablesum;// 2>应付总金额
		this.paymentmodename = paymentmodename;// 3>付款方式
		this.alreadysum = alreadysum;// 4>已付金额
		this.isclose = isclose;// 8>是否结清（0：否，1：是）
		this.isclosename = isclosename;
		this.makename = makename;// 8>开单人
	}

	public String getBillno() {
		return billno;
	}

	public void setBillno(String billno) {
		this.billno = billno;
	}

	public String getPayablesum() {
		return payablesum;
	}

	public void setPayablesum(String payablesum) {
		this.payablesum = payablesum;
	}

	public String getPaymentmodename() {
		return paymentmodename;
	}

	public void setPaymentmodename(String paymentmodename) {
		this.paymentmodename = paymentmodename;
	}

	public String getAlreadysum() {
		return alreadysum;
	}

	public void setAlreadysum(String alreadysum) {
		this.alreadysum = alreadysum;
	}

	public String getMakename() {
		return makename;
	}

	public void setMakename(String makename) {
		this.makename = makename;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getIsclose() {
		return isclose;
	}

	public void setIsclose(String isclose) {
		this.isclose = isclose;
	}

	public String getIsclosename() {
		return isclosename;
	}

	public void setIsclosename(String isclosename) {
		this.isclosename = isclosename;
	}

}
