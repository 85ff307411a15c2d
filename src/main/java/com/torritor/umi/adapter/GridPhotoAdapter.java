/*
 * Shows Topic items as a grid of rounded thumbnails, each with the author's name and a view or
 * play count. setData swaps in a shallow copy of a list, addData appends to the list already held,
 * and clear swaps in an empty list; each of these triggers a redraw. getView reuses a ViewHolder
 * stored in the row's tag and picks the image URL and labels from the topic type. Taps on the
 * image go back to the hosting FindActivity with the row position.
 */
package com.torritor.umi.adapter;

import android.annotation.SuppressLint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.makeramen.roundedimageview.RoundedImageView;
import com.torritor.umi.R;
import com.torritor.umi.activity.FindActivity;
import com.torritor.umi.activity.base.BaseActivity;
import com.torritor.umi.model.Topic;
import com.torritor.umi.widget.GridViewWithHeaderAndFooter2;

import java.util.ArrayList;

public class GridPhotoAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Topic> topics;
	private BaseActivity context;
	private ViewGroup viewGroup;

	@SuppressLint("UseSparseArrays")
	public GridPhotoAdapter(BaseActivity context, ArrayList<Topic> data,
							ViewGroup viewGroup) {
		// The constructor keeps the caller's list itself rather than a copy, so a later addData
		// also grows that same list.
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.viewGroup = viewGroup;
		this.topics = data;
	}

	public void setData(ArrayList<Topic> data) {
		if (data != null) {
			// clone makes a new ArrayList holding the same Topic objects, so later adds or removes
			// on the caller's list do not change the rows shown.
			this.topics = (ArrayList<Topic>) data.clone();// 必须是这个两个集合都是同类型的，不然无法理解为无法转化
			notifyDataSetChanged();
		}
	}

	public void addData(ArrayList<Topic> data) {
		if (data != null) {
			this.topics.addAll(data);
			notifyDataSetChanged();
		}
	}

	public void clear() {
		// A new empty list makes getCount return 0 until setData or addData supplies items.
		this.topics = new ArrayList<Topic>();
		notifyThis();
	}

	@Override
	public int getCount() {
		return topics.size();
	}

	// 获得某一位置的数据
	public Object getItem(int position) {
		return topics.get(position);
	}

	// 获得唯一标识
	public long getItemId(int position) {
		// The id is just the position, so it is not stable for a topic across setData or addData.
		return position;
	}

	// 获得每一个Item的view
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Topic topic = topics.get(position);

		if (topic != null) {
			ViewHolder holder;
			// A row is inflated and its child views looked up only when the grid has no recycled
			// view to offer; a recycled row brings its holder back through the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_grid_round, parent, false);
				holder = new ViewHolder();
				holder.iv_photo = (RoundedImageView) convertView.findViewById(R.id.iv_round);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon_video);
				holder.iv_liulan = (ImageView) convertView.findViewById(R.id.iv_liulan);
				holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
				holder.tv_liulan = (TextView) convertView.findViewById(R.id.tv_liulan);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			String url_photo;
			// 类型1为图片，其余为视频
			if (topic.getTopicType().getCode() == 1) {
				url_photo = topic.getPhotos().get(0).getPath();
				holder.icon.setVisibility(View.GONE);
				holder.iv_liulan.setImageResource(R.mipmap.liulan);
				holder.tv_liulan.setText(topic.getClickNum() + "次浏览");// clickNum
			} else {
				url_photo = topic.getCover();
				holder.icon.setVisibility(View.VISIBLE);
				holder.iv_liulan.setImageResource(R.mipmap.iv_play);
				holder.tv_liulan.setText(topic.getClickNum() + "次播放");// clickNum
			}

			if(topic.isAnonymous()){
				SpannableString sp = new SpannableString("匿名");
				// The span runs from 0 to 2, covering both characters of the fixed anonymous
				// label.
				sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gray_white)), 0 , 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.user_name.setText(sp);
			}else {
				SpannableString sp = new SpannableString(topic.getUser().getNickname());
				// The span covers the whole nickname, from 0 to its length, so the full name is
				// drawn in the same gray-white as the anonymous label.
				sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gray_white)), 0 , topic.getUser().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.user_name.setText(sp);
			}

			if (parent instanceof GridViewWithHeaderAndFooter2) {
				// While the custom grid reports it is measuring, the row returns early, before the
				// image request and before the click listener is set.
				if (((GridViewWithHeaderAndFooter2) parent).isOnMeasure()) {
					return convertView;
				}
				Glide.with(context).load(url_photo).dontAnimate().error(R.drawable.ic_default_image).placeholder(R.drawable.ic_default_image)
						.diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.iv_photo);

			}

			// The listener captures this call's position, so a recycled row reports the item it
			// now shows; the context must be a FindActivity or the cast fails on tap.
			holder.iv_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((FindActivity) context).jumpItem(position);
				}
			});

		}

		// For a null topic, convertView is returned as it was received, with nothing bound.
		return convertView;
	}

	/**
	 * 通知列表刷新
	 */
	public void notifyThis() {
		notifyDataSetChanged();
	}

	/**
	 * Caches the child views found at inflation so that rebinding a recycled row skips
	 * findViewById.
	 */
	private final class ViewHolder {
		private RoundedImageView iv_photo;
		private ImageView iv_name;
		private ImageView icon,iv_liulan;
		private TextView user_name;
		private TextView tv_liulan;
	}

}
