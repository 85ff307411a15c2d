/*
 * Holds one ActionDialog row: its label, its click listener, and an int type. ActionDialog uses
 * the type as the row id, with 101 for the cancel entry it appends.
 */
package com.torritor.umi.dialog;

import android.view.View;

public class MenuItem {

	private String menuName;
	private View.OnClickListener menuListener;
	private int menuType;

	
	
	public String getMenuName() {
		return menuName;
	}
	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}
	public View.OnClickListener getMenuListener() {
		return menuListener;
	}
	public void setMenuListener(View.OnClickListener menuListener) {
		this.menuListener = menuListener;
	}
	public int getMenuType() {
		return menuType;
	}
	public void setMenuType(int menuType) {
		this.menuType = menuType;
	}
}
