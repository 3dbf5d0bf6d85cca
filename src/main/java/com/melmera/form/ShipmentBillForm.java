/*
 * Carries one shipment bill row as strings: id, cname, bsortname, warehousename, isaudit with its
 * isauditname, and receiveaddr. The public fields can be set directly or through the getters and
 * setters, which only store and return the value.
 */
package com.melmera.form;

public class ShipmentBillForm {
	public String id;

	public String cname;
	
	public String bsortname;
	
	public String warehousename;
	
	/**
	 * Kept apart from isauditname; setting one never updates the other.
	 */
	public String isaudit;
	
	public String isauditname;	

	public String receiveaddr;
 
	/**
	 * Each line copies a field onto itself, so all seven fields begin as null.
	 */
	public ShipmentBillForm(){
      this.id=id;
      this.cname=cname;
      this.bsortname=bsortname;  
      this.warehousename=warehousename;
      this.isaudit=isaudit;
      this.isauditname=isauditname;
	this.receiveaddr=receiveaddr;
   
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
	public String getBsortname() {
		return bsortname;
	}
	public void setBsortname(String bsortname) {
		this.bsortname = bsortname;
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
	public String getReceiveaddr() {
		return receiveaddr;
	}
	public void setReceiveaddr(String receiveaddr) {
		this.receiveaddr = receiveaddr;
	}


	public String getIsaudit() {
		return isaudit;
	}


	public void setIsaudit(String isaudit) {
		this.isaudit = isaudit;
	}
	
}
