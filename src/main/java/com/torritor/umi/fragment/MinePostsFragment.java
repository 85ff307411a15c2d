/*
 * Shows a user's topics as a paged list fetched from the server ten at a time, and starts or stops
 * embedded videos as the list scrolls. onCreateView reads the "User" and "isYourself" arguments
 * set by newInstance, builds the list and requests page 0 through loadPosts2 (own posts) or
 * loadPosts (another user's posts, with a userId). The scroll listener asks for the next page when
 * the end of the list is near. Both loaders share post_current_page, post_totalpage, isLoadMore
 * and isLoading to decide whether another request may start. While attached, the fragment is
 * registered with MineController so onMineListener can reload from page 0, and pause and destroy
 * stop video playback and the adapter's background work.
 */
package com.torritor.umi.fragment;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.MineActivity;
import com.torritor.umi.activity.base.BaseActivity;
import com.torritor.umi.adapter.PostsAdapter;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.model.JsonResponseCallback;
import com.torritor.umi.model.TimeViewModel;
import com.torritor.umi.model.Topic;
import com.torritor.umi.model.User;
import com.torritor.umi.util.NetWorkUtils;
import com.torritor.umi.widget.DoubleClick;
import com.torritor.umi.widget.GoTopTask;
import com.torritor.umi.widget.MineController;
import com.torritor.umi.widget.OnDoubleClickListener;
import com.torritor.umi.widget.OnMineListener;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import io.rong.imkit.utilities.RongUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MinePostsFragment extends BaseFragment implements OnMineListener {


    private View view;
    private ListView xlv_post;
    private ImageView no_mine_photo;
    private ImageView no_other_photo;

    private User user;
    /**
     * Overwritten from the arguments in onCreateView; it picks the loader, the footer and which
     * empty-state image is shown.
     */
    private boolean isYourself = true;
    /**
     * Zero-based index of the last page requested; onScroll increments it before asking for the
     * next page.
     */
    private int post_current_page;
    /**
     * Stays 0 until the first non-empty response, so onScroll cannot ask for more pages before
     * then.
     */
    private int post_totalpage = 0;
    private final int PAGE_SIZE = 10;

    private PostsAdapter postsAdapter;
    private MineActivity mineActivity;
    private GoTopTask task;
    /**
     * Set in onScroll only when the first visible row changes; the video methods loop over
     * visibleCount children.
     */
    public int firstVisible = 0, visibleCount = 0, totalCount = 0;
    private View mFooter;
    /**
     * Cleared once the page just received is the last one, which stops onScroll from asking for
     * more.
     */
    private boolean isLoadMore = true;
    /**
     * True from the moment a request is sent until its onCompleted runs, so onScroll never starts
     * a second overlapping request.
     */
    private boolean isLoading;
    /**
     * Only loadPosts2 fills this, and with the latest page only, not the whole list.
     */
    private ArrayList<Topic> mData;
    private int time;
    /**
     * Static, so it is shared by every instance; onScroll records the first visible row here and
     * the title double-tap passes it to GoTopTask.
     */
    private static int firstposition;



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering here and unregistering in onDetach means MineController only calls
        // onMineListener while the fragment is attached.
        MineController.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        if (task != null) {
            if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                task.cancel(true);
            }
        }
        super.onDetach();
        MineController.getInstance().unregister(this);
    }

    public MinePostsFragment() {
        //默认构造器
    }

    /**
     * The keys written here must match the ones onCreateView reads back.
     */
    public static MinePostsFragment newInstance(boolean isYourself, User user) {
        MinePostsFragment minePostsFragment = new MinePostsFragment();

        //将参数保存到Bundle中
        Bundle bundle = new Bundle();
        bundle.putSerializable("User", user);
        bundle.putBoolean("isYourself", isYourself);
        minePostsFragment.setArguments(bundle);

        return minePostsFragment;
    }

    public ArrayList<Topic> getmData() {
        return mData;
    }

    public void setmData(ArrayList<Topic> mData) {
        this.mData = mData;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_listview_mine, container, false);
        Bundle bundle = getArguments();
        // Relies on the fragment having been created through newInstance; with no arguments
        // getArguments returns null.
        isYourself = bundle.getBoolean("isYourself");
        user = (User) bundle.getSerializable("User");
        // The host must be a MineActivity, and this field must be set before initRecyclerView,
        // which reads its titleContainer.
        mineActivity = (MineActivity) getActivity();
        initRecyclerView(view);
        // Without a user no request is sent and the list stays empty.
        if (user != null) {
            if (isYourself) {
                loadPosts2(post_current_page);
            } else {
                loadPosts(post_current_page);
            }
        }
        return view;
    }


    public void initRecyclerView(View view) {

        xlv_post = (ListView) view.findViewById(R.id.xlv_hot);

        if (mineActivity.titleContainer != null) {
            // A double tap on the activity's title runs a GoTopTask starting from the last
            // recorded first visible row; onDetach cancels it if it is still running.
            DoubleClick.registerDoubleClickListener(mineActivity.titleContainer, new OnDoubleClickListener() {
                @Override
                public void OnSingleClick(View v) {
                }

                @Override
                public void OnDoubleClick(View v) {
                    task = new GoTopTask(time, xlv_post);
                    task.execute(firstposition);
                }
            });
        }


        // Only the own-posts list gets a footer. The footer is wrapped in a LinearLayout so
        // loadPosts2 can hide or show mFooter while the wrapper stays registered as the list
        // footer.
        if (isYourself) {
            mFooter = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer, null);
            LinearLayout mFooterParent = new LinearLayout(getContext());
            mFooter.setVisibility(View.GONE);
            mFooterParent.addView(mFooter);
            xlv_post.addFooterView(mFooterParent);
        }

        no_mine_photo = (ImageView) view.findViewById(R.id.no_mine_photo);
        no_other_photo = (ImageView) view.findViewById(R.id.no_other_photo);
        //ListView没有拉大边沿距离
        xlv_post.setOverScrollMode(View.OVER_SCROLL_NEVER);
        xlv_post.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When NetWorkUtils.getAPNType returns 1, stopping or flinging tries to start a
                // fully visible video. Otherwise, an idle list only stops a playing video that is
                // partly clipped, and a fling releases every video.
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        Log.e("videoTest", "SCROLL_STATE_IDLE");
                        if (NetWorkUtils.getAPNType(getContext()) == 1) {
                            autoPlayVideo(view);
                        } else {
                            autoPlayVideo2(view);
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        Log.e("videoTest", "SCROLL_STATE_TOUCH_SCROLL");
                        break;
                    case SCROLL_STATE_FLING:
                        Log.e("videoTest", "SCROLL_STATE_FLING");
                        if (NetWorkUtils.getAPNType(getContext()) == 1) {
                            autoPlayVideo(view);
                        } else {
                            JCVideoPlayer.releaseAllVideos();
                            MyApplication.instance.VideoPlaying = null;
                        }
                        break;
                }
            }


            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleCount, int totalCount) {
                // Updated on every callback, even when the first visible row has not changed.
                firstposition = firstVisibleItem;
                // Scroll callbacks arrive many times per row, so paging and the stored counts are
                // only updated when the first visible row changes.
                if (firstVisible != firstVisibleItem) {
                    // Loads when fewer than six rows remain below the view. Example: totalCount 20
                    // and visibleCount 5 trigger once firstVisibleItem + 5 > 14, so at row 10.
                    // With 25 topics there are 3 pages; the page-2 response clears isLoadMore, so
                    // no page 3 is ever requested.
                    if (isLoadMore && !isLoading && (firstVisibleItem + visibleCount > totalCount - 6) && (post_current_page < post_totalpage)) {
                        // 加载更多
                        post_current_page++;
                        if (isYourself) {
                            loadPosts2(post_current_page);
                        } else {
                            loadPosts(post_current_page);
                        }

                    }
                    firstVisible = firstVisibleItem;
                    MinePostsFragment.this.visibleCount = visibleCount;
                    MinePostsFragment.this.totalCount = totalCount;
                }
            }
        });
    }

    /**
     * Never starts playback. For each visible child holding a player, a visible rect whose bottom
     * differs from the player's height means the player is clipped. If that player is playing,
     * every video is released.
     */
    private void autoPlayVideo2(AbsListView view) {
        for (int i = 0; i < visibleCount; i++) {
            if (view != null && view.getChildAt(i) != null && view.getChildAt(i).findViewById(R.id.video) != null) {
                JCVideoPlayerStandard jcVideoPlayerStandard = (JCVideoPlayerStandard) view.getChildAt(i).findViewById(R.id.video);
                Rect rect = new Rect();
                jcVideoPlayerStandard.getLocalVisibleRect(rect);
                int videoheight = jcVideoPlayerStandard.getHeight();
                if (rect.bottom != videoheight) {
                    if (jcVideoPlayerStandard.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING) {
                        JCVideoPlayer.releaseAllVideos();
                        MyApplication.instance.VideoPlaying = null;
                    }
                }
            }
        }
    }

    /**
     * Walks the visible children and stops at the first player that is fully on screen. It starts
     * that player only if it is idle or in error, and leaves it alone if it is already playing. If
     * no child has a fully visible player, all videos are released. It also stores the display
     * size in RongUtils' static screen fields on each check.
     */
    void autoPlayVideo(AbsListView view) {
        Log.e("videoTest", "firstVisiblePos = " + firstVisible + "visibleItemCount = " + visibleCount);
        for (int i = 0; i < visibleCount; i++) {
            if (view != null && view.getChildAt(i) != null && view.getChildAt(i).findViewById(R.id.video) != null) {
                JCVideoPlayerStandard jcVideoPlayerStandard = (JCVideoPlayerStandard) view.getChildAt(i).findViewById(R.id.video);
                Point p = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(p);
                RongUtils.screenWidth = p.x;
                RongUtils.screenHeight = p.y;
                Rect rect = new Rect(0, 0, RongUtils.screenWidth, RongUtils.screenHeight);
                jcVideoPlayerStandard.getLocalVisibleRect(rect);

                int videoheight = jcVideoPlayerStandard.getHeight();

                // Only a fully visible player is started
                if (rect.top == 0 && rect.bottom == videoheight) {
                    if (jcVideoPlayerStandard.currentState == JCVideoPlayer.CURRENT_STATE_NORMAL
                            || jcVideoPlayerStandard.currentState == JCVideoPlayer.CURRENT_STATE_ERROR) {
                        Log.e("videoTest", jcVideoPlayerStandard.currentState + "======================performClick======================");
                        jcVideoPlayerStandard.startButton.performClick();
                        MyApplication.instance.VideoPlaying = jcVideoPlayerStandard;
                    }
                    // Returning here keeps the release below from stopping the fully visible
                    // player, whatever its state.
                    return;
                }
            }
        }

        Log.e("videoTest", "======================releaseAllVideos=====================");
        JCVideoPlayer.releaseAllVideos();
        MyApplication.instance.VideoPlaying = null;
    }


    // Stops the current video when the fragment is paused
    @Override
    public void onPause() {
        // A playing video is toggled through its own start button, while one still preparing is
        // released outright.
        if (MyApplication.instance.VideoPlaying != null) {
            if (MyApplication.instance.VideoPlaying.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING) {
                MyApplication.instance.VideoPlaying.startButton.performClick();
            } else if (MyApplication.instance.VideoPlaying.currentState == JCVideoPlayer.CURRENT_STATE_PREPARING) {
                JCVideoPlayer.releaseAllVideos();
            }
        }
        super.onPause();
    }

    /**
     * Stops the adapter's background runnable and drops the adapter before reloading page 0, so
     * the page-0 branch of the loader builds a fresh adapter instead of appending.
     */
    private void refresh() {
        if (postsAdapter != null) {
            postsAdapter.stopThread = true;
            if (postsAdapter.backgroundHandler != null && postsAdapter.mBackgroundRunnable != null) {
                postsAdapter.backgroundHandler.removeCallbacks(postsAdapter.mBackgroundRunnable);
                postsAdapter.backgroundHandler.removeCallbacksAndMessages(null);
            }
            postsAdapter = null;
        }
        post_current_page = 0;
        if (isYourself) {
            loadPosts2(post_current_page);
        } else {
            loadPosts(post_current_page);
        }
    }

    /**
     * 获得用户所有的帖子数据
     *
     * @param current_page
     */
    public void loadPosts(final int current_page) {


        // Cleared in onCompleted, which runs on both success and failure, so a failed request does
        // not block further paging.
        isLoading = true;
        // Needs a non-null user, which onCreateView checks before the first call.
        String userTopics = "http://app-server.example:8011/umiclient/topics/userTopics?page=" + current_page + "&size=" + PAGE_SIZE + "&userId=" + user.getId();

        JsonResponseCallback sc = new JsonResponseCallback(getActivity()) {
            @Override
            public void onSuccess(JsonObject result) {
                Type type = new TypeToken<ArrayList<Topic>>() {
                }.getType();
                // The TypeToken keeps the generic ArrayList<Topic> type, which a plain class
                // literal would lose when the data is parsed.
                JsonResponse<ArrayList<Topic>> response = new JsonResponse<>(result, type);

                if (response.isSuccess()) {
                    // A total of zero with an empty page switches to the empty state: the list is
                    // hidden and the placeholder for own or other posts is shown.
                    if ((response.getTotal() == 0) && (response.getData().size() == 0)) {
                        mData = null;
                        postsAdapter = null;
                        xlv_post.setVisibility(View.GONE);
                        if (isYourself) {
                            no_mine_photo.setVisibility(View.VISIBLE);
                            no_other_photo.setVisibility(View.GONE);
                        } else {
                            no_other_photo.setVisibility(View.VISIBLE);
                            no_mine_photo.setVisibility(View.GONE);
                        }
                    } else {
                        xlv_post.setVisibility(View.VISIBLE);
                        no_mine_photo.setVisibility(View.GONE);
                        no_other_photo.setVisibility(View.GONE);
                        // Ceiling division of the total by PAGE_SIZE. For example, a total of 25
                        // gives 25 % 10 = 5 > 0, so 2 + 1 = 3 pages, while a total of 20 gives
                        // exactly 2.
                        post_totalpage = (Integer.parseInt(response.getTotal() + "") % PAGE_SIZE) > 0 ? Integer.parseInt(response.getTotal() + "") / PAGE_SIZE + 1 : Integer.parseInt(response.getTotal() + "") / PAGE_SIZE;
                        // Compares against the field post_current_page, not the current_page
                        // parameter; callers always pass the field, so the two match.
                        if (post_totalpage == post_current_page + 1) {
                            isLoadMore = false;
                        } else {
                            isLoadMore = true;
                        }
                        if (response.getData().size() > 0) {
                            // Page 0 replaces the adapter. Later pages append, which relies on the
                            // page-0 response having created one.
                            if (post_current_page == 0) {
                                postsAdapter = new PostsAdapter((BaseActivity) getActivity(), response.getData(), xlv_post, false);
                                // Deleting from another user's list does nothing here, unlike
                                // loadPosts2, which refreshes.
                                postsAdapter.setOndelTopicListener(new PostsAdapter.OndelTopicListener() {
                                    @Override
                                    public void OndelTopic(long id, ArrayList<TimeViewModel> mData1) {
                                    }
                                });
                                xlv_post.setAdapter(postsAdapter);
                            } else {
                                postsAdapter.addData(response.getData());
                            }
                        }
                    }
                }
            }

            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // Clears isLoading before the base callback runs, whether the request succeeded or
                // not.
                isLoading = false;
                super.onCompleted(e, result);
            }
        };

        getAuthoriedIon(userTopics).asJsonObject().setCallback(sc);
    }

    /**
     * Same flow as loadPosts, but the URL carries no userId and the footer and delete-refresh are
     * handled as well.
     */
    public void loadPosts2(final int current_page) {

        isLoading = true;
        String userTopics = "http://app-server.example:8011/umiclient/topics/userTopics?page=" + current_page + "&size=" + PAGE_SIZE;

        JsonResponseCallback sc = new JsonResponseCallback(getActivity()) {
            @Override
            public void onSuccess(JsonObject result) {
                Type type = new TypeToken<ArrayList<Topic>>() {
                }.getType();
                JsonResponse<ArrayList<Topic>> response = new JsonResponse<>(result, type);

                if (response.isSuccess()) {
                    if ((response.getTotal() == 0) && (response.getData().size() == 0)) {
                        // An empty result also tears down an existing adapter. This path is
                        // reached, for example, when refresh runs after the last post was deleted.
                        if (postsAdapter != null) {
                            postsAdapter.stopThread = true;
                            if (postsAdapter.backgroundHandler != null && postsAdapter.mBackgroundRunnable != null) {
                                postsAdapter.backgroundHandler.removeCallbacks(postsAdapter.mBackgroundRunnable);
                                postsAdapter.backgroundHandler.removeCallbacksAndMessages(null);
                            }
                            postsAdapter = null;
                        }
                        mData = null;
                        // mFooter is non-null here because every caller of loadPosts2 first checks
                        // isYourself, the flag that creates the footer.
                        mFooter.setVisibility(View.GONE);
                        xlv_post.setVisibility(View.GONE);
                        if (isYourself) {
                            no_mine_photo.setVisibility(View.VISIBLE);
                            no_other_photo.setVisibility(View.GONE);
                        } else {
                            no_other_photo.setVisibility(View.VISIBLE);
                            no_mine_photo.setVisibility(View.GONE);
                        }
                    } else {
                        xlv_post.setVisibility(View.VISIBLE);
                        no_mine_photo.setVisibility(View.GONE);
                        no_other_photo.setVisibility(View.GONE);
                        post_totalpage = (Integer.parseInt(response.getTotal() + "") % PAGE_SIZE) > 0 ? Integer.parseInt(response.getTotal() + "") / PAGE_SIZE + 1 : Integer.parseInt(response.getTotal() + "") / PAGE_SIZE;

                        // The footer is shown once the last page has arrived. With 3 pages, the
                        // responses for pages 0 and 1 hide it and the page-2 response shows it.
                        if (post_totalpage <= post_current_page + 1) {
                            mFooter.setVisibility(View.VISIBLE);
                        } else {
                            mFooter.setVisibility(View.GONE);
                        }
                        if (post_totalpage == post_current_page + 1) {
                            isLoadMore = false;
                        } else {
                            isLoadMore = true;
                        }
                        if (response.getData().size() > 0) {
                            mData = null;
                            mData = response.getData();
                            if (post_current_page == 0) {
                                postsAdapter = new PostsAdapter((BaseActivity) getActivity(), response.getData(), xlv_post, false);
                                xlv_post.setAdapter(postsAdapter);
                            } else {
                                postsAdapter.addData(response.getData());
                            }

                            // Set again after every page so that a deletion from any loaded page
                            // calls refresh and reloads from page 0.
                            postsAdapter.setOndelTopicListener(new PostsAdapter.OndelTopicListener() {
                                @Override
                                public void OndelTopic(long id, ArrayList<TimeViewModel> mData1) {
                                    //refresh一下
                                    refresh();
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onCompleted(Exception e, JsonObject result) {
                isLoading = false;
                super.onCompleted(e, result);
            }
        };

        getAuthoriedIon(userTopics).asJsonObject().setCallback(sc);
    }


    @Override
    public void onDestroy() {
        // Stops the adapter's background thread and pending callbacks so they do not outlive the
        // fragment.
        if (postsAdapter != null) {
            postsAdapter.stopThread = true;
            if (postsAdapter.backgroundHandler != null && postsAdapter.mBackgroundRunnable != null) {
                postsAdapter.backgroundHandler.removeCallbacks(postsAdapter.mBackgroundRunnable);
                postsAdapter.backgroundHandler.removeCallbacksAndMessages(null);
            }
            postsAdapter = null;
        }
        super.onDestroy();
    }

    long delId;
    int index;

    @Override
    public void onMineListene(int position) {

    }

    /**
     * Only position 0 reloads. Dropping the adapter and resetting to page 0 makes the response
     * build a new adapter rather than append.
     */
    @Override
    public void onMineListener(int position) {
        index = position;
        if (index == 0) {
            postsAdapter = null;
            post_current_page = 0;
            if (isYourself) {
                loadPosts2(post_current_page);
            } else {
                loadPosts(post_current_page);
            }
        }
    }

    @Override
    public void onMineDelListener(long id, int position) {

    }
}
