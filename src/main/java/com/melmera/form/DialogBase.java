/*
 * A Dialog that carries one object of any type, stored with setObject and returned by getObject.
 */
package com.melmera.form;

import android.app.Dialog;
import android.content.Context;

public class DialogBase extends Dialog {
	
	private Object ob;

	public DialogBase(Context context) {
		super(context);
	}
	
	public void setObject(Object ob){
		this.ob = ob;
	}
	
	public Object getObject(){
		return ob;
	}

}
