/*
 * Holds one visit record: Integer id and userid, String visitdept and visitusers, and a Long
 * synchrono, with public fields and plain accessors.
 */
package com.melmera.form;

public class UserVisitForm {
	public Integer id;

	public Integer userid;
	public String visitdept;
	public String visitusers;
	public Long synchrono;
	
	/**
	 * The self-assignments leave every field null, including the boxed numbers, so unboxing getId,
	 * getUserid or getSynchrono to a primitive before they are set throws NullPointerException.
	 */
	public UserVisitForm() {
		this.id=id;
		this.userid=userid;
		this.visitdept=visitdept;
		this.visitusers=visitusers;
		this.synchrono=synchrono;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getUserid() {
		return userid;
	}
	public void setUserid(Integer userid) {
		this.userid = userid;
	}
	public String getVisitdept() {
		return visitdept;
	}
	public void setVisitdept(String visitdept) {
		this.visitdept = visitdept;
	}
	public String getVisitusers() {
		return visitusers;
	}
	public void setVisitusers(String visitusers) {
		this.visitusers = visitusers;
	}
	public Long getSynchrono() {
		return synchrono;
	}
	public void setSynchrono(Long synchrono) {
		this.synchrono = synchrono;
	}
	
}
