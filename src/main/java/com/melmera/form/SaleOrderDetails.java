/*
 * Holds one sales order line, with a getter and setter for every field except id, which only has a
 * setter. All values are strings, quantity, unitprice and subsum included, and nothing here keeps
 * subsum equal to quantity times unitprice.
 */
package com.melmera.form;

/**
 * 销售订单明细一行, 各值按字符串保存.
 */
public class SaleOrderDetails {
	public String id;
	public String productid;
	public String productname;
	public String unitname;
	public String quantity;
	public String unitprice;
	public String subsum;

	public void setId(String id) {
		this.id = id;
	}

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

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getUnitprice() {
		return unitprice;
	}

	public void setUnitprice(String unitprice) {
		this.unitprice = unitprice;
	}

	/**
	 * Returns the subtotal string exactly as set, not a computed value.
	 */
	public String getSubsum() {
		return subsum;
	}

	public void setSubsum(String subsum) {
		this.subsum = subsum;
	}
}
