/*
 * Shows the list of blocked users with name, avatar and an unblock button. Tapping unblock posts
 * that user's id as blockUserId. On success it shows a toast, removes the user from the list and
 * refreshes. setData keeps a shallow copy of the given list, while addData appends to the current
 * list in place.
 */
package com.torritor.umi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torritor.enjoy.widget.RoundImageView;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.BaseActivity;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.model.JsonResponseCallback;
import com.torritor.umi.model.User;
import com.torritor.umi.util.TastyToast;

import java.util.ArrayList;

public class PingBiAdapter extends BaseAdapter {
    private BaseActivity mContext = null;
    private LayoutInflater inflater;
    private ArrayList<User> mData;

    public PingBiAdapter(BaseActivity ctx, ArrayList<User> data) {
        inflater = LayoutInflater.from(ctx);
        mContext = ctx;
        this.mData = data;
    }

    /**
     * Appends into whichever list the adapter currently holds, then refreshes.
     */
    public void addData(ArrayList<User> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * The shallow clone gives the adapter its own list, so removals after an unblock leave the
     * caller's list untouched. A null argument is ignored.
     */
    public void setData(ArrayList<User> data) {
        if (data != null) {
            this.mData = (ArrayList<User>) data.clone();
            notifyDataSetChanged();
        }
    }

    public void notifyThis() {
        notifyDataSetChanged();
    }

    /**
     * Replaces the list with an empty one but does not refresh; callers redraw through notifyThis.
     */
    public void clear() {
        mData = new ArrayList<>();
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
     * Reuses recycled rows through the tag and sets the unblock listener again on each bind, so it
     * acts on this row's user.
     */
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (null == view) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_black_list, viewGroup, false);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_delete = (TextView) view.findViewById(R.id.tv_delete);
            holder.iv_avatar = (RoundImageView) view.findViewById(R.id.iv_avatar);
            holder.line1 = view.findViewById(R.id.line1);
            holder.line2 = view.findViewById(R.id.line2);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        final User user = mData.get(i);
        holder.tv_name.setText(user.getNickname());
        MyApplication.getImageLoder().loadImage(user.getAvatarUrl(), holder.iv_avatar, true, false);
        // Only the last row shows line2 instead of line1. Both are set each time because a
        // recycled row may have been the last one before.
        if (i == mData.size() - 1) {
            holder.line1.setVisibility(View.GONE);
            holder.line2.setVisibility(View.VISIBLE);
        } else {
            holder.line1.setVisibility(View.VISIBLE);
            holder.line2.setVisibility(View.GONE);
        }
        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The user's id goes in the request body; nothing in the list changes until the
                // server confirms.
                mContext.getAuthoriedIon("http://www.service.example:8011/umiclient/users/seeItsTopics")
                        .setBodyParameter("blockUserId", user.getId())
                        .asJsonObject()
                        .setCallback(
                                new JsonResponseCallback(mContext) {

                                    @Override
                                    public void onSuccess(JsonObject result) {
                                        JsonResponse<JsonObject> jd = new JsonResponse<JsonObject>(result);
                                        if (jd.isSuccess()) {
                                            TastyToast.makeText(MyApplication.getInstance().getApplicationContext(),
                                                    "已取消屏蔽", TastyToast.LENGTH_SHORT, 1);
                                            // Removing by object rather than by index still finds
                                            // the right user even if positions moved while the
                                            // request was in flight.
                                            mData.remove(user);
                                            notifyDataSetChanged();
                                        }

                                    }
                                });
            }
        });
        return view;
    }


    static class ViewHolder {
        TextView tv_name;
        TextView tv_delete;
        RoundImageView iv_avatar;
        View line1;
        View line2;
    }
}
