/*
 * Pairs a menu name with a permission value, both held as strings.
 */
package com.melmera.form;

public class RolePowers {
	public String menuname;
	public String ispower;

	public RolePowers() {
		this.menuname = menuname;
		this.ispower = ispower;
	}

	public String getMenuname() {
		return menuname;
	}

	public void setMenuname(String menuname) {
		this.menuname = menuname;
	}

	/**
	 * Returns the permission as the stored String, not a boolean, despite the is prefix.
	 */
	public String isIspower() {
		return ispower;
	}

	public void setIspower(String ispower) {
		this.ispower = ispower;
	}

}
