/*
 * A full-screen dialog that lists menu actions. setItems takes the caller's MenuItem list and
 * appends a cancel entry whose listener dismisses the dialog. onCreate then binds that list to a
 * ListView through the inner MenuItemAdapter. Each row is built in code as a white RelativeLayout
 * holding two divider views and a centred text 50dp high. A tap on dialog_rl_main also dismisses.
 */
package com.torritor.umi.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torritor.enjoy.util.Utils;
import com.torritor.umi.R;

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class ActionDialog extends Dialog {
	private Context context;
	/**
	 * Starts empty. setItems may replace it with the caller's list, which the appended cancel item
	 * then changes.
	 */
	private ArrayList<MenuItem> items = new ArrayList<MenuItem>();
	private MenuItemAdapter adapter;
	private ListView lv_menu;
	private RelativeLayout dialog_rl_main;

	/**
	 * Must run before the dialog is first shown, because onCreate hands the current list to the
	 * adapter. Each call appends another cancel entry, so two calls give two. With null, the
	 * existing list is kept and only cancel is added.
	 */
	public void setItems(ArrayList<MenuItem> items) {
		if (items != null) {
			this.items = items;
		}
		MenuItem item = new MenuItem();
		item.setMenuName(context.getString(R.string.cancel));
		// Type 101 marks the cancel entry and becomes its row id through getItemId.
		item.setMenuType(101);
		android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		item.setMenuListener(listener);
		this.items.add(item);
	}

	public ActionDialog(Context context) {
		super(context, R.style.Dialog_Fullscreen);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_action);

		dialog_rl_main = (RelativeLayout) this.findViewById(R.id.dialog_rl_main);
		dialog_rl_main.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		lv_menu = (ListView) this.findViewById(R.id.lv_menu);
		adapter = new MenuItemAdapter(context, items);
		lv_menu.setAdapter(adapter);
		this.getWindow().setWindowAnimations(R.style.AnimBottom);
	}

	class MenuItemAdapter extends BaseAdapter {
		ArrayList<MenuItem> items = new ArrayList<MenuItem>();
		Context context;

		public MenuItemAdapter(Context context, ArrayList<MenuItem> items) {
			this.context = context;
			this.items = items;

		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public MenuItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the item's menuType, so the cancel row reports 101.
			return items.get(position).getMenuType();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MenuItem item = items.get(position);
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// Rows are built in code rather than inflated. Only a new row gets its children,
				// and recycled rows reuse them through the ViewHolder tag.
				RelativeLayout rl = new RelativeLayout(context);
				android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
						android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
				rl.setLayoutParams(lp);
				viewHolder.textView = new TextView(context);

				rl.setBackgroundColor(0xffffffff);

				View view = new View(context);
				android.widget.RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
						Utils.dip2pxFinal(1));
				view.setLayoutParams(lp1);
				view.setBackgroundColor(context.getResources().getColor(R.color.timeline_backgound_color));
				rl.addView(view);

				View view1 = new View(context);

				lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				view1.setLayoutParams(lp1);
				view1.setBackgroundColor(context.getResources().getColor(R.color.line));
				rl.addView(view1);
				android.widget.RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
						Utils.dip2pxFinal(50));
				lp2.addRule(RelativeLayout.BELOW, 0);
				lp2.addRule(RelativeLayout.ABOVE, 1);
				lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
				viewHolder.textView.setLayoutParams(lp2);
				viewHolder.textView.setTextColor(context.getResources().getColor(R.color.c5d5d5d));
				viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				viewHolder.textView.setGravity(Gravity.CENTER);
				rl.addView(viewHolder.textView);
				convertView = rl;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Every item needs a non-null menuName, since equals is called on it. An empty name
			// skips setText.
			if (!item.getMenuName().equals("")) {
				viewHolder.textView.setText(item.getMenuName());
			}
			// The click listener is set on the whole row at each bind, so a recycled row takes its
			// current item's listener. Items without a listener get one whose switch has only a
			// default branch and does nothing.
			if (item.getMenuListener() != null) {
				convertView.setOnClickListener(item.getMenuListener());
			} else {
				convertView.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (item.getMenuType()) {
						default:
							return;
						}
					}
				});
			}

			return convertView;
		}

		class ViewHolder {
			TextView textView;
		}
	}
}
