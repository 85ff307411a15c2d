/*
 * Feeds a list of posts to a list view, drawing each row as a photo pager or a video player with a
 * live countdown. A parallel list of TimeViewModel entries holds each post's remaining seconds in
 * the same order as mData. That list is also the lock shared by the data mutators, the worker
 * thread and the timer. The constructor fills it and starts a worker thread that cuts every
 * nonzero entry by one each second. A CountDownTimer ticking each second drops posts aged 600
 * seconds or more from both lists and calls the activity's destoryView when none remain.
 */
package com.torritor.umi.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.torritor.enjoy.model.Photo;
import com.torritor.enjoy.widget.DecoratorPager;
import com.torritor.enjoy.widget.PointPageView;
import com.torritor.enjoy.widget.PressToViewImageView;
import com.torritor.enjoy.widget.TimeView;
import com.torritor.umi.R;
import com.torritor.umi.activity.FirePostActivity;
import com.torritor.umi.activity.PostDetailActivity;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.model.TimeViewModel;
import com.torritor.umi.model.Topic;
import com.torritor.umi.widget.UingVideoPlayer;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;

@SuppressLint("ViewHolder")
public class FirePostsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	// 上下文参数（调用者）
	private FirePostActivity mContext = null;
	// 数据
	private ArrayList<Topic> mData;

	/**
	 * Keeps the worker thread's loop running; once false, the loop ends after its current pass.
	 */
	public boolean flag = true;

	/**
	 * Rebuilt on every photo-row bind, so it holds only the images of the row bound last.
	 */
	private PressToViewImageView[] advPics;

	public PostsAdapter.OndelTopicListener mOndelTopicListener;
	/**
	 * Replaced on every photo-row bind, so it refers to the pager adapter of the row bound last.
	 */
	private ViewPagerAdapter picadapter;
	/**
	 * One entry per post, where entry i belongs to mData.get(i) and its index equals i; every
	 * change to it is made while synchronized on it.
	 */
	private ArrayList<TimeViewModel> list;
	public Thread thread;

	/**
	 * Stores the caller's list itself, not a copy, and fills the countdown entries before starting
	 * the thread so the first pass already finds them.
	 */
	public FirePostsAdapter(FirePostActivity context, ArrayList<Topic> data) {
		this.inflater = LayoutInflater.from(context);
		this.mContext = context;
		this.mData = data;
		list = new ArrayList<TimeViewModel>();
		flag = true;
		initList();
		start();
	}

	private void initList() {

		for (int i = 0; i < mData.size(); i++) {
			TimeViewModel timeViewModel = new TimeViewModel();
			// Remaining seconds are the post's alive time minus whole seconds since creation; with
			// alive time "600" and creation 125400 ms ago, this gives 600 - 125 = 475. Math.abs
			// counts a creation time in the future as elapsed too.
			long time = Long.parseLong(mData.get(i).getAliveTime()) - Math.abs(System.currentTimeMillis() - mData.get(i).getCreationTime()) / 1000;
			timeViewModel.setIndex(i);
			timeViewModel.setTime(time + "");
			list.add(timeViewModel);
		}

	}

	/**
	 * Each call creates and starts a new worker thread that runs until flag is false.
	 */
	public void start() { // 开始
		thread = new Thread() {
			public void run() {
				while (flag) {
					try {

						cdt.start();

						if (list == null) {
							flag = false;
							continue;
						}
						// The one-second sleep matches the one-unit decrement, so each entry falls
						// by about one per second.
						sleep(1000);
						// Holding the lock stops setData, addData, deleteData and the timer from
						// changing the list while this loop walks it.
						synchronized (list) {
						for (TimeViewModel timeViewModel : list) {
							if (Long.parseLong(timeViewModel.getTime()) != 0) {
								// An entry counts down 3, 2, 1, then is set to 0 and counted in
								// result; entries already at 0 are left unchanged.
								if (Long.parseLong(timeViewModel.getTime()) == 1) {
									timeViewModel.setTime("0");
									result++;
								} else {
									timeViewModel.setTime(Long.parseLong(timeViewModel.getTime()) - 1 + "");
								}
							}

						}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		};
		thread.start();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	public void setData(ArrayList<Topic> data) {
		if (data != null) {
			// The timer is started here only when the adapter held no posts before this call.
			if (mData.size() == 0) {
				cdt.start();
			}
			// The shallow copy means later changes to the caller's list do not reach the adapter,
			// though the Topic objects are shared.
			this.mData = (ArrayList<Topic>) data.clone();
			synchronized (list) {
				// 清空数组
				list.clear();
				// 重新初始化
				initList();
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Appends to mData in place, then recomputes every countdown entry from the current time, not
	 * only the new ones.
	 */
	public void addData(ArrayList<Topic> data) {
		if (data != null) {
			mData.addAll(data);
			synchronized (list) {
				// 清空数组
				list.clear();
				// 重新初始化
				initList();
			}
			notifyThis();
		}
	}

	/**
	 * Removes the same position from both lists so they stay aligned; removing position 1 of four
	 * entries renumbers the old indices 2 and 3 to 1 and 2.
	 */
	public void deleteData(int position) {
		this.mData.remove(position);
		synchronized (list) {
			list.remove(position);
			for (int j = position; j < list.size(); j++) list.get(j).setIndex(j);
		}
		notifyThis();
	}

	public ArrayList<Topic> getData() {
		return this.mData;
	}

	/**
	 * Replaces only the topic; the countdown entry and the view are not touched, so the caller
	 * must refresh the list itself.
	 */
	public void setItem(Topic topic, int poistion) {
		this.mData.set(poistion, topic);
	}

	public void notifyThis() {
		notifyDataSetChanged();
	}

	/**
	 * Replaces mData with a new list instead of emptying it, so a list passed in earlier by a
	 * caller is left intact.
	 */
	public void clear() {
		this.mData = new ArrayList<Topic>();
		notifyDataSetChanged();
	}

	/**
	 * Always null; callers read topics through getData instead.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public int indexPoistion;
	/**
	 * Reuses the row's ViewHolder when there is one and then binds the topic. A topic with photos,
	 * even an empty photo list, takes the pager branch; the video branch is used only when photos
	 * is null.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final Topic topic = mData.get(position);
		Log.e("===>", "View getView(final int position, View view, ViewGroup parent)");

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_fire_post, parent, false);
			viewHolder.iv_video = (ImageView) convertView.findViewById(R.id.iv_video);
			viewHolder.mPlayBtnView = (ImageView) convertView.findViewById(R.id.play_btn);
			viewHolder.video = (UingVideoPlayer) convertView.findViewById(R.id.video);
			viewHolder.adv_pager = (DecoratorPager) convertView.findViewById(R.id.adv_pager);
			viewHolder.arrow_point = (PointPageView) convertView.findViewById(R.id.arrow_point);
			viewHolder.tv_count = (TimeView) convertView.findViewById(R.id.tv_count);
			viewHolder.tv_com = (TextView) convertView.findViewById(R.id.tv_com);
			viewHolder.rl_fenshao = (RelativeLayout) convertView.findViewById(R.id.rl_fenshao);
			// The row is made square by giving it the parent's width as its height; this happens
			// only when a row is first inflated.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.rl_fenshao.getLayoutParams();
			lp.height = parent.getWidth();
			viewHolder.rl_fenshao.setLayoutParams(lp);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The TimeView gets the shared countdown list and its row position so it can read its own
		// entry.
		viewHolder.tv_count.setPosition(position);
		viewHolder.tv_count.setList(list);

		
		if (topic.getPhotos() != null) {
			viewHolder.adv_pager.setVisibility(View.VISIBLE);
			viewHolder.video.setVisibility(View.GONE);
			viewHolder.mPlayBtnView.setVisibility(View.GONE);
			// The page indicator is shown only for two or more photos.
			if (topic.getPhotos().size() < 2) {
				viewHolder.arrow_point.setVisibility(View.GONE);
			} else {
				viewHolder.arrow_point.setVisibility(View.VISIBLE);
			}

			// Each bind builds a fresh pager adapter, and a new image view for every photo,
			// instead of reusing the recycled ones.
			picadapter = new ViewPagerAdapter(new ArrayList<ImageView>());
			viewHolder.adv_pager.setAdapter(picadapter);
			ArrayList<String> photos = new ArrayList<String>();
			for (Photo photo : topic.getPhotos()) {
				photos.add(photo.getPath());
			}
			advPics = new PressToViewImageView[photos.size()];
			for (int i = 0; i < advPics.length; i++) {
				LinearLayout.LayoutParams picParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				advPics[i] = new PressToViewImageView(mContext);
				advPics[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
				advPics[i].setLayoutParams(picParams);
				advPics[i].init(mContext, null, topic.getDescription(), "", photos, 0, true);
				final PressToViewImageView pic = advPics[i];
				// Final copy so the anonymous listener can reach this row's pager.
				final ViewHolder holderRef = viewHolder;
				advPics[i].setOnPressImageClickListener(new PressToViewImageView.OnPressImageClickListener() {
					@Override
					public void OnImageClick() {
						// Hands the image the pager's current page, then reports a click for this
						// row's topic.
						pic.setViewPagerSelected(holderRef.adv_pager.getCurrentItem());
						clickNum(position);
					}
				});
				Glide.with(convertView.getContext()).load(photos.get(i)).into(advPics[i]);
				picadapter.advPics.add(advPics[i]);

			}
			// Called once all images are added, so the pager sees the full count.
			picadapter.notifyDataSetChanged();
			viewHolder.tv_com.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the detail screen with the topic serialized under "post", using
					// request code 1001.
					Intent intent = new Intent(mContext, PostDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("post", topic);
					intent.putExtras(bundle);
					mContext.startActivityForResult(intent, 1001);
				}
			});
			viewHolder.arrow_point.setPageSize(topic.getPhotos().size());
			viewHolder.arrow_point.setPointPage(false, 0xffee5047, 0xffd3d3d3, 10, 10, 15, 1);
			// Starts the indicator at the pager's current page rather than assuming page 0.
			viewHolder.arrow_point.setPageIndex(viewHolder.adv_pager.getCurrentItem());
			final ViewHolder holderRef = viewHolder;
			viewHolder.adv_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int arg0) {
					// Matches the visibility rule above, so a hidden indicator is never updated.
					if (topic.getPhotos().size() >= 2) {
						holderRef.arrow_point.setPageIndex(arg0);
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
		} else if (topic.getVideoUrl() != null) {
			viewHolder.adv_pager.setVisibility(View.GONE);
			viewHolder.arrow_point.setVisibility(View.GONE);
			viewHolder.iv_video.setVisibility(View.VISIBLE);
			viewHolder.video.setVisibility(View.VISIBLE);
			// The player gets the topic before setup, and the cover is loaded into its thumbnail
			// view.
			viewHolder.video.topic = topic;
			viewHolder.video.setBaseActivity(mContext, false, null, null, false);
			Glide.with(convertView.getContext()).load(topic.getCover()).into(viewHolder.video.thumbImageView);
			viewHolder.video.setUp(topic.getVideoUrl(), JCVideoPlayer.SCREEN_LAYOUT_LIST, "");
			viewHolder.mPlayBtnView.setVisibility(View.GONE);
			viewHolder.iv_video.setVisibility(View.GONE);
			viewHolder.tv_com.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PostDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("post", topic);

					intent.putExtras(bundle);
					mContext.startActivityForResult(intent, 1001);
				}
			});
		}
		
		return convertView;

	}
	/**
	 * Posts the topic id of row index to the click-count endpoint through the activity's
	 * authorised Ion request.
	 */
	private void clickNum(final int index) {
		mContext.getAuthoriedIon("http://app-host.example/umiclient/topics/clickNum").setBodyParameter("topicId", mData.get(index).getId().toString()) //
				.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						JsonResponse responses = new JsonResponse(result);
						// The local count is raised and the list refreshed whether or not the
						// request succeeded; the response only decides whether an error toast is
						// shown.
						mData.get(index).setClickNum(mData.get(index).getClickNum()+1);
						notifyThis();
						if (!responses.isSuccess()) {
							mContext.showToast(responses.getErrorDescription());
						}
					}
				});

	}

	
	/**
	 * Shows one prebuilt image view per page. instantiateItem returns the view itself, which is
	 * why isViewFromObject compares by identity.
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		ArrayList<ImageView> advPics;

		public ViewPagerAdapter(ArrayList<ImageView> advPics) {
			super();
			this.advPics = advPics;
		}

		/**
		 * Removes the same view that instantiateItem added for this position.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) { // 销毁Item
			((ViewPager) container).removeView(advPics.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) { // 实例化Item
			((ViewPager) container).addView(advPics.get(position));

			return advPics.get(position);
		}

		@Override
		public int getCount() {
			return advPics.size(); // 返回数量
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * Caches a row's child views in the row's tag so findViewById runs only when a row is first
	 * inflated.
	 */
	static class ViewHolder {
		// 时间
		TimeView tv_count;
		// 视频
		UingVideoPlayer video;
		// 图片的父布局
		DecoratorPager adv_pager;
		// 描述
		TextView tv_com;
		// 所有
		RelativeLayout rl_fenshao;
		// 图片页码指示
		PointPageView arrow_point;
		/**
		 * Both image views end up hidden in each of the two binding branches.
		 */
		ImageView iv_video;
		ImageView mPlayBtnView;

	}

	/**
	 * Built as a field initializer, before the constructor body runs, so it already exists when
	 * start() first uses it. It ticks every second for up to 600 seconds.
	 */
	CountDownTimer cdt = new CountDownTimer(600000, 1000) { // 参数依次为总时长,和计时的时间间隔

		@Override
		public void onTick(long millisUntilFinished) {
			// 发布满600秒的帖子从列表中移除，列表为空时关闭页面

			for (int i = 0; i < mData.size(); i++) {
				// A post is removed on the first tick where its age in whole seconds is 600 or more.
				// list and mData are indexed with the same i, so they must stay aligned.
				if (Math.abs(System.currentTimeMillis() - mData.get(i).getCreationTime()) / 1000 >= 600) {
					// The countdown entry is removed under the lock, and later entries are
					// renumbered to their new positions.
					synchronized (list) {
						list.remove(list.get(i));
						for (int j = i; j < list.size(); j++) list.get(j).setIndex(j);
					}
					mData.remove(mData.get(i));
					notifyThis();
					// Stepping back makes the next pass check the post that shifted into position
					// i.
					i--;
				}
				// When the last post is removed, the timer stops itself and calls the activity's
				// destoryView.
				if (mData.size() == 0) {
					cdt.cancel();
					mContext.destoryView();
				}
			}

		}

		// Does nothing; all removals happen in onTick.
		@Override
		public void onFinish() {// 计时完毕时触发
		}
	};

	/**
	 * Empties mData and stops the worker thread after its current pass, and the timer with it.
	 */
	public void endcdt() {
		Log.e("====>", "关闭计时器===========================》");
		// Clears mData in place, so a list the constructor received from a caller is emptied as
		// well.
		mData.clear();
		flag = false;
		cdt.cancel();
	}

	/**
	 * Raised by the worker thread each time a countdown entry drops from 1 to 0.
	 */
	int result = 0;

}
