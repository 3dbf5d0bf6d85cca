/*
 * Holds one notice record as strings: id, title, content, importance name, a viewed flag and the
 * time it was added. The values are reachable both as public fields and through getters and
 * setters.
 */
package com.melmera.form;

public class AfficheForm {

	public String id;// 1>编号
	public String affichetitle;// 2>标题
	public String affichecontent;// 3>内容
	public String ponderancename;// 4>重要性
	public String isbrowse;// 5>已浏览
	public String makedate;// 6>添加时间

	/**
	 * Each line assigns a field to itself, so a new instance has every field null until a setter
	 * or a direct field write fills it.
	 */
	public AfficheForm() {
		this.id = id;
		this.affichetitle = affichetitle;
		this.affichecontent = affichecontent;
		this.ponderancename = ponderancename;
		this.isbrowse = isbrowse;
		this.makedate = makedate;
	}

	public String getId() {

		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAffichetitle() {
		return affichetitle;
	}

	public void setAffichetitle(String affichetitle) {
		this.affichetitle = affichetitle;
	}

	public String getAffichecontent() {
		return affichecontent;
	}

	public void setAffichecontent(String affichecontent) {
		this.affichecontent = affichecontent;
	}

	public String getPonderancename() {
		return ponderancename;
	}

	public void setPonderancename(String ponderancename) {
		this.ponderancename = ponderancename;
	}

	public String getMakedate() {
		return makedate;
	}

	public void setMakedate(String makedate) {
		this.makedate = makedate;
	}

	public String getIsbrowse() {
		return isbrowse;
	}

	public void setIsbrowse(String isbrowse) {
		this.isbrowse = isbrowse;
	}

}
