/*
 * A grid adapter with two modes, fixed at construction by needCover. In cover mode it holds Topic
 * items and shows one picture for each: the first photo for topic type code 1, otherwise the cover
 * with a video icon. Clicks either call FindActivity.jumpItem or open PostDetailActivity for a
 * result, depending on def. In photo mode it flattens every topic's photos into one list and shows
 * each photo with no click handler. setPhotos fills the lists, and isRefresh decides whether it
 * starts over or appends.
 */
package com.torritor.umi.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torritor.enjoy.model.Photo;
import com.torritor.enjoy.widget.PressToViewImageView;
import com.torritor.umi.R;
import com.torritor.umi.activity.FindActivity;
import com.torritor.umi.activity.PostDetailActivity;
import com.torritor.umi.model.TimeViewModel;
import com.torritor.umi.model.Topic;

import java.util.ArrayList;

public class PhotoAdapter extends BaseAdapter {

    long fire_time;
    private LayoutInflater inflater;
    private Activity context;
    private ViewGroup viewGroup;
    private ArrayList<Photo> photos;
    private ArrayList<Topic> topics;
    public ArrayList<TimeViewModel> list;
    /**
     * Set once in the constructor. getCount, getItem and getView all branch on it, so it decides
     * which of the two lists is read.
     */
    private boolean needCover = false;
    /**
     * Chooses what a click on a cover does: false calls back into FindActivity, true opens the
     * post detail screen.
     */
    private boolean def = false;
    public boolean stopThread = false;

    @SuppressLint("UseSparseArrays")
    public PhotoAdapter(Activity context, ArrayList<Topic> photos, ViewGroup viewGroup, boolean needCover,
                        boolean def) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.viewGroup = viewGroup;
        this.needCover = needCover;
        this.def = def;
        // Called with isRefresh set to true, so both lists exist before any count or bind.
        setPhotos(photos, true);
    }

    /**
     * With isRefresh false the current lists are kept and pts is appended to them; with true they
     * are first replaced by new empty lists.
     */
    public void setPhotos(ArrayList<Topic> pts, boolean isRefresh) {
        if (isRefresh) {
            this.photos = new ArrayList<>();
            this.topics = new ArrayList<>();
        }
        if (needCover) {
            // When the topics list is empty, it takes pts by reference instead of copying it.
            // Later appends then grow the caller's list. For example, a refresh with 10 topics
            // followed by an append of 10 gives 20 items.
            if (topics.size() > 0) {
                topics.addAll(pts);
            } else {
                topics = pts;
            }
        } else {
            // In photo mode a topic whose photo list is null adds nothing. Two topics with 3
            // photos and a null list yield 3 grid items.
            for (int i = 0; i < pts.size(); i++) {
                ArrayList<Photo> photo = pts.get(i).getPhotos();
                if (photo != null) {
                    photos.addAll(photo);
                }
            }
        }
    }

    /**
     * Replaces all three lists with empty ones and refreshes the grid.
     */
    public void clear() {
        this.photos = new ArrayList<>();
        this.topics = new ArrayList<>();
        this.list = new ArrayList<>();
        notifyThis();
    }

    @Override
    public int getCount() {


        return needCover ? topics.size() : photos.size();
    }

    @Override
    public Object getItem(int position) {
        return needCover ? topics.get(position) : photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        final Topic topic;
        final Photo photo;
        if (needCover) {
            topic = topics.get(position);
            // A null entry returns the recycled view as it is, without binding anything.
            if (topic == null)
                return convertView;
            photo = null;
        } else {
            topic = null;
            photo = photos.get(position);
            if (photo == null)
                return convertView;
        }

        Holder holder;
        if (null == convertView) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.item_photo, parent, false);
            holder.iv_photo = (PressToViewImageView) convertView
                    .findViewById(R.id.siv);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon_video);
            holder.icon_image = (ImageView) convertView.findViewById(R.id.icon_image);
            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        if (needCover) {
            final String path;
            // Type code 1 takes the path of the first photo, so such topics need at least one
            // photo. Every other code uses the cover image and shows the video icon.
            if (topic.getTopicType().getCode() == 1) {
                path = topic.getPhotos().get(0).getPath();
                holder.icon.setVisibility(View.GONE);
            } else {
                path = topic.getCover();
                holder.icon.setVisibility(View.VISIBLE);
            }
            holder.iv_photo.init(context, viewGroup, topic.getDescription(),
                    path, null, 1, false, 0);
            Glide.with(context).load(path)
                    .into(holder.iv_photo);
            holder.iv_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When def is false, the context is cast to FindActivity. When def is true,
                    // request code 1001 lets the hosting activity recognise the result in
                    // onActivityResult.
                    if (!def) {
                        ((FindActivity) context).jumpItem(position);
                    } else {
                        Intent intent = new Intent(context, PostDetailActivity.class);
                        final Bundle bundle = new Bundle();
                        bundle.putSerializable("post", topic);
                        bundle.putInt("dingwei", 0);
                        intent.putExtras(bundle);
                        context.startActivityForResult(intent, 1001);
                    }
                }
            });
        } else {
            // The video icon is hidden explicitly because a recycled row may come from cover mode
            // with the icon still showing.
            holder.icon.setVisibility(View.GONE);
            holder.iv_photo.init(context, viewGroup, "", photo
                    .getPath(), null, 1, true, 0);
            Glide.with(context).load(photo
                    .getPath())
                    .into(holder.iv_photo);
        }

        return convertView;
    }


    class Holder {
        private PressToViewImageView iv_photo;
        private ImageView icon;
        private ImageView icon_image;
    }

    public void notifyThis() {
        notifyDataSetChanged();
    }
}
