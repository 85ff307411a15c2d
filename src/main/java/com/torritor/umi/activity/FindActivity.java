/*
 * Drives a discovery screen with four modes chosen by searchType: a grid of randomly served posts
 * (the starting mode), the same posts as a full list with inline video, a keyword search over
 * topics shown in a second grid, and a keyword search over users shown in a pull-to-refresh list.
 * switchTable turns the current mode into view visibility and, where needed, starts the first page
 * load, so most navigation paths set searchType and then call it. Three loaders fetch pages of
 * PAGE_SIZE items through getAuthoriedIon and share the isLoading flag, which every scroll and
 * load-more listener checks before asking for another page. Each loader turns the server's total
 * into a page count that the listeners compare against the current page index. Video playback is
 * tracked through MyApplication.instance.VideoPlaying, which the list's scroll listener sets or
 * clears and which pause, refresh, back and mode changes stop.
 */
package com.torritor.umi.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.torritor.enjoy.widget.XListView;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.AsyncTaskActivity;
import com.torritor.umi.adapter.FindUserAdapter;
import com.torritor.umi.adapter.GridPhotoAdapter;
import com.torritor.umi.adapter.PhotoAdapter;
import com.torritor.umi.adapter.PostsAdapter;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.model.JsonResponseCallback;
import com.torritor.umi.model.TimeViewModel;
import com.torritor.umi.model.Topic;
import com.torritor.umi.model.User;
import com.torritor.umi.util.NetWorkUtils;
import com.torritor.umi.util.TastyToast;
import com.torritor.umi.widget.DoubleClick;
import com.torritor.umi.widget.GoTopTask;
import com.torritor.umi.widget.GridViewWithHeaderAndFooter2;
import com.torritor.umi.widget.IconCenterEditText;
import com.torritor.umi.widget.MyRefreshLayout;
import com.torritor.umi.widget.OnDoubleClickListener;
import com.youth.banner.Banner;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import io.rong.imkit.utilities.RongUtils;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class FindActivity extends AsyncTaskActivity {
    private RelativeLayout root_rl;
    public MyRefreshLayout refreshLayout;
    public MyRefreshLayout refreshLayout2;
    private ListView xlv_post;
    private View mFooter;
    private LinearLayout mFooterParent;
    /**
     * Zero-based indexes of the last page requested for the random feed, the topic search and the
     * user search. The random-feed index is shared by the list and grid modes because both show
     * the same feed.
     */
    private int post_current_page, album_current_page, person_current_page;
    /**
     * Page counts computed from each response's total as total divided by PAGE_SIZE rounded up.
     * They start at -1, so the "current < total" checks in the scroll listeners fail until a first
     * response has arrived, and no next page is asked for before then.
     */
    private int post_totalpage = -1, album_totalpage = -1, person_totalpage = -1;
    /**
     * Sent as the size parameter of every request and also used as the divisor when a total count
     * is turned into a page count, so both must stay the same value.
     */
    private final int PAGE_SIZE = 12;

    /**
     * Values for searchType. switchTable, both refresh listeners, the scroll listeners and the
     * loaders branch on them, so a new mode needs handling in each of those places.
     */
    private final int SEARCHTYPE_POST = 0;
    private final int SEARCHTYPE_ALBUM = 1;
    private final int SEARCHTYPE_CONTENT = 2;
    private final int SEARCHTYPE_PERSON = 3;
    /**
     * Starts in grid mode, so the switchTable call at the end of onCreate shows the grid and
     * requests the first page of random posts.
     */
    private int searchType = SEARCHTYPE_ALBUM;
    /**
     * Remembers which search tab, topic or user, was shown last. switchTable writes it on entering
     * either search mode, and opening the search box copies it back into searchType, so search
     * reopens on the same tab; the first opening lands on topic search.
     */
    private int presearchType = SEARCHTYPE_CONTENT;
    private PostsAdapter postAdapter;
    private GridPhotoAdapter albumAdapter;
    private PhotoAdapter contentAdapter;
    private FindUserAdapter guanzhuAdapter;
    /**
     * Holds the first page of the random feed. switchTable only requests posts in list or grid
     * mode while this is empty, so moving between the grid, the list and search does not refetch
     * the feed.
     */
    private ArrayList<Topic> m_data = new ArrayList<Topic>();
    /**
     * Set by each loader before its request and cleared when the response completes, on success
     * and on failure. The scroll listeners, the user list listener, the tab clicks and the right
     * button check it, so only one page request runs at a time.
     */
    private boolean isLoading = false;
    /**
     * Last values seen by the post list's onScroll. visibleCount also bounds the child loop in
     * both video helpers, so those helpers only look at as many children as the list last reported
     * as visible.
     */
    public int firstVisible = 0, visibleCount = 0, totalCount = 0;
    private GridViewWithHeaderAndFooter2 gv_search, gv_search2;
    private RelativeLayout rl_search;
    private IconCenterEditText et_search;

    private RelativeLayout rl;
    private LinearLayout rl_tuijian;
    private ImageView iv_right_search;

    private ImageView title_iv, title_left_btn, title_iv3, title_left_btn3;
    private View head, head3, v, grid_footer,
            v_user, v_post;
    private TextView tv_user, tv_post;
    private XListView xlv_search;
    private ImageView find_no_tiezi, find_no_tmen;
    private boolean find_flag = false;
    private boolean isReturn;
    /**
     * isLoadMore gates paging in the post list and isLoadMore2 in the topic search grid; each
     * becomes false once the page just loaded is the final page, and true again when more pages
     * remain.
     */
    private boolean isLoadMore = false, isLoadMore2 = false;
    private Banner mRollViewPager;
    private List<Object> images = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private int time;
    private boolean isLoad = true;
    String voice2text;
    private boolean isBanner;
    AnimationDrawable anim;
    Intent intentThatCalled;
    /**
     * Static first visible position written by all three scroll listeners. A double tap on a
     * header starts GoTopTask on the post list from this position.
     */
    private static int firstposition;
    private int scroll_position;
    private String searchString;
    /**
     * Kept in a field so onDestroy can cancel a scroll-to-top task that is still running.
     */
    private GoTopTask task;
    long delId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The hardware acceleration flag and the hidden action bar are set before super.onCreate
        // and setContentView, so the window already has them when the layout is inflated.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        );
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();

        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);
        getSwipeBackLayout().setEnableGesture(false);//不支持左滑
        intentThatCalled = getIntent();
        voice2text = intentThatCalled.getStringExtra("v2txt");
        initView();
        // Applies the initial grid mode. Because m_data is still empty, this also sends the first
        // random-feed request.
        switchTable();

    }

    @Override
    protected void onPause() {
        // Stops the header background animation; onResume starts it again.
        if (anim != null && anim.isRunning()) {
            anim.stop();
        }

        //视频播放暂停
        if (MyApplication.instance.VideoPlaying != null) {
            // A playing video is paused by clicking its own start button, which toggles playback,
            // while one still preparing is released outright. All players are then released again
            // after super.onPause.
            if (MyApplication.instance.VideoPlaying.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING) {
                MyApplication.instance.VideoPlaying.startButton.performClick();
            } else if (MyApplication.instance.VideoPlaying.currentState == JCVideoPlayer.CURRENT_STATE_PREPARING) {
                JCVideoPlayer.releaseAllVideos();
            }
        }
        super.onPause();
        JCVideoPlayer.releaseAllVideos();

        super.onPause();
    }

    private void initView() {
        head = findViewById(R.id.head);
        head3 = findViewById(R.id.head3);
        refreshLayout = (MyRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout2 = (MyRefreshLayout) findViewById(R.id.refreshLayout2);

        xlv_post = (ListView) findViewById(R.id.xlv_post);


        gv_search = (GridViewWithHeaderAndFooter2) findViewById(R.id.gv_search);
        gv_search2 = (GridViewWithHeaderAndFooter2) findViewById(R.id.gv_search2);

        rl_search = (RelativeLayout) findViewById(R.id.rl_search);

        et_search = (IconCenterEditText) findViewById(R.id.et_search);


        iv_right_search = (ImageView) findViewById(R.id.iv_right_search);

        //按系统版本选择标题栏并设置背景动画
        if (Build.VERSION.SDK_INT >= 23) {
            head.setVisibility(View.VISIBLE);
            head3.setVisibility(View.GONE);
            anim = (AnimationDrawable) head.getBackground();
            anim.setEnterFadeDuration(6000);
            anim.setExitFadeDuration(2000);
            // refreshLayout2 is anchored below whichever header is shown for this API level, so
            // the post list starts under that header rather than behind it.
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) refreshLayout2.getLayoutParams();
            linearParams.addRule(RelativeLayout.BELOW, head.getId());
            refreshLayout2.setLayoutParams(linearParams);
        } else {
            head.setVisibility(View.GONE);
            head3.setVisibility(View.VISIBLE);
            anim = (AnimationDrawable) head3.getBackground();
            anim.setEnterFadeDuration(6000);
            anim.setExitFadeDuration(2000);
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) refreshLayout2.getLayoutParams();
            linearParams.addRule(RelativeLayout.BELOW, head3.getId());
            refreshLayout2.setLayoutParams(linearParams);
        }
        root_rl = (RelativeLayout) findViewById(R.id.root_rl);
        rl = (RelativeLayout) findViewById(R.id.rl);


        tv_user = (TextView) findViewById(R.id.tv_user);
        tv_user.setOnClickListener(this);
        tv_post = (TextView) findViewById(R.id.tv_post);
        tv_post.setOnClickListener(this);

        v_user = findViewById(R.id.v_user);
        v_post = findViewById(R.id.v_post);

        // The right button stays hidden until the search panel opens. The search handlers then
        // show find_quxiao on it, and a tap on it closes the search.
        iv_right_search.setVisibility(View.GONE);
        find_flag = false;
        iv_right_search.setImageResource(R.drawable.nav_icon_list_nor);
        iv_right_search.setOnClickListener(this);

        title_iv = (ImageView) findViewById(R.id.title_iv);

        title_left_btn = (ImageView) findViewById(R.id.title_left_btn);
        title_left_btn.setVisibility(View.GONE);
        title_left_btn.setImageResource(R.drawable.back);
        title_left_btn.setOnClickListener(this);
        title_iv3 = (ImageView) findViewById(R.id.title_iv3);

        title_left_btn3 = (ImageView) findViewById(R.id.title_left_btn3);
        title_left_btn3.setVisibility(View.GONE);
        title_left_btn3.setImageResource(R.drawable.back);
        title_left_btn3.setOnClickListener(this);

        find_no_tiezi = (ImageView) findViewById(R.id.find_no_tiezi);
        find_no_tmen = (ImageView) findViewById(R.id.find_no_tmen);


        // A double tap on either header scrolls the post list back to the top with GoTopTask,
        // starting from the position last recorded by a scroll listener. Single taps do nothing.
        DoubleClick.registerDoubleClickListener(head, new OnDoubleClickListener() {

            @Override
            public void OnSingleClick(View v) {
            }

            @Override
            public void OnDoubleClick(View v) {

                task = new GoTopTask(time, xlv_post);
                task.execute(firstposition);

            }

        });

        // Same double-tap behaviour for the header used below API 23, which is the one shown on
        // those versions.
        DoubleClick.registerDoubleClickListener(head3, new OnDoubleClickListener() {

            @Override
            public void OnSingleClick(View v) {
            }

            @Override
            public void OnDoubleClick(View v) {
                task = new GoTopTask(time, xlv_post);
                task.execute(firstposition);

            }

        });


        // Search key handler. If rl is hidden, the panel is opened and the last used tab restored
        // into searchType. An empty query shows a toast, hides that tab's results and stops.
        // Otherwise both result adapters are emptied and switchTable runs the search from page 0
        // for the current tab.
        et_search.setOnSearchClickListener(new IconCenterEditText.OnSearchClickListener() {
            @Override
            public void onSearchClick(View view) {
                et_search.isLeft = true;
                et_search.pressSearch = true;
                if (rl.getVisibility() == View.GONE) { // 判断搜索框是否显示 隐藏状态
                    iv_right_search.setVisibility(View.VISIBLE);
                    iv_right_search.setImageResource(R.drawable.find_quxiao);
                    find_flag = true;
                    rl.setVisibility(View.VISIBLE);
                    searchType = presearchType;
                }
                searchString = et_search.getText().toString();
                if (searchString.equals("")) {
                    if (searchType == SEARCHTYPE_CONTENT) {
                        refreshLayout.setEnableRefresh(false);
                        TastyToast.makeText(getApplicationContext(), "请输入要搜索的内容", TastyToast.LENGTH_SHORT, 4);
                        et_search.clearFocus();
                        gv_search2.setVisibility(View.GONE);
                    } else if (searchType == SEARCHTYPE_PERSON) {
                        refreshLayout.setEnableRefresh(false);
                        TastyToast.makeText(getApplicationContext(), "请输入要搜索的用户名", TastyToast.LENGTH_SHORT, 4);
                        et_search.clearFocus();
                        xlv_search.setVisibility(View.GONE);
                    }
                    return;
                }
                // Both adapters are cleared so the previous query's results do not stay on screen
                // while the first page of the new query is loading.
                if (contentAdapter != null) {
                    contentAdapter.clear();
                }
                if (guanzhuAdapter != null) {
                    guanzhuAdapter.clear();
                }
                switchTable();
                et_search.clearFocus();
            }
        });
        // Gaining focus while rl is hidden opens the search panel in the same way as the search
        // key, and also hides refreshLayout so only search views show. It does not start a search
        // by itself; that waits for the search key.
        et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && rl.getVisibility() == View.GONE) { // 判断搜索框是否显示 隐藏状态
                    refreshLayout.setEnableRefresh(false);
                    et_search.isLeft = true;
                    et_search.pressSearch = true;
                    et_search.hasFoucs = true;
                    iv_right_search.setVisibility(View.VISIBLE);
                    iv_right_search.setImageResource(R.drawable.find_quxiao);
                    find_flag = true;
                    rl.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                    searchType = presearchType;
                }
            }
        });


        /*刷新*/
        refreshLayout.setHeaderHeight(60.f);
        refreshLayout.setDragRate(0.3f);
        refreshLayout.setEnableOverScrollBounce(false);//是否启用越界回弹
        // Pull on the grid's layout: both feed adapters are dropped so the next page-0 response
        // rebuilds them, any video is stopped, and page 0 is requested again, either for the
        // random feed in grid mode or for the topic search in topic mode. The spinner is closed
        // after 3000 ms whether or not the request has finished.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                albumAdapter = null;
                postAdapter = null;

                if (MyApplication.instance.VideoPlaying != null) {
                    if (MyApplication.instance.VideoPlaying.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING) {
                        MyApplication.instance.VideoPlaying.startButton.performClick();
                    } else if (MyApplication.instance.VideoPlaying.currentState == JCVideoPlayer.CURRENT_STATE_PREPARING) {
                        JCVideoPlayer.releaseAllVideos();
                    }
                }

                JCVideoPlayer.releaseAllVideos();
                if (searchType == SEARCHTYPE_ALBUM) {
                    post_current_page = 0;
                    loadRefreshPosts();
                } else if (searchType == SEARCHTYPE_CONTENT) {
                    album_current_page = 0;
                    loadSearchPosts(album_current_page, searchString);
                }
                refreshlayout.finishRefresh(3000);

            }

        });
        refreshLayout2.setHeaderHeight(60.f);
        refreshLayout2.setDragRate(0.3f);
        refreshLayout2.setEnableOverScrollBounce(false);//是否启用越界回弹
        // Pull on the post list's layout: the same adapter and video reset as above, but only list
        // mode reloads its feed from page 0.
        refreshLayout2.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                postAdapter = null;
                albumAdapter = null;
                if (MyApplication.instance.VideoPlaying != null) {
                    if (MyApplication.instance.VideoPlaying.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING) {
                        MyApplication.instance.VideoPlaying.startButton.performClick();
                    } else if (MyApplication.instance.VideoPlaying.currentState == JCVideoPlayer.CURRENT_STATE_PREPARING) {
                        JCVideoPlayer.releaseAllVideos();
                    }
                }

                JCVideoPlayer.releaseAllVideos();
                if (searchType == SEARCHTYPE_POST) {
                    post_current_page = 0;
                    loadRefreshPosts();
                }
                refreshlayout.finishRefresh(3000);

            }

        });
        LayoutInflater inflater = null;

        // The footer sits inside a LinearLayout wrapper that stays in the list as its footer.
        // loadRefreshPosts shows or hides the inner view, and it shows it once the last page of
        // the feed has been loaded.
        mFooter = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
        mFooterParent = new LinearLayout(this);
        mFooter.setVisibility(View.GONE);
        mFooterParent.addView(mFooter);

        //添加ListView底部控件
        xlv_post.addFooterView(mFooterParent);
        // When the list comes to rest or starts a fling, video handling depends on getAPNType.
        // When it reports 1, the first fully visible video is played in both cases. Otherwise, at
        // rest, partly hidden playing videos are stopped, and on a fling only the playing
        // reference is cleared.
        xlv_post.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (NetWorkUtils.getAPNType(FindActivity.this) == 1) {
                            autoPlayVideo(view);//自动播
                        } else {
                            autoPlayVideo2(view);
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        if (NetWorkUtils.getAPNType(FindActivity.this) == 1) {
                            autoPlayVideo(view);//自动播
                        } else {
                            MyApplication.instance.VideoPlaying = null;
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstposition changes on every scroll event, but paging and the saved counts
                // only change when the first visible item differs from the last one seen.
                firstposition = firstVisibleItem;
                if (firstVisible != firstVisibleItem) {
                    // Triggers when fewer than ten items remain below the visible window. For
                    // example, first 5, visible 6 and total 20 give 11 > 10, so the next page is
                    // requested if isLoadMore holds and post_current_page is still below
                    // post_totalpage.
                    if (isLoadMore && firstVisibleItem + visibleItemCount > totalItemCount - 10 && !isLoading) {
                        if (post_current_page < post_totalpage) {
                            post_current_page++;
                            loadRefreshPosts();
                        }
                    }
                    firstVisible = firstVisibleItem;
                    visibleCount = visibleItemCount;
                    totalCount = totalItemCount;
                }
            }
        });

        inflater = LayoutInflater.from(FindActivity.this);
        // v is inflated only to look up rl_tuijian, which every case of switchTable hides.
        v = inflater.inflate(R.layout.find_grid_head, null);
        rl_tuijian = (LinearLayout) v.findViewById(R.id.rl_tuijian);

        // The grid gets its own footer, which loadRefreshPosts shows and hides together with
        // mFooter.
        grid_footer = inflater.inflate(R.layout.listview_footer, null);
        grid_footer.setVisibility(View.GONE);
        gv_search.addFooterView(grid_footer);
        gv_search.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstposition = firstVisibleItem;
                // Same ten-item threshold as the list, but without an isLoadMore check. Paging
                // acts only in grid mode and stops because post_current_page cannot pass
                // post_totalpage.
                if (firstVisibleItem + visibleItemCount > totalItemCount - 10 && !isLoading) {
                    if (searchType == SEARCHTYPE_ALBUM) {
                        if (post_current_page < post_totalpage) {
                            post_current_page++;
                            loadRefreshPosts();
                        }
                    }
                }
            }
        });

        gv_search2.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstposition = firstVisibleItem;
                // Topic search paging requires isLoadMore2, a non-empty box and the topic tab. It
                // reuses searchString, so each further page belongs to the query that produced
                // page 0 even if the box has been edited since.
                if (isLoadMore2 && firstVisibleItem + visibleItemCount > totalItemCount - 10 && !isLoading) {
                    if (!et_search.getText().toString().equals("")) {
                        if (searchType == SEARCHTYPE_CONTENT) {
                            if (album_current_page < album_totalpage) {
                                album_current_page++;
                                loadSearchPosts(album_current_page, searchString);
                            }
                        }
                    }
                }
            }
        });


        //查询人的listView
        xlv_search = (XListView) findViewById(R.id.xlv_search);
        // User search list: a pull reloads page 0 and load-more asks for the next page. Both are
        // refused while a request runs or while the box is empty. Once past the last page,
        // load-more just closes its spinner.
        xlv_search.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                if (isLoading || et_search.getText().toString().equals("")) {
                    xlv_search.stopRefresh();
                    return;
                }
                person_current_page = 0;
                loadSearchUser(person_current_page, searchString);
            }

            @Override
            public void onLoadMore() {
                if (isLoading || et_search.getText().toString().equals("")) {
                    return;
                }
                if (person_current_page < person_totalpage) {
                    person_current_page++;
                    loadSearchUser(person_current_page, searchString);
                } else {
                    xlv_search.stopLoadMore();
                }
            }
        });

    }

    //停止未完全可见的正在播放视频
    private void autoPlayVideo2(AbsListView view) {
        // Walks the first visibleCount children and skips any without a video view.
        // getLocalVisibleRect fills rect with the visible part of the player, so a bottom equal to
        // its height means it is not cut off at the bottom. A playing player that is cut off
        // causes every player to be released.
        for (int i = 0; i < visibleCount; i++) {
            if (view != null && view.getChildAt(i) != null) {
                if (view.getChildAt(i).findViewById(R.id.video) != null) {
                    final JCVideoPlayerStandard videoPlayer = (JCVideoPlayerStandard) view.getChildAt(i).findViewById(R.id.video);
                    Rect rect = new Rect();
                    videoPlayer.getLocalVisibleRect(rect);
                    int videoheight = videoPlayer.getHeight();
                    if (rect.bottom == videoheight) {
                        continue;
                    } else {
                        if (videoPlayer.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING) {
                            JCVideoPlayer.releaseAllVideos();
                            MyApplication.instance.VideoPlaying = null;
                        }
                    }
                }
            }
        }

    }

    /**
     * 自动播放可见区域视频
     */
    void autoPlayVideo(AbsListView view) {
        // Looks for the first child whose video is fully visible, with top 0 and bottom equal to
        // its height. That player is started if it is idle or in error, stored as VideoPlaying,
        // and the method returns so only one video is handled. If no child qualifies, every player
        // is released and VideoPlaying cleared.
        for (int i = 0; i < visibleCount; i++) {
            if (view != null && view.getChildAt(i) != null) {
                if (view.getChildAt(i).findViewById(R.id.video) != null) {
                    final JCVideoPlayerStandard videoPlayer = (JCVideoPlayerStandard) view.getChildAt(i).findViewById(R.id.video);

                    Point p = new Point();
                    getWindowManager().getDefaultDisplay().getSize(p);
                    // The display size is also written into RongUtils' static screen fields. The
                    // rect starts as the whole screen, and getLocalVisibleRect then replaces it
                    // with the player's visible area.
                    RongUtils.screenWidth = p.x;
                    RongUtils.screenHeight = p.y;

                    Rect rect = new Rect(0, 0, RongUtils.screenWidth, RongUtils.screenHeight);
                    videoPlayer.getLocalVisibleRect(rect);

                    int videoheight = videoPlayer.getHeight();
                    if (rect.top == 0 && rect.bottom == videoheight) {

                        if (videoPlayer.currentState == JCVideoPlayer.CURRENT_STATE_NORMAL || videoPlayer.currentState == JCVideoPlayer.CURRENT_STATE_ERROR) {
                            // Playback is started by clicking the start button. A player that is
                            // already playing or paused is left as it is, but it still ends the
                            // search.
                            videoPlayer.startButton.performClick();
                            MyApplication.instance.VideoPlaying = videoPlayer;
                        }
                        return;
                    }
                }
            }
        }
        JCVideoPlayer.releaseAllVideos();
        MyApplication.instance.VideoPlaying = null;

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Banner auto-play runs only between onStart and onStop, and only when the banner field
        // has been set.
        if (mRollViewPager != null) {
            mRollViewPager.startAutoPlay();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mRollViewPager != null) {
            mRollViewPager.stopAutoPlay();
        }
    }

    /**
     * Opens the post list at a given item. A non-negative position switches to list mode, calls
     * the adapter's notice, selects that row and slides the list in. A negative position only
     * switches to list mode and keeps the current scroll.
     */
    public void jumpItem(int position) {
        scroll_position = position;
        if (position >= 0) {
            searchType = SEARCHTYPE_POST;
            switchTable();
            if (postAdapter != null) postAdapter.notice();
            xlv_post.setSelection(scroll_position);
            xlv_post.setAnimation(AnimationUtils.loadAnimation(this, R.anim.photo_left_in));
        } else {
            searchType = SEARCHTYPE_POST;
            switchTable();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 1001 with result 101, result 101 is passed on to this activity's caller.
        // With no list adapter the whole feed is reloaded. Otherwise the topic in the "post" extra
        // is removed from the adapter by its id and the "posstion" extra, with no network call.
        if (requestCode == 1001) {
            if (resultCode == 101) {
                setResult(101);
                if (postAdapter == null) {
                    refresh();
                } else {
                    if (data.getExtras() != null) {
                        Topic post = (Topic) data.getExtras().getSerializable("post");
                        if (post != null) {
                            postAdapter.delTopic(post.getId().intValue(), data.getExtras().getInt("posstion"));
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //如果用户在EditText以外区域点击了，就关闭输入法
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Activity.onTouchEvent only receives touches that no view consumed, so taps handled
            // by the lists or the search box do not close the keyboard here.
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                closeIMM();

            }
        }
        return super.onTouchEvent(event);
    }

    private void switchTable() {
        // Each case sets the whole visible state for one mode. Callers can therefore move between
        // any two modes by setting searchType first and then calling this method.
        switch (searchType) {
            case SEARCHTYPE_POST:
                // List mode shows the header for this API level with the faxian title and a back
                // arrow, hides the grid, the search bar and rl, and enables refresh only on
                // refreshLayout2.
                rl_tuijian.setVisibility(View.GONE);

                refreshLayout2.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= 23) {
                    head.setVisibility(View.VISIBLE);
                    head3.setVisibility(View.GONE);
                    anim = (AnimationDrawable) head.getBackground();
                    anim.setEnterFadeDuration(6000);
                    anim.setExitFadeDuration(2000);
                } else {
                    head.setVisibility(View.GONE);
                    head3.setVisibility(View.VISIBLE);
                    anim = (AnimationDrawable) head3.getBackground();
                    anim.setEnterFadeDuration(6000);
                    anim.setExitFadeDuration(2000);
                }
                title_iv.setVisibility(View.VISIBLE);
                title_iv.setImageResource(R.drawable.faxian);
                title_iv3.setVisibility(View.VISIBLE);
                title_iv3.setImageResource(R.drawable.faxian);
                xlv_post.setVisibility(View.VISIBLE);
                gv_search.setVisibility(View.GONE);

                title_left_btn.setVisibility(View.VISIBLE);
                title_left_btn.setImageResource(R.drawable.back);

                title_left_btn3.setVisibility(View.VISIBLE);
                title_left_btn3.setImageResource(R.drawable.back);
                refreshLayout2.setEnableRefresh(true);
                refreshLayout.setVisibility(View.GONE);
                rl_search.setVisibility(View.GONE);
                rl.setVisibility(View.GONE);

                iv_right_search.setVisibility(View.GONE);
                find_flag = false;
                // A fetch happens only when nothing from the random feed is held in m_data, so
                // returning to the list keeps the data already loaded.
                if (m_data == null || m_data.size() <= 0) {
                    if (searchType == SEARCHTYPE_ALBUM) {
                        post_current_page = 0;
                    } else if (searchType == SEARCHTYPE_CONTENT) {
                        album_current_page = 0;
                    }
                    loadRefreshPosts();
                }
                break;
            // Grid mode hides both headers and back arrows, shows the grid under refreshLayout,
            // shows the search bar whose background now drives anim, and keeps rl and the right
            // button hidden.
            case SEARCHTYPE_ALBUM:

                rl_tuijian.setVisibility(View.GONE);

                refreshLayout2.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                refreshLayout.setEnableRefresh(true);
                head.setVisibility(View.GONE);
                head3.setVisibility(View.GONE);
                xlv_post.setVisibility(View.GONE);
                title_left_btn.setVisibility(View.GONE);

                title_left_btn3.setVisibility(View.GONE);
                gv_search.setVisibility(View.VISIBLE);


                rl_search.setVisibility(View.VISIBLE);
                anim = (AnimationDrawable) rl_search.getBackground();
                anim.setEnterFadeDuration(6000);
                anim.setExitFadeDuration(2000);
                rl.setVisibility(View.GONE);
                iv_right_search.setVisibility(View.GONE);
                find_flag = false;
                // As in list mode, the first page is requested only while m_data is empty; in this
                // mode post_current_page is reset to 0 first.
                if (m_data == null || m_data.size() <= 0) {
                    if (searchType == SEARCHTYPE_ALBUM) {
                        post_current_page = 0;
                    } else if (searchType == SEARCHTYPE_CONTENT) {
                        album_current_page = 0;
                    }
                    loadRefreshPosts();
                }
                break;
            // Topic search tab: it records itself in presearchType, marks the tab pair by
            // underline and text colour, shows gv_search2 with an adapter created only once, and
            // searches page 0 for the box's text when that text is not empty.
            case SEARCHTYPE_CONTENT:
                presearchType = searchType;
                gv_search2.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                anim = (AnimationDrawable) rl_search.getBackground();
                anim.setEnterFadeDuration(6000);
                anim.setExitFadeDuration(2000);
                rl_tuijian.setVisibility(View.GONE);
                head.setVisibility(View.GONE);
                head3.setVisibility(View.GONE);

                v_user.setVisibility(View.VISIBLE);
                v_post.setVisibility(View.INVISIBLE);
                tv_user.setTextColor(this.getResources().getColor(R.color.text_color_main));
                tv_post.setTextColor(this.getResources().getColor(R.color.text_color_hint));
                xlv_post.setVisibility(View.GONE);
                xlv_search.setVisibility(View.GONE);
                title_left_btn.setVisibility(View.GONE);

                title_left_btn3.setVisibility(View.GONE);
                refreshLayout2.setVisibility(View.GONE);
                refreshLayout.setEnableRefresh(false);
                if (contentAdapter == null) {
                    contentAdapter = new PhotoAdapter(this, new ArrayList<>(), root_rl, true, true);
                }
                gv_search2.setAdapter(contentAdapter);

                if (!et_search.getText().toString().equals("")) {
                    searchString = et_search.getText().toString();
                    album_current_page = 0;
                    loadSearchPosts(album_current_page, searchString);
                } else {
                    et_search.clearFocus();
                }
                break;
            // User search tab: mirrors the topic tab with the marks swapped. Pull and load-more
            // start disabled, and loadSearchUser turns load-more on when more pages exist.
            case SEARCHTYPE_PERSON:

                anim = (AnimationDrawable) rl_search.getBackground();
                anim.setEnterFadeDuration(6000);
                anim.setExitFadeDuration(2000);
                rl_tuijian.setVisibility(View.GONE);
                head.setVisibility(View.GONE);
                head3.setVisibility(View.GONE);
                refreshLayout2.setVisibility(View.GONE);

                refreshLayout.setVisibility(View.GONE);

                xlv_search.setPullLoadEnable(false);
                xlv_search.setPullRefreshEnable(false);

                presearchType = searchType;

                v_user.setVisibility(View.INVISIBLE);
                v_post.setVisibility(View.VISIBLE);
                tv_user.setTextColor(this.getResources().getColor(R.color.text_color_hint));
                tv_post.setTextColor(this.getResources().getColor(R.color.text_color_main));
                xlv_post.setVisibility(View.GONE);

                xlv_search.setVisibility(View.VISIBLE);
                title_left_btn.setVisibility(View.GONE);

                title_left_btn3.setVisibility(View.GONE);
                gv_search2.setVisibility(View.GONE);

                if (guanzhuAdapter == null) {
                    guanzhuAdapter = new FindUserAdapter(FindActivity.this, new ArrayList<User>(), false);
                }
                xlv_search.setAdapter(guanzhuAdapter);

                if (!et_search.getText().toString().equals("")) {
                    searchString = et_search.getText().toString();
                    person_current_page = 0;
                    loadSearchUser(person_current_page, searchString);
                } else {
                    et_search.clearFocus();
                }
                break;

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The first block switches the grid to the list when no request runs and rl is hidden.
            // The second closes the search: it clears the query and the box's state flags, hides
            // both result views and empty markers, and returns to the grid, which does not refetch
            // because m_data is kept.
            case R.id.iv_right_search:
                if (!isLoading && xlv_post.getVisibility() != View.VISIBLE && rl_search.getVisibility() == View.VISIBLE && rl.getVisibility() != View.VISIBLE) {
                    searchType = SEARCHTYPE_POST;
                    rl_search.setVisibility(View.GONE);
                    switchTable();
                }
                if (rl.getVisibility() == View.VISIBLE) {
                    searchString = "";
                    et_search.setText("");
                    et_search.isLeft = false;
                    et_search.pressSearch = false;
                    rl.setVisibility(View.GONE);
                    closeIMM();
                    gv_search2.setVisibility(View.GONE);
                    xlv_search.setVisibility(View.GONE);
                    searchType = SEARCHTYPE_ALBUM;
                    isLoadMore = false;
                    find_no_tiezi.setVisibility(View.GONE);
                    find_no_tmen.setVisibility(View.GONE);
                    switchTable();

                }
                break;
            case R.id.title_left_btn:
                // The back arrow acts only while it is shown. It returns to the grid, scrolls the
                // grid to the list's first visible row so both views stay aligned, and stops any
                // video.
                if (title_left_btn.getVisibility() == View.VISIBLE) {
                    searchType = SEARCHTYPE_ALBUM;
                    switchTable();
                    gv_search.setSelection(xlv_post.getFirstVisiblePosition());
                    if (MyApplication.instance.VideoPlaying != null) {
                        if (MyApplication.instance.VideoPlaying.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING) {
                            MyApplication.instance.VideoPlaying.startButton.performClick();
                        } else if (MyApplication.instance.VideoPlaying.currentState == JCVideoPlayer.CURRENT_STATE_PREPARING) {
                            JCVideoPlayer.releaseAllVideos();
                        }
                    }
                    JCVideoPlayer.releaseAllVideos();
                }
                break;
            case R.id.title_left_btn3:
                if (title_left_btn3.getVisibility() == View.VISIBLE) {
                    searchType = SEARCHTYPE_ALBUM;
                    switchTable();
                    gv_search.setSelection(xlv_post.getFirstVisiblePosition());
                    if (MyApplication.instance.VideoPlaying != null) {
                        if (MyApplication.instance.VideoPlaying.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING) {
                            MyApplication.instance.VideoPlaying.startButton.performClick();
                        } else if (MyApplication.instance.VideoPlaying.currentState == JCVideoPlayer.CURRENT_STATE_PREPARING) {
                            JCVideoPlayer.releaseAllVideos();
                        }
                    }
                    JCVideoPlayer.releaseAllVideos();
                }
                break;
            // tv_post opens the user search tab and tv_user the topic tab. Each is ignored during
            // a request, and the other tab's adapter is cleared before switching.
            case R.id.tv_post:
                if (isLoading) {
                    return;
                }
                searchType = SEARCHTYPE_PERSON;
                if (contentAdapter != null) {
                    contentAdapter.clear();
                }
                switchTable();
                break;
            case R.id.tv_user:
                if (isLoading) {
                    return;
                }
                searchType = SEARCHTYPE_CONTENT;
                if (guanzhuAdapter != null) {
                    guanzhuAdapter.clear();
                }
                switchTable();
                break;

        }
    }

    /**
     * Full reload of the random feed. The list adapter's background work is stopped through
     * stopThread and its handler emptied before the adapter is dropped, so the page-0 response
     * builds a new adapter.
     */
    private void refresh() {
        if (postAdapter != null) {
            postAdapter.stopThread = true;
            if (postAdapter.backgroundHandler != null && postAdapter.mBackgroundRunnable != null) {
                postAdapter.backgroundHandler.removeCallbacks(postAdapter.mBackgroundRunnable);
                postAdapter.backgroundHandler.removeCallbacksAndMessages(null);
            }
            postAdapter = null;
        }

        post_current_page = 0;
        loadRefreshPosts();
    }

    @Override
    protected void onResume() {

        // Restarts the header or search bar animation that onPause stopped; anim points at
        // whichever background switchTable chose last.
        if (anim != null && !anim.isRunning()) {
            anim.start();
        }
        super.onResume();

    }

    private void loadSearchUser(int current_page, String key) {
        find_no_tiezi.setVisibility(View.GONE);
        // Marks a request in flight before sending, so the listeners refuse further pages until
        // onCompleted clears the flag. The key is URL-encoded into the query string.
        isLoading = true;
        getAuthoriedIon("http://www.app.example:8011/umiclient/users/search?page=" + current_page +
                "&size=" + PAGE_SIZE + "&qKey=" + URLEncoder.encode(key)).asJsonObject()
                .setCallback(new JsonResponseCallback(FindActivity.this) {
                    @Override
                    public void onSuccess(JsonObject result) {

                        Type jsonType = new TypeToken<ArrayList<User>>() {
                        }.getType();
                        JsonResponse<ArrayList<User>> response = new JsonResponse<>(result, jsonType);

                        if (response.isSuccess()) {
                            if (response.getTotal() == 0 && response.getData().size() == 0) {
                                find_no_tmen.setVisibility(View.VISIBLE);
                                xlv_search.setVisibility(View.GONE);
                                if (guanzhuAdapter != null) {
                                    guanzhuAdapter.clear();
                                }
                            } else {
                                // The page count is the total divided by PAGE_SIZE, rounded up. A
                                // total of 25 gives 25 % 12 = 1, so 25 / 12 + 1 = 3 pages; a total
                                // of 24 gives exactly 2. The total passes through a string to
                                // become an int.
                                int temp = Integer.parseInt(response.getTotal() + "") % PAGE_SIZE;
                                person_totalpage = temp > 0 ? Integer.parseInt(response.getTotal() + "") / PAGE_SIZE + 1
                                        : Integer.parseInt(response.getTotal() + "") / PAGE_SIZE;
                                // Load-more is offered only while the page just received is not
                                // the last one; with 3 pages, receiving page index 2 turns it off.
                                if (person_totalpage == person_current_page + 1) {
                                    xlv_search.setPullLoadEnable(false);
                                } else {
                                    xlv_search.setPullLoadEnable(true);
                                }
                                if (response.getData().size() > 0) {
                                    xlv_search.setVisibility(View.VISIBLE);
                                    find_no_tmen.setVisibility(View.GONE);
                                    // Page 0 replaces the adapter's data, or creates the adapter
                                    // if none exists. Later pages append to the adapter that page
                                    // 0 left in place.
                                    if (person_current_page == 0) {
                                        xlv_search.stopRefresh();
                                        if (guanzhuAdapter != null) {
                                            guanzhuAdapter.setData(response.getData());
                                            guanzhuAdapter.notifyDataSetChanged();
                                        } else {
                                            guanzhuAdapter = new FindUserAdapter(FindActivity.this, response.getData(), false);
                                            xlv_search.setAdapter(guanzhuAdapter);
                                        }
                                    } else {
                                        xlv_search.stopLoadMore();
                                        guanzhuAdapter.addData(response.getData());
                                    }

                                } else {
                                    xlv_search.setVisibility(View.GONE);
                                    find_no_tmen.setVisibility(View.VISIBLE);
                                }
                            }
                            isLoading = false;
                        }
                    }

                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // onCompleted runs for every outcome, so isLoading and both spinners of
                        // the user list are reset even when the request fails or the response is
                        // not a success.
                        super.onCompleted(e, result);
                        isLoading = false;
                        xlv_search.stopRefresh();
                        xlv_search.stopLoadMore();
                    }
                });
    }

    private void loadRefreshPosts() {
        // Fetches the page of the random feed at post_current_page. The reply is handled only in
        // list or grid mode, so if the user has moved to search in the meantime its items are not
        // shown.
        isLoading = true;
        getAuthoriedIon("http://www.app.example:8011/umiclient/discovery/rand?page=" + post_current_page +
                "&size=" + PAGE_SIZE).asJsonObject()
                .setCallback(new JsonResponseCallback(FindActivity.this) {
                    @Override
                    public void onSuccess(JsonObject result) {
                        Type type = new TypeToken<ArrayList<Topic>>() {
                        }.getType();
                        JsonResponse<ArrayList<Topic>> response = new JsonResponse<>(result, type);
                        if (response.isSuccess()) {
                            isLoad = false;
                            switch (searchType) {
                                case SEARCHTYPE_POST:
                                case SEARCHTYPE_ALBUM:
                                    // An empty feed stops the list adapter's background work and
                                    // drops it, hides both feed views and footers, and shows
                                    // find_no_tiezi.
                                    if (response.getTotal() == 0 && response.getData().size() == 0) {
                                        if (postAdapter != null) {
                                            postAdapter.stopThread = true;
                                            if (postAdapter.backgroundHandler != null && postAdapter.mBackgroundRunnable != null) {
                                                postAdapter.backgroundHandler.removeCallbacks(postAdapter.mBackgroundRunnable);
                                                postAdapter.backgroundHandler.removeCallbacksAndMessages(null);
                                            }
                                            postAdapter = null;
                                        }
                                        grid_footer.setVisibility(View.GONE);
                                        mFooter.setVisibility(View.GONE);
                                        xlv_post.setVisibility(View.GONE);
                                        gv_search.setVisibility(View.GONE);
                                        find_no_tmen.setVisibility(View.GONE);
                                        find_no_tiezi.setVisibility(View.VISIBLE);
                                        break;
                                    } else if (searchType == SEARCHTYPE_POST) {
                                        xlv_post.setVisibility(View.VISIBLE);
                                        gv_search.setVisibility(View.GONE);

                                    } else {
                                        xlv_post.setVisibility(View.GONE);
                                        gv_search.setVisibility(View.VISIBLE);

                                    }
                                    find_no_tiezi.setVisibility(View.GONE);
                                    find_no_tmen.setVisibility(View.GONE);
                                    if (response.getData().size() > 0) {
                                        if (searchType == SEARCHTYPE_POST) {
                                            xlv_post.setVisibility(View.VISIBLE);
                                            gv_search.setVisibility(View.GONE);

                                        } else {
                                            xlv_post.setVisibility(View.GONE);
                                            gv_search.setVisibility(View.VISIBLE);

                                        }
                                        find_no_tiezi.setVisibility(View.GONE);
                                        find_no_tmen.setVisibility(View.GONE);
                                        int temp = Integer.parseInt(response.getTotal() + "") % PAGE_SIZE;
                                        post_totalpage = temp > 0 ? Integer.parseInt(response.getTotal() + "") / PAGE_SIZE + 1
                                                : Integer.parseInt(response.getTotal() + "") / PAGE_SIZE;
                                        // The footer marks the end of the feed: it is shown once
                                        // the page just loaded is the last one or beyond, and
                                        // hidden otherwise. isLoadMore uses the same test with
                                        // equality only.
                                        if (post_totalpage <= post_current_page + 1) {
                                            mFooter.setVisibility(View.VISIBLE);
                                            grid_footer.setVisibility(View.VISIBLE);
                                        } else {
                                            mFooter.setVisibility(View.GONE);
                                            grid_footer.setVisibility(View.GONE);
                                        }

                                        if (post_totalpage == post_current_page + 1) {
                                            isLoadMore = false;
                                        } else {
                                            isLoadMore = true;
                                        }

                                        if (searchType == SEARCHTYPE_POST) {
                                            xlv_post.setVisibility(View.VISIBLE);
                                            gv_search.setVisibility(View.GONE);

                                        } else {
                                            xlv_post.setVisibility(View.GONE);
                                            gv_search.setVisibility(View.VISIBLE);

                                        }
                                        find_no_tiezi.setVisibility(View.GONE);
                                        find_no_tmen.setVisibility(View.GONE);

                                        // Page 0 replaces m_data and gives the same list to the
                                        // list and grid adapters, creating each on first use. The
                                        // list adapter's delete callback reloads the whole feed
                                        // through refresh.
                                        if (post_current_page == 0) {
                                            m_data.clear();
                                            m_data = response.getData();
                                            if (postAdapter != null) {
                                                postAdapter.setData(response.getData());
                                                postAdapter.notifyDataSetChanged();
                                            } else {
                                                postAdapter = new PostsAdapter(FindActivity.this, response.getData(), root_rl, true);
                                                postAdapter.setOndelTopicListener(new PostsAdapter.OndelTopicListener() {
                                                    @Override
                                                    public void OndelTopic(long id, ArrayList<TimeViewModel> modelList) {
                                                        refresh();
                                                    }
                                                });
                                                xlv_post.setAdapter(postAdapter);
                                            }
                                            if (albumAdapter != null) {
                                                albumAdapter.setData(response.getData());
                                                albumAdapter.notifyThis();
                                            } else {
                                                albumAdapter = new GridPhotoAdapter(FindActivity.this, response.getData(), root_rl);
                                                gv_search.setAdapter(albumAdapter);
                                            }


                                        } else {
                                            // Later pages are appended only to the adapter of the
                                            // mode now in view.
                                            if (searchType == SEARCHTYPE_POST) {
                                                postAdapter.addData(response.getData());

                                            } else {
                                                albumAdapter.addData(response.getData());
                                                albumAdapter.notifyThis();
                                                Log.e("tag------->", "-----------------------88888---" + response.getTotal());

                                            }
                                        }
                                    }
                                    break;
                            }
                            isLoading = false;
                        }
                    }

                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        super.onCompleted(e, result);
                        isLoading = false;
                    }
                });
    }

    private void loadSearchPosts(int currentpage, String key) {
        // Fetches the page of topics matching key for the topic search tab. A reply that arrives
        // while another mode is shown is ignored, and isLoading is still cleared.
        isLoading = true;
        getAuthoriedIon("http://www.app.example:8011/umiclient/topics/search?page=" + currentpage +
                "&size=" + PAGE_SIZE + "&qKey=" + URLEncoder.encode(key)).asJsonObject()
                .setCallback(new JsonResponseCallback(FindActivity.this) {
                    @Override
                    public void onSuccess(JsonObject result) {
                        Type type = new TypeToken<ArrayList<Topic>>() {
                        }.getType();
                        JsonResponse<ArrayList<Topic>> response = new JsonResponse<>(result, type);
                        if (response.isSuccess()) {
                            switch (searchType) {
                                case SEARCHTYPE_CONTENT:
                                    // No results hides the grid, empties its adapter and shows
                                    // find_no_tiezi, leaving album_totalpage at its previous
                                    // value.
                                    if (response.getTotal() == 0 && response.getData().size() == 0) {
                                        gv_search2.setVisibility(View.GONE);
                                        if (contentAdapter != null) {
                                            contentAdapter.clear();
                                        }
                                        find_no_tiezi.setVisibility(View.VISIBLE);
                                        find_no_tmen.setVisibility(View.GONE);
                                        break;
                                    }
                                    gv_search2.setVisibility(View.VISIBLE);
                                    find_no_tiezi.setVisibility(View.GONE);
                                    find_no_tmen.setVisibility(View.GONE);
                                    int temp = Integer.parseInt(response.getTotal() + "") % PAGE_SIZE;
                                    album_totalpage = temp > 0 ? Integer.parseInt(response.getTotal() + "") / PAGE_SIZE + 1
                                            : Integer.parseInt(response.getTotal() + "") / PAGE_SIZE;
                                    // For example, with 30 results the page count is 3, so once
                                    // page index 2 has arrived isLoadMore2 becomes false and
                                    // gv_search2 stops asking for more.
                                    if (album_totalpage == album_current_page + 1) {
                                        isLoadMore2 = false;
                                    } else {
                                        isLoadMore2 = true;
                                    }
                                    if (response.getData().size() > 0) {
                                        // Page 0 reuses the adapter or creates it. Later pages go
                                        // to the adapter that page 0 left in place.
                                        if (album_current_page == 0) {

                                            if (contentAdapter != null) {
                                                contentAdapter.setPhotos(response.getData(), true);
                                                contentAdapter.notifyThis();
                                            } else {
                                                contentAdapter = new PhotoAdapter(FindActivity.this, response.getData(), root_rl, true, true);
                                                gv_search2.setAdapter(contentAdapter);
                                            }

                                        } else {
                                            contentAdapter.setPhotos(response.getData(), false);
                                            contentAdapter.notifyThis();
                                        }


                                    }
                                    break;
                            }
                            isLoading = false;
                        }
                    }

                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        super.onCompleted(e, result);
                        isLoading = false;
                    }
                });
    }


    /**
     * Hides the keyboard with the decor view's window token, which works whichever view holds
     * focus, and then removes focus from the search box.
     */
    private void closeIMM() {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        et_search.clearFocus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops video first and then steps back one level: from the list to the grid, from an
        // open search panel to the grid, and from the grid to the home screen, leaving this
        // activity in place rather than finishing it. Returning true keeps the default back
        // handling from running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            JCVideoPlayer.releaseAllVideos();
            if (MyApplication.instance.VideoPlaying != null) {
                if (MyApplication.instance.VideoPlaying.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING) {
                    MyApplication.instance.VideoPlaying.startButton.performClick();
                } else if (MyApplication.instance.VideoPlaying.currentState == JCVideoPlayer.CURRENT_STATE_PREPARING) {
                    JCVideoPlayer.releaseAllVideos();
                }
            }


            // The grid views are set here and then set again by switchTable. Afterwards the grid
            // is scrolled to the list's first visible row.
            if (xlv_post.getVisibility() == View.VISIBLE) {
                searchType = SEARCHTYPE_ALBUM;
                rl_tuijian.setVisibility(View.GONE);

                refreshLayout2.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                refreshLayout.setEnableRefresh(true);
                head.setVisibility(View.GONE);
                head3.setVisibility(View.GONE);
                xlv_post.setVisibility(View.GONE);
                title_left_btn.setVisibility(View.GONE);

                title_left_btn3.setVisibility(View.GONE);
                gv_search.setVisibility(View.VISIBLE);


                rl_search.setVisibility(View.VISIBLE);
                rl.setVisibility(View.GONE);
                iv_right_search.setVisibility(View.GONE);
                find_flag = false;
                switchTable();
                gv_search.setSelection(xlv_post.getFirstVisiblePosition());
            } else if (rl.getVisibility() == View.VISIBLE) {

                // Closing search follows the right button's close branch, except that only focus
                // is cleared, without hiding the keyboard, and isReturn is set.
                isReturn = true;
                searchString = "";
                et_search.setText("");
                et_search.isLeft = false;
                et_search.pressSearch = false;
                rl.setVisibility(View.GONE);
                et_search.clearFocus();
                gv_search2.setVisibility(View.GONE);
                xlv_search.setVisibility(View.GONE);
                searchType = SEARCHTYPE_ALBUM;
                isLoadMore = false;
                find_no_tiezi.setVisibility(View.GONE);
                find_no_tmen.setVisibility(View.GONE);
                switchTable();

            } else {

                // The home intent sends the user to the launcher while this activity stays in its
                // task.
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);

            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // A running scroll-to-top task is cancelled, and the list adapter's background and main
        // handlers are emptied before super.onDestroy, so their queued callbacks do not run after
        // the activity is gone.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
        if (postAdapter != null) {
            postAdapter.stopThread = true;
            if (postAdapter.backgroundHandler != null && postAdapter.mBackgroundRunnable != null) {
                postAdapter.backgroundHandler.removeCallbacks(postAdapter.mBackgroundRunnable);
                postAdapter.backgroundHandler.removeCallbacksAndMessages(null);
            }
            postAdapter.mHandler.removeCallbacksAndMessages(null);
            postAdapter = null;
        }
        super.onDestroy();
    }


}
