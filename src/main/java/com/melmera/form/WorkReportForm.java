/*
 * Holds one work report row as strings: id, reportsortname, reportcontent, isapprove with its
 * isapprovename, makedate and makename. All fields are public, and the getters and setters store
 * and return values unchanged.
 */
package com.melmera.form;

public class WorkReportForm {
	public String id;
	public String reportsortname;
	public String reportcontent;
	/**
	 * isapprove and isapprovename are set independently; changing one does not update the other.
	 */
	public String isapprove;
	public String isapprovename;
	public String makedate;
	public String makename;
	/**
	 * Without a this prefix these names still refer to the fields, so each is assigned to itself
	 * and all seven start null.
	 */
	public WorkReportForm(){
			id=id;
			reportsortname=reportsortname;
			reportcontent=reportcontent;
			isapprove=isapprove;
			isapprovename=isapprovename;
			makedate=makedate;
			makename=makename;
	}

	public String getId() {		
		return id;
	}
	public void setId(String id) {		
		this.id = id;
	}
	public String getReportsortname() {
		return reportsortname;
	}
	public void setReportsortname(String reportsortname) {
		this.reportsortname = reportsortname;
	}
	public String getReportcontent() {
		return reportcontent;
	}
	public void setReportcontent(String reportcontent) {
		this.reportcontent = reportcontent;
	}
	public String getIsapprove() {
		return isapprove;
	}
	public void setIsapprove(String isapprove) {
		this.isapprove = isapprove;
	}
	public String getIsapprovename() {
		return isapprovename;
	}
	public void setIsapprovename(String isapprovename) {
		this.isapprovename = isapprovename;
	}
	public String getMakedate() {
		return makedate;
	}
	public void setMakedate(String makedate) {
		this.makedate = makedate;
	}
	public String getMakename() {
		return makename;
	}
	public void setMakename(String makename) {
		this.makename = makename;
	}
	
}
