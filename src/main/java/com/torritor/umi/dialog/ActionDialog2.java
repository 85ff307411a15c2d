/*
 * A full-screen dialog from dialog_action2 with four text actions and a cancel button. Callers
 * supply one DbtnLinster per row, and the click handlers set in init forward each tap to it.
 * Cancel only dismisses.
 */
package com.torritor.umi.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torritor.enjoy.widget.DbtnLinster;
import com.torritor.umi.R;

@SuppressLint("DefaultLocale")
public class ActionDialog2 extends Dialog {
	TextView tv1, tv2,tv3,tv4, tv_cancel;
	View v1, v2,v3,v4;
	DbtnLinster tv1_linster, tv2_linster,tv3_linster,tv4_linster;

	Context context;
	
	
	/**
	 * Listeners are read at click time, so they may be set before or after the dialog is shown.
	 * Each must be set before its row is tapped.
	 */
	public void setTv1_linster(DbtnLinster tv1_linster) {
		this.tv1_linster = tv1_linster;
	}

	public void setTv2_linster(DbtnLinster tv2_linster) {
		this.tv2_linster = tv2_linster;
	}
	public void setTv3_linster(DbtnLinster tv3_linster) {
		this.tv3_linster = tv3_linster;
	}

	public void setTv4_linster(DbtnLinster tv4_linster) {
		this.tv4_linster = tv4_linster;
	}

	/**
	 * tv1 to tv4 are assigned only when onCreate runs init. So the text setters need the dialog
	 * created first, for example after show.
	 */
	public void setTv1(String text1) {
		this.tv1.setText(text1);
	}

	public void setTv2(String text2) {
		this.tv2.setText(text2);
	}
	
	public void setTv3(String text3) {
		this.tv3.setText(text3);
	}

	public void setTv4(String text4) {
		this.tv4.setText(text4);
	}


	public ActionDialog2(Context context) {
		super(context, R.style.Dialog_Fullscreen);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_action2);
		init();
	}

	@SuppressLint("DefaultLocale")
	public void init() {
		tv_cancel = (TextView) this.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		tv1 = (TextView) this.findViewById(R.id.tv1);
		tv2 = (TextView) this.findViewById(R.id.tv2);
		tv3 = (TextView) this.findViewById(R.id.tv3);
		tv4 = (TextView) this.findViewById(R.id.tv4);
		tv1.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv1_linster.onClick(v);
			}
		});
		tv2.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv2_linster.onClick(v);
			}
		});
		tv3.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv3_linster.onClick(v);
			}
		});
		tv4.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv4_linster.onClick(v);
			}
		});

	}
}
