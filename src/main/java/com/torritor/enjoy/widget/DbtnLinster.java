/*
 * Callback contract for click events, receiving the clicked View.
 */
package com.torritor.enjoy.widget;

import android.view.View;

public interface DbtnLinster {
	public void onClick(View v);
}
