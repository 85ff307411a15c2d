/*
 * Downloads a file in the background and reports back through a Handler tied to the thread that
 * constructed this object. start() runs run(), which starts another thread calling
 * Net.downloadFile with a listener; the listener tracks sizes and posts progress (1) and
 * completion (2) messages, while a failure posts an error message (-1) that is shown as a toast.
 */
package com.torritor.enjoy.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Handler;
import android.os.Message;

import com.torritor.umi.MyApplication;
import com.torritor.umi.activity.base.BaseActivity;

import java.io.File;

public class DownloadThread extends Thread {

	int downLoadFileSize;
	private NotificationManager mNotificationManager = null;// 通知栏管理器
	private Notification mNotification;
	private File file;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case -1:
				String error = msg.getData().getString("error");
				activity.showToast(error);
				break;
			}
		}
	};

	private String durl;

	private int blockSize;

	private BaseActivity activity;

	public DownloadThread(String durl, File file, int blockSize, long time,
			BaseActivity mContext) {
		this.durl = durl;
		this.file = file;
		this.blockSize = blockSize;
		this.activity = mContext;

		notificationInit();
	}

	Runnable updataRunnable = new Runnable() {
		public void run() {
			try {
				Net.getInstance().downloadFile(file, durl,

				new ProgressLisnter() {

					@Override
					public void onFileSize(long fileSize) {
						// The server-reported length replaces the size passed to the constructor,
						// so completion is judged against it.
						DownloadThread.this.blockSize = (int) fileSize;
					}

					@Override
					public void onDownLoadFileSize(long downLoadFileSize) {
						DownloadThread.this.downLoadFileSize = (int) downLoadFileSize;
						sendMsg(1);
						// Completion is detected by exact equality with that length; e.g. 4096 of
						// 4096 bytes posts flag 2 and clears the global download flag.
						if (DownloadThread.this.downLoadFileSize == DownloadThread.this.blockSize) {
							sendMsg(2);
							MyApplication.isdownload = false;
						}
					}

				});
			} catch (Exception e) {
				e.printStackTrace();
				MyApplication.isdownload = false;
				Message msg = handler.obtainMessage(-1);
				msg.getData().putString("error", e.getMessage());
				handler.sendMessage(msg);
			}

		}
	};

	@Override
	public void run() {

		new Thread(updataRunnable).start();

	}

	private long time = 0;

	// progress messages (flag 1) are throttled to one per 500 ms
	private void sendMsg(int flag) {
		if (flag != 1 || System.currentTimeMillis() - time >= 500) {
			time = System.currentTimeMillis();
			Message msg = new Message();
			msg.what = flag;
			handler.sendMessage(msg);
		}

	}

	private void notificationInit() {
	}

}
