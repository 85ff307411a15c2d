/*
 * Feeds a list of follow notifications; each row shows the sending user's nickname, time interval
 * and avatar, plus a follow or unfollow button. getView recycles rows through ViewHolder. It wires
 * the button to followuser, which calls the server and, on success, updates the shared User object
 * and redraws. It wires the avatar to open that user's profile screen. setData and addData replace
 * or extend the backing list, while clear replaces it without redrawing.
 */
package com.torritor.umi.adapter;

import android.content.Intent;
import android.os.Bundle;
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
import com.torritor.umi.model.Message;
import com.torritor.umi.model.User;
import com.torritor.umi.widget.MyAlertDialog;

import java.util.ArrayList;

public class NoticeGuanZhuAdapter extends BaseAdapter {
	private BaseActivity mContext = null;
	private LayoutInflater inflater;
	/**
	 * Messages whose sender supplies each row's content; getFromUser must be non-null for every
	 * entry that is drawn.
	 */
	private ArrayList<Message> mData;

	public NoticeGuanZhuAdapter(final BaseActivity ctx, final ArrayList<Message> data) {

		this.inflater = LayoutInflater.from(ctx);

		this.mContext = ctx;

		mData = data;

	}

	@Override
	public int getCount() {
		return mData.size();
	}

	/**
	 * Keeps a shallow copy, so later changes to the caller's list do not reach the adapter; null
	 * is ignored.
	 */
	public void setData(final ArrayList<Message> data) {
		if (data != null) {
			mData = (ArrayList<Message>) data.clone();
			notifyDataSetChanged();
		}
	}

	/**
	 * Appends to the current list, which after setData is the adapter's own copy.
	 */
	public void addData(final ArrayList<Message> data) {
		if (data != null) {
			mData.addAll(data);
			notifyDataSetChanged();
		}
	}

	public void notifyThis() {
		this.notifyDataSetChanged();
	}

	/**
	 * Replaces the list without notifying; call notifyThis afterward to redraw.
	 */
	public void clear() {
		mData = new ArrayList<Message>();
	}

	@Override
	public Object getItem(final int position) {
		// Always returns null; rows read mData directly.
		return null;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}
	@Override
	public View getView(final int position, final View view, final ViewGroup parent) {

		ViewHolder holder;
		View mView = view;

		// Inflates the row and looks up its child views only for new rows; recycled rows reuse the
		// holder stored in their tag.
		if (mView == null) {
			holder = new ViewHolder();

			mView = inflater.inflate(R.layout.item_noticeguanzhu, parent, false);

			holder.tv_name = (TextView) mView.findViewById(R.id.tv_name);
			holder.iv_follow = (ImageView) mView.findViewById(R.id.iv_follow);
			holder.tv_hint = (TextView) mView.findViewById(R.id.tv_hint);
			holder.tv_time = (TextView) mView.findViewById(R.id.tv_time);
			holder.iv_avatar = (RoundImageView) mView.findViewById(R.id.iv_avatar);
			holder.line1 = mView.findViewById(R.id.line1);
			holder.line2 = mView.findViewById(R.id.line2);

			mView.setTag(holder);

		} else {
			holder = (ViewHolder) mView.getTag();
		}

		Message message = mData.get(position);

			final User user = message.getFromUser();
			holder.tv_name.setText(user.getNickname());
			holder.tv_time.setText(message.getInterval());
			
			MyApplication.getImageLoder().loadImage(user.getAvatarUrl(), holder.iv_avatar,true,false);

			// The button image reflects the current follow state, which followuser changes in
			// place before redrawing.
			if (user.isFollowing()) {
				holder.iv_follow.setImageResource(R.drawable.button_unfollow);

			} else {
				holder.iv_follow.setImageResource(R.drawable.button_follow);

			}
			// Only the last row shows line2 in place of line1; with 3 messages, that is position
			// 2.
			if (position == mData.size() - 1) {

				holder.line1.setVisibility(View.GONE);
				holder.line2.setVisibility(View.VISIBLE);
			} else {
				holder.line1.setVisibility(View.VISIBLE);
				holder.line2.setVisibility(View.GONE);
			}
			holder.iv_follow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {

					// Passes the position rather than the user, so the user is read from the list
					// again at click time.
					followuser(position);
				}
			});

			holder.iv_avatar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the sender's profile in other-user mode, passing the User serialized
					// under the key "User".
					Intent intent = new Intent(mContext, MineActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("isYourself", false);
					Bundle bundle = new Bundle();
					bundle.putSerializable("User", user);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
					
				}
			});

		return mView;
	}

	static class ViewHolder {
		TextView tv_name;
		ImageView iv_follow;
		TextView tv_hint;
		TextView tv_time;
		View line1;
		View line2;
		 RoundImageView iv_avatar;

	}

	/**
	 * The follow state changes locally only after the server reports success: followersNum moves
	 * by one and the flag flips. A failed request leaves the row unchanged.
	 */
	private void followuser(final int position) {
		final User user = mData.get(position).getFromUser();
		if (user.isFollowing()) {
			// Unfollowing asks for confirmation first
			new MyAlertDialog(this.mContext).builder().setMsg(mContext.getString(R.string.isguanzhu))
					.setPositiveButton(mContext.getString(R.string.commit), new View.OnClickListener() {

						@Override
						public void onClick(final View v) {
							mContext.getAuthoriedIon("http://api.example:8011/umiclient/users/unfollow").setBodyParameter("followUserId", user.getId())
									.asJsonObject().setCallback(new JsonResponseCallback(mContext) {
										@Override
										public void onSuccess(final JsonObject result) {
											JsonResponse<Object> response = new JsonResponse<Object>(result);
											if (response.isSuccess()) {
												user.setFollowersNum(user.getFollowersNum() - 1);
												user.setFollowing(false);
												notifyThis();
											}
										}
									});

						}
					}).setNegativeButton(mContext.getString(R.string.cancel), new View.OnClickListener() {

						@Override
						public void onClick(final View v) {

						}
					}).show();
		} else {
			// Following is sent immediately, with no dialog.
			mContext.getAuthoriedIon("http://api.example:8011/umiclient/users/follow").setBodyParameter("followUserId", user.getId()).asJsonObject()
					.setCallback(new JsonResponseCallback(mContext) {
						@Override
						public void onSuccess(final JsonObject result) {
							JsonResponse<Object> response = new JsonResponse<Object>(result);
							if (response.isSuccess()) {
								user.setFollowersNum(user.getFollowersNum() + 1);
								user.setFollowing(true);
								notifyThis();
							}
						}
					});
		}
	}
}
