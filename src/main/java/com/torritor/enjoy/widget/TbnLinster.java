/*
 * Callback contract forwarding a CompoundButton's checked-state change and its new value.
 */
package com.torritor.enjoy.widget;

import android.widget.CompoundButton;

public interface TbnLinster {
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked);
}
