/*
 * Lists Comment items in two forms chosen by the comment's type field. Type 0 rows inflate a
 * layout with a bold name and the content, drawn in red for burnable comments and black otherwise.
 * Any other type gets a LinearLayout built in code, holding one small, gray, centred TextView that
 * shows tempcontent. The isDetail flag, fixed at construction, decides whether type 0 content
 * wraps across lines or stays on one line. getView reuses a recycled view only when its tag holds
 * the holder kind that the comment needs.
 */
package com.torritor.umi.adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.torritor.enjoy.util.Utils;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.BaseActivity;
import com.torritor.umi.model.Comment;

import java.util.ArrayList;

public class MainNewAdapter extends BaseAdapter {
	/** 上下文 */
	private BaseActivity mContext = null;
	private LayoutInflater inflater;
	private ArrayList<Comment> mData;
	private boolean isDetail = false;
	/**
	 * isDetail is set only here, so a single adapter shows all of its comments either multi-line
	 * or single-line.
	 */
	public MainNewAdapter(BaseActivity ctx, ArrayList<Comment> data,boolean isDetail) {
		this.inflater = LayoutInflater.from(ctx);
		this.mContext = ctx;
		this.mData = data;
		this.isDetail = isDetail;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	public void setData(ArrayList<Comment> data) {
		if (data != null) {
			// clone gives a new ArrayList holding the same Comment objects, detached from later
			// adds or removes on the caller's list.
			this.mData = (ArrayList<Comment>) data.clone();// 必须是这个两个集合都是同类型的，不然无法理解为无法转化
			notifyDataSetChanged();
		}

	}
	
	public void addData(ArrayList<Comment> data){
		if (data != null) {
			 this.mData.addAll(data);
		     notifyThis();
		}

	}
	public void notifyThis(){
    	
    	this.notifyDataSetChanged();
    }
	/**
	 * 清除
	 */
	public void clear(){
		this.mData = new ArrayList<Comment>();
	}
	public void addItem(Comment item) {
		// addItem, unlike addData, copes with a null list by starting a new one before adding.
		if (mData == null)
			mData = new ArrayList<Comment>();
		this.mData.add(item);
		notifyThis();
	}
	public Comment getItem(int position) {
		return mData.get(position);
	}

	public void removeItem(int position) {
		// position must lie in 0..size-1 or remove throws; the list changes without a redraw until
		// notifyThis is called.
		mData.remove(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		Comment comment = mData.get(position);
		ViewHolder holder = null;
		ViewHolder2 holder2 = null;
		if (view == null) {
			// The first build for a slot depends on the comment's type: type 0 inflates the XML
			// layout, and any other type builds its row in code.
			if(comment.type == 0){
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.item_main_new, parent, false);

				holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
				holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
				if(isDetail){
					holder.tv_content.setSingleLine(false);
				}else{
					holder.tv_content.setSingleLine(true);
				}
				
				view.setTag(holder);
			}else{
				holder2 = new ViewHolder2();
				LinearLayout ll = new LinearLayout(mContext);
				LayoutParams laps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				ll.setLayoutParams(laps);
				ll.setBackgroundColor(Color.WHITE);
				// Utils.dip2pxFinal supplies the pixel sizes for the vertical margin around the
				// text and its left and right padding.
				int margin = Utils.dip2pxFinal(2);
				int padding = Utils.dip2pxFinal(15);
				holder2.tv_content=new TextView(mContext);
				laps.width = LayoutParams.WRAP_CONTENT;
				laps.height = LayoutParams.WRAP_CONTENT;
				laps.setMargins(0, margin, 0, margin);
				holder2.tv_content.setLayoutParams(laps);
				// The label is 10 scaled pixels, gray and centred, with horizontal padding only.
				holder2.tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				holder2.tv_content.setTextColor(Color.GRAY);
				holder2.tv_content.setPadding(padding,0,padding,0);
				holder2.tv_content.setGravity(Gravity.CENTER);
				ll.addView(holder2.tv_content);
				view=ll;
			}
			
		} else {
			// The adapter declares no view types, so the list may hand back a recycled view of the
			// other kind; the tag check decides whether to reuse it or build a new one.
			if(comment.type == 0){
				if (view.getTag() instanceof ViewHolder) {
					holder = (ViewHolder) view.getTag();
				} else {
					holder = new ViewHolder();
					view = inflater.inflate(R.layout.item_main_new, parent, false);
					holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
					holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
					if(isDetail){
						holder.tv_content.setSingleLine(false);
					}else{
						holder.tv_content.setSingleLine(true);
					}
					view.setTag(holder);
				}
				
			}else{
				if (view.getTag() instanceof ViewHolder2) {
					holder2 = (ViewHolder2) view.getTag();
				} else {
					holder2 = new ViewHolder2();
					LinearLayout ll = new LinearLayout(mContext);
					LayoutParams laps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					ll.setLayoutParams(laps);
					ll.setBackgroundColor(Color.WHITE);
					int margin = Utils.dip2pxFinal(2);
					int padding = Utils.dip2pxFinal(15);
					holder2.tv_content=new TextView(mContext);
					laps.width = LayoutParams.WRAP_CONTENT;
					laps.height = LayoutParams.WRAP_CONTENT;
					laps.setMargins(0, margin, 0, margin);
					holder2.tv_content.setLayoutParams(laps);
					holder2.tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					holder2.tv_content.setTextColor(Color.GRAY);
					holder2.tv_content.setPadding(padding, 0, padding, 0);
					holder2.tv_content.setGravity(Gravity.CENTER);
					ll.addView(holder2.tv_content);
					view=ll;
				}
				
			}
			
		}
		if (comment.type == 0) {
			// A full-width colon follows the nickname, and fake bold is set on each bind because
			// the paint stays with a recycled view.
			holder.tv_name.setText(comment.getNickname()+"：");
			holder.tv_name.getPaint().setFakeBoldText(true);
			// Both colours are set every time, so a recycled row that showed a burnable comment
			// turns back to black.
			if (mData.get(position).isBurnable()) {
				holder.tv_content.setTextColor(Color.RED);
			} else {
				holder.tv_content.setTextColor(Color.BLACK);
			}

			
			holder.tv_content.setText(comment.getContent());
			
			
		}else{
			// Rows that are not type 0 show tempcontent, not getContent.
			holder2.tv_content.setText(comment.tempcontent);
		}
		
		return view;
	}

	/**
	 * ViewHolder serves type 0 rows and ViewHolder2 serves the code-built rows; the instanceof
	 * checks in getView tell the two apart.
	 */
	static class ViewHolder {
		TextView tv_name;
		TextView tv_content;
	}
	static class ViewHolder2 {
		TextView tv_content;
	}

}
