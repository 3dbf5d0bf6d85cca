/*
 * Holds one stock move header: source and target warehouse names, the audit and completion flags
 * each with a separate display name, and the maker and date, all as strings. Each setter only
 * assigns, so isaudit and isauditname, or iscomplete and iscompletename, can disagree when set
 * inconsistently.
 */
package com.melmera.form;

/**
 * 调拨单一行, 各值按字符串保存.
 */
public class StockMoveForm {
	public String id;
	public String outwarehousename;
	public String inwarehousename;
	public String isaudit;
	public String isauditname;
	public String iscomplete;
	public String iscompletename;
	public String makedate;
	public String makename;

	public void setId(String id) {
		this.id = id;
	}

	public void setOutwarehousename(String outwarehousename) {
		this.outwarehousename = outwarehousename;
	}

	public void setInwarehousename(String inwarehousename) {
		this.inwarehousename = inwarehousename;
	}

	public void setIsaudit(String isaudit) {
		this.isaudit = isaudit;
	}

	public void setIsauditname(String isauditname) {
		this.isauditname = isauditname;
	}

	public void setIscomplete(String iscomplete) {
		this.iscomplete = iscomplete;
	}

	public void setIscompletename(String iscompletename) {
		this.iscompletename = iscompletename;
	}

	public void setMakedate(String makedate) {
		this.makedate = makedate;
	}

	public void setMakename(String makename) {
		this.makename = makename;
	}
}
