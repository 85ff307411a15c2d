/*
 * Binds Comment items into item_main_new rows through BaseQuickAdapter. convert registers child
 * clicks on the avatar, name and content, which the library passes to its child-click listener,
 * and formats the creation time. Type 0 comments show the nickname and their content, in red when
 * burnable. Any other type shows tempcontent in black with an empty name. The helpers replace,
 * prepend, remove or append items and then refresh.
 */
package com.torritor.umi.adapter;

import android.content.Context;
import android.graphics.Color;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torritor.android.util.StringUtils;
import com.torritor.enjoy.widget.RoundImageView;
import com.torritor.umi.R;
import com.torritor.umi.model.Comment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecyclerAdapter extends BaseQuickAdapter<Comment, BaseViewHolder> {


    private Context mContext;
    private SimpleDateFormat sim = null;

    public RecyclerAdapter(List<Comment> mList, Context mContext) {
        // The superclass inflates this layout for every row and keeps mList as its data.
        super(R.layout.item_main_new, mList);
        this.mContext = mContext;
    }


    /**
     * Stores a shallow clone in the library's mData field, so the caller's list is not changed by
     * later edits here; a null argument is ignored.
     */
    public void setData(ArrayList<Comment> data) {
        if (data != null) {
            this.mData = (ArrayList<Comment>) data.clone();
            notifyDataSetChanged();
        }
    }

    /**
     * Inserts at index 0 so the new comment appears at the top; it does nothing while mData is
     * null.
     */
    public void addFirstData(Comment comment) {
        if (mData != null) {
            mData.add(0, comment);
            notifyThis();
        }
    }

    /**
     * The index must be within the current list, since List.remove throws otherwise.
     */
    public void deleteIndexData(int index) {
        if (mData != null) {
            mData.remove(index);
            notifyThis();
        }
    }

    public void addData(ArrayList<Comment> data) {
        if (data != null) {
            mData.addAll(data);
            notifyThis();
        }
    }

    public void notifyThis() {
        notifyDataSetChanged();
    }

    /**
     * Swaps in an empty list without refreshing; notifyThis has to follow for the view to update.
     */
    public void clear() {
        mData = new ArrayList<>();
    }

    @Override
    protected void convert(final BaseViewHolder helper, final Comment item) {
        helper.addOnClickListener(R.id.iv_avatar);
        helper.addOnClickListener(R.id.tv_name);
        helper.addOnClickListener(R.id.tv_content);

        helper.setText(R.id.tv_time, timeDate(item.getCreationTime()));
        // A null or empty avatar URL skips loading. dontAnimate stops Glide's fade, which suits
        // the custom RoundImageView.
        if (!StringUtils.isNullOrEmpty(item.getAvatarUrl())) {
            Glide.with(mContext).load(item.getAvatarUrl())
                    .dontAnimate()
                    .into((RoundImageView) helper.getView(R.id.iv_avatar));
        }
        // The colour and the name are set in both branches because a recycled row may have shown
        // the other type before.
        if (item.type == 0) {
            helper.setText(R.id.tv_name, item.getNickname());

            if (item.isBurnable()) {
                helper.setTextColor(R.id.tv_content, Color.RED);
            } else {
                helper.setTextColor(R.id.tv_content, Color.BLACK);
            }
            helper.setText(R.id.tv_content, item.getContent());
        } else {
            helper.setText(R.id.tv_name, "");
            helper.setText(R.id.tv_content, item.tempcontent);
            helper.setTextColor(R.id.tv_content, Color.BLACK);
        }
    }

    /**
     * Formats epoch milliseconds as "yyyy-MM-dd HH:mm" in the device's default time zone, for
     * example giving a minute-precision stamp such as "…-… 14:05". A new formatter is made on each
     * call and kept in sim.
     */
    public String timeDate(Long time) {
        Date d = new Date(time);
        sim = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sim.format(d);
    }


}
