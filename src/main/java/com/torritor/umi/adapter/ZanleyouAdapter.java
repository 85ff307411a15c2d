/*
 * Lists "赞了你" messages. Each row shows the sender's nickname and avatar, the fixed text, and the
 * message interval. Tapping the avatar opens MineActivity with the sender as User and isYourself
 * set to false. Tapping the row first asks the server whether the linked topic is deleted, then
 * either shows a toast or opens PostDetailActivity. setData replaces the list with a shallow copy,
 * addData appends in place, and the last row swaps its divider from line1 to line2.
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

public class ZanleyouAdapter extends BaseAdapter {

	private ArrayList<Message> mData;
	private LayoutInflater inflater;
	private BaseActivity mContext = null;

	public ZanleyouAdapter(BaseActivity context, ArrayList<Message> data) {
		this.inflater = LayoutInflater.from(context);
		mContext = context;

		// The list is held by reference. Until setData replaces it with a copy, addData also grows
		// the caller's list.
		mData = data;
	}

	public int getCount() {
		return mData.size();
	}

	public void setData(ArrayList<Message> data) {
		if (data != null) {
			// clone makes a shallow copy: the list is new, but the Message objects are shared with
			// the caller. A null argument leaves both the data and the view unchanged.
			mData = (ArrayList<Message>) data.clone();
			notifyDataSetChanged();
		}
	}

	public void addData(List<Message> data) {
		if (data != null) {
			// Appends in place, so mData must be non-null here. A null argument is ignored without
			// a refresh.
			mData.addAll(data);
			notifyDataSetChanged();
		}
	}

	public void notifyThis() {
		notifyDataSetChanged();
	}

	public void clear() {
		// Swaps in an empty list without calling notifyDataSetChanged. The view updates on the
		// next setData, addData or notifyThis.
		mData = new ArrayList<Message>();
	}

	public Object getItem(int position) {
		// getView reads rows straight from mData, not through getItem.
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_zanleyou, parent, false);
			viewHolder.relayout = (RelativeLayout) convertView.findViewById(R.id.relayout);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.iv_avatar = (RoundImageView) convertView.findViewById(R.id.iv_avatar);
			viewHolder.iv_post = (ImageView) convertView.findViewById(R.id.iv_post);
			viewHolder.line1 = convertView.findViewById(R.id.line1);
			viewHolder.line2 = convertView.findViewById(R.id.line2);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The listeners below capture this final message. They are set again on every bind, so a
		// recycled row never keeps the handlers of the message it showed before.
		final Message message = mData.get(position);
		viewHolder.tv_name.setText(message.getFromUser().getNickname());//名字
		viewHolder.tv_content.setText("赞了你");//内容
		viewHolder.tv_time.setText(message.getInterval());//时间
		MyApplication.getImageLoder().loadImage(message.getFromUser().getAvatarUrl(), viewHolder.iv_avatar, true, false);
		//点击头像进入个人详情
			viewHolder.iv_avatar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, MineActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("isYourself", false);
					Bundle bundle = new Bundle();
					bundle.putSerializable("User", message.getFromUser());
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			
			//点击相关文案进入详情
		viewHolder.relayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The message's linkId serves twice: as the topic id sent to the server, and as
				// the topicId extra for the detail screen.
				isDelete(message,message.getLinkId());
			}
		});
		// Only the last row shows line2 instead of line1. Both visibilities are set each time
		// because rows are recycled. For example, with 5 messages, position 4 shows line2 and
		// positions 0 to 3 show line1.
		if(position==mData.size()-1){
			viewHolder.line1.setVisibility(View.GONE);
			viewHolder.line2.setVisibility(View.VISIBLE);
		}else{
			viewHolder.line1.setVisibility(View.VISIBLE);
			viewHolder.line2.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	private void isDelete(final Message message,long TopicId){
		String url="http://app-server.example:8011/umiclient/topics/isDelete?topicId="+TopicId;
		// The request goes through getAuthoriedIon and its reply arrives asynchronously as a
		// JsonObject. The callback then chooses between a toast and navigation.
		mContext.getAuthoriedIon(url).asJsonObject().setCallback(new JsonResponseCallback(mContext) {
			@Override
			public void onSuccess(JsonObject json) {
				Type type = new TypeToken<Boolean>() {
                }.getType();
				// The data field is parsed as a Boolean. True shows the "该帖子已焚烧" toast. False
				// opens PostDetailActivity with topicId and dingwei set to 0. If isSuccess is
				// false, nothing happens.
				JsonResponse<Boolean> response = new JsonResponse<Boolean>(json,type);
				if (response.isSuccess()) {
					if(response.getData()){
						TastyToast.makeText(MyApplication.getInstance().getApplicationContext(), "该帖子已焚烧", TastyToast.LENGTH_SHORT, 4);
					}else{
						Intent intent = new Intent(mContext, PostDetailActivity.class);
						intent.putExtra("topicId", message.getLinkId());
						Bundle bundle = new Bundle();
						bundle.putInt("dingwei", 0);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				}
				
				
			}
		});
	}

	

	static class ViewHolder {
		RelativeLayout relayout;
		TextView tv_name;
		TextView tv_content;
		TextView tv_time;
		RoundImageView iv_avatar;
		ImageView iv_post;
		View line1;
		View line2;
	}
}
