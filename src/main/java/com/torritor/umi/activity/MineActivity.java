/*
 * Shows a user profile screen, either for the signed-in user or for another user passed in the
 * launching intent, with a blurred cover, avatar, counts and two paged tabs. onCreate picks the
 * user and requests fresh details; only a successful response binds views and wires listeners, in
 * the order findId, initListener, initTab, initStatus. A full pull-down on the collapsing header
 * later fetches again and repaints through reFresh. The shared `user` field is replaced by each
 * successful server response and changed in place by the follow, block and post-visibility actions
 * and by cover uploads. The own profile offers edit, settings and a cover upload (crop, OSS
 * upload, server update); another user's profile offers a chat and an avatar menu.
 */
package com.torritor.umi.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ToxicBakery.viewpager.transforms.ZoomInTransformer;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.JsonObject;
import com.jaeger.library.StatusBarUtil;
import com.koushikdutta.async.future.FutureCallback;
import com.lzy.imagepicker.bean.ImageItem;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.torritor.enjoy.dialog.MyDialog;
import com.torritor.enjoy.model.TabEntity;
import com.torritor.enjoy.widget.DbtnLinster;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.AsyncTaskActivity;
import com.torritor.umi.adapter.MyFragmentPagerAdapter;
import com.torritor.umi.behavior.AppBarLayoutOverScrollViewBehavior;
import com.torritor.umi.dialog.ActionDialog;
import com.torritor.umi.dialog.MenuItem;
import com.torritor.umi.fragment.MineGridFragment;
import com.torritor.umi.fragment.MinePostsFragment;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.model.JsonResponseCallback;
import com.torritor.umi.model.User;
import com.torritor.umi.service.OssService;
import com.torritor.umi.util.TastyToast;
import com.torritor.umi.widget.CircleImageView;
import com.torritor.umi.widget.MineController;
import com.torritor.umi.widget.MineDialog;
import com.torritor.umi.widget.MineLoading;
import com.torritor.umi.widget.MyAlertDialog;
import com.torritor.umi.widget.NoScrollViewPager;
import com.torritor.umi.widget.RoundProgressBar;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Views registered with setOnClickListener(this) are routed to the onClick override further down,
 * so the class acts as a View.OnClickListener through its base type. The base type also supplies
 * getAuthoriedIon, the swipe-back layout and hideProgressBar.
 */
public class MineActivity extends AsyncTaskActivity{
	/**
	 * Request code for the edit-profile screen; onActivityResult matches it together with result
	 * code 500 to read the edited fields back.
	 */
	private static int REQUSET = 111;
	private Toolbar mToolBar;
	private AppBarLayout mAppBarLayout;
	private TextView msg;
	private TextView iv_edit;
	private TextView tv_fans_num;
	private TextView tv_follow_num;
	private TextView tv_follow;
	private TextView tv_fans;
	private ViewGroup titleCenterLayout;
	private CommonTabLayout mTablayout;
	private NoScrollViewPager mViewPager;
	private List<Fragment> fragments;
	private CircleImageView mAvater;
	private RoundProgressBar progressBar;
	/**
	 * Defaults to true when the intent carries no "isYourself" extra, so a bare launch shows the
	 * signed-in user.
	 */
	private boolean isYourself = true;
	private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
	public AnimationDrawable animationDrawable;
	/**
	 * Holds the last header state passed to groupChange: 0 while the header is partly collapsed, 1
	 * when fully expanded and 2 when fully collapsed.
	 */
	private int lastState = 1;
	private ImageView iv_bg;
	/**
	 * Image chosen for the cover. onActivityResult sets it, and addPhotos reads its path and name,
	 * so it must be set before addPhotos runs.
	 */
	ImageItem selectedAvatar;
	private TextView title_uc_title;    //标题title
	private CircleImageView title_uc_avater;  //标题头像
	private TextView uc_nickname_tv;    //用户昵称
	private MineLoading mine_loading;  //加载条
	/**
	 * Gate for pull-to-refresh. It is cleared when a refresh is queued and set again by `handler`
	 * three seconds later, so at most one refresh starts in that window.
	 */
	public boolean isOne = true;
	ArrayList<ImageItem> images = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
 		// The action bar is hidden before super.onCreate and setContentView, so the layout's own
 		// Toolbar is the only title bar.
 		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		// Selects the mode that every other method branches on: the signed-in user's profile or
		// someone else's.
		isYourself = getIntent().getBooleanExtra("isYourself", true);
		if (isYourself) {
			getSwipeBackLayout().setEnableGesture(false);
			user = MyApplication.getCurrentUser();
			// Views are bound only in the success path of getUserInfo's callback. Until that
			// response arrives, every view field and mine_loading are still null.
			getUserInfo(false);
		} else {
			getSwipeBackLayout().setEnableGesture(true);
			// Another user's profile needs a serialized User under the key "User" in the intent
			// extras; only its id is used before the server copy replaces it.
			user = (User) getIntent().getExtras().getSerializable("User");
			getUserInfo(false);
		}
	}


	@Override
	public void onBackPressed() {
		// Gives the video player the first chance to handle back, for example to leave full
		// screen. The activity handles the key only when backPress returns false.
		if(!JCVideoPlayer.backPress()){
			super.onBackPressed();
		}
	}

	/**
	 * Each call appends two entries to mTabEntities, so it must run once per screen setup. The
	 * returned titles (posts, album) line up by index with getFragments.
	 */
	public String[] getNames() {
		String[] mNames = {"帖子", "相册"};
		for (String name : mNames) {
			mTabEntities.add(new TabEntity(name));
		}
		return mNames;
	}

	/**
	 * Index 0 is the posts list and index 1 the album grid. The refresh handler passes this index
	 * to MineController, so the order must match getNames.
	 */
	public List<Fragment> getFragments() {
		List<Fragment> fragments = new ArrayList<>();
		fragments.add(MinePostsFragment.newInstance(isYourself,user));
		fragments.add(MineGridFragment.newInstance(isYourself,user));
		return fragments;
	}

	/**
	 * Binds every view, fills them from `user` and sets up the mode-specific controls. It runs
	 * once, from the first successful detail response, before initListener, initTab and initStatus
	 * use the same fields.
	 */
	private void findId() {
		title_uc_title = (TextView) findViewById(R.id.title_uc_title);
		title_uc_avater = (CircleImageView) findViewById(R.id.title_uc_avater);
		progressBar = (RoundProgressBar) findViewById(R.id.uc_progressbar);
		mMsgIv = (ImageView) findViewById(R.id.uc_msg_iv);
		mMsgIv.setImageResource(R.drawable.me_loading_list);
		// The cast works only because the drawable set on the line above is an animation list; any
		// other drawable there would throw ClassCastException.
		animationDrawable = (AnimationDrawable)mMsgIv.getDrawable();
		iv_bg = (ImageView) findViewById(R.id.iv_bg);
		mine_loading = (MineLoading) findViewById(R.id.mine_loading);
		mToolBar = (Toolbar) findViewById(R.id.toolbar);
		titleContainer = (ViewGroup) findViewById(R.id.title_layout);
		mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
		titleCenterLayout = (ViewGroup) findViewById(R.id.title_center_layout);
		msg = (TextView) findViewById(R.id.frag_uc_msg_tv);
		back_left_btn = (ImageView) findViewById(R.id.back_left_btn);

		mAvater = (CircleImageView) findViewById(R.id.uc_avater);
		uc_nickname_tv = (TextView) findViewById(R.id.frag_uc_nickname_tv);
		iv_gender = (ImageView) findViewById(R.id.iv_gender);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_sign = (TextView) findViewById(R.id.tv_sign);
		iv_edit = (TextView) findViewById(R.id.iv_edit);
		tv_location = (TextView) findViewById(R.id.tv_location);
		tv_follow = (TextView) findViewById(R.id.tv_follow);
		tv_follow_num = (TextView) findViewById(R.id.tv_follow_num);
		tv_fans = (TextView) findViewById(R.id.tv_fans);
		tv_fans_num = (TextView) findViewById(R.id.tv_fans_num);


		mTablayout = (CommonTabLayout) findViewById(R.id.uc_tablayout);
		mViewPager = (NoScrollViewPager) findViewById(R.id.uc_viewpager);
		// Passing `this` sends these six clicks to the onClick switch; each view id must have a
		// case there to do anything.
		iv_bg.setOnClickListener(this);
		back_left_btn.setOnClickListener(this);
		msg.setOnClickListener(this);
		iv_edit.setOnClickListener(this);
		tv_follow.setOnClickListener(this);
		tv_fans.setOnClickListener(this);

		if (user != null) {
			// The cover uses the back image when the user has one and falls back to the avatar
			// otherwise, blurred with radius 10 in both cases.
			if( user.getBackImgsUrl() != null) {
				if (!user.getBackImgs().equals(iv_bg.getTag())) {
					// Glide 3 keeps its request in the view tag and rejects a view whose tag holds
					// another object, so the tag is cleared before into(). The URL is written back
					// afterwards so the next comparison can skip reloading an unchanged image.
					iv_bg.setTag(null);
					Glide.with(this).load(user.getBackImgsUrl()).dontAnimate()
							.diskCacheStrategy(DiskCacheStrategy.SOURCE).bitmapTransform(new BlurTransformation(this, 10)).into(iv_bg);
					iv_bg.setTag(user.getBackImgsUrl());

				}
			}else{
				if (user.getAvatarUrl() != null
						&& !user.getAvatarUrl().equals(iv_bg.getTag())) {
					iv_bg.setTag(null);
					Glide.with(this).load(user.getAvatarUrl()).dontAnimate()
							.diskCacheStrategy(DiskCacheStrategy.SOURCE).bitmapTransform(new BlurTransformation(this, 10)).into(iv_bg);
					iv_bg.setTag(user.getAvatarUrl());

				}
			}
			// The title-bar avatar and the large avatar each keep their own tag, so each reloads
			// only when its own last URL differs.
			if (user.getAvatarUrl() != null) {
				if (!user.getAvatarUrl().equals(title_uc_avater.getTag())) {
					title_uc_avater.setTag(null);
					Glide.with(this).load(user.getAvatarUrl()).dontAnimate()
							.diskCacheStrategy(DiskCacheStrategy.SOURCE)
							.into(title_uc_avater);
					title_uc_avater.setTag(user.getAvatarUrl());
				}

				if (!user.getAvatarUrl().equals(mAvater.getTag())) {
					mAvater.setTag(null);
					Glide.with(this).load(user.getAvatarUrl()).dontAnimate()
							.diskCacheStrategy(DiskCacheStrategy.SOURCE)
							.into(mAvater);
					mAvater.setTag(user.getAvatarUrl());
				}
			}
		}
		if(user != null && user.getUsername() != null) {
			title_uc_title.setText(user.getNickname());
			uc_nickname_tv.setText(user.getNickname());
			// A gender flag of 1 shows the female icon; any other value shows the male icon.
			if(user.getGender().getFlag() == 1)iv_gender.setImageResource(R.drawable.me_icon_woman);
			else iv_gender.setImageResource(R.drawable.icon_man2);
		}
		if(user != null){
			// Age is drawn here only. reFresh leaves this text alone, and it changes again only
			// after an edit result.
			tv_age.setText(user.getAge()+"岁");
		}
		if(user != null){
			// Counts go through string concatenation, so 0 is shown as "0" rather than being read
			// as a resource id by setText(int).
			tv_follow_num.setText(""+user.getFollowingNum());
			tv_fans_num.setText(""+user.getFollowersNum());
		}
		if(user != null) {
			// Both null and an empty signature show the placeholder text asking the user to fill
			// one in.
			if (user.getSignature() != null&&!"".equals(user.getSignature())) {
				tv_sign.setText(user.getSignature());
			} else {
				tv_sign.setText("您还没填写个性签名...");
			}
		}

		if(user != null && user.getAddress() != null) {
			// Reads the last character of the location and drops it when it is a dash. For example
			// "China-" is shown as "China", while "China-Shanghai" is shown unchanged.
			String addr = user.getLocation().substring(user.getLocation().length() - 1, user.getLocation().length());
			if ("-".equals(addr)) {
				addr = user.getLocation().substring(0, user.getLocation().length() - 1);
				tv_location.setText(addr);
			} else {
				tv_location.setText(user.getLocation());
			}
		}

		// The own profile hides the back button, shows the settings entry and labels the button
		// "Edit". Another user's profile shows back, hides settings and labels the same button for
		// a private message.
		if(isYourself){
			back_left_btn.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
			iv_edit.setText("编辑");
		}else{
			// Removes the pager's margins on another user's profile. The cast needs the pager to
			// sit directly inside a LinearLayout.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
			lp.setMargins(0,0,0,0);
			mViewPager.setLayoutParams(lp);
			back_left_btn.setVisibility(View.VISIBLE);
			msg.setVisibility(View.GONE);
			iv_edit.setText("私信");
			// The menu is rebuilt on every tap, so each label and action reflects the follow,
			// block and see flags as they stand at that moment. The flags change only after a
			// server call succeeds.
			title_uc_avater.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final ActionDialog dialog = new ActionDialog(MineActivity.this);
					ArrayList<MenuItem> items = new ArrayList<>();
					MenuItem item1 = new MenuItem();
					if(user.isFollowing()) {
						item1.setMenuName("取消关注");
						item1.setMenuListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								new MyAlertDialog(MineActivity.this).builder().setMsg(getString(R.string.isguanzhu)).setPositiveButton(getString(R.string.commit), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Unfollowing asks for confirmation first. On success it
										// lowers the follower count by one and redraws it; for
										// example 12 becomes 11.
										getAuthoriedIon("http://api.server.example:8011/umiclient/users/unfollow").setBodyParameter("followUserId", user.getId()).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
											@Override
											public void onCompleted(Exception e, JsonObject result) {
												JsonResponse response = new JsonResponse(result);
												if (response.isSuccess()) {
													user.setFollowersNum(user.getFollowersNum() - 1);
													tv_fans_num.setText("" + user.getFollowersNum());
													user.setFollowing(false);
												}
											}
										});
									}
								}).setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								}).show();
							}
						});
					}else {
						item1.setMenuName(getString(R.string.guanzhu));
						item1.setMenuListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// Following needs no confirmation. The menu closes at once, and on
								// success the follower count goes up by one and the following flag
								// is set.
								getAuthoriedIon("http://api.server.example:8011/umiclient/users/follow").setBodyParameter("followUserId", user.getId()).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
									@Override
									public void onCompleted(Exception e, JsonObject result) {
										JsonResponse response = new JsonResponse(result);
										if (response.isSuccess()) {
											user.setFollowersNum(user.getFollowersNum() + 1);
											tv_fans_num.setText("" + user.getFollowersNum());
											user.setFollowing(true);

										}
									}
								});
							}
						});
					}
					items.add(item1);
					MenuItem item3 = new MenuItem();
					// The block label shows when isblock() is false, and the unblock label
					// otherwise. Each path asks for confirmation in a two-button dialog before
					// calling the server.
					if(!user.isblock()) {
						item3.setMenuName("拉黑");
						item3.setMenuListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								final MyDialog myDialog = new MyDialog(MineActivity.this);
								myDialog.setText(getString(R.string.dialog_title_block),
										getString(R.string.dialog_block));
								myDialog.setBt_ok_text("确定");
								myDialog.setBt_cancle_text("取消");
								myDialog.setOk_linster(new DbtnLinster() {
									@Override
									public void onClick(View v) {
										myDialog.dismiss();
										getAuthoriedIon("http://api.server.example:8011/umiclient/users/blocks").setBodyParameter("followUserId", user.getId()).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
											@Override
											public void onCompleted(Exception e, JsonObject result) {
												JsonResponse response = new JsonResponse(result);
												if (response.isSuccess()) {
													// Only the local flag and a toast change; the follow
													// state and counts are untouched.
													user.setBlock(true);
													TastyToast.makeText(MyApplication.getInstance().getApplicationContext(),"已拉黑", TastyToast.LENGTH_SHORT, 1);
												}
											}
										});
									}
								});
								myDialog.setCancle_linster(new DbtnLinster() {
									@Override
									public void onClick(View v) {
										myDialog.dismiss();
									}
								});
								myDialog.show();
							}
						});
					}else {
						item3.setMenuName("取消拉黑");
						item3.setMenuListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								final MyDialog myDialog = new MyDialog(MineActivity.this);
								myDialog.setText("是否确认取消拉黑？", "");
								myDialog.setBt_ok_text("确定");
								myDialog.setBt_cancle_text("取消");
								myDialog.setOk_linster(new DbtnLinster() {
									@Override
									public void onClick(View v) {
										myDialog.dismiss();
										getAuthoriedIon("http://api.server.example:8011/umiclient/users/unblock").setBodyParameter("blockUserId", user.getId()).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
											@Override
											public void onCompleted(Exception e, JsonObject result) {
												JsonResponse response = new JsonResponse(result);
												if (response.isSuccess()) {
													user.setBlock(false);
													TastyToast.makeText(MyApplication.getInstance().getApplicationContext(),"已取消拉黑", TastyToast.LENGTH_SHORT, 1);
												}
											}
										});
									}
								});
								myDialog.setCancle_linster(new DbtnLinster() {
									@Override
									public void onClick(View v) {
										myDialog.dismiss();
									}
								});
								myDialog.show();
							}
						});
					}
					items.add(item3);
					MenuItem item4 = new MenuItem();
					if(!user.isSee()) {
						item4.setMenuName(getString(R.string.dialog_notsee));
						item4.setMenuListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								new MyAlertDialog(MineActivity.this).builder().setMsg("是否确认不看ta的帖子？").setPositiveButton(getString(R.string.commit), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										getAuthoriedIon("http://api.server.example:8011/umiclient/users/unSeeItsTopics").setBodyParameter("blockUserId", user.getId()).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
											@Override
											public void onCompleted(Exception e, JsonObject result) {
												JsonResponse response = new JsonResponse(result);
												if (response.isSuccess()) {
													user.setSee(true);
												}
											}
										});
									}
								}).setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								}).show();
							}
						});
						// Showing the dialog sits at the end of both see branches, so the finished
						// menu always holds exactly three items: follow, block and see.
						items.add(item4);
						dialog.setItems(items);
						dialog.show();
					}else {
						item4.setMenuName(getString(R.string.dialog_see));
						item4.setMenuListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								new MyAlertDialog(MineActivity.this).builder().setMsg("是否确认看ta的帖子？").setPositiveButton(getString(R.string.commit), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										getAuthoriedIon("http://api.server.example:8011/umiclient/users/seeItsTopics").setBodyParameter("blockUserId", user.getId()).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
											@Override
											public void onCompleted(Exception e, JsonObject result) {
												JsonResponse response = new JsonResponse(result);
												if (response.isSuccess()) {
													user.setSee(false);
												}
											}
										});
									}
								}).setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								}).show();
							}
						});
						items.add(item4);
						dialog.setItems(items);
						dialog.show();
					}
				}
			});
			// The large avatar opens the same three-item menu as the title-bar avatar, with the
			// same endpoints and local flag updates.
			mAvater.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final ActionDialog dialog = new ActionDialog(MineActivity.this);
					ArrayList<MenuItem> items = new ArrayList<>();
					MenuItem item1 = new MenuItem();
					if(user.isFollowing()) {
						item1.setMenuName("取消关注");
						item1.setMenuListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								new MyAlertDialog(MineActivity.this).builder().setMsg(getString(R.string.isguanzhu)).setPositiveButton(getString(R.string.commit), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										getAuthoriedIon("http://api.server.example:8011/umiclient/users/unfollow").setBodyParameter("followUserId", user.getId()).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
											@Override
											public void onCompleted(Exception e, JsonObject result) {
												JsonResponse response = new JsonResponse(result);
												if (response.isSuccess()) {
													user.setFollowersNum(user.getFollowersNum() - 1);
													tv_fans_num.setText("" + user.getFollowersNum());
													user.setFollowing(false);
												}
											}
										});
									}
								}).setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								}).show();
							}
						});
					}else {
						item1.setMenuName(getString(R.string.guanzhu));
						item1.setMenuListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								getAuthoriedIon("http://api.server.example:8011/umiclient/users/follow").setBodyParameter("followUserId", user.getId()).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
									@Override
									public void onCompleted(Exception e, JsonObject result) {
										JsonResponse response = new JsonResponse(result);
										if (response.isSuccess()) {
											user.setFollowersNum(user.getFollowersNum() + 1);
											tv_fans_num.setText("" + user.getFollowersNum());
											user.setFollowing(true);
										}
									}
								});
							}
						});
					}

					items.add(item1);
					MenuItem item3 = new MenuItem();
					if(!user.isblock()) {
						item3.setMenuName("拉黑");
						item3.setMenuListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								final MyDialog myDialog = new MyDialog(MineActivity.this);
								myDialog.setText(getString(R.string.dialog_title_block),
										getString(R.string.dialog_block));
								myDialog.setBt_ok_text("确定");
								myDialog.setBt_cancle_text("取消");
								myDialog.setOk_linster(new DbtnLinster() {
									@Override
									public void onClick(View v) {
										myDialog.dismiss();
										getAuthoriedIon("http://api.server.example:8011/umiclient/users/blocks").setBodyParameter("followUserId", user.getId()).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
											@Override
											public void onCompleted(Exception e, JsonObject result) {
												JsonResponse response = new JsonResponse(result);
												if (response.isSuccess()) {
													user.setBlock(true);
													TastyToast.makeText(MyApplication.getInstance().getApplicationContext(),"已拉黑", TastyToast.LENGTH_SHORT, 1);
												}
											}
										});
									}
								});
								myDialog.setCancle_linster(new DbtnLinster() {
									@Override
									public void onClick(View v) {
										myDialog.dismiss();
									}
								});
								myDialog.show();
							}
						});
					}else {
						item3.setMenuName("取消拉黑");
						item3.setMenuListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								final MyDialog myDialog = new MyDialog(MineActivity.this);
								myDialog.setText("是否确认取消拉黑？", "");
								myDialog.setBt_ok_text("确定");
								myDialog.setBt_cancle_text("取消");
								myDialog.setOk_linster(new DbtnLinster() {
									@Override
									public void onClick(View v) {
										myDialog.dismiss();
										getAuthoriedIon("http://api.server.example:8011/umiclient/users/unblock").setBodyParameter("blockUserId", user.getId()).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
											@Override
											public void onCompleted(Exception e, JsonObject result) {
												JsonResponse response = new JsonResponse(result);
												if (response.isSuccess()) {
													user.setBlock(false);
													TastyToast.makeText(MyApplication.getInstance().getApplicationContext(),"已取消拉黑", TastyToast.LENGTH_SHORT, 1);
												}
											}
										});
									}
								});
								myDialog.setCancle_linster(new DbtnLinster() {
									@Override
									public void onClick(View v) {
										myDialog.dismiss();
									}
								});
								myDialog.show();
							}
						});
					}
					items.add(item3);
					MenuItem item4 = new MenuItem();
					if(!user.isSee()) {
						item4.setMenuName(getString(R.string.dialog_notsee));
						item4.setMenuListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								new MyAlertDialog(MineActivity.this).builder().setMsg("是否确认不看ta的帖子？").setPositiveButton(getString(R.string.commit), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										getAuthoriedIon("http://api.server.example:8011/umiclient/users/unSeeItsTopics").setBodyParameter("blockUserId", user.getId()).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
											@Override
											public void onCompleted(Exception e, JsonObject result) {
												JsonResponse response = new JsonResponse(result);
												if (response.isSuccess()) {
													user.setSee(true);
												}
											}
										});
									}
								}).setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								}).show();
							}
						});
						items.add(item4);
						dialog.setItems(items);
						dialog.show();
					}else {
						item4.setMenuName(getString(R.string.dialog_see));
						item4.setMenuListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								new MyAlertDialog(MineActivity.this).builder().setMsg("是否确认看ta的帖子？").setPositiveButton(getString(R.string.commit), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										getAuthoriedIon("http://api.server.example:8011/umiclient/users/seeItsTopics").setBodyParameter("blockUserId", user.getId()).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
											@Override
											public void onCompleted(Exception e, JsonObject result) {
												JsonResponse response = new JsonResponse(result);
												if (response.isSuccess()) {
													user.setSee(false);
												}
											}
										});
									}
								}).setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								}).show();
							}
						});
						items.add(item4);
						dialog.setItems(items);
						dialog.show();
					}
				}
			});
		}
	}
	/**
	 * 初始化TabLayout
	 */
	private void initTab() {
		// Builds the two tabs and their pages. It must run after findId, because it uses
		// mTablayout and mViewPager.
		fragments = getFragments();
		// getNames() runs as a constructor argument here, which fills mTabEntities before
		// setTabData reads it on the next line.
		MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments, getNames());
		mTablayout.setTabData(mTabEntities);

		mViewPager.setAdapter(myFragmentPagerAdapter);
		// Each page change is animated with a zoom-in transform.
		mViewPager.setPageTransformer(true, new ZoomInTransformer());
	}
	/**
	 * 初始化监听事件
	 */
	private void initListener() {
		mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				// Collapse fraction, from 0 when expanded to 1 when fully collapsed. With a scroll
				// range of 400 and an offset of -100 it is 0.25.
				float percent = Float.valueOf(Math.abs(verticalOffset)) / Float.valueOf(appBarLayout.getTotalScrollRange());
				if (titleCenterLayout != null && mAvater != null) {
					titleCenterLayout.setAlpha(percent);
					// The title fades in and the status bar darkens with the fraction: at 0.25 the
					// alpha is 0.25 and the status-bar alpha is (int)(255 × 0.25) = 63.
					StatusBarUtil.setTranslucentForImageView(MineActivity.this, (int) (255.0f * percent), null);
					// The exact values 0 and 1 mark the fully expanded and fully collapsed states.
					// At full collapse the large avatar is hidden, and any value in between shows
					// it again.
					if (percent == 0) {
						groupChange(1f, 1);
					} else if (percent == 1f) {
						if(mAvater.getVisibility() != View.GONE) {
							mAvater.setVisibility(View.GONE);
						}
						groupChange(1f,2);
					} else {
						if(mAvater.getVisibility() != View.VISIBLE) {
							mAvater.setVisibility(View.VISIBLE);
						}
						groupChange(percent,0);
					}
				}
			}
		});
		// This cast works only if the layout gives the AppBarLayout an
		// AppBarLayoutOverScrollViewBehavior; any other behavior throws ClassCastException here.
		AppBarLayoutOverScrollViewBehavior myAppBarLayoutBehavoir = (AppBarLayoutOverScrollViewBehavior) ((CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams()).getBehavior();
		myAppBarLayoutBehavoir.setOnProgressChangeListener(new AppBarLayoutOverScrollViewBehavior.onProgressChangeListener() {
			@Override
			public void onProgressChange(float progress,boolean isRelease) {
				// Over-scroll progress from 0 to 1 maps to degrees of the round bar: 0.5 draws 180
				// of 360.
				progressBar.setProgress((int) (360 * progress));
				// pulling down fully and releasing triggers a single refresh
				if (progress == 1f && !progressBar.isSpinning && isRelease){
					// Clearing isOne before queuing stops further release events from queuing more
					// refreshes until `handler` sets it back.
					if(isOne) {
						isOne = false;
						// The refresh starts 200 ms after the release rather than inside the
						// behavior callback.
						refreshHandler.sendEmptyMessageDelayed(0, 200);
					}
				}
			}
		});
		mTablayout.setOnTabSelectListener(new OnTabSelectListener() {
			@Override
			public void onTabSelect(int position) {
				// The tab and pager listeners keep the two in step in both directions: tapping a
				// tab moves the pager, and a page swipe selects the tab.
				mViewPager.setCurrentItem(position);
			}

			@Override
			public void onTabReselect(int position) {

			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				mTablayout.setCurrentTab(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}
	/**
	 * 状态栏沉浸
	 */

	private void initStatus() {
		// On API 19 and later the status bar becomes transparent over the header. Both the title
		// container and the toolbar get a top margin equal to its height, so they are not drawn
		// under it.
		if (Build.VERSION.SDK_INT >= 19) {
			StatusBarUtil.setTransparentForImageView(MineActivity.this, null);
			int statusBarHeight = getStatusBarHeight(this);
			CollapsingToolbarLayout.LayoutParams rllp= (CollapsingToolbarLayout.LayoutParams) titleContainer.getLayoutParams();
			rllp.topMargin = statusBarHeight;
			titleContainer.setLayoutParams(rllp);
			CollapsingToolbarLayout.LayoutParams toolbar = (CollapsingToolbarLayout.LayoutParams) mToolBar.getLayoutParams();
			toolbar.topMargin = statusBarHeight;
			mToolBar.setLayoutParams(toolbar);

		}
	}

	private int getStatusBarHeight(Context context) {
		// Looks up the system dimension "status_bar_height". If the lookup returns 0,
		// getDimensionPixelSize throws Resources.NotFoundException.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return context.getResources().getDimensionPixelSize(resourceId);
	}

	/**
	 * Switches the back icon and pager swiping for the header state chosen in the offset listener.
	 */
	public void groupChange(float alpha,int state){
		lastState = state;
		switch (state) {
			case 0:
				if(lastState !=0) back_left_btn.setImageResource(R.drawable.bt_back);
				// While the header is partly collapsed, the pager is locked against horizontal
				// swipes.
				mViewPager.setNoScroll(true);
				break;
			case 1:
				// Expanded and collapsed both allow swiping and differ only in the back icon.
				back_left_btn.setImageResource(R.drawable.back);
				mViewPager.setNoScroll(false);
				break;
			case 2:
				back_left_btn.setImageResource(R.drawable.bt_back);
				mViewPager.setNoScroll(false);
				break;
		}
	}

	public ImageView back_left_btn;   //后退按钮
	private TextView tv_age;   //年龄
	private TextView tv_sign;   //个性签名
	private TextView tv_location;   //地理位置
	public ImageView mMsgIv;   // 消息提示（红点、loading）
	public ImageView iv_gender;  //用户性别
	public ViewGroup titleContainer;   //标题
	private User user;
	/**
	 * Runs three seconds after a refresh starts: it hides the loading view and re-arms isOne. It
	 * depends on time, not on the detail request finishing.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mine_loading.setVisibility(View.GONE);
			isOne = true;
			super.handleMessage(msg);
		}
	};
	/**
	 * Starts a refresh: it shows the loading view and schedules its hiding. It then refetches the
	 * profile in refresh mode, which ends in reFresh, and tells the MineController listeners which
	 * page index is showing.
	 */
	private Handler refreshHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mine_loading.setVisibility(View.VISIBLE);
			handler.sendEmptyMessageDelayed(0,3000);
			getUserInfo(true);
			MineController.getInstance().notifyListeners(mViewPager.getCurrentItem());
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		// Handles the clicks registered in findId. The settings, cover and edit actions check
		// isYourself again even though only the own profile shows some of these controls.
		switch (v.getId()) {
			case R.id.back_left_btn:
				finish();
				break;
			case R.id.frag_uc_msg_tv:  //设置
				if(isYourself) {
					Intent intent = new Intent(this, SettingActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.iv_bg:
				// Only the own profile can change the cover. The dialog's positive button opens
				// the cropper, and the result returns through onActivityResult.
				if(isYourself) {
					new MineDialog(MineActivity.this).builder().setMsg(getString(R.string.mine_photo) )
							.setPositiveButton (new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									pickAvatar();
								}
							})

							.show();
				}
				break;
			case R.id.iv_edit:
				if(isYourself) {
					Intent intent = new Intent(this, EditInformationActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("user", user);
					intent.putExtras(mBundle);
					// Opens the edit screen with the current user serialized under "user". Its
					// result is read only when it returns request code 111 and result code 500.
					startActivityForResult(intent, REQUSET);
				}else{
					// On another user's profile the same button opens a private chat, keyed by
					// username and titled by nickname, when the chat client instance is available.
					if(RongIM.getInstance() != null)
						RongIM.getInstance().startConversation(this, Conversation.ConversationType.PRIVATE, user.getUsername(), user.getNickname());
				}
				break;
			case R.id.tv_fans:
				Intent fansIntent = new Intent(this, FollowingActivity.class);
				// The fans list uses activityType 1 and the following list uses activityType 0.
				// Both pass the profile's id, and the extra value (fensi1 or fensi2) tells the own
				// profile from another.
				if(isYourself) {
					fansIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					fansIntent.putExtra("activityType",1);
					fansIntent.putExtra("userId", user.getId());
					fansIntent.putExtra("fensi","fensi1");
					startActivity(fansIntent);
				}else{
					fansIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					fansIntent.putExtra("activityType",1);
					fansIntent.putExtra("userId", user.getId());
					fansIntent.putExtra("fensi","fensi2");
					startActivity(fansIntent);
				}
				break;
			case R.id.tv_follow:
				Intent followingIntent  = new Intent(this, FollowingActivity.class);
				if(isYourself) {
					followingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					followingIntent.putExtra("activityType",0);
					followingIntent.putExtra("userId", user.getId());
					followingIntent.putExtra("guanzhu","guanzhu1");
					startActivity(followingIntent);
				}else{
					followingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					followingIntent.putExtra("activityType",0);
					followingIntent.putExtra("userId", user.getId());
					followingIntent.putExtra("guanzhu","guanzhu2");
					startActivity(followingIntent);
				}
				break;
		}
	}

	private void pickAvatar() {
		// Opens the cropper with a rectangular frame, guidelines on and a requested output of 400
		// by 400. The result comes back to onActivityResult under
		// CROP_IMAGE_ACTIVITY_REQUEST_CODE.
		CropImage.activity().setGuidelines(CropImageView.Guidelines.ON)
				.setActivityTitle("选择封面")
				.setCropShape(CropImageView.CropShape.RECTANGLE)
				.setCropMenuCropButtonTitle("完成")
				.setRequestedSize(400,400)
				.start(this);
				}

	/**
	 * Uploads selectedAvatar to object storage and then records its name as the user's back image
	 * on the server. It uses whatever selectedAvatar holds at call time.
	 */
	private void addPhotos() {
		String path = selectedAvatar.path;
				// The storage key joins the user id and the image name: id "42" with name
				// "beijingcrop.jpg" gives "42-beijingcrop.jpg".
				String ossKey = user.getId() + "-" + selectedAvatar.name;
				OssService ossService = MyApplication.getOssService();
				ossService.asyncPutImage(ossKey, path, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
					@Override
					public void onSuccess(PutObjectRequest request, PutObjectResult result) {
						// The local user takes the new name as soon as the upload succeeds, before
						// the server update below answers.
						user.setBackImgs(selectedAvatar.name);
						getAuthoriedIon("http://api.server.example:8011/umiclient/users/updateBackImgs").setBodyParameter("path", selectedAvatar.name).asJsonObject().setCallback(new JsonResponseCallback(MineActivity.this) {
							@Override
							public void onSuccess(JsonObject result) {
								JsonResponse<User> response = new JsonResponse(result, User.class);
								if (response.isSuccess()) {
									// A successful server reply replaces `user` and stores it as
									// the application's saved user.
									user = response.getData();
									MyApplication.getInstance().saveUser(user);
								}
							}
						});
					}

					@Override
					public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
						// A failed upload only hides the progress bar. The cover already shows the
						// local bitmap, and the user keeps its old back image name.
						hideProgressBar();
					}
				});

				}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Edit result: the views are redrawn from the returned bundle instead of refetching;
		// `user` itself is not changed here.
		if(requestCode == REQUSET  && resultCode == 500) {
			Bundle bunble = data.getBundleExtra("key_info");
			String avatar = bunble.getString("avatar");
			String country = bunble.getString("country");
			String city = bunble.getString("city");
			String nickname = bunble.getString("nickname");
			int gender = bunble.getInt("gender");
			int age = bunble.getInt("age");
			String signature = bunble.getString("signature");
			uc_nickname_tv.setText(nickname);
			title_uc_title.setText(nickname);
			if(gender == 1)iv_gender.setImageResource(R.drawable.me_icon_woman);
			else iv_gender.setImageResource(R.drawable.icon_man2);
			tv_age.setText(age+"岁");
			// An empty city shows only the country. Otherwise the text is "country-city", for
			// example "China-Shanghai".
			if("".equals(city)) tv_location.setText(country);
			else tv_location.setText(country+"-"+city);
			// The cover still follows the user's back image when there is one; only without one
			// does it switch to the newly returned avatar.
			if(user.getBackImgsUrl() != null) {
				if (!user.getBackImgsUrl().equals(iv_bg.getTag())) {
					iv_bg.setTag(null);
					Glide.with(this).load(user.getBackImgsUrl()).dontAnimate()
							.diskCacheStrategy(DiskCacheStrategy.SOURCE).bitmapTransform(new BlurTransformation(this, 10)).into(iv_bg);
					iv_bg.setTag(user.getBackImgsUrl());

				}
			}else {

				if (!avatar.equals(iv_bg.getTag())) {
					iv_bg.setTag(null);
					Glide.with(this).load(avatar).dontAnimate()
							.diskCacheStrategy(DiskCacheStrategy.SOURCE).bitmapTransform(new BlurTransformation(this, 10)).into(iv_bg);
					iv_bg.setTag(avatar);

				}
			}
			// The tag comparison needs `avatar` to be non-null, since equals is called on it.
			if (!avatar.equals(title_uc_avater.getTag())) {
				title_uc_avater.setTag(null);
				Glide.with(this).load(avatar).dontAnimate()
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.into(title_uc_avater);
				title_uc_avater.setTag(avatar);
			}

			if (!avatar.equals(mAvater.getTag())) {
				mAvater.setTag(null);
				Glide.with(this).load(avatar).dontAnimate()
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.into(mAvater);
				mAvater.setTag(avatar);
			}

			if(!"".equals(signature) && signature != null) tv_sign.setText(signature);
			else tv_sign.setText("您还没填写个性签名...");
		}else if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
			// Crop result. A bitmap is decoded and uploaded only when the cropper returns
			// RESULT_OK.
			CropImage.ActivityResult result = CropImage.getActivityResult(data);
			if (resultCode == RESULT_OK) {
				selectedAvatar = new ImageItem();
				String path = result.getUri().getPath();
				// The upload name is "beijing" followed by the cropped file's name: path
				// "/cache/crop123.jpg" gives "beijingcrop123.jpg".
				selectedAvatar.name = "beijing" + path.substring(path.lastIndexOf("/") + 1);
				selectedAvatar.path = path;
				Bitmap myBitmap = BitmapFactory.decodeFile(path);
				// The decoded file is shown at once, so the cover updates before the upload
				// finishes.
				iv_bg.setImageBitmap(myBitmap);
				addPhotos();
			}
		}else if(resultCode ==  1004 && data != null && requestCode == 100){
			// For result code 1004 on request 100, the first item of the returned list becomes the
			// cover and goes through the same show-then-upload path.
			images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
			selectedAvatar = images.get(0);
			Bitmap myBitmap = BitmapFactory.decodeFile(selectedAvatar.path);
			iv_bg.setImageBitmap(myBitmap);
			addPhotos();
		}
	}
	@Override
	protected void onDestroy() {
		// Drops pending refresh and hide messages, so neither runs against this activity's views
		// after it is destroyed.
		handler.removeCallbacksAndMessages(null);
		refreshHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// A video that is playing is paused by clicking its start button, and one still preparing
		// is released. All players are then released in every case.
		if(MyApplication.instance.VideoPlaying != null) {
			if (MyApplication.instance.VideoPlaying.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING) {
				MyApplication.instance.VideoPlaying.startButton.performClick();
			} else if (MyApplication.instance.VideoPlaying.currentState == JCVideoPlayer.CURRENT_STATE_PREPARING) {
				JCVideoPlayer.releaseAllVideos();
			}
		}
		JCVideoPlayer.releaseAllVideos();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// on the own profile, back sends the app to the home screen
		if(keyCode == KeyEvent.KEYCODE_BACK && isYourself){
			// The home intent returns true below, so the key is consumed and this activity stays
			// alive in the background.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			flag = true;
		}else flag = super.onKeyDown(keyCode, event);
		return flag;
	}


	private void getUserInfo(final boolean isRefresh) {
		 // Requests the profile's details by the current user id, so `user` must be non-null
		 // before this runs.
		 getAuthoriedIon("http://api.server.example:8011/umiclient/users/detail?userId=" + user.getId()).asJsonObject().setCallback(new JsonResponseCallback(this) {
			 @Override
			 public void onSuccess(JsonObject result) {
				 JsonResponse<User> response = new JsonResponse(result, User.class);
				 if (response.isSuccess()) {
					 // The server copy replaces the shared `user`, which every later view update
					 // and menu action reads.
					 user = response.getData();
					 // Only when the profile belongs to the signed-in user is the fresh copy saved
					 // in the application.
					 if(user.getId().equals(MyApplication.getCurrentUser().getId())) {
						 MyApplication.getInstance().saveUser(user);
						 // Refresh mode only repaints views that are already bound. First-load
						 // mode binds and wires everything once; calling it twice would add
						 // duplicate listeners and tab entries.
						 if(isRefresh) {
							 reFresh();
						 }else {
							 findId();
							 initListener();
							 initTab();
							 initStatus();
						 }
					 }else {
				 		if (isRefresh) {
							reFresh();
						} else {
							findId();
							initListener();
							initTab();
							initStatus();
						}
					}
				 }
			 }
		 });
	}

	/**
	 * Repaints the bound views from the current `user` with the same tag checks as findId. It
	 * leaves the age text, listeners and tabs as they are.
	 */
	public void reFresh() {


		if(user != null){
			if( user.getBackImgsUrl() != null) {
				if (!user.getBackImgsUrl().equals(iv_bg.getTag())) {
					iv_bg.setTag(null);
					Glide.with(this).load(user.getBackImgsUrl()).dontAnimate()
							.diskCacheStrategy(DiskCacheStrategy.SOURCE).bitmapTransform(new BlurTransformation(this, 10)).into(iv_bg);
					iv_bg.setTag(user.getBackImgsUrl());

				}
			}else{
				if (user.getAvatarUrl() != null
						&& !user.getAvatarUrl().equals(iv_bg.getTag())) {
					iv_bg.setTag(null);
					Glide.with(this).load(user.getAvatarUrl()).dontAnimate()
							.diskCacheStrategy(DiskCacheStrategy.SOURCE).bitmapTransform(new BlurTransformation(this, 10)).into(iv_bg);
					iv_bg.setTag(user.getAvatarUrl());

				}
			}
			if (user.getAvatarUrl() != null) {
				if (!user.getAvatarUrl().equals(title_uc_avater.getTag())) {
					title_uc_avater.setTag(null);
					Glide.with(this).load(user.getAvatarUrl()).dontAnimate()
							.diskCacheStrategy(DiskCacheStrategy.SOURCE)
							.into(title_uc_avater);
					title_uc_avater.setTag(user.getAvatarUrl());
				}

				if (!user.getAvatarUrl().equals(mAvater.getTag())) {
					mAvater.setTag(null);
					Glide.with(this).load(user.getAvatarUrl()).dontAnimate()
							.diskCacheStrategy(DiskCacheStrategy.SOURCE)
							.into(mAvater);
					mAvater.setTag(user.getAvatarUrl());
				}
			}
		}
		if(user != null && user.getUsername() != null) {
			title_uc_title.setText(user.getNickname());
			uc_nickname_tv.setText(user.getNickname());
			if(user.getGender().getFlag() == 1)iv_gender.setImageResource(R.drawable.me_icon_woman);
			else iv_gender.setImageResource(R.drawable.icon_man2);
		}
		if(user != null){
			tv_follow_num.setText(""+user.getFollowingNum());
			tv_fans_num.setText(""+user.getFollowersNum());
		}

		if(user != null) {
			if (user.getSignature() != null&&!"".equals(user.getSignature())) {
				tv_sign.setText(user.getSignature());
			} else {
				tv_sign.setText("您还没填写个性签名...");
			}
		}

		if(user != null && user.getAddress() != null) {
			String addr = user.getLocation().substring(user.getLocation().length() - 1, user.getLocation().length());
			if ("-".equals(addr)) {
				addr = user.getLocation().substring(0, user.getLocation().length() - 1);
				tv_location.setText(addr);
			} else {
				tv_location.setText(user.getLocation());
			}
		}
	}

}
