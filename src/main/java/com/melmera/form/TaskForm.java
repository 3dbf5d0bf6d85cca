/*
 * Holds one task row as strings: id, tptitle, tpcontent, begintime, endtime, overstatus with its
 * overstatusname, and makename. Callers fill it through the public fields or the setters and read
 * it back through the getters, none of which check values.
 */
package com.melmera.form;

public class TaskForm {
public String id;
	
	public String tptitle;
	
	public String tpcontent;	
	
	/**
	 * Begin and end times are plain strings; nothing here parses them or checks their order.
	 */
	public String begintime;

	public String endtime;	
	
	public String overstatus;	
	
	public String overstatusname;
	public String makename;
	
	/**
	 * These names have no this prefix but still refer to the fields, so each field is set to
	 * itself and stays null after construction.
	 */
	public TaskForm(){
			id=id;
			tptitle=tptitle;
			tpcontent=tpcontent;
			begintime=begintime;
			endtime=endtime;
			overstatus=overstatus;	
			overstatusname=overstatusname;
			makename=makename;
	}
	

	public String getOverstatus() {
		return overstatus;
	}


	public void setOverstatus(String overstatus) {
		this.overstatus = overstatus;
	}


	public String getId() {		
		return id;
	}
	public void setId(String id) {		
		this.id = id;
	}
	public String getTptitle() {
		return tptitle;
	}
	public void setTptitle(String tptitle) {
		this.tptitle = tptitle;
	}
	public String getTpcontent() {
		return tpcontent;
	}
	public void setTpcontent(String tpcontent) {
		this.tpcontent = tpcontent;
	}
	public String getBegintime() {
		return begintime;
	}
	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}


	public String getMakename() {
		return makename;
	}


	public void setMakename(String makename) {
		this.makename = makename;
	}


	public String getOverstatusname() {
		return overstatusname;
	}


	public void setOverstatusname(String overstatusname) {
		this.overstatusname = overstatusname;
	}
	
}
