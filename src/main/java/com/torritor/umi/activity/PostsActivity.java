/*
 * Shows a paged list of topics in a pull-to-refresh layout and loads the next page as the end
 * nears. The adapter is rebuilt whenever page 0 loads. current_page, totalpage and isLoading tie
 * the scroll listener to loadPosts, whose callback sets the page count, shows the end footer, and
 * either replaces or extends the adapter. It also refreshes an unread badge on each resume and
 * merges results returned for request 1001. Topics posted through EventBus are published by
 * uploading each file to OSS in order and then calling the create endpoint.
 */
package com.torritor.umi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.torritor.enjoy.model.Photo;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.AsyncTaskActivity;
import com.torritor.umi.adapter.PostsAdapter;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.model.JsonResponseCallback;
import com.torritor.umi.model.TimeViewModel;
import com.torritor.umi.model.Topic;
import com.torritor.umi.model.TopicEvent;
import com.torritor.umi.widget.MyRefreshLayout;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Home feed (tab 0): topics newest first, paged and pulled to refresh. It also publishes the
 * topics NewPostActivity hands over through EventBus.
 */
public class PostsActivity extends AsyncTaskActivity {
    /**
     * Points at the most recently created feed screen.
     */
    public static PostsActivity instance;
    /**
     * Page size sent to the server; a total of 23 topics makes 3 pages.
     */
    private final int PAGE_SIZE = 10;
    private RelativeLayout root_rl;
    private MyRefreshLayout refreshLayout;
    private ListView xlv_post;
    private View mFooter;
    private TextView tv_notice_num, tv_empty;
    private PostsAdapter postsAdapter;
    /**
     * current_page counts from 0; totalpage comes from the last response's total.
     */
    private int current_page, totalpage;
    /**
     * True while a page request is out, so the scroll listener starts no second one.
     */
    private boolean isLoading;
    /**
     * First visible position last seen, used to tell the scroll direction.
     */
    private int firstVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posts);
        getSwipeBackLayout().setEnableGesture(false);
        instance = this;
        // Needed for onTopicEvent to receive events; undone in onDestroy.
        EventBus.getDefault().register(this);
        initView();
        loadPosts();
    }

    private void initView() {
        root_rl = (RelativeLayout) findViewById(R.id.root_rl);
        tv_notice_num = (TextView) findViewById(R.id.tv_notice_num);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        findViewById(R.id.tv_notice).setOnClickListener(this);
        xlv_post = (ListView) findViewById(R.id.xlv_post);
        mFooter = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
        // The wrapper is the list row, so the footer inside it can be hidden without leaving an
        // empty row. It starts hidden until the last page loads.
        LinearLayout mFooterParent = new LinearLayout(this);
        mFooter.setVisibility(View.GONE);
        mFooterParent.addView(mFooter);
        xlv_post.addFooterView(mFooterParent);
        xlv_post.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Acts only when the first visible row changes, not on each pixel of scrolling.
                if (firstVisible != firstVisibleItem) {
                    // the tab bar hides while the feed moves on and comes back when it moves back
                    sendBroadcast(new Intent(firstVisibleItem > firstVisible ? "OnMoveDown" : "OnMoveUP"));
                    firstVisible = firstVisibleItem;
                    // Prefetches when fewer than three rows remain below the window. Example:
                    // first row 5, 4 visible and 11 in total gives 9 > 8, so the next page loads
                    // if the server reported it. The total includes the footer row.
                    if (!isLoading && firstVisibleItem + visibleItemCount > totalItemCount - 3
                            && current_page + 1 < totalpage) {
                        current_page++;
                        loadPosts();
                    }
                }
            }
        });
        refreshLayout = (MyRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setHeaderHeight(60.f);
        // The header is 60 tall and the drag is scaled by 0.3, without overscroll bounce.
        refreshLayout.setDragRate(0.3f);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refresh();
                // The spinner closes after a fixed 3 s delay, not when the reload ends.
                refreshlayout.finishRefresh(3000);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The badge count is fetched again on every return to this screen.
        requestNoticeNum();
    }

    @Override
    protected void onPause() {
        // Stops list video playback when the screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Also ends the adapter's background thread.
        stopAdapter();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_notice) {
            startActivity(new Intent(this, NoticeActivity.class));
        }
    }

    public void changeNotificationNum(int num, boolean clear) {
        // Counts above 99 show as 99+, and zero hides the badge.
        tv_notice_num.setText(num > 99 ? "99+" : num + "");
        tv_notice_num.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
    }

    /** The unread total is the key of the "100" entry of the notice summary. */
    private void requestNoticeNum() {
        getAuthoriedIon("http://api.example:8011/umiclient/messages?size=10").asJsonObject()
                .setCallback(new JsonResponseCallback(this) {
                    @Override
                    public void onSuccess(JsonObject result) {
                        int num = 0;
                        JsonElement unread = result.getAsJsonObject("data").get("100");
                        if (unread != null && unread.isJsonObject()) {
                            for (Map.Entry<String, JsonElement> entry : unread.getAsJsonObject().entrySet()) {
                                // Each key overwrites num, so with several keys the last one in
                                // iteration order wins. A missing or non-object entry leaves 0.
                                num = Integer.parseInt(entry.getKey());
                            }
                        }
                        changeNotificationNum(num, false);
                    }
                });
    }

    private void stopAdapter() {
        if (postsAdapter != null) {
            // Stops the adapter's worker: the flag goes first, then queued work is dropped and the
            // looper quits. The field is nulled so a new adapter can be made.
            postsAdapter.stopThread = true;
            postsAdapter.backgroundHandler.removeCallbacksAndMessages(null);
            postsAdapter.handlerThread.quit();
            postsAdapter = null;
        }
    }

    private void refresh() {
        // Stops video, tells the tab bar to show, and loads page 0, which replaces the adapter.
        JCVideoPlayer.releaseAllVideos();
        sendBroadcast(new Intent("OnMoveUP"));
        current_page = 0;
        loadPosts();
    }

    private void loadPosts() {
        // Cleared in the success, error and exception callbacks alike, so a failed page does not
        // block later ones.
        isLoading = true;
        getAuthoriedIon("http://api.example:8011/umiclient/topics/list?page=" + current_page + "&size=" + PAGE_SIZE)
                .asJsonObject().setCallback(new JsonResponseCallback(this) {
            @Override
            public void onSuccess(JsonObject result) {
                isLoading = false;
                Type type = new TypeToken<ArrayList<Topic>>() {
                }.getType();
                JsonResponse<ArrayList<Topic>> response = new JsonResponse<>(result, type);
                // A missing total counts as 0.
                long total = response.getTotal() == null ? 0 : response.getTotal();
                // Rounds up: a total of 23 gives (23 + 9) / 10 = 3 pages, and a total of 0 gives
                // 0.
                totalpage = (int) ((total + PAGE_SIZE - 1) / PAGE_SIZE);
                // The footer shows only on the last page of a non-empty feed, for example
                // current_page 2 of 3.
                mFooter.setVisibility(total > 0 && current_page + 1 >= totalpage ? View.VISIBLE : View.GONE);
                // Page 0 (the first load or a refresh) ends the old adapter's thread and builds a
                // new adapter. Later pages are appended to the existing one.
                if (current_page == 0) {
                    stopAdapter();
                    tv_empty.setVisibility(total == 0 ? View.VISIBLE : View.GONE);
                    postsAdapter = new PostsAdapter(PostsActivity.this, response.getData(), root_rl, false);
                    postsAdapter.setOndelTopicListener(new PostsAdapter.OndelTopicListener() {
                        @Override
                        public void OndelTopic(long topicID, ArrayList<TimeViewModel> list) {
                            // After a deletion the whole feed reloads from page 0.
                            refresh();
                        }
                    });
                    xlv_post.setAdapter(postsAdapter);
                    // Resets the direction reference for the new list.
                    firstVisible = 0;
                } else {
                    postsAdapter.addData(response.getData());
                }
            }

            @Override
            protected void onError(JsonResponse response) {
                isLoading = false;
                super.onError(response);
            }

            @Override
            protected void onException(Exception e) {
                isLoading = false;
                super.onException(e);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 1001, result 101 reloads everything. Result 102 with data swaps in the
        // returned topic at the first row whose id matches, without reloading.
        if (requestCode == 1001 && resultCode == 101) {
            refresh();
        } else if (requestCode == 1001 && resultCode == 102 && data != null && postsAdapter != null) {
            // the detail hands back the post with its new counts
            Topic topic = (Topic) data.getSerializableExtra("post");
            for (int i = 0; i < postsAdapter.getCount(); i++) {
                if (postsAdapter.getItem(i).getId().equals(topic.getId())) {
                    postsAdapter.setItem(topic, i);
                    postsAdapter.notifyThis();
                    break;
                }
            }
        }
    }

    /**
     * Publishes a topic from NewPostActivity: uploads the photos (or the video and its cover) one
     * after another, then creates the topic and reloads the feed, where it shows first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTopicEvent(TopicEvent event) {
        // Keys look like 42-T-0-a.jpg for user 42, time T, index 0 and file a.jpg, so the files of
        // one post stay distinct even when their names match.
        String prefix = MyApplication.getCurrentUser().getId() + "-" + System.currentTimeMillis() + "-";
        List<String> files = new ArrayList<>();
        // Photo posts upload every photo. Otherwise the video goes first and its cover second, an
        // order createTopic relies on.
        if (event.isSend()) {
            for (Photo photo : event.getPhotosAddAdapter().getData()) {
                files.add(photo.getPath());
            }
        } else {
            files.add(event.getVideoPath());
            files.add(event.getvPath());
        }
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            keys.add(prefix + i + "-" + new File(files.get(i)).getName());
        }
        // Shown for the whole upload and create sequence.
        showProgressBar();
        upload(event, files, keys, 0);
    }

    private void upload(final TopicEvent event, final List<String> files, final List<String> keys, final int i) {
        // Once every file is uploaded, createTopic runs on the main thread, since OSS callbacks
        // may arrive on another thread.
        if (i == files.size()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createTopic(event, keys);
                }
            });
            return;
        }
        // Each upload starts only after the previous one succeeds, so files go up one at a time.
        // An empty list goes straight to createTopic.
        MyApplication.getOssService().asyncPutImage(keys.get(i), files.get(i),
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        upload(event, files, keys, i + 1);
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        // A failure ends the chain: later files are not uploaded and no topic is
                        // created.
                        hideProgressBar();
                        showToast("发布失败");
                    }
                });
    }

    private void createTopic(TopicEvent event, List<String> keys) {
        Topic topic = event.getNewTopic();
        // Photo posts send the keys joined with commas. Video posts send the video key as content
        // and the cover key as cover.
        getAuthoriedIon("http://api.example:8011/umiclient/topics/create")
                .setBodyParameter("description", event.getEdit())
                .setBodyParameter("topicType", topic.getTopicType().getCode() + "")
                .setBodyParameter("photos", event.isSend() ? TextUtils.join(",", keys) : null)
                .setBodyParameter("content", event.isSend() ? null : keys.get(0))
                .setBodyParameter("cover", event.isSend() ? null : keys.get(1))
                .setBodyParameter("anonymous", topic.isAnonymous() + "")
                .setBodyParameter("markUserIds", topic.getMarkUserIds())
                .setBodyParameter("aliveTime", topic.getAliveTime())
                .setBodyParameter("address", topic.getAddress() == null ? null : new Gson().toJson(topic.getAddress()))
                .asJsonObject().setCallback(new JsonResponseCallback(this) {
            @Override
            public void onSuccess(JsonObject result) {
                // The refresh below reloads page 0, so the new topic appears in the first page.
                hideProgressBar();
                showToast2();
                refresh();
            }

            @Override
            protected void onError(JsonResponse response) {
                // The default error handling runs before the failure toast.
                super.onError(response);
                showToast("发布失败");
            }
        });
    }
}
