/*
 * Holds one row of productname, quantity and totalsum as strings, which can be read and written
 * directly or through unchecked getters and setters.
 */
package com.melmera.form;

public class SellWellReports {
	public String productname;
	public String quantity;
	public String totalsum;
	
	/**
	 * Assigning each field to itself changes nothing, so every field starts null.
	 */
	public SellWellReports(){
		        this.productname=productname;
		        this.quantity=quantity;   
		        this.totalsum=totalsum; 
		}
	
	public String getQuantity() {		
		return quantity;
	}
	public void setQuantity(String quantity) {		
		this.quantity = quantity;
	}
	public String getTotalsum() {
		return totalsum;
	}
	public void setTotalsum(String totalsum) {
		this.totalsum = totalsum;
	}
	public String getProductname() {
		return productname;
	}
	public void setProductname(String productname) {
		this.productname = productname;
	}
	
	
	
	
}
