/*
 * Lists comment notifications (Chat items), each row showing the sender's name, the time, a fixed
 * notice text and the avatar. Tapping the avatar opens that sender's profile. Tapping the row
 * marks the chat read locally, posts a mark-read request for its target topic, and asks the server
 * whether that topic was deleted. Only when the server answers "not deleted" does requestData
 * fetch the topic and open PostDetailActivity. The backing list is held by reference, so addData
 * changes the caller's list and setData swaps it out.
 */
package com.torritor.umi.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torritor.enjoy.widget.RoundImageView;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.MineActivity;
import com.torritor.umi.activity.PostDetailActivity;
import com.torritor.umi.activity.base.BaseActivity;
import com.torritor.umi.model.Chat;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.model.JsonResponseCallback;
import com.torritor.umi.model.Topic;
import com.torritor.umi.util.TastyToast;

import java.lang.reflect.Type;
import java.util.List;

public class NowPinlunAdapter extends BaseAdapter {
    /**
     * The activity is used for inflating rows, looking up strings and colours, building authorised
     * Ion requests and starting activities.
     */
    private BaseActivity mContext = null;
    /**
     * This is the caller's list itself, not a copy, so appends through addData are visible to
     * whoever passed it in.
     */
    private List<Chat> mData;

    public NowPinlunAdapter(BaseActivity ctx, List<Chat> mData) {
        this.mContext = ctx;
        this.mData = mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * Appends in place and refreshes the list; a null argument is ignored and triggers no refresh.
     */
    public void addData(List<Chat> data) {
        if (data != null) {
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Swaps in the given list by reference and redraws all rows from it.
     */
    public void setData(List<Chat> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Reuses recycled rows through the ViewHolder stored in the view's tag. Both click listeners
     * are set again on every bind, so each one captures the chat at this position and not one from
     * an earlier use of the row.
     */
    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_atleni, viewGroup, false);
            holder = new ViewHolder();
            holder.relayout = (RelativeLayout) convertView.findViewById(R.id.relayout);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.iv_avatar = (RoundImageView) convertView.findViewById(R.id.iv_avatar);
            holder.iv_post = (ImageView) convertView.findViewById(R.id.iv_post);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.line1 = convertView.findViewById(R.id.line1);
            holder.line2 = convertView.findViewById(R.id.line2);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Chat chat = mData.get(i);
        holder.tv_name.setText(chat.getName());
        holder.tv_time.setText(chat.getTime());
        // The content line always shows the same string resource in the notice colour, whatever
        // the chat holds.
        holder.tv_content.setText(mContext.getString(R.string.enterpinlun));
        holder.tv_content.setTextColor(mContext.getResources().getColor(R.color.pink_notice));
        holder.iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing isYourself as false together with the sender's user object makes the
                // profile screen open as another user's page.
                Intent intent = new Intent(mContext, MineActivity.class);//跳到其他人页面
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isYourself", false);
                Bundle bundle = new Bundle();
                bundle.putSerializable("User", chat.getFromUser());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        holder.relayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the chat read on the local object first. The two requests below are sent
                // one after the other without waiting, so their callbacks can arrive in either
                // order.
                chat.setRead(true);
                // Message type "2" is sent as the literal form value together with the target id
                // converted to a long.
                unRead(Long.valueOf(chat.getTargetId()), "2");//进入详情已读
                isDelete(chat, Long.valueOf(chat.getTargetId()));//判断是否被删除
            }
        });

        Glide.with(mContext).load(chat.getAvatar())
                .into(holder.iv_avatar);
        // Only the last row shows line2 instead of line1: with 3 items, position 2 gets line2 and
        // positions 0 and 1 get line1. Both views are set in each branch because a recycled row
        // may still carry the other state.
        if (i == mData.size() - 1) {
            holder.line1.setVisibility(View.GONE);
            holder.line2.setVisibility(View.VISIBLE);
        } else {
            holder.line1.setVisibility(View.VISIBLE);
            holder.line2.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Acts only on a successful response. A true value shows a short toast and opens nothing; a
     * false value goes on to requestData for the same topic.
     */
    private void isDelete(final Chat chat, final long topicId) {
        mContext.getAuthoriedIon("http://www.service.example:8011/umiclient/topics/isDelete?topicId=" + topicId)
                .asJsonObject()
                .setCallback(
                        new JsonResponseCallback(mContext) {

                            @Override
                            public void onSuccess(JsonObject result) {

                                // The TypeToken makes JsonResponse parse the data field as a
                                // Boolean, which the if below unboxes.
                                Type type = new TypeToken<Boolean>() {
                                }.getType();
                                JsonResponse<Boolean> jd = new JsonResponse<Boolean>(
                                        result, type);

                                if (jd.isSuccess()) {
                                    if (jd.getData()) {
                                        TastyToast.makeText(
                                                MyApplication.getInstance().getApplicationContext(),
                                                "该帖子已焚烧",
                                                TastyToast.LENGTH_SHORT,
                                                4);
                                    } else {
                                        requestData(Long.valueOf(chat.getTargetId()));
                                    }
                                }

                            }
                        });

    }

    /**
     * Fetches the full topic by id and, on success, opens PostDetailActivity with the topic
     * serialised under "post" and "dingwei" set to 1.
     */
    private void requestData(Long topicId) {
        mContext.getAuthoriedIon("http://www.service.example:8011/umiclient/topics?topicId=" + topicId)
                .asJsonObject().setCallback(new JsonResponseCallback(mContext) {
            @RequiresApi(api = 23)
            @Override
            public void onSuccess(JsonObject result) {
                final JsonResponse<Topic> jd = new JsonResponse<Topic>(result, Topic.class);
                if (jd.isSuccess()) {
                    final Topic post = jd.getData();
                    Intent intent = new Intent(mContext, PostDetailActivity.class);
                    final Bundle bundle = new Bundle();
                    bundle.putSerializable("post", post);
                    bundle.putInt("dingwei", 1);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * Sends the topic id and message type as form body parameters and refreshes the list once the
     * server reports success.
     */
    private void unRead(long topicId, String messageType) {

        mContext.getAuthoriedIon("http://www.service.example:8011/umiclient/messages/markReadForLink")
                .setBodyParameter("topicId", topicId + "")
                .setBodyParameter("messageType", messageType)
                .asJsonObject()
                .setCallback(new JsonResponseCallback(mContext) {
                    @Override
                    public void onSuccess(JsonObject result) {
                        JsonResponse<JsonObject> jd = new JsonResponse<>(result);
                        if (jd.isSuccess()) {
                            notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Caches the child views of one row so that rebinding a recycled row skips the findViewById
     * lookups.
     */
    static class ViewHolder {
        RelativeLayout relayout;
        TextView tv_name;
        RoundImageView iv_avatar;
        ImageView iv_post;
        TextView tv_time;
        TextView tv_content;
        View line1;
        View line2;
    }
}
