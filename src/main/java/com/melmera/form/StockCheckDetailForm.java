/*
 * Holds one stock check line with product id, name, unit and unitprice, pairing reckonquantity
 * with checkquantity; every field has a getter and setter and is kept as a string.
 */
package com.melmera.form;

/**
 * 盘点明细一行; checkquantity 未录入时为 "", 各值按字符串保存.
 */
public class StockCheckDetailForm {
	public String productid;
	public String productname;
	public String unitname;
	public String unitprice;
	public String reckonquantity;
	/**
	 * Starts as "" rather than null, so getCheckquantity returns an empty string, not null, until
	 * a value is set, and a caller can test for "" to find lines with nothing entered; passing
	 * null to the setter still stores null.
	 */
	public String checkquantity = "";

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public String getProductname() {
		return productname;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	public String getUnitname() {
		return unitname;
	}

	public void setUnitname(String unitname) {
		this.unitname = unitname;
	}

	public String getUnitprice() {
		return unitprice;
	}

	public void setUnitprice(String unitprice) {
		this.unitprice = unitprice;
	}

	public String getReckonquantity() {
		return reckonquantity;
	}

	public void setReckonquantity(String reckonquantity) {
		this.reckonquantity = reckonquantity;
	}

	public String getCheckquantity() {
		return checkquantity;
	}

	public void setCheckquantity(String checkquantity) {
		this.checkquantity = checkquantity;
	}
}
