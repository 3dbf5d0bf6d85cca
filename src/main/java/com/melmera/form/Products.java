/*
 * Holds one product; saleprice is a string like the other fields, so callers parse it before any
 * arithmetic, and setters only assign.
 */
package com.melmera.form;

/**
 * 产品一行, 各值按字符串保存.
 */
public class Products {
	public String productid;
	public String productname;
	public String unitname;
	public String saleprice;

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	public void setUnitname(String unitname) {
		this.unitname = unitname;
	}

	public void setSaleprice(String saleprice) {
		this.saleprice = saleprice;
	}
}
