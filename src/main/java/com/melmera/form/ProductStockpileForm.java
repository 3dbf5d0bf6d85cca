/*
 * Holds one stock row: a product with its unit, the warehouse name and the stockpile amount, all
 * as strings; stockpile is not parsed, and setters accept null or empty values unchanged.
 */
package com.melmera.form;

/**
 * 产品库存一行, 各值按字符串保存.
 */
public class ProductStockpileForm {
	public String id;
	public String productid;
	public String productname;
	public String unitname;
	public String warehousename;
	public String stockpile;

	public void setId(String id) {
		this.id = id;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	public void setUnitname(String unitname) {
		this.unitname = unitname;
	}

	public void setWarehousename(String warehousename) {
		this.warehousename = warehousename;
	}

	public void setStockpile(String stockpile) {
		this.stockpile = stockpile;
	}
}
