/*
 * A full-screen chooser from dialog_create_post with a shoot option and an album option. Tapping
 * rl_shoot calls video_linster, and tapping rl_ablum calls photo_linster. The close icon and the
 * outer rl_dialog_create_post both dismiss. Both listeners are read at tap time and must be set
 * before their option is tapped. Neither option dismisses the dialog by itself.
 */
package com.torritor.umi.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torritor.enjoy.widget.DbtnLinster;
import com.torritor.umi.R;

@SuppressLint("DefaultLocale")
public class CreatePostDialog extends Dialog {
	ImageView iv_close;
	RelativeLayout rl_shoot, rl_ablum, rl_dialog_create_post;
	DbtnLinster photo_linster, video_linster;

	Context context;

	public void setPhoto_linster(DbtnLinster photo_linster) {
		this.photo_linster = photo_linster;
	}

	public void setVideo_linster(DbtnLinster video_linster) {
		this.video_linster = video_linster;
	}

	public CreatePostDialog(Context context) {
		super(context, R.style.Dialog_Fullscreen);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_create_post);
		init();
	}

	@SuppressLint("DefaultLocale")
	public void init() {
		iv_close = (ImageView) this.findViewById(R.id.iv_close);
		iv_close.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		rl_shoot = (RelativeLayout) this.findViewById(R.id.rl_shoot);
		rl_ablum = (RelativeLayout) this.findViewById(R.id.rl_ablum);
		rl_dialog_create_post = (RelativeLayout) this.findViewById(R.id.rl_dialog_create_post);
		// Shoot is wired to the video listener and album to the photo listener, which is the
		// reverse of the setter order.
		rl_shoot.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				video_linster.onClick(v);
			}
		});
		rl_ablum.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				photo_linster.onClick(v);
			}
		});
		rl_dialog_create_post.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}
}
