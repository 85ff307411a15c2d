/*
 * Lists users with nickname, follower and like counts and location, and, unless isAt is 1, an icon
 * that toggles each user's selected flag. Selection is stored on the User objects themselves, and
 * getSelectedData gathers the selected ones in list order. setData keeps a shallow clone, so
 * selection changes still reach the caller's User objects.
 */
package com.torritor.umi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritor.enjoy.widget.RoundImageView;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.BaseActivity;
import com.torritor.umi.model.User;

import java.util.ArrayList;

public class BiaojiAdapter extends BaseAdapter {
	/**
	 * When 1, rows hide the selection icon and attach no click listener to it; any other value
	 * shows it and enables toggling.
	 */
	private int isAt;
	private ArrayList<User> mData;
	private LayoutInflater inflater;
	private BaseActivity mContext = null;

	public BiaojiAdapter(BaseActivity context, ArrayList<User> data, int at) {
		// 初始化
		inflater = LayoutInflater.from(context);
		mContext = context;
		mData = data;
		isAt = at;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	public void setData(ArrayList<User> data) {
		if (data != null) {
			// The list copy is private, but the User objects and their selected flags are shared
			// with the caller; null input is ignored.
			mData = (ArrayList<User>) data.clone();
			notifyDataSetChanged();
		}
	}

	/**
	 * Builds a new list on each call, in mData order, empty when nothing is selected.
	 */
	public ArrayList<User> getSelectedData() {
		ArrayList<User> selectedList = new ArrayList<User>();
		for (User user : mData) {
			if (user.isSelected() == true) {
				selectedList.add(user);
			}
		}
		return selectedList;
	}

	public void notifyThis() {
		notifyDataSetChanged();
	}

	/**
	 * Swaps in an empty list without redrawing; rows on screen stay until the next notify.
	 */
	public void clear() {
		mData = new ArrayList<User>();
	}

	@Override
	public User getItem(int location) {
		return mData.get(location);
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
			convertView = inflater.inflate(R.layout.item_biaoji, parent, false);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.iv_choose = (ImageView) convertView.findViewById(R.id.iv_choose);
			viewHolder.tv_hint = (TextView) convertView.findViewById(R.id.tv_hint);
			viewHolder.iv_avatar = (RoundImageView) convertView.findViewById(R.id.iv_avatar);
			viewHolder.line1 = convertView.findViewById(R.id.line1);
			viewHolder.line2 = convertView.findViewById(R.id.line2);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final User user = mData.get(position);

		viewHolder.tv_name.setText(user.getNickname());
		// Produces text such as 12 plus the fans string, two spaces, 5 plus the likes string, two
		// spaces, then the location.
		viewHolder.tv_hint.setText(user.getFollowersNum() + mContext.getString(R.string.fans) + "  " + user.getTopicLikeNum() + mContext.getString(R.string.zans) + "  " + user.getLocation());
		
		MyApplication.getImageLoder().loadImage(user.getAvatarUrl(), viewHolder.iv_avatar,true,false);

		if (isAt == 1) {
			viewHolder.iv_choose.setVisibility(View.GONE);
		} else {
			viewHolder.iv_choose.setVisibility(View.VISIBLE);
			if (user.isSelected() == true) {
				viewHolder.iv_choose.setImageResource(R.drawable.xuanzhong);
			} else {
				viewHolder.iv_choose.setImageResource(R.drawable.list_icon_selected_nor);

			}
			// Flips the flag on the shared User and redraws, so the next bind shows xuanzhong or
			// list_icon_selected_nor to match.
			viewHolder.iv_choose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if (user.isSelected() == true) {
						user.setSelected(false);

					} else {
						user.setSelected(true);
					}

					notifyDataSetChanged();
				}
			});
		}

		// Only the last row shows line2 in place of line1; both are set on each bind because
		// recycled rows keep their old state.
		if (position == mData.size() - 1) {
			viewHolder.line1.setVisibility(View.GONE);
			viewHolder.line2.setVisibility(View.VISIBLE);
		} else {
			viewHolder.line1.setVisibility(View.VISIBLE);
			viewHolder.line2.setVisibility(View.GONE);
		}

		return convertView;
	}

	static class ViewHolder {
		ImageView iv_choose;
		TextView tv_name;

		com.torritor.enjoy.widget.RoundImageView iv_avatar;
		public Object tv_guanzhu;
		View line1, line2;
		TextView tv_hint;

	}

}
