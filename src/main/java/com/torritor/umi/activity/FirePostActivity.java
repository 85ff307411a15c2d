/*
 * Shows a paged list of hot topics fetched from the server, fading rows as the list scrolls.
 * loadPosts requests page current_page. On success it either shows the empty image when nothing
 * came back, or creates or refills the adapter for page 0 and appends for later pages, deriving
 * totalpage from the reported total. Tapping the title image or coming back with result 101
 * reloads page 0, while result 102 swaps an edited topic into place. Media playback follows the
 * activity's resume, pause and destroy, and the adapter's endcdt runs on destroy.
 */
package com.torritor.umi.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.video.widget.MediaHelp;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torritor.enjoy.widget.XListView;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.AsyncTaskActivity;
import com.torritor.umi.adapter.FirePostsAdapter;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.model.JsonResponseCallback;
import com.torritor.umi.model.Topic;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FirePostActivity extends AsyncTaskActivity {
	private XListView vg_post;
	/**
	 * Zero-based page index sent in the request; 0 means the response replaces the list rather
	 * than extending it.
	 */
	private int current_page;
	private int totalpage;
	private ImageView iv_null;
	private FirePostsAdapter adapter;
	private RelativeLayout title;
	private View line_header;
	private ImageView title_left_btn;
	private ImageView title_iv;
	/**
	 * Items per request, and also the divisor used to turn the reported total into a page count.
	 */
	private final int PAGE_SIZE = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firepost);
		initView();
		initData();
	}

	private void initView() {
		vg_post = (XListView) findViewById(R.id.vg_post);
		vg_post.setPullRefreshEnable(false);
		vg_post.setPullLoadEnable(false);
		title = (RelativeLayout) findViewById(R.id.head);
		title.setBackgroundColor(Color.TRANSPARENT);
		line_header = findViewById(R.id.line_header);
		line_header.setVisibility(View.GONE);
		title_left_btn = (ImageView) findViewById(R.id.title_left_btn);
		title_iv = (ImageView) findViewById(R.id.title_iv);
		title_iv.setVisibility(View.VISIBLE);
		title_iv.setImageResource(R.drawable.nav_icon_fire2);
		title_left_btn.setVisibility(View.VISIBLE);
		title_left_btn.setImageResource(R.drawable.icon_back);
		title_left_btn.setOnClickListener(this);
		title_iv.setOnClickListener(this);
		iv_null = (ImageView) findViewById(R.id.iv_null);
		vg_post.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (adapter == null) {
					return;
				}
				// indexPoistion remembers the last first-visible index, so the fades rerun only
				// when the top row changes and not on every scroll callback.
				if (adapter.indexPoistion != firstVisibleItem) {
					adapter.indexPoistion = firstVisibleItem;

					// Only on-screen children are visited. getPositionForView maps each one to its
					// list position, and only the child at firstVisibleItem + 1 gets
					// isPlayAnimation true.
					for (int i = 0; i < vg_post.getChildCount(); i++) {
						startAnimation(
								vg_post.getChildAt(i),
								(adapter.indexPoistion + 1) == vg_post
										.getPositionForView(vg_post
												.getChildAt(i)));
					}
				}
			}
		});
	}

	@SuppressLint("NewApi")
	private View startAnimation(View img, boolean isPlayAnimation) {

		if (img == null) {
			return img;
		}
		// View.animate() exists only from API 12, so API 11 and below fall back to a 500 ms
		// AlphaAnimation; the NewApi suppression covers the other branch.
		if (Build.VERSION.SDK_INT <= 11) {
			// API 11 及以下
			AnimationSet localAnimationSet = new AnimationSet(true);
			Animation localAnimation;
			if (isPlayAnimation) {
				localAnimation = new AlphaAnimation(1.0F, 0.3F);

			} else {
				localAnimation = new AlphaAnimation(0.3F, 1.0F);

			}

			localAnimationSet.addAnimation(localAnimation);
			localAnimationSet.setDuration(500);
			img.startAnimation(localAnimationSet);

		} else {
			// API 11 以上
			ViewPropertyAnimator localViewPropertyAnimator;
			// On newer APIs the chosen row animates to full opacity and every other visible row to
			// 0.3, both over 500 ms.
			if (isPlayAnimation) {
				localViewPropertyAnimator = img.animate().alpha(1.0F)
						.setDuration(500);

			} else {
				localViewPropertyAnimator = img.animate().alpha(0.3F)
						.setDuration(500);

			}
			localViewPropertyAnimator.setStartDelay(0).start();
		}
		return img;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			// Code 101 is the same result this activity treats as reload-from-page-0 in
			// onActivityResult.
			setResult(101);
			finish();
			break;
		case R.id.title_iv:
			// Resetting to page 0 makes onSuccess replace the adapter contents instead of
			// appending.
			current_page = 0;
			loadPosts();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void initData() {
		loadPosts();
	}

	/**
	 * 获取用户可见热门贴子
	 */
	private void loadPosts() {
		getAuthoriedIon(
				"http://www.app.example/umiclient/topics/burnTopics?page="
						+ current_page + "&size=" + PAGE_SIZE).asJsonObject()
				.setCallback(new JsonResponseCallback(this) {

					@Override
					public void onSuccess(JsonObject result) {
						hideProgressBar();
						Type type = new TypeToken<ArrayList<Topic>>() {
						}.getType();
						JsonResponse<ArrayList<Topic>> jsonResponse = new JsonResponse<ArrayList<Topic>>(
								result, type);
						if (jsonResponse.isSuccess()) {
							vg_post.stopLoadMore();
							vg_post.stopLoadMore();
							vg_post.stopRefresh();
							vg_post.stopLoadMore();
							// The empty image is shown only when the total is 0 and the returned
							// list is also empty.
							if (jsonResponse.getTotal() == 0
									&& jsonResponse.getData().size() == 0) {
								iv_null.setVisibility(View.VISIBLE);
								vg_post.setVisibility(View.GONE);
							} else {
								iv_null.setVisibility(View.GONE);
								vg_post.setVisibility(View.VISIBLE);
								// Rounds the page count up, e.g. total 31 gives 31 % 15 = 1, so
								// totalpage = 31 / 15 + 1 = 3; total 30 gives remainder 0 and
								// totalpage = 2.
								int flag = Integer.parseInt(""
										+ jsonResponse.getTotal()) % PAGE_SIZE;
								if (flag > 0) {
									totalpage = Integer.parseInt(""
											+ jsonResponse.getTotal())
											/ PAGE_SIZE + 1;
								} else {
									totalpage = Integer.parseInt(""
											+ jsonResponse.getTotal())
											/ PAGE_SIZE;
								}

								if (jsonResponse.getData().size() > 0) {
									// Page 0 builds the adapter or clears and refills it, then
									// reattaches it; a later page appends and needs an adapter
									// from an earlier page 0.
									if (current_page == 0) {
										vg_post.stopLoadMore();
										if (adapter == null) {
											adapter = new FirePostsAdapter(
													FirePostActivity.this,
													jsonResponse.getData());
										} else {
											adapter.clear();
											adapter.setData(jsonResponse
													.getData());
										}
										vg_post.setAdapter(adapter);
									} else {
										vg_post.stopLoadMore();
										adapter.addData(jsonResponse.getData());
									}
								}
							}
						}

					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1001: result 101 reloads from page 0; result 102 carries the edited Topic under
		// "post", which replaces the first adapter item with the same id.
		if (requestCode == 1001) {
			if (resultCode == 101) {
				current_page = 0;
				loadPosts();
			} else if (resultCode == 102) {
				Bundle b = data.getExtras();
				Topic topic = (Topic) b.getSerializable("post");
				// Linear search by id; this path needs an existing adapter and a non-null extras
				// bundle.
				for (int i = 0; i < adapter.getData().size(); i++) {
					if (adapter.getData().get(i).getId().equals(
							topic.getId())) {
						adapter.setItem(topic, i);
						adapter.notifyThis();
						break;
					}
				}
			}
		}

	}
    @Override
	protected void onResume() {
		// MediaHelp is resumed and paused along with the activity, so playback stops while it is
		// in the background.
		MediaHelp.resume();
		super.onResume();
	}
    @Override
    protected void onPause() {
    	MediaHelp.pause();
    	super.onPause();
    }
	@Override
	protected void onDestroy() {
		Log.e("====>页面卸载 adapter= ", ""+adapter);
		if(adapter!=null){
			// endcdt runs only if an adapter exists, which happens after at least one non-empty
			// page 0 response.
			adapter.endcdt();	
		}
		MediaHelp.release();
		super.onDestroy();
	}
/**
 * Puts the screen in the same state as an empty response: the empty image is shown and the list
 * hidden.
 */
public void destoryView(){
	this.iv_null.setVisibility(View.VISIBLE);
	this.vg_post.setVisibility(View.GONE);
}
}
