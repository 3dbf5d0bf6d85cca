/*
 * Carries one sale order row as strings: id, cname, totalsum, paymentmodename, isaudit with its
 * isauditname, and makename. Every field is public and can also be reached through getters and
 * setters, which store and return values without checking or converting them.
 */
package com.melmera.form;

public class SaleOrderForm {
	public String id;
	public String cname;
	/**
	 * Stored as text; nothing here parses or validates it as a number.
	 */
	public String totalsum;
	public String paymentmodename;
	public String isaudit;
	public String isauditname;
	public String makename;
	
	/**
	 * Each statement assigns a field to itself, so a new instance starts with all seven fields
	 * null.
	 */
	public SaleOrderForm(){
	        this.id=id;
	        this.cname=cname;
	        this.totalsum=totalsum;  
	        this.paymentmodename=paymentmodename;
	        this.isaudit=isaudit;
	        this.isauditname=isauditname;
	        this.makename=makename;
	}
	public String getId() {		
		return id;
	}
	public void setId(String id) {		
		this.id = id;
	}
	public String getCname() {
		return cname;
	}
	public void setCname(String cname) {
		this.cname = cname;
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
	public String getIsaudit() {
		return isaudit;
	}
	public void setIsaudit(String isaudit) {
		this.isaudit = isaudit;
	}
	
	
}
