/*
 * Lists messages in which another user tagged the current user, each row showing the sender's
 * nickname, avatar and interval text, plus a fixed "标记了你" line. Tapping the avatar opens
 * MineActivity for the sender. Tapping the row starts two server calls at once: unRead marks the
 * linked topic's messages as read, and isDelete checks whether that topic still exists before
 * PostDetailActivity opens. All rendering reads mData, which the setters replace and addData
 * extends.
 */
package com.torritor.umi.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torritor.enjoy.widget.RoundImageView;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.MineActivity;
import com.torritor.umi.activity.PostDetailActivity;
import com.torritor.umi.activity.base.BaseActivity;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.model.JsonResponseCallback;
import com.torritor.umi.model.Message;
import com.torritor.umi.util.TastyToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AtleniAdapter extends BaseAdapter {

	/**
	 * Backing list that getCount and getView index directly, so it must be non-null from
	 * construction on. The constructor and setData keep the caller's list itself, so outside
	 * changes to it show at the next redraw; setData2 keeps its own copy.
	 */
	private List<Message> mData;
	private BaseActivity mContext = null;

	public AtleniAdapter(BaseActivity context, List<Message> data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	/**
	 * Stores the given list by reference and redraws; a null list would make getCount fail at the
	 * next layout pass.
	 */
	public void setData(List<Message> list) {
		mData = list;
		notifyDataSetChanged();
	}
	
	
	/**
	 * Keeps a shallow clone, so later adds or removes on the caller's list don't reach the
	 * adapter, though the Message objects stay shared; null input is ignored and the current data
	 * remains.
	 */
	public void setData2(ArrayList<Message> data) {
		if (data != null) {
			mData = (ArrayList<Message>) data.clone();
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Appends to whichever list is held; after setData or the constructor that is the caller's own
	 * list, so the caller sees the new items as well.
	 */
	public void addData(List<Message> data) {
		if (data != null) {
			mData.addAll(data);
			notifyDataSetChanged();
		}
	}

	/**
	 * Swaps in an empty list without notifying, so rows already on screen stay until something
	 * else triggers a redraw.
	 */
	public void clear() {
		mData = new ArrayList<Message>();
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
		// A row is inflated only when no recycled view is offered; the ViewHolder kept as the
		// view's tag spares repeated findViewById lookups on reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_atleni, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.relayout = (RelativeLayout) convertView.findViewById(R.id.relayout);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.iv_avatar = (RoundImageView) convertView.findViewById(R.id.iv_avatar);
			viewHolder.iv_post = (ImageView) convertView.findViewById(R.id.iv_post);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.line1 = convertView.findViewById(R.id.line1);
			viewHolder.line2 = convertView.findViewById(R.id.line2);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// message is final so the listeners below capture this row's message; since every bind
		// installs fresh listeners, a tap on a recycled view acts on the message it currently
		// shows.
		final Message message = mData.get(position);
		viewHolder.tv_name.setText(message.getFromUser().getNickname());
		viewHolder.tv_time.setText(message.getInterval());
		viewHolder.tv_content.setText("标记了你");
		viewHolder.tv_content.setTextColor(mContext.getResources().getColor(R.color.pink_notice));

		if (mData.get(position).isRead() == true) {
			viewHolder.tv_content.setTextColor(mContext.getResources().getColor(R.color.pink_notice));
		}

		// Glide is bound to the activity, so the avatar load follows that activity's lifecycle.
		Glide.with(mContext).load(message.getFromUser().getAvatarUrl()).into(viewHolder.iv_avatar);

		viewHolder.iv_avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, MineActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The sender's User object travels as a serializable extra under "User", with
				// isYourself set to false.
				intent.putExtra("isYourself", false);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("User", message.getFromUser());
				intent.putExtras(mBundle);
				mContext.startActivity(intent);
			}
		});

		viewHolder.relayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The mark-read request and the deletion check run independently, so their
				// callbacks may arrive in either order.
				unRead(message.getLinkId(), "6");
				
				isDelete(message,message.getLinkId());
			}
		});

		// Only the last row shows line2 instead of line1; both views are set on every bind because
		// a recycled row may carry the other state. With 5 messages, only position 4 gets line2.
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
	 * Posts the link id as a decimal string under topicId, plus the given messageType, through the
	 * activity's authorized Ion builder. On success it only redraws; no Message is changed
	 * locally, so the redraw shows the same data.
	 */
	private void unRead(long topicId, String messageType) {
		mContext.getAuthoriedIon("http://www.app-server.example:8011/umiclient/messages/markReadForLink").setBodyParameter("topicId", topicId + "").setBodyParameter("messageType", messageType).asJsonObject().setCallback(new JsonResponseCallback(mContext) {
			
			@Override
			public void onSuccess(JsonObject result) {
				
				JsonResponse<Message> jsonResponse = new JsonResponse<Message>(result);
				if (jsonResponse.isSuccess()) {
				
					notifyDataSetChanged();
				
				} 
				
			}
		});
	}
	
	/**
	 * Asks the server whether the topic is deleted, reading the response data as a Boolean through
	 * a TypeToken. true shows a toast that the post has been burned; false opens
	 * PostDetailActivity with the topic id, the message id and a dingwei value of 0. A response
	 * that is not a success does nothing.
	 */
	private void isDelete(final Message message,long topicId) {
	
		mContext.getAuthoriedIon("http://www.app-server.example:8011/umiclient/topics/isDelete?topicId="+topicId).asJsonObject().setCallback(new JsonResponseCallback(mContext) {
			
			@Override
			public void onSuccess(JsonObject result) {
				
				Type type =  new TypeToken<Boolean>() {}.getType();
				JsonResponse<Boolean> jsonResponse = new JsonResponse<Boolean>(result, type);
				if (jsonResponse.isSuccess()) {
					
					if (jsonResponse.getData()) {
						
						TastyToast.makeText(MyApplication.getInstance().getApplicationContext(), "该帖子已焚烧", TastyToast.LENGTH_SHORT, 4);
					}else{
						Intent intent = new Intent(mContext, PostDetailActivity.class);
						intent.putExtra("topicId", message.getLinkId());
						intent.putExtra("messageId", message.getId());
						Bundle bundle = new Bundle();
						bundle.putInt("dingwei", 0);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				
				} 
				
			}
			
		});
	}

	/**
	 * Caches one row's child views, filled once at inflation and reused on every later bind of
	 * that view.
	 */
	static class ViewHolder {
		TextView tv_name;
		com.torritor.enjoy.widget.RoundImageView iv_avatar;
		ImageView iv_post;
		TextView tv_time;
		TextView tv_content;
		View line1, line2;
		RelativeLayout relayout;
	}

}
