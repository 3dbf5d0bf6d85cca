/*
 * Holds one product category as strings, namely its key, code and name, with getters and setters.
 */
package com.melmera.form;

public class ProductStructForm {
	public String id;// 1>主键(ProductStructID)
	public String structcode;// 2>Letter
	public String sortname;// 3>StructName

	/**
	 * Self-assignments only, so all three fields start null.
	 */
	public ProductStructForm() {
		this.id = id;
		this.structcode = structcode;
		this.sortname = sortname;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStructcode() {
		return structcode;
	}

	public void setStructcode(String structcode) {
		this.structcode = structcode;
	}

	public String getSortname() {
		return sortname;
	}

	public void setSortname(String sortname) {
		this.sortname = sortname;
	}

}
