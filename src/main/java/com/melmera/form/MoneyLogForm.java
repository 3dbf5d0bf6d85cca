/*
 * Holds one money log row in public fields. moneysum is the only numeric field, so it reads 0.0
 * when never set while the string fields read null; makedate is kept as a string and not parsed.
 * Setters assign without checks.
 */
package com.melmera.form;

/**
 * 资金日志一行: moneysum 为 double, 其余按字符串保存.
 */
public class MoneyLogForm {
	public String id;
	public String mlsort;
	public String objname;
	public String billno;
	public double moneysum;
	public String memo;
	public String makename;
	public String makedate;

	public void setId(String id) {
		this.id = id;
	}

	public void setMlsort(String mlsort) {
		this.mlsort = mlsort;
	}

	public void setObjname(String objname) {
		this.objname = objname;
	}

	public void setBillno(String billno) {
		this.billno = billno;
	}

	public void setMoneysum(double moneysum) {
		this.moneysum = moneysum;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setMakename(String makename) {
		this.makename = makename;
	}

	public void setMakedate(String makedate) {
		this.makedate = makedate;
	}
}
