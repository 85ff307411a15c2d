/*
 * Shows a profile card for one User: a Glide-loaded avatar, nickname, location, signature, two
 * counts, and a tv1 label whose text and colour follow the user's isFollowing flag. The caller
 * passes the user through setData and the listeners through their setters before showing. onCreate
 * then inflates the layout, and init fills every view from the user. Afterwards, setFollowText can
 * refresh the tv1 label and the followers count from the current user object.
 */
package com.torritor.umi.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torritor.enjoy.widget.DbtnLinster;
import com.torritor.enjoy.widget.RoundImageView;
import com.torritor.umi.R;
import com.torritor.umi.model.User;

public class UserDialog extends Dialog {
    Activity context;
    /**
     * Read only when the dialog is created. Setting a new user afterwards changes what getUser
     * returns but not the views already filled.
     */
    User user;
    ImageView iv_close;
    TextView tv_guanzhu, tv_fans, tv_location, tv_sign, tv_name, tv1, tv3, tv4;
    RoundImageView iv_avatar;
    RelativeLayout minerl;
    DbtnLinster guanzhu_linster,atta_linster,sixin_linster,zhuye_linster;

    public void setData(User user) {
        this.user = user;
    }
    public User getUser(){
        return this.user;
    }
    public void setGuanzhu_linster(DbtnLinster guanzhu_linster) {
        this.guanzhu_linster = guanzhu_linster;
    }

    public void setAtta_linster(DbtnLinster atta_linster) {
        this.atta_linster = atta_linster;
    }

    public void setSixin_linster(DbtnLinster sixin_linster) {
        this.sixin_linster = sixin_linster;
    }

    public void setZhuye_linster(DbtnLinster zhuye_linster) {
        this.zhuye_linster = zhuye_linster;
    }
    public UserDialog(Activity context) {
        super(context, R.style.CustomDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user);
        // Falls back to an empty User, so init's getter calls have an object to work on when
        // setData was never called.
        if (user == null) {
            user = new User();
        }
        init();
    }

    @SuppressLint("ResourceAsColor")
    public void setFollowText(boolean isFollow) {
        if (isFollow){
            tv1.setText("已关注");
            tv1.setTextColor(context.getResources().getColor(R.color.color_blue));
            tv_fans.setText(context.getString(R.string.fans)+"："+user.getFollowersNum());
        }else {
            tv1.setText("关注");
            tv1.setTextColor(Color.BLACK);
            tv_fans.setText(context.getString(R.string.fans)+"："+user.getFollowersNum());
        }
    }

    @SuppressLint({"DefaultLocale", "ResourceAsColor"})
    public void init() {
        minerl = (RelativeLayout) findViewById(R.id.minerl);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        iv_avatar = (RoundImageView) findViewById(R.id.iv_avatar);
        // The avatar URL joins the user id and the avatar value with a hyphen, so id 42 with
        // avatar "a.jpg" ends in "/42-a.jpg".
        String imgUrl = "http://images.example/"+user.getId()+"-"+user.getAvatar();
        Glide.with(context).load(imgUrl).into(iv_avatar);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText(user.getNickname());

        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_location.setText(user.getLocation());

        tv_guanzhu = (TextView) findViewById(R.id.tv_guanzhu);
        tv_guanzhu.setText(context.getString(R.string.guanzhu)+"："+user.getFollowingNum());

        // tv_fans is bound before tv1, so the setFollowText call below can write the followers
        // count into it.
        tv_fans = (TextView) findViewById(R.id.tv_fans);
        tv_fans.setText(context.getString(R.string.fans)+"："+user.getFollowersNum());

        tv_sign = (TextView) findViewById(R.id.tv_sign);
        tv_sign.setText(user.getSignature());

        tv1 = (TextView)findViewById(R.id.tv1);
        setFollowText(user.isFollowing());
        tv3 = (TextView)findViewById(R.id.tv3);
        tv4 = (TextView)findViewById(R.id.tv4);

        // The three tappable labels forward the tapped view to the listeners set through the
        // setters. A listener must be set before its label is tapped, since none is null-checked.
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guanzhu_linster.onClick(view);
            }
        });

        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sixin_linster.onClick(view);
            }
        });
        tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zhuye_linster.onClick(view);
            }
        });
    }
}
