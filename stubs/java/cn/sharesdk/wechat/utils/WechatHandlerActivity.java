// Stand-in for ShareSDK's WechatHandlerActivity (cn.sharesdk.wechat.utils): a plain Activity base.
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {
}
