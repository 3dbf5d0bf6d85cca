/*
 * Holds one purchase stock-in bill as strings: key, supplier, total, payment method, warehouse,
 * audit and approval states, and who made it. The values are exposed as public fields and through
 * getters and setters. Each state is kept twice, once as a 0/1 code and once as a display name.
 */
package com.melmera.form;

public class PurchaseIncomeForm {
	public String id;// 1>主键(进货编号)
	public String providername;// 3>供应商
	public String totalsum;// 2>进货总金额
	public String paymentmodename;// 3>付款方式
	public String warehousename;// 4>仓库
	/**
	 * The audit code and isauditname below are separate fields, and no setter updates one from the
	 * other.
	 */
	public String isaudit;// 5>审核状态(0:待审核,1:已审核)
	public String isauditname;// 5>审核状态(待审核,已审核)
	/**
	 * Same pairing for approval: isratify holds the 0/1 code and isratifyname the display text,
	 * each set on its own.
	 */
	public String isratify;// 6>批准状态(0:待批准,1:已批准)
	public String isratifyname;// 6>批准状态(待批准,已批准)
	public String makename;// 8>开单人

	/**
	 * Self-assignments only, so a new instance has every field null until a setter fills it.
	 */
	public PurchaseIncomeForm() {
		this.id = id;// 1>主键(进货编号)
		this.providername = providername;// 2>供应商
		this.totalsum = totalsum;// 3>进货总金额
		this.paymentmodename = paymentmodename;// 4>付款方式
		this.warehousename = warehousename;// 5>仓库
		this.isaudit = isaudit;// 6>审核状态(0:待审核,1:已审核)
		this.isauditname = isauditname;// 6>审核状态(待审核,已审核)
		this.isratify = isratify;// 7>批准状态(0:待批准,1:已批准)
		this.isratifyname = isratifyname;// 7>批准状态(待批准,已批准)
		this.makename = makename;// 8>开单人
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProvidername() {
		return providername;
	}

	public void setProvidername(String providername) {
		this.providername = providername;
	}

	public String getTotalsum() {
		return totalsum;
	}

	public void setTotalsum(String totalsum) {
		this.totalsum = totalsum;
	}

	public String getPaymentmodename() {
		return paymentmodename;
	}

	public void setPaymentmodename(String paymentmodename) {
		this.paymentmodename = paymentmodename;
	}

	public String getIsauditname() {
		return isauditname;
	}

	public void setIsauditname(String isauditname) {
		this.isauditname = isauditname;
	}

	public String getMakename() {
		return makename;
	}

	public void setMakename(String makename) {
		this.makename = makename;
	}

	public String getWarehousename() {
		return warehousename;
	}

	public void setWarehousename(String warehousename) {
		this.warehousename = warehousename;
	}

	public String getIsratifyname() {
		return isratifyname;
	}

	public void setIsratifyname(String isratifyname) {
		this.isratifyname = isratifyname;
	}

	public String getIsaudit() {
		return isaudit;
	}

	public void setIsaudit(String isaudit) {
		this.isaudit = isaudit;
	}

	public String getIsratify() {
		return isratify;
	}

	public void setIsratify(String isratify) {
		this.isratify = isratify;
	}

}
