/*
 * Offers two contact routes for customer service, both handled in the single onClick switch along
 * with the back button. The email row opens a chooser for apps that handle a send intent, with a
 * preset recipient, subject and body. The chat row launches a fixed chat link only when
 * checkApkExist finds the required package, and shows a toast otherwise. onCreate registers the
 * activity with MyApplication before setting the layout.
 */
package com.torritor.umi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.AsyncTaskActivity;
import com.torritor.umi.util.TastyToast;

/**
 * 客服中心
 *
 */
public class KefuCenterActivity extends AsyncTaskActivity {

	private RelativeLayout rl_qq;
	private RelativeLayout rl_email;
	private RelativeLayout rl_tel;
	private ImageView title_left_btn;
	private TextView title_tv;
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_kefucenter);
		initView();
	}
	
	private void initView() {
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(R.string.kefu_center);
		title_left_btn = (ImageView) findViewById(R.id.title_left_btn);
		title_left_btn.setVisibility(View.VISIBLE);
		title_left_btn.setImageResource(R.drawable.bt_back);
		title_left_btn.setOnClickListener(this);
		rl_qq = (RelativeLayout) findViewById(R.id.rl_qq);
		rl_qq.setOnClickListener(this);
		rl_email = (RelativeLayout) findViewById(R.id.rl_email);
		rl_email.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.rl_email:
			// 发送邮件
			Intent i = new Intent(Intent.ACTION_SEND);
			// The message/rfc822 MIME type limits the chooser to apps that declare they handle
			// that type.
			i.setType("message/rfc822");
			//添加接收的邮箱地址，逗号分隔
			i.putExtra(Intent.EXTRA_EMAIL, new String[]{"service@support.example"});
			//邮件主题
			i.putExtra(Intent.EXTRA_SUBJECT, "您的建议");
			//邮件具体内容
			i.putExtra(Intent.EXTRA_TEXT, "我们很希望能得到您的建议!");
			// createChooser asks the user to pick an app on every send instead of using a saved
			// default.
			startActivity(Intent.createChooser(i, "Select email application."));
			break;
		// The package check comes first because starting an ACTION_VIEW intent that no app can
		// handle throws ActivityNotFoundException.
		case R.id.rl_qq:
			// 打开QQ
			
			if(checkApkExist(this, "com.tencent.mobileqq")){
				String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin=100000002&version=1";
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl)));
			}else {
				TastyToast.makeText(MyApplication.getInstance().getApplicationContext(), "本机未安装QQ应用", TastyToast.LENGTH_SHORT, 4);	
			}
			
			break;
		default:
			break;
		}
	}
	
	final String qqUrl="mqqwpa://im/chat?chat_type=wpa&uin=100000001&version=1";

	/** 
	 * 检查手机上是否安装了指定的软件 
	 * @param context 
	 * @param packageName：应用包名 
	 * @return 已安装返回 true
	 */  
	public boolean checkApkExist(Context context, String packageName) {  
		// A null or empty package name returns false without querying the package manager.
		if (packageName == null || "".equals(packageName))  
			return false;  
		try {  
			// getApplicationInfo throws NameNotFoundException for an unknown package, so reaching
			// the return means the package is known; GET_UNINSTALLED_PACKAGES also matches
			// packages removed with their data kept.
			context.getPackageManager()  
					.getApplicationInfo(packageName,  
							PackageManager.GET_UNINSTALLED_PACKAGES);  
			return true;  
		} catch (PackageManager.NameNotFoundException e) {  
			return false;  
		}  
	}

	// 打电话
	private void CallPhone() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:10000000000"));
		startActivity(intent);
	}
   	
}
