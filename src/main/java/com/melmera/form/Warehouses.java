/*
 * Holds a warehouse's id, name and address as public strings; setters only assign, with no checks.
 */
package com.melmera.form;

/**
 * 仓库一行, 各值按字符串保存.
 */
public class Warehouses {
	public String warehouseid;
	public String warehousename;
	public String warehouseaddr;

	public void setWarehouseid(String warehouseid) {
		this.warehouseid = warehouseid;
	}

	public void setWarehousename(String warehousename) {
		this.warehousename = warehousename;
	}

	public void setWarehouseaddr(String warehouseaddr) {
		this.warehouseaddr = warehouseaddr;
	}
}
