/*
 * Lists users in one of two modes fixed at construction. In search mode a row shows only the
 * nickname and a chat control that opens a private RongIM conversation; otherwise it shows
 * nickname, counts, location and a follow button. Tapping an avatar opens MineActivity for anyone
 * other than the current user. Follow and unfollow requests go to the server, and only a
 * successful reply updates the User's following flag and follower count, redraws, and sets result
 * code 101 on the hosting activity; unfollow first asks for confirmation.
 */
package com.torritor.umi.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torritor.enjoy.widget.RoundImageView;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.MineActivity;
import com.torritor.umi.activity.base.BaseActivity;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.model.JsonResponseCallback;
import com.torritor.umi.model.User;
import com.torritor.umi.widget.MyAlertDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

public class FindUserAdapter extends BaseAdapter {
	private ArrayList<User> mData;
	private LayoutInflater inflater;
	private BaseActivity mContext = null;
	/**
	 * Fixed by the constructor; getView sets the visibility of both sets of row views on every
	 * bind, showing one set and hiding the other.
	 */
	private boolean search = false;

	public FindUserAdapter(BaseActivity context, ArrayList<User> data, boolean search) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		mData = data;
		this.search = search;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	public void setData(ArrayList<User> data) {
		if (data != null) {
			// Shallow clone: later changes to the caller's list don't reach the adapter, but
			// follow-state updates on shared User objects do; null input is ignored.
			mData = (ArrayList<User>) data.clone();
			notifyDataSetChanged();
		}
	}

	public void addData(ArrayList<User> data) {
		// Appends and redraws; a null argument throws from addAll.
		mData .addAll(data);
		notifyDataSetChanged();
	}
	
	public void notifyThis() {
		notifyDataSetChanged();
	}

	public void clear() {
		mData = new ArrayList<User>();
		// Redraws right after the swap, so the list empties on screen at once.
		notifyThis();
	}

	@Override
	public Object getItem(int location) {
		return null;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_guanzhu, parent, false);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.iv_follow = (ImageView) convertView.findViewById(R.id.iv_follow);
			viewHolder.tv_hint = (TextView) convertView.findViewById(R.id.tv_hint);
			viewHolder.iv_avatar = (RoundImageView) convertView.findViewById(R.id.iv_avatar);
			viewHolder.line1 = convertView.findViewById(R.id.line1);
			viewHolder.line2 = convertView.findViewById(R.id.line2);

			viewHolder.tv_name2 = (TextView) convertView.findViewById(R.id.tv_name2);
			viewHolder.iv_liaotian = (TextView) convertView.findViewById(R.id.iv_liaotian);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final User user = mData.get(position);
		if (search == true) {
			viewHolder.tv_name.setVisibility(View.GONE);
			viewHolder.iv_follow.setVisibility(View.GONE);
			viewHolder.tv_hint.setVisibility(View.GONE);
			viewHolder.tv_name2.setVisibility(View.VISIBLE);
			viewHolder.iv_liaotian.setVisibility(View.VISIBLE);
			viewHolder.tv_name2.setText(user.getNickname());

			viewHolder.iv_liaotian.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (RongIM. getInstance() != null) {
						
						// Uses the username as the conversation target and the nickname as its
						// title, read from mData at tap time; nothing happens when RongIM has no
						// instance.
						RongIM.getInstance().startConversation(mContext, Conversation.ConversationType.PRIVATE, mData.get(position).getUsername(), mData.get(position).getNickname());
					}
				}
			});
		} else {
			viewHolder.tv_name.setVisibility(View.VISIBLE);
			viewHolder.iv_follow.setVisibility(View.VISIBLE);
			viewHolder.tv_hint.setVisibility(View.VISIBLE);
			viewHolder.tv_name2.setVisibility(View.GONE);
			viewHolder.iv_liaotian.setVisibility(View.GONE);
			viewHolder.tv_name.setText(user.getNickname());
			viewHolder.tv_hint.setText(user.getFollowersNum() + mContext.getString(R.string.fans) + "  " + user.getTopicLikeNum() + mContext.getString(R.string.zans) + "  " + user.getLocation());
			// The button image reflects the current flag: button_unfollow while following,
			// button_follow otherwise.
			if (user.isFollowing() == true) {
				viewHolder.iv_follow.setImageResource(R.drawable.button_unfollow);
			} else {
				viewHolder.iv_follow.setImageResource(R.drawable.button_follow);
			}

			viewHolder.iv_follow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes the position rather than the user, so followuser reads whatever mData
					// holds at that index when tapped.
					followuser(position);

				}
			});
		}

		Log.i("abc", "mData.get(position).getAvatar() = " + user.getAvatarUrl());
		
		MyApplication.getImageLoder().loadImage(user.getAvatarUrl(), viewHolder.iv_avatar,true,false);
		viewHolder.iv_avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Compares ids with equals, so this user's id must be non-null; tapping your own
				// avatar does nothing.
				if(!user.getId().equals(MyApplication.getCurrentUser().getId())){
					Intent intent=new Intent(mContext,MineActivity.class);
		        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        	intent.putExtra("isYourself", false);
		        	Bundle mBundle = new Bundle();  
		    		mBundle.putSerializable("User",user );
		    		intent.putExtras(mBundle);   
		        	mContext.startActivity(intent);
				}
				
			}
		});

		if (position == mData.size() - 1) {
			viewHolder.line1.setVisibility(View.GONE);
			viewHolder.line2.setVisibility(View.VISIBLE);
		} else {
			viewHolder.line1.setVisibility(View.VISIBLE);
			viewHolder.line2.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Branches on the user's current following flag: if following, a confirmation dialog's
	 * positive button posts to unfollow; if not, it posts to follow at once. A user with 10
	 * followers and following false becomes 11 and following true after a successful follow; the
	 * counts change only on the client.
	 */
	private void followuser(int position){
		final User user = mData.get(position);
		if (user.isFollowing() == true) {
			new MyAlertDialog(mContext).builder().setMsg(mContext.getString(R.string.isguanzhu)).setPositiveButton(mContext.getString(R.string.commit), new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					mContext.getAuthoriedIon("http://www.app-server.example:8011/umiclient/users/unfollow").setBodyParameter("followUserId", user.getId()).asJsonObject().setCallback(new JsonResponseCallback(mContext) {
						@Override
						public void onSuccess(JsonObject result) {
							JsonResponse<User> jsonResponse = new JsonResponse<User>(result);
							if (jsonResponse.isSuccess()) {
								user.setFollowersNum(user.getFollowersNum() - 1);
								user.setFollowing(false);
								notifyThis();
								// Result code 101 is set after every successful change in either
								// direction, so the activity's caller learns that follow state
								// changed once it finishes.
								mContext.setResult(101);
							}

						}
					});
				}
			}).setNegativeButton(mContext.getString(R.string.cancel), new View.OnClickListener() {
				// Cancel sends no request and leaves the user unchanged.
				@Override
				public void onClick(View v) {

				}
			}).show();
		} else {
			mContext.getAuthoriedIon("http://www.app-server.example:8011/umiclient/users/follow").setBodyParameter("followUserId", user.getId()).asJsonObject().setCallback(new JsonResponseCallback(mContext) {
				@Override
				public void onSuccess(JsonObject result) {
					JsonResponse<User> jsonResponse = new JsonResponse<User>(result);
					if (jsonResponse.isSuccess()) {
						user.setFollowersNum(user.getFollowersNum() + 1);
						user.setFollowing(true);
						notifyThis();
						mContext.setResult(101);
					}

				}
			});
		}
	}
	
	/**
	 * Holds both row layouts; search mode uses tv_name2 and iv_liaotian, the other mode uses
	 * tv_name, tv_hint and iv_follow.
	 */
	static class ViewHolder {
		TextView tv_name;
		ImageView iv_follow;
		com.torritor.enjoy.widget.RoundImageView iv_avatar;
		View line1, line2;
		TextView tv_hint;

		TextView tv_name2, iv_liaotian;

	}
}
