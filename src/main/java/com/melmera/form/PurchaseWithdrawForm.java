/*
 * Holds one purchase return bill as strings: return number, supplier, total, warehouse, audit
 * state code and name, and who made it. The values are exposed as public fields and through
 * getters and setters.
 */
package com.melmera.form;

public class PurchaseWithdrawForm {
	public String id;
	public String providername;
	public String totalsum;
	public String warehousename;// 2>仓库
	/**
	 * The audit code and its display name in isauditname are stored separately, and each needs its
	 * own setter call.
	 */
	public String isaudit;// 4>审核状态(0:未审核)
	public String isauditname;// 4>审核状态(未审核)
	public String makename;// 5>开单人

	/**
	 * Self-assignments only, so every field starts null.
	 */
	public PurchaseWithdrawForm() {
		this.id = id;// 1>主键(退货单号)
		this.providername = providername;// 供应商
		this.totalsum = totalsum;// 2>退货总额
		this.warehousename = warehousename;// 2>仓库
		this.isaudit = isaudit;// 4>审核状态(0:未审核)
		this.isauditname = isauditname;// 4>审核状态(未审核)
		this.makename = makename;// 5>开单人
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTotalsum() {
		return totalsum;
	}

	public void setTotalsum(String totalsum) {
		this.totalsum = totalsum;
	}

	public String getWarehousename() {
		return warehousename;
	}

	public void setWarehousename(String warehousename) {
		this.warehousename = warehousename;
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

	public String getProvidername() {
		return providername;
	}

	public void setProvidername(String providername) {
		this.providername = providername;
	}

	public String getIsaudit() {
		return isaudit;
	}

	public void setIsaudit(String isaudit) {
		this.isaudit = isaudit;
	}

}
