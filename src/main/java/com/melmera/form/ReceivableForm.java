/*
 * Holds one receivable sale bill as strings: bill number, customer, sale total, payment method,
 * amount already received, settled state and the person who made the bill. The values are exposed
 * as public fields and through getters and setters.
 */
package com.melmera.form;

public class ReceivableForm {
	public String billno;// 1>主键(销售单号)
	public String cname;// 2>客户
	public String receivablesum;// 2>销售总金额
	public String paymentmodename;// 3>付款方式
	public String alreadysum;// 4>已收金额
	/**
	 * isclose holds the 0/1 code and isclosename the display text. They are set independently, so
	 * the caller keeps them matching.
	 */
	public String isclose;// 8>是否结清（0：否，1：是）
	public String isclosename;// 8>是否结清
	public String makename;// 8>开单人

	/**
	 * Self-assignments only, so a new instance has every field null until it is filled.
	 */
	public ReceivableForm() {
		this.billno = billno;// 1>主键(销售单号)
		this.cname = cname;// 2>客户
		this.receivablesum = receivablesum;// 2>销售总金额
		this.paymentmodename = paymentmodename;// 3>付款方式
		this.alreadysum = alreadysum;// 4>已收金额
		this.isclose = isclose;// 8>是否结清（0：否，1：是）
		this.isclosename = isclosename;// 8>是否结清
		this.makename = makename;// 8>开单人
	}

	public String getBillno() {
		return billno;
	}

	public void setBillno(String billno) {
		this.billno = billno;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getReceivablesum() {
		return receivablesum;
	}

	public void setReceivablesum(String receivablesum) {
		this.receivablesum = receivablesum;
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
