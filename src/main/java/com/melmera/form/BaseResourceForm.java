/*
 * Holds one base_resource row as four public string fields; each setter only assigns, so null or
 * empty values are kept as given.
 */
package com.melmera.form;

/**
 * 基础资料(base_resource)一行, 各值按字符串保存.
 */
public class BaseResourceForm {
	public String id;
	public String tagname;
	public String tagsubkey;
	public String tagsubvalue;

	public void setId(String id) {
		this.id = id;
	}

	public void setTagname(String tagname) {
		this.tagname = tagname;
	}

	public void setTagsubkey(String tagsubkey) {
		this.tagsubkey = tagsubkey;
	}

	public void setTagsubvalue(String tagsubvalue) {
		this.tagsubvalue = tagsubvalue;
	}
}
