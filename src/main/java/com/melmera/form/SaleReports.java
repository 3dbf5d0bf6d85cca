/*
 * Holds one report row of makedate, quantity and totalsum as strings, used either as public fields
 * or through plain getters and setters.
 */
package com.melmera.form;

public class SaleReports {
	
	public String makedate;

	public String quantity;

	public String totalsum;

	

	/**
	 * The self-assignments leave all three fields null on a new instance.
	 */
	public SaleReports() {

		this.makedate = makedate;

		this.quantity = quantity;

		this.totalsum = totalsum;

	}

	public String getMakedate() {

		return makedate;

	}

	public void setMakedate(String makedate) {

		this.makedate = makedate;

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

}
