/*
 * Lists blocked users by nickname and avatar, each row having a delete control that asks the
 * server to unblock that user. After a successful reply it shows a toast, removes the user from
 * the list and redraws; otherwise the row stays. The constructor keeps the caller's list by
 * reference, while setData keeps a shallow clone.
 */
package com.torritor.umi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torritor.enjoy.widget.RoundImageView;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.BaseActivity;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.model.JsonResponseCallback;
import com.torritor.umi.model.User;
import com.torritor.umi.util.TastyToast;

import java.util.ArrayList;

public class BlackListAdapter extends BaseAdapter {
	private ArrayList<User> mData;
	private LayoutInflater inflater;
	private BaseActivity mContext = null;

	public BlackListAdapter(BaseActivity context, ArrayList<User> data) {
		// 初始化
		inflater = LayoutInflater.from(context);
		mContext = context;
		mData = data;
	}
	
	/**
	 * Appends to the held list and redraws; a null argument throws from addAll, unlike setData,
	 * which ignores null.
	 */
	public void addData(ArrayList<User> data) {
		mData .addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	public void setData(ArrayList<User> data) {
		if (data != null) {
			// Shallow clone: list changes stay private, but the User objects are shared with the
			// caller; null input is ignored.
			mData = (ArrayList<User>) data.clone();
			notifyDataSetChanged();
		}
	}

	public void notifyThis() {
		notifyDataSetChanged();
	}

	/**
	 * Swaps in an empty list without redrawing, so rows on screen stay until the next notify.
	 */
	public void clear() {
		mData = new ArrayList<User>();
	}

	@Override
	public Object getItem(int location) {
		return null;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	// 创建View方法
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_black_list, parent, false);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
			viewHolder.iv_avatar = (RoundImageView) convertView.findViewById(R.id.iv_avatar);
			viewHolder.line1 = convertView.findViewById(R.id.line1);
			viewHolder.line2 = convertView.findViewById(R.id.line2);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// user is captured by the delete listener, so removal later goes through
		// List.remove(Object) on this object, not on a position that may have shifted before the
		// reply.
		final User user = mData.get(position);

		viewHolder.tv_name.setText(user.getNickname());
		
		MyApplication.getImageLoder().loadImage(user.getAvatarUrl(), viewHolder.iv_avatar,true,false);
	
		if (position == mData.size() - 1) {
			viewHolder.line1.setVisibility(View.GONE);
			viewHolder.line2.setVisibility(View.VISIBLE);
		} else {
			viewHolder.line1.setVisibility(View.VISIBLE);
			viewHolder.line2.setVisibility(View.GONE);
		}

		viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			
				// Sends the user's id as blockUserId through the activity's authorized Ion
				// builder; the callback wraps the JSON in JsonResponse and acts only when
				// isSuccess holds.
				mContext. getAuthoriedIon("http://www.app-server.example:8011/umiclient/users/unblock").setBodyParameter("blockUserId", user.getId()).asJsonObject().setCallback(new JsonResponseCallback(mContext) {
					
					@Override
					public void onSuccess(JsonObject result) {
					
						JsonResponse<User> jsonResponse = new JsonResponse<User>(result);
						if (jsonResponse.isSuccess()) {
							TastyToast.makeText(MyApplication.getInstance().getApplicationContext(), "已移除黑名单", TastyToast.LENGTH_SHORT, 1);
							mData.remove(user);
							// The qualified this is needed because a plain this here would refer
							// to the callback.
							BlackListAdapter. this .notifyDataSetChanged();
						}
						
					}
				});
			}
		});

		return convertView;
	}

	static class ViewHolder {
		TextView tv_name;
		TextView tv_delete;

		com.torritor.enjoy.widget.RoundImageView iv_avatar;
		View line1, line2;

	}

}
