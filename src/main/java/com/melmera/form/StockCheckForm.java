/*
 * Holds one stock check header row in strings; isaudit and isauditname are separate fields set
 * independently, so nothing here keeps the display name matching the value.
 */
package com.melmera.form;

/**
 * 盘点单一行, 各值按字符串保存.
 */
public class StockCheckForm {
	public String id;
	public String warehousename;
	public String isaudit;
	public String isauditname;
	public String makename;
	public String makedate;

	public void setId(String id) {
		this.id = id;
	}

	public void setWarehousename(String warehousename) {
		this.warehousename = warehousename;
	}

	public void setIsaudit(String isaudit) {
		this.isaudit = isaudit;
	}

	public void setIsauditname(String isauditname) {
		this.isauditname = isauditname;
	}

	public void setMakename(String makename) {
		this.makename = makename;
	}

	public void setMakedate(String makedate) {
		this.makedate = makedate;
	}
}
