/*
 * Carries one withdraw row as strings: id, cname, totalsum, warehousename, isaudit with its
 * isauditname, and makename. Values go in and out through the public fields or through setters and
 * getters that do no checking.
 */
package com.melmera.form;

public class WithdrawForm {
	public String id;
	public String cname;
	/**
	 * Held as text; any sum over several rows has to parse it first.
	 */
	public String totalsum;
	public String warehousename;
	public String isaudit;
	public String isauditname;
	public String makename;
	/**
	 * Each assignment copies a field to itself, so a new instance has all seven fields null.
	 */
	public WithdrawForm(){
        this.id=id;
        this.cname=cname;
        this.totalsum=totalsum;  
        this.warehousename=warehousename;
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
