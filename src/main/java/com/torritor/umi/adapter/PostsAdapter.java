/*
 * Feeds a list view with post rows, each showing an image pager or a video player, author details,
 * counters and a pop-up menu, and runs a per-post countdown for posts that carry an alive time.
 * initList turns the topics in mData into TimeViewModel entries. A runnable on a background
 * HandlerThread decrements those entries once per second while holding the adapter's monitor. When
 * an entry runs out, the runnable flags its topic and posts to mHandler, which refreshes the list
 * on the thread that built the adapter, and getView reads the same list to show minutes, hours or
 * the expired animation. Like, follow, delete and click-count actions send authorized requests
 * through the activity and update mData in their callbacks before refreshing.
 */
package com.torritor.umi.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.torritor.android.util.StringUtils;
import com.torritor.enjoy.model.Photo;
import com.torritor.enjoy.widget.DecoratorPager;
import com.torritor.enjoy.widget.PointPageView;
import com.torritor.enjoy.widget.PressToViewImageView;
import com.torritor.enjoy.widget.TimeView;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.JvbaoActivity;
import com.torritor.umi.activity.MineActivity;
import com.torritor.umi.activity.PostDetailActivity;
import com.torritor.umi.activity.base.BaseActivity;
import com.torritor.umi.dialog.ActionDialog;
import com.torritor.umi.dialog.MenuItem;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.model.JsonResponseCallback;
import com.torritor.umi.model.TimeViewModel;
import com.torritor.umi.model.Topic;
import com.torritor.umi.model.TopicType;
import com.torritor.umi.model.User;
import com.torritor.umi.widget.MyAlertDialog;
import com.torritor.umi.widget.PeriscopeLayout;
import com.torritor.umi.widget.UingVideoPlayer;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;

/**
 * Binds Topic items to rows inflated from item_posts and reuses them through ViewHolder tags. The
 * annotation silences the lint ViewHolder check for the inflate call in getView.
 */
@SuppressLint("ViewHolder")
public class PostsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Activity used for inflating, resources, window metrics, starting other activities and
     * sending authorized requests through getAuthoriedIon.
     */
    private BaseActivity bContext = null;
    /**
     * Topics backing the rows. A position in this list is the index stored in each TimeViewModel,
     * so replacing or reordering it needs initList to run again before the countdown matches the
     * rows.
     */
    private ArrayList<Topic> mData;
    /**
     * Rebuilt on every image row bind, so it holds the photo views of the most recently bound
     * image topic.
     */
    private PressToViewImageView[] advPics;
    /**
     * Container handed to each PressToViewImageView.init call.
     */
    private ViewGroup viewGroup;
    /**
     * Countdown entries, one per topic with a positive alive time. The list is public and shared
     * by reference with each TimeView and with the delete listener. Both the background runnable
     * and initList change it under the adapter's monitor.
     */
    public ArrayList<TimeViewModel> list;
    /**
     * Reassigned on every image row bind, so it refers to the pager adapter of the last image row
     * bound.
     */
    private ViewPagerAdapter picadapter;


    /**
     * initList runs before start, so backgroundHandler is still null and initList posts nothing.
     * start then creates the thread and posts the runnable once.
     */
    public PostsAdapter(BaseActivity ctx, ArrayList<Topic> data,
                        ViewGroup viewGroup, boolean isfollowmode) {
        this.inflater = LayoutInflater.from(ctx);
        this.bContext = ctx;
        this.mData = data;
        this.viewGroup = viewGroup;
        initList();
        start();
    }

    /**
     * Rebuilds the countdown list from mData. An entry holding the topic's index and its time as
     * text is added for every topic whose alive time is non-null, non-empty and parses to a
     * positive long. Both branches below add the same entry, so any positive value is kept: 90 and
     * 7200 both go in, while 0 and negative values are skipped. A non-numeric alive time makes
     * Long.parseLong throw NumberFormatException.
     */
    private void initList() {
        // A new list object is created here. Any TimeView that got the old list through setList
        // keeps it until its row is bound again.
        list = new ArrayList<TimeViewModel>();
        for (int i = 0; i < mData.size(); i++) {
            TimeViewModel timeViewModel = new TimeViewModel();
            // Each rebuild re-reads the topic's stored alive time, so entries that were already
            // ticking start again from the stored value instead of continuing.
            if (mData.get(i).getAliveTime() != null && !"".equals(mData.get(i).getAliveTime())) {
                if (Long.parseLong(mData.get(i).getAliveTime()) > 0) {

                    if (Long.parseLong(mData.get(i).getAliveTime()) < 3600
                            && Long.parseLong(mData.get(i).getAliveTime()) > 0) {
                        fire_time = Long.parseLong(mData.get(i).getAliveTime());

                        long time = fire_time;
                        timeViewModel.setIndex(i);
                        timeViewModel.setTime(time + "");
                        list.add(timeViewModel);

                    } else if (Long.parseLong(mData.get(i).getAliveTime()) >= 3600) {
                        fire_time = Long.parseLong(mData.get(i).getAliveTime());

                        long time = fire_time;
                        timeViewModel.setIndex(i);
                        timeViewModel.setTime(time + "");
                        list.add(timeViewModel);
                    }

                }
            }
        }
        // result counts entries that have reached zero. Resetting it lets the runnable compare
        // against the size of the new list.
        result = 0;
        // The runnable ends itself once every entry has expired. If it has stopped and start has
        // already created backgroundHandler, it is posted again so the new entries tick.
        if (stopThread && backgroundHandler != null) {
            stopThread = false;
            backgroundHandler.post(mBackgroundRunnable);
        }
    }


    /**
     * Ends the runnable's loop when true. The runnable sets it when nothing is left to count, and
     * initList clears it when it reposts the runnable.
     */
    public boolean stopThread = false;
    /**
     * Scratch value holding the last alive time parsed by initList.
     */
    long fire_time;
    /**
     * Countdown loop run on the HandlerThread. While result differs from the list size, it sleeps
     * one second, then decrements each positive entry by one while holding the adapter's monitor.
     * An entry at 1 becomes 0 instead, marks its topic with setFenshao(true), bumps result and
     * posts a refresh. Example: entries 2 and 1 read 1 and 0 with result 1 after the first tick,
     * and 0 and 0 with result 2 after the second; 2 equals the size, so the loop stops.
     */
    public Runnable mBackgroundRunnable = new Runnable() {

        @Override
        public void run() {
            while (!stopThread) {
                try {
                    if (list != null) {
                        // An empty list gives result 0, which equals size 0, so the loop stops at
                        // once without sleeping.
                        if (result != list.size()) {
                            // The sleep sits outside the lock, so setData, notice and addData can
                            // rebuild the list between ticks without waiting up to a second for
                            // the monitor.
                            Thread.sleep(1000);
                            // Uses the same monitor as setData, notice and addData, so the list is
                            // not cleared and refilled while this loop walks it.
                            synchronized (PostsAdapter.this) {
                            for (int i = 0; i < list.size(); i++) {
                                if (Long.parseLong(list.get(i).getTime()) > 0) {

                                    // Entries reach 0 only here, and each does so once, which
                                    // keeps result equal to the number of expired entries.
                                    if (Long.parseLong(list.get(i).getTime()) == 1) {
                                        list.get(i).setTime("0");
                                        // The entry's index points into mData. When mData is empty
                                        // no topic can be flagged, so the countdown list is
                                        // cleared instead.
                                        if (mData.size() != 0) {
                                            mData.get(list.get(i).getIndex()).setFenshao(true);
                                        } else {
                                            list.clear();
                                        }
                                        // mHandler is bound to another thread's looper, so
                                        // notifyDataSetChanged is not called from this background
                                        // thread.
                                        mHandler.sendMessage(mHandler.obtainMessage());
                                        result++;
                                    } else {
                                        if (list.get(i) != null && null != list.get(i).getTime()) {
                                            list.get(i).setTime(
                                                    (Long.parseLong(list.get(i).getTime()) - 1) + "");
                                        }
                                    }
                                }
                            }
                            }

                        } else {
                            stopThread = true;
                        }
                    } else {
                        stopThread = true;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs the adapter and throws if that thread has none. Each message from the runnable
     * becomes one notifyDataSetChanged on that thread, and the message content is ignored.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            notifyThis();
        }
    };

    /**
     * Thread and handler that run the countdown runnable. Both stay null until start runs.
     */
    public HandlerThread handlerThread;
    public Handler backgroundHandler;

    /**
     * Each call starts a new HandlerThread and posts the runnable to it. The constructor calls it
     * once.
     */
    @SuppressWarnings("deprecation")
    public void start() {
        handlerThread = new HandlerThread("MyHandlerThread");
        handlerThread.start();// 创建一个HandlerThread并启动它
        backgroundHandler = new Handler(handlerThread.getLooper());// 使用HandlerThread的looper对象创建Handler，如果使用默认的构造函数，Handler会与当前线程的Looper对象关联。
        backgroundHandler.post(mBackgroundRunnable);
    }

    /**
     * Number of countdown entries that have reached zero since the last initList. The runnable
     * reads and increments it, and initList resets it.
     */
    int result = 0;


    /**
     * Counts topics, not countdown entries.
     */
    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * Null is ignored. The topics are replaced with a shallow copy of the given list, so later
     * adds or removals in the caller's list do not affect the rows, though the Topic objects stay
     * shared. The countdown is rebuilt under the lock, and the refresh happens after the lock is
     * released.
     */
    public void setData(ArrayList<Topic> data) {
        if (data != null) {
            synchronized (this) {
                this.mData = (ArrayList<Topic>) data.clone();
                list.clear();
                initList();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the countdown from the topics already in mData, then refreshes the list.
     */
    public void notice() {
        synchronized (this) {
            list.clear();
            initList();
        }
        notifyDataSetChanged();
    }

    /**
     * Gives callbacks and mHandler one method to call for notifyDataSetChanged.
     */
    public void notifyThis() {
        notifyDataSetChanged();
    }

    /**
     * Replaces the topic without rebuilding the countdown or refreshing. The row changes only on
     * the next refresh, and the entry for that index keeps its old time until initList runs.
     */
    public void setItem(Topic topic, int position) {
        mData.set(position, topic);
    }

    /**
     * Empties mData without touching the countdown list or refreshing the view.
     */
    public void clear() {
        mData.clear();
    }

    @Override
    public Topic getItem(int position) {
        return mData.get(position);
    }

    /**
     * The position serves as the id, so ids change when topics are added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's child views in the row's tag so a recycled row skips the findViewById calls.
     */
    static class ViewHolder {
        RelativeLayout relayout;
        RelativeLayout rl_top;
        RelativeLayout rl_mid;
        RelativeLayout rl_bottom;
        ImageView iv_video;
        ImageView iv_avatar;
        ImageView mPlayBtnView;
        ImageView iv_more;
        TextView tv_name;
        TextView tv_addr;
        ImageView bg_fenshao;
        ImageView iv_location;
        TextView tv_good;
        TextView tv_news;
        TextView tv_title;
        TextView tv_play;
        DecoratorPager adv_pager;
        PointPageView arrow_point;
        TimeView tv_count;
        PeriscopeLayout periscope;
        UingVideoPlayer video;
        RecyclerAdapter adapter;
    }

    /**
     * Binds one row in this order: create or reuse the view, fill the media area by topic type,
     * fill author, counters and title, attach click listeners, and apply the countdown state last.
     * A row may be recycled from any other topic, so each type branch sets the visibility of all
     * five media views.
     */
    @SuppressWarnings("unused")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final Topic topic = mData.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_posts, parent, false);

            holder.relayout = (RelativeLayout) convertView.findViewById(R.id.relayout);
            holder.rl_top = (RelativeLayout) convertView.findViewById(R.id.rl_top);
            holder.rl_mid = (RelativeLayout) convertView.findViewById(R.id.rl_mid);
            holder.rl_bottom = (RelativeLayout) convertView.findViewById(R.id.rl_bottom);
            holder.bg_fenshao = (ImageView) convertView.findViewById(R.id.bg_fenshao);
            holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.iv_more = (ImageView) convertView.findViewById(R.id.iv_more);
            holder.mPlayBtnView = (ImageView) convertView.findViewById(R.id.play_btn);
            holder.video = (UingVideoPlayer) convertView
                    .findViewById(R.id.video);
            holder.video.widthRatio = 1;
            holder.video.heightRatio = 1;
            holder.iv_video = (ImageView) convertView
                    .findViewById(R.id.iv_video);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);
            holder.tv_news = (TextView) convertView.findViewById(R.id.tv_news);
            holder.tv_good = (TextView) convertView.findViewById(R.id.tv_good);
            holder.iv_location = (ImageView) convertView
                    .findViewById(R.id.iv_location);
            holder.tv_play = (TextView) convertView
                    .findViewById(R.id.tv_play);
            holder.tv_title = (TextView) convertView
                    .findViewById(R.id.tv_title);
            holder.adv_pager = (DecoratorPager) convertView.findViewById(R.id.adv_pager);
            holder.arrow_point = (PointPageView) convertView.findViewById(R.id.arrow_point);
            holder.tv_count = (TimeView) convertView.findViewById(R.id.tv_count);
            holder.periscope = (PeriscopeLayout) convertView.findViewById(R.id.periscope);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The TimeView gets this row's position and the shared countdown list on every bind,
        // because a recycled view may have held another position.
        holder.tv_count.setPosition(position);
        holder.tv_count.setList(list);
        // A fresh RecyclerAdapter over the topic's comments is made on every bind and kept in the
        // holder.
        holder.adapter = new RecyclerAdapter(topic.getComments(),
                bContext);
        holder.adapter.notifyDataSetChanged();

        if (topic.getTopicType().equals(TopicType.image)) {
            // Clearing the player's text view, topic and activity detaches it from any video topic
            // this recycled row showed before.
            holder.video.setTextView(null);
            holder.video.topic = null;
            holder.video.setBaseActivity(null, false, null, null, false);
            holder.iv_video.setVisibility(View.GONE);
            holder.adv_pager.setVisibility(View.VISIBLE);
            // The dots are shown only for two or more photos. This count includes photos whose
            // null path is skipped below.
            if (topic.getPhotos().size() < 2) {
                holder.arrow_point.setVisibility(View.GONE);
            } else {
                holder.arrow_point.setVisibility(View.VISIBLE);
            }
            holder.video.setVisibility(View.GONE);
            holder.mPlayBtnView.setVisibility(View.GONE);
            // A new pager adapter is built on every bind, so pages left from the row's previous
            // topic are dropped.
            picadapter = new ViewPagerAdapter(
                    new ArrayList<ImageView>());
            holder.adv_pager.setAdapter(picadapter);
            // Only non-null paths become pages; three photos with one null path give two pages.
            ArrayList<String> photos = new ArrayList<>();
            for (Photo photo : topic.getPhotos()) {
                if (photo.getPath() == null) {
                    continue;
                } else {
                    photos.add(photo.getPath());
                }
            }
            advPics = new PressToViewImageView[photos.size()];

            for (int i = 0; i < advPics.length; i++) {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                advPics[i] = new PressToViewImageView(bContext);
                // The screen width is read for each page. Each page is sized to the full screen
                // width and held at 350 pixels tall.
                WindowManager manager = bContext.getWindowManager();
                DisplayMetrics outMetrics = new DisplayMetrics();
                manager.getDefaultDisplay().getMetrics(outMetrics);
                int width = outMetrics.widthPixels;
                int heightPixels = outMetrics.heightPixels;
                advPics[i].setAdjustViewBounds(true);
                advPics[i].setMaxHeight(350);
                advPics[i].setMinimumHeight(350);
                advPics[i].setMaxWidth(width);
                advPics[i].setMinimumWidth(width);
                advPics[i].setLayoutParams(param);
                advPics[i].init(bContext, viewGroup, topic.getDescription(),
                        "", photos, 0,true,i);
                advPics[i]
                        .setOnPressImageClickListener(new PressToViewImageView.OnPressImageClickListener() {

                            @Override
                            public void OnImageClick() {
                                //阅读数量+1
                                holder.tv_play.setText(mData.get(position).getClickNum() + 1 + "次浏览");
                                clickNum(position);
                            }
                        });

                // Glide loads with the row's context, skips the fade animation and caches the
                // source data on disk.
                Glide.with(convertView.getContext())
                        .load(photos.get(i))
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(advPics[i]);
                picadapter.advPics.add(advPics[i]);
                holder.tv_play.setText(topic.getClickNum() + "次浏览");
            }
            picadapter.notifyDataSetChanged();
            // The dot count uses every photo, including those without a path.
            holder.arrow_point.setPageSize(topic.getPhotos().size());
            holder.arrow_point.setPointPage(false, 0xffee5047, 0xffd3d3d3, 10,
                    10, 15, 1);
            // Dots start at the pager's current item, which for a freshly set adapter is the first
            // page.
            holder.arrow_point.setPageIndex(holder.adv_pager
                    .getCurrentItem());
            // Dots move only for two or more photos, matching the visibility rule above.
            holder.adv_pager
                    .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageSelected(int page) {
                            if (topic.getPhotos().size() >= 2) {
                                holder.arrow_point.setPageIndex(page);
                            }
                        }

                        @Override
                        public void onPageScrolled(int arg0, float arg1,
                                                   int arg2) {

                        }

                        @Override
                        public void onPageScrollStateChanged(int arg0) {

                        }
                    });
        } else if (topic.getTopicType().equals(TopicType.video)) {

            // The player is bound to this topic and to tv_play. The cover is loaded into the
            // player's thumbnail view, and setUp gets the video URL in list layout.
            holder.iv_video.setVisibility(View.GONE);
            holder.adv_pager.setVisibility(View.GONE);
            holder.arrow_point.setVisibility(View.GONE);
            holder.video.setVisibility(View.VISIBLE);
            holder.video.setTextView(holder.tv_play);
            holder.video.topic = topic;
            holder.video.setBaseActivity(bContext, false, null, null, false);

            Glide.with(convertView.getContext())
                    .load(topic.getCover())
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.video.thumbImageView);
            holder.video.setUp(topic.getVideoUrl(),
                    JCVideoPlayer.SCREEN_LAYOUT_LIST, "");
            holder.mPlayBtnView.setVisibility(View.GONE);

            // Uses a different suffix from the image branch's view count.
            holder.tv_play.setText(topic.getClickNum() + "次播放");
        }

        User user = topic.getUser();
        holder.tv_name.setText(user.getNickname());
        // A location ending in a dash loses that last character, so "Abc-" shows "Abc". Any other
        // value, including null or empty, goes to setText unchanged.
        String addr = StringUtils.isNullOrEmpty(user.getLocation()) ? "" : user.getLocation().substring(
                user.getLocation().length() - 1, user.getLocation().length());
        if ("-".equals(addr)) {
            addr = user.getLocation().substring(0,
                    user.getLocation().length() - 1);
            holder.tv_addr.setText(addr);
        } else {
            holder.tv_addr.setText(user.getLocation());
        }
        // The name, comment count and like count are drawn with fake bold on their own paints.
        TextPaint paint = holder.tv_name.getPaint();
        paint.setFakeBoldText(true);

        holder.tv_news.setText(topic.getCommentsNum() + "");
        paint = holder.tv_news.getPaint();
        paint.setFakeBoldText(true);

        String des = topic.getDescription();
        // The title is shown only for a non-null, non-empty description; otherwise it is hidden so
        // a recycled row drops its old title.
        if (!"".equals(des) && !(des == null)) {
            holder.tv_title.setVisibility(View.VISIBLE);
            holder.tv_title.setText(topic.getDescription() + "");
        } else {
            holder.tv_title.setVisibility(View.GONE);
        }

        holder.tv_good.setText(topic.getLikeNum() + "");
        paint = holder.tv_good.getPaint();
        paint.setFakeBoldText(true);

        // The like icon is chosen from isLiked. setBounds at the drawable's minimum size is needed
        // because setCompoundDrawables uses whatever bounds are already set, unlike
        // setCompoundDrawablesWithIntrinsicBounds.
        if (topic.isLiked()) {
            Drawable drawable = bContext.getResources().getDrawable(
                    R.drawable.list_icon_good_pre);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            holder.tv_good.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = bContext.getResources().getDrawable(
                    R.drawable.list_icon_good_nor);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            holder.tv_good.setCompoundDrawables(drawable, null, null, null);
        }

        // Anonymous posts show a fixed avatar and a fixed name label, hide the location, and push
        // the name down 20 pixels. The other branch resets the visibility and padding a recycled
        // row may carry.
        if (topic.isAnonymous()) {
            int id = user.getGender().getFlag() == 0 ? R.mipmap.my_niming
                    : R.mipmap.my_niming;
            holder.iv_avatar.setImageDrawable(bContext.getResources()
                    .getDrawable(id));
            holder.iv_location.setVisibility(View.GONE);
            holder.tv_addr.setVisibility(View.GONE);
            holder.tv_name.setText("匿名");
            holder.tv_name.setPadding(0, 20, 0, 0);
            // setOnClickListener below makes the avatar clickable again. The listener itself skips
            // anonymous posts.
            holder.iv_avatar.setClickable(false);
        } else {
            holder.iv_location.setVisibility(View.VISIBLE);
            holder.tv_addr.setVisibility(View.VISIBLE);
            holder.tv_name.setPadding(0, 0, 0, 0);
            // avatar image
            if (!StringUtils.isNullOrEmpty(user.getAvatarUrl())) {
                // The tag under R.id.imageid records the URL this view last asked Glide for.
                holder.iv_avatar.setTag(R.id.imageid, user.getAvatarUrl());
                if (holder.iv_avatar.getTag(R.id.imageid) != null) {
                    if (user.getAvatarUrl().equals(
                            holder.iv_avatar.getTag(R.id.imageid))) {

                        Glide.with(convertView.getContext())
                                .load(user.getAvatarUrl())
                                .dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(holder.iv_avatar);
                    }
                }
            } else {
                holder.iv_avatar.setImageResource(R.drawable.ph_avatar);
            }
        }
        // Opens the author's profile only for non-anonymous posts by someone other than the
        // current user. The User is passed under "User" with isYourself false, and the NEW_TASK
        // flag is set.
        holder.iv_avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!topic.isAnonymous()
                        && !topic.getUser().getId()
                        .equals(MyApplication.getCurrentUser().getId())) {
                    Intent person = new Intent(bContext, MineActivity.class);
                    person.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    person.putExtra("isYourself", false);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("User", topic.getUser());
                    person.putExtras(bundle);
                    bContext.startActivity(person);
                }
            }
        });

        // Opens the post detail for a result with request code 1001, passing the topic, its
        // position under "posstion" and "dingwei" set to 1. The result comes back to the
        // activity's onActivityResult.
        holder.tv_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(bContext, PostDetailActivity.class);

                Bundle bundle = new Bundle();
                bundle.putSerializable("post", topic);
                bundle.putInt("posstion", position);
                bundle.putInt("dingwei", 1);
                intent.putExtras(bundle);
                bContext.startActivityForResult(intent, 1001);
            }

        });
        // The heart animation plays only when the post is not liked yet, and it plays before the
        // request's result is known. makeLike then picks like or unlike from the stored state.
        holder.tv_good.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (!mData.get(position).isLiked()) {
                    holder.periscope.addHeart();
                }
                makeLike(position);
            }
        });

        // The menu is built at click time from the topic's current state. Owners get delete with a
        // confirmation; others get jvbao and, for non-anonymous posts, follow or unfollow.
        // menuItem2 is added before menuItem1, so it appears first.
        holder.iv_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final ActionDialog dialog = new ActionDialog(bContext);
                ArrayList<MenuItem> menuItems = new ArrayList<>();
                MenuItem menuItem1 = new MenuItem();
                MenuItem menuItem2 = new MenuItem();
                if (topic.isOwner()) {
                    menuItem1.setMenuName(bContext.getString(R.string.delete));
                    menuItem1.setMenuListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();

                            // Deletion runs only after the confirm button is pressed; the negative
                            // button just closes the dialog.
                            new MyAlertDialog(bContext)
                                    .builder()
                                    .setMsg(
                                            bContext.getString(R.string.isdelete))
                                    .setPositiveButton(
                                            bContext.getString(R.string.commit),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // 删除
                                                    delTopic(topic.getId().intValue(), position);
                                                }
                                            })
                                    .setNegativeButton(
                                            bContext.getString(R.string.cancel),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                }
                                            }).show();
                        }
                    });
                } else {
                    menuItem1.setMenuName(bContext.getString(R.string.jvbao));
                    menuItem1.setMenuListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent intent = new Intent(bContext, JvbaoActivity.class);
                            intent.putExtra("targetUserId", topic.getUser().getId());
                            bContext.startActivity(intent);
                        }
                    });
                    if (!topic.isAnonymous()) {
                        if (!topic.getUser().isFollowing()) {
                            menuItem2.setMenuName(bContext
                                    .getString(R.string.guanzhu));
                            menuItem2
                                    .setMenuListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            // Both follow entries call followuser, which reads
                                            // isFollowing again to choose between follow and
                                            // unfollow.
                                            followuser(position);
                                        }
                                    });
                        } else {
                            menuItem2
                                    .setMenuName(bContext
                                            .getString(R.string.cancel_guanzhu));
                            menuItem2
                                    .setMenuListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            followuser(position);
                                        }
                                    });
                        }
                        menuItems.add(menuItem2);
                    }
                }

                menuItems.add(menuItem1);
                dialog.setItems(menuItems);
                dialog.show();
            }
        });

        // This block runs after every listener is attached, because setOnClickListener makes views
        // clickable again; the setClickable(false) calls here must come later to hold. tv_count
        // starts hidden and is shown only when this position has a countdown entry.
        holder.tv_count.setVisibility(View.GONE);
        // Linear search for this position's entry; break stops at the first match.
        for (int i = 0; i < list.size(); i++) {
            if (position == list.get(i).getIndex()) {
                if (Long.parseLong(list.get(i).getTime()) > 0) {

                    if (Long.parseLong(list.get(i).getTime()) > 0
                            && Long.parseLong(list.get(i).getTime()) < 3600) {
                        // Times count seconds, since the runnable subtracts one per one-second
                        // sleep. Under an hour the label shows whole minutes: 150 gives 150/60 = 2
                        // and "2m". Under a minute, a fixed text is shown instead.
                        if ((Long.parseLong(list.get(i).getTime()) / 60) > 0) {
//                            倒计时中

                            holder.iv_more.setClickable(true);
                            holder.tv_good.setClickable(true);
                            holder.tv_news.setClickable(true);
                            holder.tv_count.setVisibility(View.VISIBLE);
                            holder.tv_count.setText(Long.parseLong(list.get(i)
                                    .getTime())
                                    / 60 +"m");
                        } else if ((Long.parseLong(list.get(i).getTime()) / 60) == 0) {
                            //                            倒计时中

                            holder.iv_more.setClickable(true);
                            holder.tv_good.setClickable(true);
                            holder.tv_news.setClickable(true);
                            holder.tv_count.setVisibility(View.VISIBLE);
                            holder.tv_count.setText("即将焚烧...");
                        } else {
                            notifyThis();
                            holder.iv_more.setClickable(false);
                            holder.tv_good.setClickable(false);
                            holder.tv_news.setClickable(false);
                            holder.tv_count.setVisibility(View.GONE);
                            holder.adv_pager.setVisibility(View.GONE);
                            holder.arrow_point.setVisibility(View.GONE);
                            holder.iv_video.setVisibility(View.VISIBLE);
                            holder.video.setVisibility(View.GONE);
                            holder.mPlayBtnView.setVisibility(View.GONE);
                            holder.iv_video.setAdjustViewBounds(false);
                            holder.iv_video.setScaleType(ImageView.ScaleType.FIT_XY);

                            Glide.with(bContext)
                                    .load(R.drawable.fenshao_2)
                                    .asGif()
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .into(holder.iv_video);
                        }
                    } else if (Long.parseLong(list.get(i).getTime()) >= 3600) {
                        // From an hour up, the label shows whole hours rounded down: 5399 gives
                        // 5399/3600 = 1 and "1h".
                        holder.iv_more.setClickable(true);
                        holder.tv_good.setClickable(true);
                        holder.tv_news.setClickable(true);
                        holder.tv_count.setVisibility(View.VISIBLE);
                        holder.tv_count.setText(Long.parseLong(list.get(i)
                                .getTime())
                                / 3600 + "h");
                    } else {

                        holder.iv_more.setClickable(false);
                        holder.tv_good.setClickable(false);
                        holder.tv_news.setClickable(false);
                        notifyThis();
                        holder.tv_count.setVisibility(View.GONE);
                        holder.adv_pager.setVisibility(View.GONE);
                        holder.arrow_point.setVisibility(View.GONE);
                        holder.iv_video.setVisibility(View.VISIBLE);
                        holder.video.setVisibility(View.GONE);
                        holder.mPlayBtnView.setVisibility(View.GONE);
                        holder.iv_video.setAdjustViewBounds(false);
                        holder.iv_video.setScaleType(ImageView.ScaleType.FIT_XY);

                        Glide.with(bContext)
                                .load(R.drawable.fenshao_2)
                                .asGif()
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(holder.iv_video);
                    }
                } else {

                    // An entry at 0 has expired. The action views become unclickable, the pager,
                    // dots, player and play button are hidden, and iv_video plays the fenshao_2
                    // GIF stretched with FIT_XY.
                    holder.iv_more.setClickable(false);
                    holder.tv_good.setClickable(false);
                    holder.tv_news.setClickable(false);
                    holder.tv_count.setVisibility(View.GONE);
                    holder.adv_pager.setVisibility(View.GONE);
                    holder.arrow_point.setVisibility(View.GONE);
                    holder.iv_video.setVisibility(View.VISIBLE);
                    holder.video.setVisibility(View.GONE);
                    holder.mPlayBtnView.setVisibility(View.GONE);
                    holder.iv_video.setAdjustViewBounds(false);
                    holder.iv_video.setScaleType(ImageView.ScaleType.FIT_XY);

                    Glide.with(bContext)
                            .load(R.drawable.fenshao_2)
                            .asGif()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(holder.iv_video);
                }

                break;
            }
        }

        return convertView;
    }

    /**
     * Sends the topic id to the click-count endpoint. The view is not refreshed here, because the
     * row already shows the raised number.
     */
    public void clickNum(final int position) {
        bContext.getAuthoriedIon("http://api.example:8011/umiclient/topics/clickNum")
                .setBodyParameter("topicId", mData.get(position).getId().toString())
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                JsonResponse response = new JsonResponse(result);
                // The stored count goes up whenever the request completes, before the success
                // check and whatever the outcome.
                mData.get(position).setClickNum(mData.get(position).getClickNum() + 1);

                if (response.isSuccess()) {
                } else {
                }
            }
        });
    }

    /**
     * Receives successful deletions. The adapter does not remove the topic from mData itself, so
     * the row disappears only through this listener's work.
     */
    public OndelTopicListener mOndelTopicListener;

    public void setOndelTopicListener(OndelTopicListener listener) {
        mOndelTopicListener = listener;
    }

    /**
     * Called with the deleted topic's id and the shared countdown list.
     */
    public interface OndelTopicListener {
        void OndelTopic(long topicID, ArrayList<TimeViewModel> list);
    }

    /**
     * The listener is told only when the callback's onSuccess runs and the response reports
     * success.
     */
    public void delTopic(final long topicID, int indexPoistion) {
        bContext.getAuthoriedIon("http://api.example:8011/umiclient/topics/delete")
                .setBodyParameter("topicId", topicID + "").asJsonObject()
                .setCallback(new JsonResponseCallback(bContext) {
                    @Override
                    public void onSuccess(JsonObject result) {
                        JsonResponse response = new JsonResponse(result);
                        if (response.isSuccess()) {
                            if (mOndelTopicListener != null) {
                                mOndelTopicListener.OndelTopic(topicID, list);
                            }
                        }
                    }

                });
    }

    /**
     * Unfollowing asks for confirmation first; following does not. On success, the stored follower
     * count changes by one, the following flag flips and the list refreshes, while a failed
     * response leaves the state as it was. The callbacks look up the topic at position again when
     * the response arrives.
     */
    private void followuser(final int position) {
        final User user = mData.get(position).getUser();

        if (user.isFollowing()) {
            new MyAlertDialog(bContext)
                    .builder()
                    .setMsg(bContext.getString(R.string.isguanzhu))
                    .setPositiveButton(bContext.getString(R.string.commit),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    bContext
                                            .getAuthoriedIon("http://api.example:8011/umiclient/users/unfollow")
                                            .setBodyParameter("followUserId",
                                            user.getId()).asJsonObject()
                                            .setCallback(
                                                    new JsonResponseCallback(bContext) {
                                                        @Override
                                                        public void onSuccess(
                                                                JsonObject result) {
                                                            JsonResponse response = new JsonResponse(
                                                                    result);

                                                            if (response
                                                                    .isSuccess()) {
                                                                mData.get(
                                                                        position)
                                                                        .getUser()
                                                                        .setFollowersNum(
                                                                                mData.get(
                                                                                        position)
                                                                                        .getUser()
                                                                                        .getFollowersNum() -

                                                                                        1);
                                                                mData.get(
                                                                        position)
                                                                        .getUser()
                                                                        .setFollowing(
                                                                                false);
                                                                notifyThis();
                                                            }

                                                        }
                                                    });

                                }
                            })
                    .setNegativeButton(bContext.getString(R.string.cancel),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            })

                    .show();

        } else {

            bContext.getAuthoriedIon("http://api.example:8011/umiclient/users/follow")
                    .setBodyParameter("followUserId", user.getId()).asJsonObject()
                    .setCallback(new JsonResponseCallback(bContext) {
                        @Override
                        public void onSuccess(JsonObject result) {
                            JsonResponse response = new JsonResponse(result);
                            if (response.isSuccess()) {
                                mData.get(position)
                                        .getUser()
                                        .setFollowersNum(
                                                mData.get(position).getUser()
                                                        .getFollowersNum() + 1);
                                mData.get(position).getUser()
                                        .setFollowing(true);
                                notifyThis();
                            }
                        }
                    });
        }

    }

    /**
     * Chooses unlike or like from the stored isLiked flag. On success, likeNum moves by one in the
     * matching direction, the flag flips and the list refreshes.
     */
    private void makeLike(final int position) {
        if (mData.get(position).isLiked()) {
            // liked, unlike
            bContext.getAuthoriedIon("http://api.example:8011/umiclient/topics/unlike")
                    .setBodyParameter("topicId", mData.get(position).getId().toString())
                    .asJsonObject().setCallback(new FutureCallback<JsonObject>() {

                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    JsonResponse response = new JsonResponse(result);

                    if (response.isSuccess()) {
                        mData.get(position).setLikeNum(mData.get(position).getLikeNum() - 1);
                        mData.get(position).setLiked(false);
                        notifyThis();
                    }
                }
            });

        } else {
            // like
            bContext.getAuthoriedIon("http://api.example:8011/umiclient/topics/like")
                    .setBodyParameter("topicId", mData.get(position).getId().toString())
                    .asJsonObject().setCallback(new FutureCallback<JsonObject>() {

                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    JsonResponse response = new JsonResponse(result);

                    if (response.isSuccess()) {
                        mData.get(position).setLikeNum(mData.get(position).getLikeNum() + 1);
                        mData.get(position).setLiked(true);
                        notifyThis();
                    }
                }
            });
        }
    }

    /**
     * Returns the live list, so changes made through it skip initList and the countdown is not
     * rebuilt.
     */
    public ArrayList<Topic> getData() {
        return mData;
    }

    /**
     * Pages are prebuilt ImageViews. instantiateItem adds the stored view and returns it as the
     * page key, isViewFromObject compares by identity, and destroyItem removes that same view from
     * the pager.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        ArrayList<ImageView> advPics;

        public ViewPagerAdapter(ArrayList<ImageView> advPics) {
            this.advPics = advPics;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(advPics.get(position));

        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(advPics.get(position));
            return advPics.get(position);
        }

        @Override
        public int getCount() {
            return advPics.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Null is ignored. New topics are appended, and the countdown is rebuilt for all topics, so
     * running entries restart from their stored alive times. The refresh happens after the lock is
     * released.
     */
    public void addData(ArrayList<Topic> data) {
        if (data != null) {
            synchronized (this) {
                mData.addAll(data);
                list.clear();
                initList();
            }
            notifyDataSetChanged();
        }
    }

}
