/*
 * Base activity for the app's screens: it adds left-edge swipe-back, a secure window, overlay
 * views for progress and notices, custom toasts, login checks and an update download. Every
 * instance records itself in the static ActivityManager list in onCreate and drops out in
 * onDestroy. The static instance and context fields point at the newest live activity and are
 * shared by all subclasses. Each activity registers its own receiver for the "forceOffline"
 * broadcast for as long as it lives. The progress and notice overlays are inflated into the
 * content frame the first time they are used, always on the UI thread.
 */
package com.torritor.umi.activity.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.builder.Builders;
import com.torritor.enjoy.util.Utils;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.LoginActivity;
import com.torritor.umi.activity.MainActivity;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.util.TastyToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Implements the click and list-scroll listeners with empty bodies, so subclasses override only
 * the callbacks they need.
 */
public class BaseActivity extends SwipeBackActivity implements View.OnClickListener,
		AbsListView.OnScrollListener {
	public ImageButton btn_back;
	public TextView title;
	protected static String sdkUrl;
	/**
	 * Set to the most recently created activity; onDestroy moves it to the last activity still
	 * registered.
	 */
	public static BaseActivity instance;
	/**
	 * Kept in step with instance; it falls back to the application context once no activity
	 * remains registered.
	 */
	public static Context context;
	public boolean isPlaying;

	public SharedPreferences share;
	public View mProgressView;
	private SwipeBackLayout mSwipeBackLayout;
	public boolean mHandleProgressExternal = false;

	public LinearLayout progressBar = null;
	public LinearLayout notice = null;
	public TextView tv_pb;
	private TextView tv_notice;
	public Handler mHandler = new Handler();
	public int indexPostion = -2;
	private Animation animShow, animHide;
	boolean flag = true;

	/**
	 * animShow slides a view from its own position up by its full height; animHide slides it from
	 * one height above down into place. Both take 1000 ms.
	 */
	private void initAnim() {
		animShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1);
		animShow.setDuration(1000);

		animHide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1f,
				Animation.RELATIVE_TO_SELF, 0);
		animHide.setDuration(1000);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE stops screenshots and keeps this window's content off non-secure displays.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SECURE);
		
		// Registering before instance and context are set means that onDestroy of an older
		// activity always finds this one as the last entry.
		ActivityManager.add(this);
		instance = this;
		initAnim();
		this.context = BaseActivity.this;

		// General settings live in "config"; the login token is read from the separate "test" file
		// in needLogin.
		share = getSharedPreferences("config", Context.MODE_PRIVATE);
		setSwipeBackEnable(true);

		mSwipeBackLayout = getSwipeBackLayout();
		mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		// A swipe back is only detected when it starts within 200 px of the left edge.
		mSwipeBackLayout.setEdgeSize(200);

		{
			// Registered per activity and unregistered in onDestroy, so the broadcast reaches
			// every activity that is still alive.
			IntentFilter filter = new IntentFilter("forceOffline");
			receiver = new ForceOfflineReceiver();
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * conPath is matched against ComponentName.toString() of each registered activity. The notice
	 * appears on this activity, not on the matched one, once for each matching entry.
	 */
	public void startNotice(String conPath, String str) {
		flag = true;
		String currentactivity = "";
		for (int i = 0; i < ActivityManager.size(); i++) {
			currentactivity = ActivityManager.get(i).getComponentName()
					.toString();
			if (conPath.equals(currentactivity))
				showNotice(str);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Every entry is cast to BaseActivity, so only BaseActivity subclasses may be added to
	 * ActivityManager. Once the list is empty, instance becomes null and context becomes the
	 * application context.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		ActivityManager.remove(this);
		if (instance == this) {
			instance = ActivityManager.isEmpty() ? null : (BaseActivity) ActivityManager.get(ActivityManager.size() - 1);
			context = instance != null ? instance : getApplicationContext();
		}
	}

	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	public void startActivity3(Intent intent) {

		super.startActivity(intent);
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	public void startActivityForResult2(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * An empty or absent token counts as logged out. In that case it sets MyApplication.isLogin,
	 * opens LoginActivity sliding in from the bottom and returns true so the caller can stop.
	 */
	public boolean needLogin() {
		boolean needLogin = false;
		SharedPreferences preferences = getSharedPreferences("test",
				Context.MODE_PRIVATE);
		if (preferences.getString("token", "").equals("")) {
			MyApplication.isLogin = true;

			Intent intent = new Intent(this, LoginActivity.class);
			super.startActivity(intent);
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_no);
			needLogin = true;
		} else
			needLogin = false;
		return needLogin;
	}

	/**
	 * The same empty-token test as needLogin, but it starts nothing and sets no flags.
	 */
	public boolean needLogin2() {
		SharedPreferences preferences = getSharedPreferences("test",
				Context.MODE_PRIVATE);
		return preferences.getString("token", "").equals("");
	}

	public void finish3() {
		super.finish();
	}

	public void finish2() {
		super.finish();
	}

	public void finish() {
		super.finish();
	}

	/**
	 * btn_back and title must be assigned by the subclass before this call. Only View.VISIBLE has
	 * an effect; any other value leaves the view as it is rather than hiding it.
	 */
	public void initHeadBar(int nView, int nView2, String szTitle) {
		if (nView == View.VISIBLE) {
			btn_back.setOnClickListener(this);
			btn_back.setVisibility(nView);
		}
		if (nView2 == View.VISIBLE) {
			title.setText(szTitle);
			title.setVisibility(nView2);
		}
	}

	public void showToastOnUiThread(final int resId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Uses the static context, which may belong to a newer activity than this one.
				Utils.showToast(context, resId);
			}
		});
	}

	public float[] getViewSize(View view) {
		return null;
	}

	public void showToastOnUiThread(final String string) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Utils.showToast(context, string);
			}
		});
	}

	public void onClick(View v) {
	}

	/**
	 * Live activities in creation order. finish() only schedules destruction, so the removals in
	 * onDestroy happen after any loop below has finished.
	 */
	protected static ArrayList<Activity> ActivityManager = new ArrayList<Activity>();

	protected void exit() {
		Iterator<Activity> iterator = ActivityManager.iterator();
		while (iterator.hasNext()) {
			Activity activity = iterator.next();
			activity.finish();
		}
	}

	/**
	 * 显示进度
	 * 
	 */
	public void showProgressBar() {
		// Posted to the UI thread, so background callbacks may call it. The overlay is created
		// only once and reused after that.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (progressBar == null) {
					progressBar = createProgressBar(BaseActivity.this, null);
				}
				progressBar.setVisibility(View.VISIBLE);
			}
		});
	}

	public void showProgressBar(final String str) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (progressBar == null) {
					progressBar = createProgressBar(BaseActivity.this, null);
				}
				// tv_pb is assigned inside createProgressBar, so it is valid once the null check
				// above has run.
				tv_pb.setText(str);
				progressBar.setVisibility(View.VISIBLE);
			}
		});
	}

	public void hideProgressBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Calling hide first still inflates and adds the overlay, which then stays gone
				// until shown.
				if (progressBar == null) {
					progressBar = createProgressBar(BaseActivity.this, null);
				}
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	public void showNotice(final String str) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (notice == null) {
					notice = createNotice(BaseActivity.this, null);
				}
				// The notice slides down from above the banner over one second; clearAnimation
				// restarts it if a previous slide is still running.
				tv_notice.setText(str);
				tv_notice.setVisibility(View.VISIBLE);
				notice.setVisibility(View.VISIBLE);
				tv_notice.clearAnimation();
				tv_notice.startAnimation(animHide);
				animHide.setAnimationListener(new Animation.AnimationListener() {

					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
					}
				});
			}
		});
	}

	public void hideNotice() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (notice == null) {
					notice = createNotice(BaseActivity.this, null);
				}
				notice.setVisibility(View.GONE);
			}
		});
	}

	public void showToast(final String str) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The application context is used here, so the toast does not depend on which
				// activity is current. The text is 20 sp, the padding is in pixels and the toast
				// is centred on screen.
				Context context = MyApplication.getInstance()
						.getApplicationContext();
				{
					// 实例化Toast
					Toast toast = new Toast(context);
					// 实例化TextView
					TextView toastView = new TextView(context);
					// 设置字符内容
					toastView.setText(str);
					// 设置字符大小
					toastView.setTextSize(20);
					// 设置文本内容的上下左右边距
					toastView.setPadding(10, 2, 10, 2);
					toastView.setGravity(Gravity.CENTER);// 字体居中
					toastView.setTextColor(context.getResources().getColor(
							R.color.white));
					toastView.setBackgroundResource(R.drawable.bg_toast);
					// 把文本内容给Toast对象
					toast.setView(toastView);
					// 设置显示长短 Toast.LENGTH_SHORT;
					toast.setDuration(Toast.LENGTH_SHORT);
					// 设置输出的位置，Gravity.CENTER设置居中，偏移量都为0，剩下两个是偏移量

					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
	}

	public void showToast2() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Shows a fixed success message, using style 1 of TastyToast.
				TastyToast.makeText(BaseActivity.this.getApplicationContext(),
						"发布成功 !", Toast.LENGTH_SHORT, 1);
			}
		});
	}

	/**
	 * 完全退出软件
	 */
	public void finishAll() {
		// Same effect as exit(): each registered activity is asked to finish, and removal follows
		// later in onDestroy.
		for (int i = 0; i < ActivityManager.size(); i++) {
			ActivityManager.get(i).finish();
		}
	}

	public void showToast(final int id) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The string is resolved through this activity, but the toast is built on the
				// static context.
				String strContent = getString(id);
				Context context = BaseActivity.context;
				{
					// 实例化Toast
					Toast toast = new Toast(context);
					// 实例化TextView
					TextView toastView = new TextView(context);
					// 设置字符内容
					toastView.setText(strContent);
					// 设置字符大小
					toastView.setTextSize(20);
					// 设置文本内容的上下左右边距
					toastView.setPadding(10, 2, 10, 2);
					toastView.setGravity(Gravity.CENTER);// 字体居中
					toastView.setTextColor(context.getResources().getColor(
							R.color.white));
					toastView.setBackgroundResource(R.drawable.bg_toast);
					// 把文本内容给Toast对象
					toast.setView(toastView);
					// 设置显示长短 Toast.LENGTH_SHORT;
					toast.setDuration(Toast.LENGTH_SHORT);
					// 设置输出的位置，Gravity.CENTER设置居中，偏移量都为0，剩下两个是偏移量

					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
	}

	protected void updateToNewVersion() {
	}

	@SuppressLint("InflateParams")
	public LinearLayout createProgressBar(Activity activity,
			Drawable indeterminateDrawable) {
		// The overlay goes into the activity's content FrameLayout, so it is drawn above the
		// subclass layout. Each call adds a new view, which is why callers create it only when
		// progressBar is null.
		FrameLayout decor = (FrameLayout) activity.findViewById(android.R.id.content);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		View progressView = LayoutInflater.from(context).inflate(
				R.layout.pb, null);
		// The centred WRAP_CONTENT params are applied to the inner R.id.result layout, while the
		// inflated root is added with default params.
		progressBar = (LinearLayout) progressView.findViewById(R.id.result);
		progressBar.setLayoutParams(lp);
		tv_pb = (TextView) progressView.findViewById(R.id.result_tv);
		decor.addView(progressView);
		return progressBar;
	}

	@SuppressLint("InflateParams")
	public LinearLayout createNotice(Activity activity,
			Drawable indeterminateDrawable) {
		FrameLayout decor = (FrameLayout) activity.findViewById(android.R.id.content);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				(int) Utils.dip2px(this, 50));
		lp.gravity = Gravity.TOP;
		View noticeView = LayoutInflater.from(context).inflate(
				R.layout.noticedialog, null);
		notice = (LinearLayout) noticeView.findViewById(R.id.ll_notice);
		notice.setLayoutParams(lp);
		tv_notice = (TextView) noticeView.findViewById(R.id.tv_notice);
		// Tapping the notice text hides the whole banner.
		tv_notice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideNotice();
			}
		});
		decor.addView(noticeView);
		return notice;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public Builders.Any.B getAuthoriedIon(String url) {
		// The token is read when this is called, so a builder made before a token refresh still
		// carries the old one. The caller adds the body and the callback.
		Builders.Any.B builder = Ion.with(BaseActivity.this).load(
				url);
		builder.addHeader("Authorization",
				"Bearer " + MyApplication.getAccessToken());
		return builder;
	}

	public boolean processInvalidAccessToken(JsonResponse response) {
		boolean bError = false;
		// getError() must not return null here. On "invalid_token" it clears the task, opens
		// LoginActivity marked expired_login, and finishes this activity and MainActivity; true
		// tells the caller to stop handling the response.
		if (response.getError().equals("invalid_token")) {
			bError = true;
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("expired_login", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();

			if (MainActivity.instance != null) {
				MainActivity.instance.finish();
			}
		}

		return bError;
	}

	private ForceOfflineReceiver receiver;

	private class ForceOfflineReceiver extends BroadcastReceiver {
		public void onReceive(final Context context, Intent intent) {

			// The dialog is built on the receiver's context, which is the activity that registered
			// it. Both buttons do the same thing, and setCancelable(false) forces the user to pick
			// one.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("下线通知");
			builder.setIcon(R.mipmap.ic_launcher);
			builder.setMessage("您的账号在另一设备登录，您已被迫下线。如果不是您本人操作，那么您的密码可能已经泄露，建议您修改密码！");
			builder.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("expired_login", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();

					if (MainActivity.instance != null) {
						MainActivity.instance.finish();
					}
				}
			});
			builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("expired_login", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();

					if (MainActivity.instance != null) {
						MainActivity.instance.finish();
					}
				}
			});

			builder.setCancelable(false);
			builder.show();
		}
	}

	public void download(String downloadUrl) {
		// The file name is the part after the last '/', e.g. "a/b/app.apk" gives "app.apk". It is
		// saved at the root of external storage, and any older file with that name is deleted
		// first.
		String filename = downloadUrl.substring(
				downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
		String filepath = Environment.getExternalStorageDirectory() + "/"
				+ filename;
		final File targetFile = new File(filepath);
		if (targetFile.exists()) {
			targetFile.delete();
		}
		// The user cannot dismiss this dialog; Ion updates its progress from 0 to 100 while the
		// file downloads.
		final ProgressDialog progressBar = new ProgressDialog(this);
		progressBar.setCanceledOnTouchOutside(false);
		progressBar.setCancelable(false);
		progressBar.setMessage("App下载中 ...");
		progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBar.setProgress(0);
		progressBar.setMax(100);
		progressBar.show();
		final Future<File> future = Ion
				.with(this)
				.load(downloadUrl)
				.progressDialog(progressBar)
				.progress(new ProgressCallback() {
					public void onProgress(long downloaded, long total) {
					}
				}).write(targetFile)
				.setCallback(new FutureCallback<File>() {

					@Override
					public void onCompleted(Exception e, File file) {
						progressBar.dismiss();
						// Installs only when the download succeeded and the APK is signed like the
						// running app. On a signature mismatch the file is deleted; after an
						// exception it is left as it is.
						if (e == null && file != null && hasSameSignature(file)) {
							upgrade(file);
						} else {
							TastyToast.makeText(BaseActivity.this.getApplicationContext(), "下载失败",
									Toast.LENGTH_SHORT, TastyToast.WARNING);
							if (e != null) {
								Log.d("Download", "download upgrade file failure,caused by:"
										+ e.getMessage());
							} else {
								if (file != null) {
									file.delete();
								}
								Log.d("Download", "download upgrade file failure,caused by: package signature mismatch");
							}
						}
					}
				});
		// Cancelling the dialog also cancels the Ion request.
		progressBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				future.cancel();
			}
		});
	}

	/**
	 * Returns false if the archive cannot be parsed, has no signatures or names a different
	 * package. Otherwise it compares the signatures in order, element by element, with those of
	 * the installed package.
	 */
	private boolean hasSameSignature(File apkFile) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException ex) {
			return false;
		}
	}

	protected void upgrade(File apkFile) {
		// Hands the APK to the system installer through ACTION_VIEW with the package-archive MIME
		// type; NEW_TASK starts the installer in its own task.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(apkFile), type);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
		static final String SYSTEM_REASON = "reason";
		static final String SYSTEM_HOME_KEY = "homekey";
		static final String SYSTEM_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// For ACTION_CLOSE_SYSTEM_DIALOGS, the "reason" extra tells a home key press apart
			// from the recent-apps key; a missing reason is ignored.
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (reason != null) {
					if (reason.equals(SYSTEM_HOME_KEY)) {

					} else if (reason.equals(SYSTEM_RECENT_APPS)) {

					}
				}
			}
		}
	}

}
