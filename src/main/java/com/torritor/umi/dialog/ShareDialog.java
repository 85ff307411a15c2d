/*
 * Shows a fullscreen share sheet with three target rows, and each row forwards the tap to a
 * DbtnLinster the caller supplies. Tapping the top area or the cancel text dismisses the dialog.
 * Callers construct it, set the three listeners through the setters, then show it. Layout and
 * click wiring happen in onCreate through init, so the views exist only once the dialog is first
 * shown.
 */
package com.torritor.umi.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torritor.enjoy.widget.DbtnLinster;
import com.torritor.umi.R;

@SuppressLint("DefaultLocale")
public class ShareDialog extends Dialog {
    Context context;
    RelativeLayout ll_top;
    RelativeLayout rl_qq, rl_wechat, rl_moment;
    TextView tv_cancel;

    /**
     * Set through the setters below. Each row handler calls its listener without a null check, so
     * the matching setter must run before that row can be tapped.
     */
    DbtnLinster qq_linster, wechat_linster, moment_listener;

    public void setQQ_linster(DbtnLinster qq_linster) {
        this.qq_linster = qq_linster;
    }

    public void setWechat_linster(DbtnLinster wechat_linster) {
        this.wechat_linster = wechat_linster;
    }

    public void setMoment_linster(DbtnLinster moment_linster) {
        this.moment_listener = moment_linster;
    }
    public ShareDialog(Context context) {
        // With the fullscreen style the layout fills the window, including the top area that
        // dismisses the dialog on tap.
        super(context, R.style.Dialog_Fullscreen);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        // init looks views up in the layout just set, so it must come after setContentView.
        init();
    }

    @SuppressLint("DefaultLocale")
    public void init() {
        ll_top = (RelativeLayout) findViewById(R.id.ll_top);
        ll_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tv_cancel = (TextView)findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        rl_qq = (RelativeLayout)findViewById(R.id.rl_qq);
        rl_wechat = (RelativeLayout)findViewById(R.id.rl_wechat);
        rl_moment = (RelativeLayout)findViewById(R.id.rl_moment);

        // The clicked row view is passed unchanged to the matching listener.
        rl_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qq_linster.onClick(view);
            }
        });
        rl_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wechat_linster.onClick(view);
            }
        });
        rl_moment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moment_listener.onClick(view);
            }
        });
    }
}
