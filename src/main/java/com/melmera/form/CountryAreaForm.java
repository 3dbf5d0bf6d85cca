/*
 * Holds one country_area row; parentid and rank are kept as strings like the rest, so callers
 * compare or parse them themselves.
 */
package com.melmera.form;

/**
 * 省市区(country_area)一行, 各值按字符串保存.
 */
public class CountryAreaForm {
	public String id;
	public String areaname;
	public String parentid;
	public String rank;

	public void setId(String id) {
		this.id = id;
	}

	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}
}
