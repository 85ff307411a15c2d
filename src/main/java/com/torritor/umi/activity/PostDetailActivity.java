/*
 * Shows one post with its photos or video, its author, its like count and a single comment tab,
 * and reports changes back to the caller through result codes. The codes are 101 after a delete or
 * a follow change, 102 with the updated post (and the comment count once the tabs exist) after a
 * like, a photo view, a back press or a right swipe, and 103 when the post's lifetime has run out.
 * The post comes either serialized in the extras or from a fetch by topicId; in both cases
 * initView then builds the screen and markRead flags the linked message. initView also starts a
 * background thread that counts the remaining lifetime down once per second, warns three seconds
 * before the end and then closes the screen. Comments are typed in a bottom popup whose burn flag
 * is shared with the header icon and passed to the comment fragment.
 */
package com.torritor.umi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.liuguangqiang.cookie.CookieBar;
import com.torritor.android.util.StringUtils;
import com.torritor.enjoy.model.Photo;
import com.torritor.enjoy.widget.DbtnLinster;
import com.torritor.enjoy.widget.DecoratorPager;
import com.torritor.enjoy.widget.PointPageView;
import com.torritor.enjoy.widget.PressToViewImageView;
import com.torritor.enjoy.widget.RoundImageView;
import com.torritor.enjoy.widget.TimeView;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.AsyncTaskActivity;
import com.torritor.umi.adapter.PostDetailAdapter;
import com.torritor.umi.dialog.ActionDialog;
import com.torritor.umi.dialog.MenuItem;
import com.torritor.umi.dialog.UserDialog;
import com.torritor.umi.fragment.CommentFragment;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.model.JsonResponseCallback;
import com.torritor.umi.model.Topic;
import com.torritor.umi.model.User;
import com.torritor.umi.util.TastyToast;
import com.torritor.umi.widget.AtEditText;
import com.torritor.umi.widget.CommentDiloag;
import com.torritor.umi.widget.MyAlertDialog;
import com.torritor.umi.widget.PeriscopeLayout;
import com.torritor.umi.widget.StickyNavLayout;
import com.torritor.umi.widget.UingVideoPlayer;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends AsyncTaskActivity, which supplies getAuthoriedIon, context, hideProgressBar and the
 * onClick this class overrides, so every view registered with setOnClickListener(this) ends up in
 * the switch in onClick.
 */
public class PostDetailActivity extends AsyncTaskActivity {

    private static final String LOG_TAG = "PostDetail";
    /******头部设置顶部固定方法区*******************************************************/
    // 顶部
    public LinearLayout id_topview;
    // 指示层
    public LinearLayout id_indicatorview;
    // 跟随layout
    public TabLayout tab_fragment_title;
    // fragment内容区
    ViewPager viewpager_fragment;
    // 返回按钮
    private ImageView title_left_btn;
    private TextView titlle_tv;
    //火苗
    private ImageView fenshao;
    /**
     * Holds exactly one page, the comment fragment, which is built in initView.
     */
    private List<Fragment> fragment_list;
    /**
     * Tab titles. The first entry starts as "评论 0", and everything from index 3 on is sent back as
     * "count", so "评论 0" yields "0". The list stays null until initView runs, which is why the
     * back-key and swipe handlers check it before reading it.
     */
    public List<String> title_list;
    // 适配器
    public PostDetailAdapter adapter;
    StickyNavLayout stickyNavLayout;
    InputMethodManager methodManager;
    public LinearLayout comment_layout;
    // 底部弹出评论框
    public CommentDiloag commentDiloag;

    /**
     * Receives each comment typed in the popup through loadSavePl, together with the current burn
     * flag.
     */
    private CommentFragment commentfragment;

    /**
     * The post shown. It is set from the extras or from the fetch, and initView dereferences it
     * without a null check.
     */
    private Topic post;
    private Long topicId;


    /**
     * The post's row index in the caller's list; it is returned with the 101 result after a
     * delete.
     */
    private int posstion;
    /**
     * Read from the extras; 1 means the header scrolls out so the comment tab is pinned at the
     * top, any other value lets the header scroll normally.
     */
    private int dingwei;
    public LinearLayout mainrl;
    /**
     * The image views the photo pager pages through, in the same order as the post's photos.
     */
    private List<PressToViewImageView> advPics;
    private DecoratorPager adv_pager;
    private PressToViewImageView[] imageViews;
    private PointPageView arrow_point;

    private TextView text_content;
    private TextView tv_play;
    private UingVideoPlayer video;
    private ImageView mPlayBtnView;

    private TextView tv_name;
    private TextView tv_addr;
    private TimeView tv_count;
    private TextView tv_good;
    private RoundImageView iv_avatar;
    private ImageView iv_more;
    private ImageView iv_video;
    private ImageView iv_location;
    private RelativeLayout head;
    /**
     * The header background animation; onResume starts it and onPause stops it.
     */
    AnimationDrawable anim;
    LinearLayout send_bottom_layout;
    /**
     * Set true on every pause, so onRestart resets the sticky layout with the video once the
     * screen has been left at least once.
     */
    private boolean isPlay;
    /**
     * Remaining lifetime, parsed from the post's aliveTime and reduced by one on each one-second
     * pass of the background loop. The UI thread sets it and the background thread reads and
     * writes it.
     */
    private long fireTime;
    /**
     * The thread and handler that run mBackgroundRunnable; they are created in start and shut down
     * in onDestroy.
     */
    private HandlerThread handlerThread;
    private Handler backgroundHandler;
    /**
     * Burn flag for the next comment. The header icon and the popup's icon both toggle it, and
     * loadSavePl reads it when a comment is sent.
     */
    private boolean isBurnable = false;
    /**
     * Decides whether closing the comment popup also hides the keyboard; the shown code only ever
     * sets it to true.
     */
    private boolean neddHide = true;
    /**
     * The author dialog, built on the first avatar tap and reused afterwards.
     */
    private UserDialog dialog;
    private Handler handler;
    /**
     * Shows the floating-heart animation when a like is started.
     */
    private PeriscopeLayout periscope;
    /**
     * Read from the intent only when no post came in the extras; otherwise it stays null and
     * markRead sends nothing.
     */
    private Long messageId;
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        // Lets the layout draw behind transparent status and navigation bars on API 21 and above.
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT );
        }

        // The no-title feature must be requested before setContentView, because window features
        // can't change once content has been added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_post_detail);

        // getExtras() is dereferenced directly, so the launching intent must carry a bundle even
        // when it only passes topicId.
        post = (Topic) getIntent().getExtras().getSerializable("post");
        // 帖子在列表中的位置
        posstion = getIntent().getExtras().getInt("posstion");
        // dingwei是否要顶部置顶，不然跟着滚动
        dingwei = getIntent().getExtras().getInt("dingwei");

        // With a serialized post the screen is built at once. Without one, topicId and messageId
        // (both default 0) drive a fetch, and the screen is built in its callback.
        if (post != null) {
            topicId = post.getId();
            initView();
            markRead();
        } else {
            topicId = getIntent().getLongExtra("topicId", 0l);
            messageId = getIntent().getLongExtra("messageId", 0l);
            requestData(topicId);
        }

    }
    /**
     * Starts the countdown. It is called from initView, so fireTime has already been parsed when
     * the loop first reads it.
     */
    public void start(){
        handlerThread = new HandlerThread("MyHandlerThread");
        handlerThread.start();
        backgroundHandler = new Handler(handlerThread.getLooper());
        backgroundHandler.post(mBackgroundRunnable);
    }
    boolean mBound=false;
    /**
     * Countdown loop. With fireTime 5 the passes give 4, then 3 (the warning is posted, about
     * three seconds before the end), then 2, then 1, and on the fifth pass the value 1 sets result
     * 103 and finishes, about five seconds after start. A value of 0 or below stops the loop on
     * its first pass and closes the screen with 103 as well.
     */
    public Runnable mBackgroundRunnable = new Runnable() {
        @Override
        public void run() {
            while (!stopThread) {
                try {
                    // The second check after the sleep covers fireTime changing during the
                    // one-second wait.
                    if(fireTime > 0) {
                        Thread.sleep(1000);
                        if (fireTime > 0) {
                            if (fireTime == 1) {
                                Intent intent = new Intent();
                                setResult(103, intent);
                                finish();
                            } else {
                                fireTime = fireTime - 1;
                                // Reaching 3 fires the warning exactly once, because the value
                                // passes through 3 only once on the way down.
                                if (fireTime == 3) {
                                    burnTipHandler.sendMessage(mHandler.obtainMessage());
                                }
                            }
                        }
                    }else{
                        stopThread =  true;
                        Intent intent = new Intent();
                        setResult(103, intent);
                        finish();
                    }
                } catch (InterruptedException e) {
                    // An interrupt only logs; the loop goes on and checks stopThread again.
                    e.printStackTrace();
                }
            }

        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        if (mBound) {
            mBound = false;
        }
    }



    /**
     * Created during the activity's construction on the UI thread, so myDialog runs there even
     * though the background loop sends the message.
     */
    public Handler burnTipHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            myDialog();
        }
    };
    /***CookieBar弹出火苗提示方法**************************************************/
    private void myDialog(){
        new CookieBar.Builder(this)
                .setTitle("Nova的世界有你")
                .setMessage("此帖子即将焚烧...")
                .setIcon(R.mipmap.detail_fire)
                .setDuration(3000)
                .setLayoutGravity(Gravity.BOTTOM)
                .setBackgroundColor(R.color.gray)
                .setActionColor(android.R.color.white)
                .setTitleColor(R.color.red)
                .show();
    }

    /****请求帖子数据**********************************************/
    private void requestData(Long topicId) {
        getAuthoriedIon("http://api.example:8011/umiclient/topics?topicId=" + topicId)
                .asJsonObject()
                .setCallback(new JsonResponseCallback(this) {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    public void onSuccess(JsonObject result) {
                        // The progress bar is hidden before the success check, so it also goes
                        // away when the response reports failure.
                        hideProgressBar();
                        JsonResponse<Topic> response = new JsonResponse<Topic>(result, Topic.class);
                        if (response.isSuccess()) {
                            post = response.getData();
                            initView();
                            markRead();
                        }
                    }
                });
    }
    /****标记消息已读**********************************************/
    private void markRead() {
        if (messageId != null && messageId > 0) {
            getAuthoriedIon("http://api.example:8011/umiclient/messages/markRead")
                    .setBodyParameter("messageId", "" + messageId)
                    .asJsonObject()
                    .setCallback(new JsonResponseCallback(this) {
                        @Override
                        public void onSuccess(JsonObject result) {
                            // The result only feeds a debug log; a failure changes nothing on
                            // screen.
                            JsonResponse<Integer> response = new JsonResponse(result);
                            if (response.isSuccess()) {
                                Log.d(LOG_TAG, "mark Message [" + messageId + "] read success!");
                            }
                        }
                    });
        }
    }

    /**
     * Builds the whole screen from post. It needs a non-null post, a non-null post.getUser() and a
     * numeric aliveTime.
     */
    private void initView() {
        head = (RelativeLayout) findViewById(R.id.head);
        // The head view's background must be an AnimationDrawable, or this cast throws; the fade
        // durations smooth the frame changes.
        anim = (AnimationDrawable) head.getBackground();
        anim.setEnterFadeDuration(6000);
        anim.setExitFadeDuration(2000);
        advPics = new ArrayList<>();

        // 获取控件
        stickyNavLayout = (StickyNavLayout) findViewById(R.id.stickyNavLayout);
        id_topview = (LinearLayout) findViewById(R.id.id_topview);
        id_indicatorview = (LinearLayout) findViewById(R.id.id_indicatorview);

        tab_fragment_title = (TabLayout) findViewById(R.id.tab_fragment_title);
        viewpager_fragment = (ViewPager) findViewById(R.id.id_bottomview);
        // 底部布局
        send_bottom_layout = (LinearLayout) findViewById(R.id.send_bottom_layout);
        // 点击发表评论
        comment_layout = (LinearLayout) findViewById(R.id.comment_layout);
        titlle_tv = (TextView) findViewById(R.id.title_tv);
        titlle_tv.setTextColor(getResources().getColor(R.color.white));
        titlle_tv.setVisibility(View.VISIBLE);
        title_left_btn = (ImageView) findViewById(R.id.title_left_btn);
        title_left_btn.setVisibility(View.VISIBLE);
        title_left_btn.setImageResource(R.drawable.back);
        // The back button, the comment bar, the header burn icon, the avatar and the like count
        // all go to onClick with their view ids.
        title_left_btn.setOnClickListener(this);
        comment_layout.setOnClickListener(this);
        fenshao = (ImageView) findViewById(R.id.fenshao);
        fenshao.setOnClickListener(this);

       // The same InputMethodManager is used to show the keyboard with the popup and to hide it on
       // dismiss.
       methodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // /*****加载数据***********************************************/
        User user = post.getUser();

        titlle_tv.setText(user.getNickname());
        tv_play = (TextView)findViewById(R.id.tv_play);

        //post text content
        text_content = (TextView)findViewById(R.id.text_content);

        iv_avatar = (RoundImageView)findViewById(R.id.iv_avatar);
        iv_avatar.setOnClickListener(this);

        iv_more = (ImageView)findViewById(R.id.iv_more);

        tv_count = (TimeView)findViewById(R.id.tv_count);
        // Long.parseLong throws NumberFormatException for a missing or non-numeric aliveTime.
        fireTime = Long.parseLong(post.getAliveTime());
        // finish() only schedules the close, so the rest of initView still runs; start() below
        // then sees fireTime at or below 0, stops at once and repeats the 103 result.
        if(fireTime <= 0 ){
            TastyToast.makeText(MyApplication.getInstance().getApplicationContext(), "此帖子已焚烧",
                    TastyToast.LENGTH_SHORT, 4);
            Intent intent = new Intent();
            setResult(103, intent);
            finish();
        }
        start();

        //视频播放
        mPlayBtnView = (ImageView) findViewById(R.id.play_btn);
        video = (UingVideoPlayer)findViewById(R.id.video);
        // A 1:1 ratio makes the video player square.
        video.widthRatio = 1;
        video.heightRatio = 1;
        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_addr = (TextView)findViewById(R.id.tv_addr);
        tv_good = (TextView)findViewById(R.id.tv_good);
        periscope = (PeriscopeLayout)findViewById(R.id.periscope);
        iv_location = (ImageView)findViewById(R.id.iv_location);
        //点赞的方法
        tv_good.setOnClickListener(this);
        iv_video = (ImageView)findViewById(R.id.iv_video);
        adv_pager = (DecoratorPager)findViewById(R.id.adv_pager);
        arrow_point = (PointPageView)findViewById(R.id.arrow_point);
        // Photos take precedence: any non-null photo list, even an empty one, shows the pager, and
        // the video is used only when there is no photo list at all.
        if (post.getPhotos() != null) {
            adv_pager.setVisibility(View.VISIBLE);
            iv_video.setVisibility(View.GONE);
            video.setVisibility(View.GONE);
            mPlayBtnView.setVisibility(View.GONE);
            // With fewer than two photos there is nothing to page to, so the indicator is hidden.
            if (post.getPhotos().size() < 2)
                arrow_point.setVisibility(View.GONE);
            else
            {
                arrow_point.setVisibility(View.VISIBLE);
            }

            imageViews = new PressToViewImageView[post.getPhotos().size()];
            advPics.clear();
            // Every image gets the full path list so that its full-size view can page through all
            // photos, starting at its own index.
            ArrayList<String>  photos = new ArrayList<>();
            for(Photo photo: post.getPhotos()){
                photos.add(photo.getPath());
            }
            for(int i=0 ; i< post.getPhotos().size() ; i++){
                //加载原图
                imageViews[i] = new PressToViewImageView(this);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                imageViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageViews[i].setLayoutParams(param);
                // A final copy of i for the anonymous listener, so each image reports its own
                // index.
                final int finalI = i;
                // 点击查看大图
                imageViews[i].init(this, mainrl, post.getDescription(), "", photos, 0, true, finalI);
                imageViews[finalI].setOnPressImageClickListener(new PressToViewImageView.OnPressImageClickListener() {
                    @Override
                    public void OnImageClick() {
                        tv_play.setText( (post.getClickNum()+1) +  "次浏览");
                        clickNum(finalI);
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("post", post);
                        intent.putExtras(bundle);
                        setResult(102,intent);
                    }
                });

                Glide.with(context)
                        .load(photos.get(i)).into(imageViews[i]);
                advPics.add(imageViews[i]);
                // This runs once per photo but writes the same text each time, so the result is
                // the same for one photo or many.
                tv_play.setText( post.getClickNum() +  "次浏览");

            }
            // The pager shows the prebuilt image views through the inner ViewPagerAdapter.
            adv_pager.setAdapter(new ViewPagerAdapter(advPics));
            arrow_point.setPageSize(post.getPhotos().size());
            arrow_point.setPointPage(false, 0xffee5047, 0xffd3d3d3, 10, 10, 15, 1);
            arrow_point.setPageIndex(adv_pager.getCurrentItem());
            // The indicator follows the selected page only when it is visible, that is with two or
            // more photos.
            adv_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    if(post.getPhotos().size() >= 2)
                        arrow_point.setPageIndex(position);

                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }else if(post.getVideoUrl() != null) {
            adv_pager.setVisibility(View.GONE);
            video.setVisibility(View.VISIBLE);
            video.setTextView(tv_play);
            // The player gets the post and the count view so that it can update the play count
            // itself.
            video.topic = this.post;
            video.setBaseActivity(this, false,null,null, false);
            iv_video.setVisibility(View.GONE);
            mPlayBtnView.setVisibility(View.GONE);
            Glide.with(context)
                    .load(post.getCover()).into(video.thumbImageView);
            // The cover is loaded into the player's thumbnail before setUp, so it shows until
            // playback starts.
            video.setUp(post.getVideoUrl(),JCVideoPlayer.SCREEN_LAYOUT_LIST,"");
            tv_play.setText( post.getClickNum() +  "次播放");

        }

        tv_name.setText(user.getNickname());
        TextPaint paint = tv_name.getPaint();
        paint.setFakeBoldText(true);


        //判断是否有文字
        String des = post.getDescription();
        // Both a null and an empty description hide the text view.
        if("".equals(des) || des == null){
            text_content.setVisibility(View.GONE);
        }else{
            text_content.setVisibility(View.VISIBLE);
            text_content.setText("" + post.getDescription());
        }
        // A location ending in "-" loses that last character, so "A-B-" shows as "A-B". Any other
        // location, including null, is shown unchanged.
        String addr = user.getLocation() != null && user.getLocation().endsWith("-") ? "-" : "";
        if("-".equals(addr)){
            addr = user.getLocation().substring(0,user.getLocation().length()-1);
            tv_addr.setText(addr);
        }else{
            tv_addr.setText(user.getLocation());
        }

        // The icon reflects the liked state at load time; like() swaps it after each successful
        // toggle.
        tv_good.setText("" + post.getLikeNum());
        if(post.isLiked()){
            Drawable drawable= getResources().getDrawable(R.drawable.list_icon_good_pre);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_good.setCompoundDrawables(drawable,null,null,null);
        }else{
            Drawable drawable= getResources().getDrawable(R.drawable.list_icon_good_nor);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_good.setCompoundDrawables(drawable,null,null,null);
        }
        //匿名帖子设置

        int avator = R.mipmap.my_niming;
        if(post.isAnonymous()){
            if(user.getGender().getFlag().intValue() == 0){
                avator = R.mipmap.my_niming;
            }else{
                avator = R.mipmap.my_niming;
            }
            iv_avatar.setImageDrawable(getResources().getDrawable(avator));
            tv_addr.setVisibility(View.GONE);
            iv_location.setVisibility(View.GONE);
            titlle_tv.setText("匿名");
            tv_name.setText("匿名");
            tv_name.setPadding(0,20,0,0);
            iv_avatar.setClickable(false);
        }else{
            if(!StringUtils.isNullOrEmpty(user.getAvatarUrl())) {
                MyApplication.getImageLoder().loadImage(user.getAvatarUrl(),iv_avatar,true,false);
            }
        }

        // The menu offers delete to the post's owner and report to everyone else. Delete asks for
        // confirmation first.
        iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionDialog dialog = new ActionDialog(PostDetailActivity.this);
                ArrayList<MenuItem> items = new ArrayList<>();
                MenuItem item1 = new MenuItem();
                if (post.isOwner()) {
                    item1.setMenuName(getString(R.string.delete));
                    item1.setMenuListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();


                            MyAlertDialog myAlertDialog=new MyAlertDialog(PostDetailActivity.this).builder()
                                    .setMsg(getString(R.string.isdelete))
                                    .setPositiveButton(getString(R.string.commit), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The id goes to delTopic as an int through intValue.
                                            delTopic(post.getId().intValue());

                                        }
                                    }).setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    });
                            myAlertDialog.show();
                        }
                    });
                } else {
                    // 举报
                    item1.setMenuName(getString(R.string.jvbao));
                    item1.setMenuListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The report screen receives the author's user id.
                            Intent intent = new Intent(PostDetailActivity.this, JvbaoActivity.class);
                            intent.putExtra("targetUserId",post.getUser().getId());
                            startActivity(intent);
                            dialog.dismiss();

                        }
                    });
                }
                items.add(item1);
                dialog.setItems(items);
                dialog.show();
            }
        });
        // 设置适配器
        fragment_list = new ArrayList<>();

        // The comment fragment gets the whole post; posting goes through commentfragment.loadData.
        commentfragment = CommentFragment.newInstance(post);
        fragment_list.add(commentfragment);
        viewpager_fragment.setOffscreenPageLimit(2);
        title_list = new ArrayList<>();
        // The initial title shows 0 comments; the count returned to the caller is cut from this
        // text.
        title_list.add("评论 0");

        tab_fragment_title.addTab(tab_fragment_title.newTab().setText(title_list.get(0)));

        adapter = new PostDetailAdapter(getSupportFragmentManager(), fragment_list,title_list);
        viewpager_fragment.setAdapter(adapter);
        // 绑定TabLayout在ViewPager上，实现联动
        tab_fragment_title.setupWithViewPager(viewpager_fragment);

        // The last argument tells the sticky layout whether the header scrolls (dingwei other than
        // 1) or stays pinned (dingwei 1).
        if(dingwei == 1){
            stickyNavLayout.reset(video,this,false,false);
        }else{
            stickyNavLayout.reset(video,this,false,true);
        }
        stickyNavLayout.setContentHeight(15);
        handler = new Handler();
        // The 100 ms delay lets the first layout pass measure id_topview; before that its height
        // reads 0 and the scroll would do nothing.
        handler.postDelayed(runnable,100);
    }

    /**
     * For dingwei 1, scrolls the sticky layout by the header's height so the comment tab starts
     * pinned at the top.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(dingwei == 1){
                stickyNavLayout.scrollTo(0,id_topview.getHeight());
            }
        }
    };
    /**
     * Touch positions of the last down and up events, used to classify swipes in
     * dispatchTouchEvent.
     */
    float x1 = 0,x2 = 0,y1 = 0,y2 = 0;
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            x1 = event.getX();
            y1 = event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            x2 = event.getX();
            y2 = event.getY();
            // The order matters: a diagonal drag with more than 50 px of vertical travel is
            // treated as vertical even when its horizontal travel is 200 px.
            if (y1 - y2 > 50) {
            } else if (y2 - y1 > 50) {
            } else if (x1 - x2 > 50) {
            } else if (x2 - x1 >= 200 && title_list != null) {
                // 向右滑：回传帖子与评论数
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("post", post);
                // With the title "评论 0", index 3 skips the two characters and the space, and "0"
                // is returned as the count.
                bundle.putString("count",title_list.get(0).substring(3,title_list.get(0).length()));
                intent.putExtras(bundle);
                setResult(102,intent);
            }
        }
        // The event always goes on to the normal dispatch, so swipes never block scrolling or
        // clicks.
        return super.dispatchTouchEvent(event);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 火苗
            case R.id.fenshao:
                // The same flag drives the popup's icon, which initPopuView syncs each time the
                // popup opens.
                isBurnable = !isBurnable;
                if(isBurnable){
                    fenshao.setImageResource(R.drawable.chat_icon_fire_s);

                }else{
                    fenshao.setImageResource(R.drawable.chat_icon_fire_nor);

                }
                break;
            // Returns the updated post and the comment count with result 102, then closes the
            // screen.
            case R.id.title_left_btn:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("post", post);
                bundle.putString("count",title_list.get(0).substring(3,title_list.get(0).length()));
                intent.putExtras(bundle);
                setResult(102,intent);
                finish();
                break;
            case R.id.comment_layout:
                popuWidn(view);
                break;

            case R.id.iv_avatar:
                // The owner tapping their own avatar only disables further taps; anyone else gets
                // the author dialog.
                if (post.isOwner()) {
                    iv_avatar.setClickable(false);
                } else {
                    showAvatarDialog();
                }
                break;
            case R.id.tv_good:
                    like();
                break;
        }


    }
    /**
     * Creates the comment popup on first use and then shows it. Sending or cancelling sets
     * commentDiloag to null, so the next tap builds a fresh popup and attaches its listeners
     * again.
     */
    public void popuWidn(View view){/*首先创建一个View，填充包含popuwindow的布局*/
        if(commentDiloag==null){
            commentDiloag = new CommentDiloag(this);
            commentDiloag.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Closing the popup also toggles the keyboard away while neddHide is true.
                    if(neddHide){
                        methodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });
            showPopuWind(view);
            // Enter-to-send is attached once per popup instance, which is enough because each
            // instance is dropped after a send.
            commentDiloag.getEtCommentConetnt().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {//修改回车键功能
                        String content = commentDiloag.getEtCommentConetnt().getText().toString().trim();
                        // Blank or whitespace-only text is swallowed: returning true consumes
                        // Enter without sending or adding a newline.
                        if(content.equals("")){
                            return true;
                        }
                        neddHide = true;
                        // The popup is dismissed and dropped before sending, so the dismiss
                        // listener hides the keyboard first.
                        if (commentDiloag!= null && commentDiloag.isShowing()) {
                            commentDiloag.dismiss();
                            commentDiloag = null;
                        }
                        loadSavePl(content);
                    }
                    // After a send the key event is not consumed, so other handlers still see it.
                    return false;
                }
            });
        }else{
            showPopuWind(view);

        }

    }
    /**
     * Focus is requested before the keyboard is forced open, so the typed text lands in the
     * comment field; initPopuView then rebinds the popup's controls.
     */
    private void showPopuWind(View view){
        commentDiloag.getEtCommentConetnt().setFocusable(true);
        commentDiloag.getEtCommentConetnt().requestFocus();
        methodManager.toggleSoftInput(0,InputMethodManager.SHOW_FORCED);
        commentDiloag.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        initPopuView();
    }
    /**
     * Runs on every show, so the cancel, burn and send listeners always point at the current popup
     * instance.
     */
    private void initPopuView(){
        commentDiloag.editext.setOnCamcelDialogImp(new AtEditText.OnCamcelDialogImp() {
            @Override
            public void onCancelDialog() {
                // Cancelling from the edit text dismisses the popup and drops it, the same way a
                // send does.
                if(commentDiloag!=null){
                    commentDiloag.dismiss();
                    commentDiloag = null;
                }
            }
        });
        // Makes the popup's burn icon match the shared flag, which may have been changed from the
        // header icon.
        if(isBurnable){
            commentDiloag.fenshao.setImageResource(R.drawable.chat_icon_fire_s);
        }else{
            commentDiloag.fenshao.setImageResource(R.drawable.chat_icon_fire_nor);
        }

        commentDiloag.fenshao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling here updates both the popup icon and the header icon, keeping the two
                // in step with isBurnable.
                isBurnable = !isBurnable;
                if(isBurnable){
                    commentDiloag.fenshao.setImageResource(R.drawable.chat_icon_fire_s);
                    fenshao.setImageResource(R.drawable.chat_icon_fire_s);
                }else{
                    commentDiloag.fenshao.setImageResource(R.drawable.chat_icon_fire_nor);
                    fenshao.setImageResource(R.drawable.chat_icon_fire_nor);

                }

            }
        });
        commentDiloag.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The send button follows the same rules as Enter: blank text is ignored,
                // otherwise the popup closes and the text is sent.
                String content = commentDiloag.getEtCommentConetnt().getText().toString().trim();
                if(content.equals("")){
                    return;
                }
                neddHide = true;
                if (commentDiloag!= null && commentDiloag.isShowing()) {
                    commentDiloag.dismiss();
                    commentDiloag = null;
                }
                loadSavePl(content);
            }
        });
    }
    /**
     * 将评论内容交给评论页提交
     */
    private void loadSavePl(String content) {
        // The burn flag is read at send time, so toggling it afterwards doesn't change a comment
        // already sent.
        commentfragment.loadData(content,isBurnable);
    }
          /****增加浏览量***********************************************/
    private void clickNum(int position){
    getAuthoriedIon("http://api.example:8011/umiclient/topics/clickNum")
            .setBodyParameter("topicId",post.getId().toString())
            .asJsonObject()
            .setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {

                    JsonResponse<Integer> response = new JsonResponse(result);
                    post.setClickNum((post.getClickNum()) + 1);

                    if (!response.isSuccess()) {
                    }
                }
            });
}

          /****刪除帖子**********************************************/
    private void delTopic(int topicID) {
        getAuthoriedIon("http://api.example:8011/umiclient/topics/delete")
                .setBodyParameter("topicId",""+topicID)
                .asJsonObject()
                .setCallback(new JsonResponseCallback(this) {
                    @Override
                    public void onSuccess(JsonObject result) {

                        JsonResponse<Integer> response = new JsonResponse<Integer>(result);
                        if (response.isSuccess()) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("post", post);
                            bundle.putInt("posstion",posstion);
                            intent.putExtras(bundle);
                            setResult(101,intent);

                            finish();
                        }

                    }
                });
    }
/***弹出话框关注和取消关注方法区****************************************************/
    private void followuser(final UserDialog dialog) {
        if (post.getUser().isFollowing()) {

          MyAlertDialog myAlertDialog=new MyAlertDialog(this).builder()
                    .setMsg(getString(R.string.isguanzhu))
                    .setPositiveButton(getString(R.string.commit), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getAuthoriedIon("http://api.example:8011/umiclient/users/unfollow")
                                    .setBodyParameter("followUserId", post.getUser().getId())
                                    .asJsonObject()
                                    .setCallback(new JsonResponseCallback(PostDetailActivity.this) {
                                        @Override
                                        public void onSuccess(JsonObject result) {
                                            JsonResponse<Integer> response = new JsonResponse<Integer>(result);
                                            if (response.isSuccess()) {
                                                post.getUser().setFollowersNum((post.getUser().getFollowersNum()) - 1);
                                                post.getUser().setFollowing(false);
                                                dialog.setFollowText(false);
                                                // setResult without data replaces any earlier
                                                // result, and a later like or back press replaces
                                                // this one in turn, because the last call before the
                                                // screen closes wins.
                                                PostDetailActivity.this.setResult(101);

                                            }
                                        }
                                    });
                        }
                    }).setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
            myAlertDialog.show();

        } else {
            // Following is sent at once, without a confirmation dialog.
            getAuthoriedIon("http://api.example:8011/umiclient/users/follow")
                    .setBodyParameter("followUserId", post.getUser().getId())
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {

                            JsonResponse<Integer> response = new JsonResponse<Integer>(result);
                            if (response.isSuccess()) {
                                post.getUser().setFollowersNum((post.getUser().getFollowersNum()) + 1);
                                post.getUser().setFollowing(true);
                                dialog.setFollowText(true);
                                PostDetailActivity.this.setResult(101);

                            }
                        }
                    });
        }
    }

    /*******弹出个人信息话框方法*************************************/
    private void showAvatarDialog() {
        if (dialog == null) {
            dialog = new UserDialog(this);
            dialog.setData(post.getUser());
            dialog.setGuanzhu_linster(new DbtnLinster() {
                @Override
                public void onClick(View v) {
                    followuser(dialog);
                }
            });
            dialog.setSixin_linster(new DbtnLinster() {
                @Override
                public void onClick(View v) {
                    // 发送私信
                    if(null != RongIM.getInstance()){
                        RongIM.getInstance().startConversation(PostDetailActivity.this, Conversation.ConversationType.PRIVATE,
                                post.getUser().getUsername(), post.getUser().getNickname());
                        dialog.dismiss();
                    }
                }
            });
            dialog.setZhuye_linster(new DbtnLinster() {
                @Override
                public void onClick(View v) {
                    // Opens the author's profile screen, marked as not the current user's own.
                    Intent intent=new Intent(PostDetailActivity.this,MineActivity.class);
                    intent.putExtra("isYourself",false);
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("User",post.getUser());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }
//                    点赞与取消点赞
                    private void like() {

                        if (post.isLiked()) {
                            getAuthoriedIon("http://api.example:8011/umiclient/topics/unlike")
                                    .setBodyParameter("topicId", "" + post.getId())
                                    .asJsonObject()
                                    .setCallback(new FutureCallback<JsonObject>() {
                                        @Override
                                        public void onCompleted(Exception e, JsonObject result) {

                                            JsonResponse<Integer> response = new JsonResponse<Integer>(result);
                                            if (response.isSuccess()) {
                                                post.setLiked(false);
                                                post.setLikeNum(post.getLikeNum() - 1);
                                                tv_good.getPaint();
                                                tv_good.setText("" + post.getLikeNum());
                                                tv_good.getPaint().setFakeBoldText(true);

                                                Drawable drawable= getResources().getDrawable(R.drawable.list_icon_good_nor);
                                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                                tv_good.setCompoundDrawables(drawable,null,null,null);
                                                Intent intent = new Intent();
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("post", post);
                                                intent.putExtras(bundle);
                                                setResult(102,intent);
                                            }
                                        }
                                    });
                        } else {
                            // The heart animation plays as soon as a like is started, before and
                            // regardless of the server's answer.
                            periscope.addHeart();
                            getAuthoriedIon("http://api.example:8011/umiclient/topics/like")
                                    .setBodyParameter("topicId", "" + post.getId())
                                    .asJsonObject()
                                    .setCallback(new FutureCallback<JsonObject>() {
                                        @Override
                                        public void onCompleted(Exception e, JsonObject result) {

                                            JsonResponse<Integer> response = new JsonResponse<Integer>(result);
                                            if (response.isSuccess()) {
                                                post.setLiked(true);
                                                post.setLikeNum(post.getLikeNum() + 1);
                                                tv_good.getPaint();
                                                tv_good.setText("" + post.getLikeNum());
                                                tv_good.getPaint().setFakeBoldText(true);
                                                Drawable drawable= getResources().getDrawable(R.drawable.list_icon_good_pre);
                                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                                tv_good.setCompoundDrawables(drawable,null,null,null);
                                                Intent intent = new Intent();
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("post", post);
                                                intent.putExtras(bundle);
                                                setResult(102,intent);
                                            }
                                        }
                                    });
                        }

                    }
    /**
     * On back, once the tabs exist, stops any video and returns the post and comment count with
     * 102. The super call then performs the normal back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && title_list != null) {
            JCVideoPlayer.releaseAllVideos();

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("post", post);
            bundle.putString("count",title_list.get(0).substring(3,title_list.get(0).length()));
            intent.putExtras(bundle);
            setResult(102,intent);
        }

        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onResume() {
        // Starts the header animation only if it exists and isn't running, since onResume can run
        // before initView has set it.
        if (anim != null && !anim.isRunning())
            anim.start();
        super.onResume();
    }
    @Override
    protected void onRestart() {
        // After the screen has been paused at least once, the sticky layout is reset with the
        // video, using different flags from those in initView.
        if(isPlay && stickyNavLayout != null)
        stickyNavLayout.reset(video,this,true,true);
        super.onRestart();
    }
    @Override
    protected void onPause() {
        if (anim != null && anim.isRunning())
            anim.stop();

        // Any pause stops video playback and marks isPlay for the next onRestart.
        isPlay = true;
        JCVideoPlayer.releaseAllVideos();
        super.onPause();
    }

    /**
     * Stops video, sets the loop's stop flag, clears pending work and quits the countdown thread.
     * The loop itself ends at its next check, up to one second later, because removing callbacks
     * doesn't stop a run already in progress.
     */
    @Override
    protected void onDestroy() {
        JCVideoPlayer.releaseAllVideos();
        stopThread =  true;
        if (null != backgroundHandler && null != mBackgroundRunnable) {
            backgroundHandler.removeCallbacks(mBackgroundRunnable);
            backgroundHandler.removeCallbacksAndMessages(null);
            handlerThread.quit();
        }
        // Drops a pending burn warning so it can't show after the screen is gone.
        burnTipHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * volatile because the background loop reads it while onDestroy and the loop itself write it.
     */
    private volatile boolean stopThread = false;

    /**
     * Pages through a fixed list of prebuilt image views. Each page object is the view itself,
     * which is why isViewFromObject compares identities.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        List<PressToViewImageView> advPics;

        public ViewPagerAdapter(List<PressToViewImageView> advPics) {
            this.advPics = advPics;
        }

        /**
         * Removes the view at this position from the pager; the view stays in the list and is
         * added again when the page comes back.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(advPics.get(position));
        }

        /**
         * Adds the prebuilt view for this position to the pager and returns that same view as the
         * page key.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(advPics.get(position));
            return advPics.get(position);
        }

        @Override
        public int getCount() {
            return advPics.size();
        }

        /**
         * A page belongs to a view only when they are the same object, matching what
         * instantiateItem returns.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
