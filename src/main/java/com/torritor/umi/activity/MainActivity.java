package com.torritor.umi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.demo.recorder.AliyunVideoRecorder;
import com.aliyun.struct.common.VideoQuality;
import com.aliyun.struct.recorder.CameraType;
import com.aliyun.struct.recorder.FlashType;
import com.aliyun.struct.snap.AliyunSnapVideoParam;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.builder.Builders;
import com.torritor.enjoy.util.Utils;
import com.torritor.enjoy.widget.DbtnLinster;
import com.torritor.umi.Constants;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.BaseActivity;
import com.torritor.umi.dialog.CreatePostDialog;
import com.torritor.umi.dialog.UpdateAppDialog;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.model.Version;
import com.torritor.umi.util.NetWorkUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.util.Arrays;

public class MainActivity extends TabActivity implements
		TabHost.OnTabChangeListener, View.OnClickListener {

	public TabHost mTabHost;
	public ImageView icon1, icon2, icon3, icon4, icon5;
	public TextView tv1, tv2, tv3, tv4, tv5, tv_status;
	public TextView noticeNum;
	public static MainActivity instance;
	boolean isHome = false;
	private RelativeLayout rl_tabs;
	private Animation animation_down, animation_up;
	private BroadcastReceiver broadcastReceiver;
	private ImageView iv_post;
	private boolean isrunning = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_meeting_tab);
		// The "current_tab" extra defaults to 0, which replaces the field's initial value of 2.
		current = getIntent().getIntExtra("current_tab", 0);
		initView();
		instance = this;
		MyApplication.getInstance().bindRegistrationId(this);
		// initView must run first: the unread-count listener writes to tv_status, which is only
		// assigned in setTabs.
		initRongMessage();		
		requestData();
	}

	private void requestData(){
		if(NetWorkUtils.isNetworkConnected(this)){
			checkVersion();
		}
	}

	private void initRongMessage(){
		final Conversation.ConversationType[] conversationTypes = {Conversation.ConversationType.PRIVATE,
				Conversation.ConversationType.DISCUSSION, Conversation.ConversationType.GROUP,
				Conversation.ConversationType.SYSTEM, Conversation.ConversationType.PUBLIC_SERVICE,
				Conversation.ConversationType.APP_PUBLIC_SERVICE};
		// The Handler is created on the main thread inside onCreate, so the listener is registered
		// on that thread 500 ms later. mCountListener is a field initializer and is already set by
		// then.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				RongIM.getInstance().setOnReceiveUnreadCountChangedListener(mCountListener,conversationTypes );
			}
		}, 500);
	}
	private void initView() {
		rl_tabs = (RelativeLayout) findViewById(R.id.rl_tabs);
		iv_post = (ImageView) findViewById(R.id.iv_post);
		iv_post.setOnClickListener(this);
		// 初始化Tab
		mTabHost = getTabHost();
		mTabHost.setOnTabChangedListener(this);

		animation_up = AnimationUtils.loadAnimation(this, R.anim.ani_up2);
		animation_up.setDuration(200);
		animation_up.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// The bar becomes visible when the slide-up starts, so it is on screen during the
				// animation.
				isrunning = true;
				rl_tabs.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isrunning = false;
			}
		});
		animation_down = AnimationUtils
				.loadAnimation(this, R.anim.ani_down_2);
		animation_down.setDuration(200);
		animation_down.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				isrunning = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The bar is hidden only after the slide-down ends, so it stays on screen while it
				// animates away.
				isrunning = false;
				rl_tabs.setVisibility(View.GONE);
			}
		});

		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The action strings are case-sensitive and must match what senders broadcast:
				// "OnMoveUP" and "OnMoveDown".
				if (intent.getAction().equals("OnMoveUP")) {
					startUpAnimation();
				} else if (intent.getAction().equals("OnMoveDown")) {
					startDownAnimation();
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("OnMoveUP");
		intentFilter.addAction("OnMoveDown");
		// Registered here and unregistered in onDestroy. The two calls must stay paired for this
		// activity's lifetime.
		registerReceiver(broadcastReceiver, intentFilter);
		setTabs();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void setTabs() {

		Intent intentNews1 = new Intent(this, PostsActivity.class);// 每个Tab标签对应启动相应的Activity
		RelativeLayout indicator1 = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.tab_indicator, mTabHost.getTabWidget(), false);
		icon1 = (ImageView) indicator1.findViewById(R.id.icon);
		icon1.setImageDrawable(getResources().getDrawable(R.drawable.tab_icon_1));
		mTabHost.addTab(mTabHost.newTabSpec("0").setIndicator(indicator1)
				.setContent(intentNews1));
		
		Intent intentNews2 = new Intent(this, FindActivity.class);// 每个Tab标签对应启动相应的Activity
		RelativeLayout indicator2 = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.tab_indicator2, mTabHost.getTabWidget(), false);
		icon2 = (ImageView) indicator2.findViewById(R.id.icon);
		icon2.setImageDrawable(getResources().getDrawable(R.drawable.tab_more_icon));
		mTabHost.addTab(mTabHost.newTabSpec("1").setIndicator(indicator2)
				.setContent(intentNews2));
		
		
		Intent intentNews3 = new Intent(this, BaseActivity.class);// 每个Tab标签对应启动相应的Activity
		RelativeLayout indicator3 = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.tab_indicator, mTabHost.getTabWidget(), false);
		icon3 = (ImageView) indicator3.findViewById(R.id.icon);
		icon3.setImageDrawable(getResources().getDrawable(R.drawable.tab_icon_3));
		mTabHost.addTab(mTabHost.newTabSpec("2").setIndicator(indicator3)
				.setContent(intentNews3));
		
		Intent intentNews4 = new Intent(this, MessageActivity.class);// 每个Tab标签对应启动相应的Activity
		RelativeLayout indicator4 = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.tab_indicator2, mTabHost.getTabWidget(), false);
		icon4 = (ImageView) indicator4.findViewById(R.id.icon);
		tv_status = (TextView) indicator4.findViewById(R.id.tv_status);
		icon4.setImageDrawable(getResources().getDrawable(R.drawable.tab_icon_4));
		mTabHost.addTab(mTabHost.newTabSpec("3").setIndicator(indicator4)
				.setContent(intentNews4));
		
		Intent intentNews5 = new Intent(this, MineActivity.class);// 每个Tab标签对应启动相应的Activity
		RelativeLayout indicator5 = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.tab_indicator, mTabHost.getTabWidget(), false);
		icon5 = (ImageView) indicator5.findViewById(R.id.icon);
		icon5.setImageDrawable(getResources().getDrawable(R.drawable.tab_icon_5));
		mTabHost.addTab(mTabHost.newTabSpec("4").setIndicator(indicator5)
				.setContent(intentNews5));
		// This replaces the tab widget's own click handling for the middle tab, so tapping it does
		// not select tab 2. setTab can still select it.
		mTabHost.getTabWidget().getChildTabViewAt(2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}

	public int current = 2;
	public void setTab(final int i) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (i >= 0 && i <= 5) {
					mTabHost.setCurrentTab(i);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public boolean isExit = false;

	@Override
	public void onTabChanged(String tabId) {
		// Tab tags are parsed as integers, so every tab spec must keep a numeric tag ("0" to "4").
		int index = Integer.parseInt(tabId);
		currentindex = index;
	}

	public RongIM.OnReceiveUnreadCountChangedListener mCountListener = new RongIM.OnReceiveUnreadCountChangedListener() {

		@Override
		public void onMessageIncreased(int count) {
			// Zero hides the badge and 1 to 99 show the number. A count of 100 or more leaves the
			// badge unchanged.
			if (count == 0) {
				tv_status.setVisibility(View.GONE);
			} else if (count > 0 && count < 100) {
				tv_status.setText(""+count);
				tv_status.setVisibility(View.VISIBLE);
			}
		}
	};
	int currentindex = 0;

	/**
	 * Runs on the UI thread, so it can be called from background callbacks.
	 */
	public void showToast(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast toastCustom = new Toast(MainActivity.this);
				TextView tv = new TextView(MainActivity.this);
				tv.setText(text);
				tv.setTextSize(20);
				tv.setPadding(10, 2, 10, 2);
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(getResources().getColor(R.color.white));
				tv.setBackgroundResource(R.drawable.bg_toast);
				toastCustom.setView(tv);
				toastCustom.setDuration(Toast.LENGTH_SHORT);
				toastCustom.setGravity(Gravity.CENTER, 0, 0);
				toastCustom.show();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_post:
				final CreatePostDialog dialog = new CreatePostDialog(MainActivity.this);
				dialog.setPhoto_linster(new DbtnLinster() {
					public void onClick(View view) {
						Intent intent = new Intent(MainActivity.this,NewPostActivity.class);
						intent.putExtra("topicType", 1);
						startActivity(intent);
						dialog.dismiss();
					}
				});
				dialog.setVideo_linster(new DbtnLinster() {
					public void onClick(View view) {
						startRecorderActivity();
						dialog.dismiss();
					}
				});
				dialog.show();
				break;
		}
	}

	private void startRecorderActivity(){
		//用户可以指定视频相关参数
		AliyunSnapVideoParam recordParam = new AliyunSnapVideoParam.Builder()
				.setResulutionMode(3)
				.setRatioMode(1)
				.setRecordMode(2)
				.setBeautyLevel(80)
				.setBeautyStatus(true)
				.setCameraType(CameraType.BACK)//默认后置摄像头
				.setFlashType(FlashType.ON)//默认打开闪光灯
				.setNeedClip(true)//拍摄完成后需要剪辑
				.setMaxDuration(60*1000)//拍摄最大时长 ms
				.setMinDuration(2*1000)//拍摄最小时长 ms
				.setVideQuality(VideoQuality.HD)//画质等级 设置HD
				.setGop(5)
				.build();
		// REQUEST_RECORD ties this launch to the branch in onActivityResult. The limits above are
		// 60000 ms maximum and 2000 ms minimum.
		AliyunVideoRecorder.startRecordForResult(MainActivity.this, REQUEST_RECORD, recordParam);
	}

	public final static int REQUEST_RECORD = 111;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_RECORD) {
			if(resultCode == Activity.RESULT_OK) {
				// A RESULT_OK with no data Intent does nothing.
				if(data != null) {
					int type = data.getIntExtra("result_type", 0);
					// only result type 4002 opens the post editor with the recorded video
					switch (type) {
						case 4001:
							break;
						case 4002:
							String videoPath = data.getStringExtra("output_path");
							Intent intent = new Intent(MainActivity.this, NewPostActivity.class);
							intent.putExtra("topicType", 2);
							intent.putExtra("videoPath", videoPath);
							startActivity(intent);
							break;
					}
				}
			} else if(resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(this, "用户取消录制", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public boolean processInvalidAccessToken(JsonResponse jsonResponse) {
		boolean result = false;
		// Returns true, and opens login flagged as an expired session, only when the error is
		// exactly "invalid_token".
		if (jsonResponse.getError().equals("invalid_token")) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("expired_login", true);
			startActivity(intent);
			result = true;
		}
		return result;
	}

	
	public void changeNotificationNum(Integer msg_no, boolean clear) {
		if (msg_no > 0) {
		}
	}
	
	public void checkVersion() {
		Builders.Any.B reqBuilder = Ion.with(this)
				.load("http://www.server.example/client/checkVersion");
		reqBuilder.asJsonObject().setCallback(new FutureCallback<JsonObject>() {

			@Override
			public void onCompleted(Exception e, JsonObject result) {
				if (e == null) {
					JsonResponse<Version> jsonResponse = new JsonResponse<Version>(
							result, Version.class);
					if (jsonResponse.isSuccess()) {
						final Version version = jsonResponse.getData();
						// A dialog appears only when the server's version code is strictly greater
						// than the installed one. Errors and unsuccessful responses are ignored
						// without any message.
						if (version.getVersionCode().intValue() > Utils
								.getVersionCode()) {
							Gson gson = new GsonBuilder().create();
							// The newer version is saved as JSON under LATEST_VERSION before the
							// dialog is shown, so it is stored whether or not the user accepts.
							MyApplication
									.getSharedAppInfo()
									.edit()
									.putString(Constants.LATEST_VERSION,
											gson.toJson(version)).commit();
							final UpdateAppDialog dialog = new UpdateAppDialog(
									MainActivity.this);
							dialog.setText(getString(R.string.find_new) + "  "
									+ version.getVersionName(),
									Constants.UPDATE_APP_TIP);
							dialog.setOk_linster(new DbtnLinster() {
								@Override
								public void onClick(View v) {
									download(version.getDownloadUrl());
									dialog.dismiss();
								}
							});
							dialog.setCancle_linster(new DbtnLinster() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							dialog.show();
						}
					}
				}

			}
		});
	}
	
	public void download(String downloadUrl) {
		// The text after the last slash becomes the file name, e.g. ".../files/app-2.apk" gives
		// "app-2.apk". A URL with no slash gives lastIndexOf -1, so the whole string is used.
		String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
		String target = Environment.getExternalStorageDirectory() + "/" + fileName;

		File targetFile = new File(target);
		// Any earlier file with that name is deleted, so the download always writes a new file.
		if (targetFile.exists()) {
			targetFile.delete();
		}

		final ProgressDialog progressBar = new ProgressDialog(
				MainActivity.this);
		progressBar.setCancelable(true);
		progressBar.setMessage("App下载中 ...");
		progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBar.setProgress(0);
		progressBar.setMax(100);
		progressBar.show();

		final Future<File> feature = Ion.with(MainActivity.this).load(downloadUrl)
				.progressDialog(progressBar)
				.progress(new ProgressCallback() {
					@Override
					public void onProgress(long downloaded, long total) {

					}
				})
				.write(targetFile)
				.setCallback(new FutureCallback<File>() {
					@Override
					public void onCompleted(Exception e, File result) {
						progressBar.dismiss();
						if (e == null) {
							upgrade(result);
						} else {
							Toast.makeText(MainActivity.this,
									"文件下载错误", Toast.LENGTH_SHORT).show();
							Log.d("Download",
									"download upgrade file failure,caused by:"
											+ e.getMessage());
						}

					}
				});

		// Cancelling the progress dialog cancels the Ion request too. This is attached after the
		// request starts, because it needs the returned Future.
		progressBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				feature.cancel();
			}
		});
	}
	
	 protected void upgrade(File file) {
         // An update package is opened by the installer only if it declares this app's package
         // name and carries the same signing certificates as the installed copy. Otherwise the
         // file is deleted, and the user sees the same toast as for a failed download.
         if (!hasSameSignature(file)) {
             file.delete();
             Toast.makeText(MainActivity.this,
                     "文件下载错误", Toast.LENGTH_SHORT).show();
             Log.d("Download", "upgrade file package or signature does not match");
             return;
         }
         Intent intent = new Intent(Intent.ACTION_VIEW);
         String type = "application/vnd.android.package-archive";
         intent.setDataAndType(Uri.fromFile(file), type);
         startActivity(intent);
         
 }

	/**
	 * Returns false for a null file, an archive the package manager cannot parse, an unsigned
	 * archive, or a different package name.
	 */
	private boolean hasSameSignature(File file) {
		if (file == null) {
			return false;
		}
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signature arrays element by element and in order, so both
			// the count and the order of certificates must match.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	 
	public void startUpAnimation() {
		// Ignored while either animation runs. It slides up only from GONE, so repeated broadcasts
		// do not restart it.
		if (isrunning) {
			return;
		}
		if (rl_tabs.getVisibility() == View.GONE) {
			rl_tabs.startAnimation(animation_up);
		}
	}

	public void startDownAnimation() {
		// Ignored while either animation runs. It slides down only from VISIBLE.
		if (isrunning) {
			return;
		}
		if (rl_tabs.getVisibility() == View.VISIBLE) {
			rl_tabs.startAnimation(animation_down);
		}
	}
}
