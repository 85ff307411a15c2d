/*
 * Shows one row per Chat and opens a private RongIM conversation when a row is tapped. setData
 * swaps in the caller's list and refreshes at once. clear only replaces the list with an empty
 * one, so the screen shows that change after notifyThis or setData. getView rebinds every field
 * and the click target on each call because rows are recycled.
 */
package com.torritor.umi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torritor.umi.R;
import com.torritor.umi.model.Chat;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * Private-chat list of MessageActivity; a row opens the conversation with its target.
 */
public class MessageAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts empty so getCount works before any setData.
     */
    private List<Chat> mData = new ArrayList<>();

    public MessageAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<Chat> data) {
        // The list passed in is kept as is, so the caller's later edits appear on the next
        // refresh.
        mData = data;
        notifyDataSetChanged();
    }

    public void clear() {
        mData = new ArrayList<>();
    }

    public void notifyThis() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Chat getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message, parent, false);
        }
        final Chat chat = mData.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(chat.getName());
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(chat.getContent());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(chat.getTime());
        Glide.with(mContext).load(chat.getAvatar()).into((ImageView) convertView.findViewById(R.id.iv_avatar));
        // A new listener is set on each bind so that a recycled row opens the chat of the item it
        // now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat's target id selects the conversation, and its name is passed as the
                // conversation title.
                RongIM.getInstance().startConversation(mContext, Conversation.ConversationType.PRIVATE,
                        chat.getTargetId(), chat.getName());
            }
        });
        return convertView;
    }
}
