/*
 * Lists users taken from Message items, namely each message's sender, with name, avatar, a summary
 * line and a follow toggle. getView binds a row and routes taps on the toggle to followuser.
 * Unfollowing asks for confirmation in a dialog first, while following sends its request straight
 * away. On a successful response, the sender's User object is changed in place (follower count and
 * following flag) and the list is redrawn. setData copies the incoming list, while addData and
 * clear change the list the adapter holds.
 */
package com.torritor.umi.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torritor.enjoy.widget.RoundImageView;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.BaseActivity;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.model.JsonResponseCallback;
import com.torritor.umi.model.Message;
import com.torritor.umi.model.User;
import com.torritor.umi.widget.MyAlertDialog;

import java.util.ArrayList;

public class GuanzhuAdapter extends BaseAdapter {

    /** 上下文 */
    private BaseActivity mContext = null;

    private LayoutInflater inflater;
    private ArrayList<Message> mData;

    public GuanzhuAdapter(BaseActivity ctx, ArrayList<Message> data) {
        this.inflater = LayoutInflater.from(ctx);
        this.mContext = ctx;
        // The caller's list is kept by reference, so addData appends to that same list object.
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    public void setData(ArrayList<Message> data) {
        if (data != null) {
            this.mData = (ArrayList<Message>) data.clone();// 必须是这个两个集合都是同类型的，不然无法理解为无法转化
            notifyDataSetChanged();
        }
    }

    public void addData(ArrayList<Message> data) {
        // There is no null check here, so data must be non-null or addAll throws a
        // NullPointerException.
        this.mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * 刷新数据
     */
    public void notifyThis() {
        this.notifyDataSetChanged();
    }

    /**
     * 清除
     */
    public void clear() {
        // Unlike setData, this does not notify, so the rows on screen change only after a later
        // notifyThis.
        this.mData = new ArrayList<Message>();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_guanzhu, parent, false);

            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.iv_follow = (ImageView) view.findViewById(R.id.iv_follow);
            holder.tv_hint = (TextView) view.findViewById(R.id.tv_hint);
            holder.iv_avatar = (RoundImageView) view.findViewById(R.id.iv_avatar);

            holder.line1 = view.findViewById(R.id.line1);
            holder.line2 = view.findViewById(R.id.line2);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Every row is built from the message's sender, so two messages from one user give two
        // rows bound to their respective User objects.
        Message message = mData.get(position);
        User user = message.getFromUser();

        holder.tv_name.setText(user.getNickname());
        // The summary joins follower count, fans label, like count, likes label and location, with
        // two spaces between the parts; for example, 12 followers, 5 likes and location X give
        // "12<fans>  5<zans>  X".
        holder.tv_hint.setText(user.getFollowersNum() + mContext.getString(R.string.fans)
                + "  " + user.getTopicLikeNum() + mContext.getString(R.string.zans)
                + "  " + user.getLocation());

        Log.i("abc", "mData.get(position).getAvatar() = " + user.getAvatarUrl());
        MyApplication.getImageLoder().loadImage(user.getAvatarUrl(), holder.iv_avatar, true, false);
        // The toggle shows the action the next tap will take: an unfollow button for a user
        // already followed, and a follow button otherwise.
        if (user.isFollowing()) {
            holder.iv_follow.setImageResource(R.drawable.button_unfollow);
        } else {
            holder.iv_follow.setImageResource(R.drawable.button_follow);
        }
        // Only the last row shows line2 instead of line1; with three items, only position 2 does.
        // Both branches set both views because a recycled row may carry the other state.
        if (position == mData.size() - 1) {

            holder.line1.setVisibility(View.GONE);
            holder.line2.setVisibility(View.VISIBLE);
        } else {

            holder.line1.setVisibility(View.VISIBLE);
            holder.line2.setVisibility(View.GONE);
        }

        // A fresh listener is set on each bind so that the captured position matches the row the
        // recycled view now shows.
        holder.iv_follow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                followuser(position);
            }
        });

        return view;
    }

    /**
     * 关注或取消关注该位置的用户
     */
    private void followuser(final int position) {
        // The user is looked up at tap time, so if the list was replaced after binding, the
        // position indexes the new list.
        final User user = mData.get(position).getFromUser();

        // Unfollowing goes through a confirmation dialog, while following is sent at once in the
        // else branch.
        if(user.isFollowing()){
            //是否取消关注？
            new MyAlertDialog(mContext).builder().setMsg(mContext.getString(R.string.isguanzhu))
                    .setPositiveButton(mContext.getString(R.string.commit), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            //unfollow

                            mContext.getAuthoriedIon("http://app.example:8011/umiclient/users/unfollow")
                                    .setBodyParameter("followUserId", user.getId())
                                    .asJsonObject().setCallback(new JsonResponseCallback(mContext) {

                                @Override
                                public void onSuccess(JsonObject result) {
                                    JsonResponse response = new JsonResponse<>(result);
                                    // The count and flag are changed only when the response
                                    // reports success, and are adjusted locally instead of being
                                    // fetched again; for example, 12 followers becomes 11.
                                    if (response.isSuccess()) {
                                        user.setFollowersNum(user.getFollowersNum() - 1);
                                        user.setFollowing(false);
                                        notifyThis();
                                    }
                                }
                            });
                        }
                    })
                    .setNegativeButton(mContext.getString(R.string.cancel), new View.OnClickListener() {

                        // Cancel leaves the user and the list unchanged.
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }else {

            mContext.getAuthoriedIon("http://app.example:8011/umiclient/users/follow")
                    .setBodyParameter("followUserId", user.getId())
                    .asJsonObject().setCallback(new JsonResponseCallback(mContext) {

                @Override
                public void onSuccess(JsonObject result) {
                    JsonResponse response = new JsonResponse<>(result);
                    if (response.isSuccess()) {

                        // On success the count goes up by one, for example from 11 to 12, and the
                        // flag flips so that the next bind shows the unfollow button.
                        user.setFollowersNum(user.getFollowersNum() + 1);
                        user.setFollowing(true);
                        notifyThis();
                    }
                }
            });
        }
    }

    /**
     * Holds the row's child views, found once at inflation and taken back from the tag on reuse.
     */
    static class ViewHolder {
        ImageView iv_follow;
        TextView tv_name;
        TextView tv_hint;
        RoundImageView iv_avatar;

        View line1;
        View line2;
    }

}
