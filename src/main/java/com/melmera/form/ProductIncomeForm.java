/*
 * Holds one product stock-in record as strings: its key, warehouse, audit state code and name, and
 * who made it. The values are exposed as public fields and through getters and setters.
 */
package com.melmera.form;

public class ProductIncomeForm {
	public String id;
	public String warehousename;
	/**
	 * isaudit holds the audit code and isauditname its display text. Each is set separately, so
	 * they must be filled together.
	 */
	public String isaudit;
	public String isauditname;
	public String makename;

	/**
	 * Self-assignments only, so all fields start null.
	 */
	public ProductIncomeForm() {
		this.id = id;// 1>主键
		this.warehousename = warehousename;// 2>仓库
		this.isaudit = isaudit;// 5>审核状态(0:待审核,1:已审核)
		this.isauditname = isauditname;// 5>审核状态(未审核,已审核)
		this.makename = makename;// 4>开单人
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getIsaudit() {
		return isaudit;
	}

	public void setIsaudit(String isaudit) {
		this.isaudit = isaudit;
	}

}
