/*
 * Shows one topic's comments in a list inside the post-detail screen, loading them from the server
 * page by page as the user scrolls. It also posts new comments and deletes the user's own. Tapping
 * a comment or name opens a reply prefilled with "@nickname" for other users' comments, or a
 * delete menu for the user's own; tapping an avatar opens the other user's profile. The loader,
 * the delete and the send paths all share the same post, data list and adapter, and each one
 * rewrites the host activity's single tab title with the current comment count. lazyLoad must run
 * first, because it sets post, the views, the layout manager and the host activity that the other
 * methods use.
 */
package com.torritor.umi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.builder.Builders;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.MineActivity;
import com.torritor.umi.activity.PostDetailActivity;
import com.torritor.umi.adapter.RecyclerAdapter;
import com.torritor.umi.dialog.ActionDialog;
import com.torritor.umi.dialog.MenuItem;
import com.torritor.umi.model.Comment;
import com.torritor.umi.model.CommentContentBody;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.model.JsonResponseCallback;
import com.torritor.umi.model.Topic;
import com.torritor.umi.widget.CommentDiloag;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CommentFragment extends DynamicBaseFragment {
    private Topic post;
    /**
     * Starts as an empty list, so listSize reports 0 until the first page arrives; it is later
     * replaced by the loaded or created comment list.
     */
    private List<Comment> data = new ArrayList<>();
    private RecyclerView recyclerView;
    private ImageView no_pinglun;
    private PostDetailActivity postDetailActivity;
    private boolean mHasLoadOnce;
    private String fContent;
    private RecyclerView.OnScrollListener mOnScrollListener;
    public CommentDiloag commentDiloag;
    /**
     * Sent as the size query parameter, and also used to derive totalpage from the server's total.
     */
    private final int PAGE_SIZE = 100;
    /**
     * Cleared once the last page has been fetched, which stops the scroll listener from requesting
     * more.
     */
    private boolean isLoadMore = true;
    /**
     * Set while a page request is in flight, so scroll events during that request don't start a
     * second one.
     */
    private boolean isLoading;
    /**
     * Zero-based index of the most recently requested page; the scroll listener raises it before
     * each further fetch.
     */
    private int current_page;
    private int totalpage;
    private RecyclerAdapter adapter;
    private LinearLayoutManager manager;

    /**
     * Passes the topic through the argument bundle under the "Topic" key, which lazyLoad reads
     * back.
     */
    public static CommentFragment newInstance(Topic post) {
        CommentFragment commentFragment = new CommentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("Topic", post);
        commentFragment.setArguments(bundle);
        return commentFragment;
    }

    private boolean isBurnable = false;

    @Override
    protected int getFragmentViewId() {
        return R.layout.dynamicdeatil_listview;
    }

    @Override
    protected void lazyLoad() {
        // mHasLoadOnce makes the setup below run at most once per fragment instance, even if the
        // fragment becomes visible again.
        if (isPrepared && isVisible && !mHasLoadOnce) {
            postDetailActivity = (PostDetailActivity) getActivity();
            post = (Topic) getArguments().getSerializable("Topic");
            // With no Topic argument, nothing is fetched, the list stays empty and pagination
            // stays at page 0.
            if (post != null) {
                getCommentList(post.getId() + "");
            }
            recyclerView = (RecyclerView) view.findViewById(R.id.id_listview);


            no_pinglun = (ImageView) view.findViewById(R.id.no_pinglun);
            mHasLoadOnce = true;

            manager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(manager);
            recyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
                @Override
                public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    switch (view.getId()) {
                        case R.id.tv_content:
                            // Compares by username: another user's comment opens the reply popup,
                            // and the user's own comment opens a one-item delete menu instead.
                            if (!CommentFragment.this.adapter.getItem(position).getUsername().equals(MyApplication.getCurrentUser().getUsername())) {
                                if (postDetailActivity.commentDiloag == null) {
                                    commentDiloag = new CommentDiloag(getActivity());
                                }
                                postDetailActivity.popuWidn(view);
                                // Prefills the reply box with "@" plus the author's nickname and a
                                // trailing space, so the user types straight after the mention.
                                postDetailActivity.commentDiloag.getEtCommentConetnt().setText("@" + CommentFragment.this.adapter.getItem(position).getNickname() + " ");


                            } else {
                                final ActionDialog dialog = new ActionDialog(getActivity());
                                ArrayList<MenuItem> items = new ArrayList<>();
                                final MenuItem item = new MenuItem();
                                item.setMenuName(getString(R.string.delete));
                                item.setMenuListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        // The position is captured when the menu is built, so the
                                        // id looked up is the one for the row that was tapped.
                                        delComment(CommentFragment.this.adapter.getItem(position).getId());

                                    }
                                });
                                items.add(item);
                                dialog.setItems(items);
                                dialog.show();
                            }
                            break;

                        // Behaves the same way as a tap on the comment text.
                        case R.id.tv_name:
                            if (!CommentFragment.this.adapter.getItem(position).getUsername().equals(MyApplication.getCurrentUser().getUsername())) {

                                if (postDetailActivity.commentDiloag == null) {
                                    commentDiloag = new CommentDiloag(getActivity());
                                }
                                postDetailActivity.popuWidn(view);
                                postDetailActivity.commentDiloag.getEtCommentConetnt().setText("@" + CommentFragment.this.adapter.getItem(position).getNickname() + " ");


                            } else {
                                final ActionDialog dialog = new ActionDialog(getActivity());
                                ArrayList<MenuItem> items = new ArrayList<>();
                                final MenuItem item = new MenuItem();
                                item.setMenuName(getString(R.string.delete));
                                item.setMenuListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        delComment(CommentFragment.this.adapter.getItem(position).getId());

                                    }
                                });
                                items.add(item);
                                dialog.setItems(items);
                                dialog.show();
                            }
                            break;
                        case R.id.iv_avatar:
                            // The numeric user id is turned into a string before it is compared
                            // with the current user's id, and only another user's avatar opens a
                            // profile.
                            if (!(CommentFragment.this.adapter.getItem(position).getUserId() + "").equals(MyApplication.getCurrentUser().getId())) {
                                Intent intent = new Intent(getActivity(), MineActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("isYourself", false);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("User", CommentFragment.this.adapter.getItem(position).getUser());
                                intent.putExtras(bundle);
                                getActivity().startActivity(intent);
                            }
                            break;
                    }
                }
            });
            mOnScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int firstVisibleItemPosition = manager.findFirstVisibleItemPosition();
                    int lastVisibleItemPosition = manager.findLastVisibleItemPosition();
                    // Both sides reduce to the last visible index plus one, checked against the
                    // item count minus 6. Example: with 100 items, first visible 90 and last
                    // visible 94, 90 + 5 = 95 > 94, so the next page is requested about six rows
                    // before the end.
                    if (isLoadMore && !isLoading && firstVisibleItemPosition + (lastVisibleItemPosition - firstVisibleItemPosition + 1) > adapter.getItemCount() - 6) {
                        // Guards the page counter so it never runs past the page count computed
                        // from the last response.
                        if (current_page < totalpage) {
                            current_page++;

                            getCommentList(post.getId() + "");
                        }
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                }
            };
            recyclerView.addOnScrollListener(mOnScrollListener);
        }
    }


    private void getCommentList(String topicId) {
        // isLoading is raised before the request is sent; onCompleted lowers it again.
        isLoading = true;
        getAuthoriedIon("http://api.example:8011/umiclient/topics/comments?topicId=" + topicId + "&page=" + current_page + "&size=" + PAGE_SIZE).asJsonObject().setCallback(new JsonResponseCallback(getActivity()) {
            @Override
            public void onSuccess(JsonObject t) {
                Type commentListType = new TypeToken<ArrayList<Comment>>() {
                }.getType();
                JsonResponse<ArrayList<Comment>> response = new JsonResponse<ArrayList<Comment>>(t, commentListType);
                if (response.isSuccess()) {
                    // The empty state needs both a zero total and an empty page. It hides the
                    // list, shows the placeholder image and rebuilds the tab with a count of 0.
                    if (response.getTotal() == 0 &&
                            response.getData().size() == 0) {
                        no_pinglun.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);

                        postDetailActivity.title_list.clear();
                        postDetailActivity.title_list.add("评论 " + 0);
                        postDetailActivity.tab_fragment_title.removeAllTabs();
                        postDetailActivity.tab_fragment_title.addTab(postDetailActivity.tab_fragment_title.newTab().setText(postDetailActivity.title_list.get(0)));


                    } else {
                        no_pinglun.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);


                        // The tab title is rebuilt as a single tab carrying the server's total
                        // comment count.
                        postDetailActivity.title_list.clear();
                        postDetailActivity.title_list.add("评论 " + response.getTotal());
                        postDetailActivity.tab_fragment_title.removeAllTabs();
                        postDetailActivity.tab_fragment_title.addTab(postDetailActivity.tab_fragment_title.newTab().setText(postDetailActivity.title_list.get(0)));

                        // This is a ceiling division. Example: a total of 250 leaves 50 over when
                        // divided by 100, so totalpage is 250 / 100 + 1 = 3; a total of 200 gives
                        // exactly 2.
                        int temp = Integer.valueOf("" + response.getTotal()) % PAGE_SIZE;
                        totalpage = temp > 0 ? (Integer.valueOf("" + response.getTotal()) / PAGE_SIZE) + 1 : Integer.valueOf("" + response.getTotal()) / PAGE_SIZE;
                        // isLoadMore turns off once the page just fetched is the last one.
                        // Example: with totalpage 3, the responses for pages 0 and 1 leave it on,
                        // and the response for page 2 (3 == 2 + 1) turns it off.
                        if (totalpage == current_page + 1) {
                            isLoadMore = false;
                        } else {
                            isLoadMore = true;
                        }

                        if (response.getData().size() > 0) {
                            // Page 0 replaces the list. On the first load it builds the adapter
                            // with a slide-in animation. Later page-0 loads keep a clone of the
                            // response in data and refill the existing adapter.
                            if (current_page == 0) {
                                post.setComments(response.getData());
                                if (adapter == null) {
                                    data = post.getComments();

                                    adapter = new RecyclerAdapter(post.getComments(), getActivity());
                                    adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
                                } else {
                                    data = (ArrayList<Comment>) response.getData().clone();
                                    adapter.clear();
                                    adapter.setData(response.getData());
                                }
                                recyclerView.setAdapter(adapter);
                            } else {
                                // Later pages are appended to both data and the adapter, so row
                                // indexes in data stay in step with the adapter.
                                data.addAll(response.getData());
                                post.setComments(post.getComments());
                                adapter.addData(response.getData());
                            }
                        }
                    }
                }
            }

            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // Ion passes both failures and results to onCompleted, so isLoading is cleared
                // either way before the base callback runs.
                isLoading = false;
                super.onCompleted(e, result);
            }
        });
    }

    private void delComment(final int commentID) {
        // The comment id is sent as a string form parameter; the list is changed only after the
        // server reports success.
        Builders.Any.U delCommentIon = getAuthoriedIon("http://api.example:8011/umiclient/topics/comments/delete").
                setBodyParameter("commentId", commentID + "");
        delCommentIon.asJsonObject().setCallback(new JsonResponseCallback(getActivity()) {
            @Override
            public void onSuccess(JsonObject t) {
                JsonResponse response = new JsonResponse(t);
                if (response.isSuccess()) {
                    // Searches the adapter's rows by id rather than by position, so the row is
                    // found even if the list changed after the menu was opened.
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        if (adapter.getItem(i).getId() == commentID) {
                            // Burnable and ordinary comments are counted separately on the post.
                            // Only the matching counter is decremented, and the tab shows the sum
                            // of both counters.
                            if (adapter.getItem(i).isBurnable()) {
                                post.setBurnableCommentsNum(post.getBurnableCommentsNum() - 1);
                                // Once this counter reaches zero, the label shows only the other
                                // counter, which equals the sum. Example: burnable 1 and ordinary
                                // 4 become 0 and 4, and the tab reads 4.
                                if (post.getBurnableCommentsNum() != 0) {
                                    postDetailActivity.title_list.clear();
                                    postDetailActivity.title_list.add("评论 " + (post.getBurnableCommentsNum() + post.getCommentsNum()));
                                    postDetailActivity.tab_fragment_title.removeAllTabs();
                                    postDetailActivity.tab_fragment_title.addTab(postDetailActivity.tab_fragment_title.newTab().setText(postDetailActivity.title_list.get(0)));
                                } else {
                                    postDetailActivity.title_list.clear();
                                    postDetailActivity.title_list.add("评论 " + post.getCommentsNum());
                                    postDetailActivity.tab_fragment_title.removeAllTabs();
                                    postDetailActivity.tab_fragment_title.addTab(postDetailActivity.tab_fragment_title.newTab().setText(postDetailActivity.title_list.get(0)));
                                }
                            } else {
                                post.setCommentsNum(post.getCommentsNum() - 1);
                                if (post.getCommentsNum() != 0) {
                                    postDetailActivity.title_list.clear();
                                    postDetailActivity.title_list.add("评论 " + (post.getCommentsNum() + post.getBurnableCommentsNum()));
                                    postDetailActivity.tab_fragment_title.removeAllTabs();
                                    postDetailActivity.tab_fragment_title.addTab(postDetailActivity.tab_fragment_title.newTab().setText(postDetailActivity.title_list.get(0)));
                                } else {
                                    postDetailActivity.title_list.clear();
                                    postDetailActivity.title_list.add("评论 " + post.getBurnableCommentsNum());
                                    postDetailActivity.tab_fragment_title.removeAllTabs();
                                    postDetailActivity.tab_fragment_title.addTab(postDetailActivity.tab_fragment_title.newTab().setText(postDetailActivity.title_list.get(0)));
                                }
                            }
                            // The row is removed from the adapter first, then at the same index
                            // from data. A failed removal from data is only printed, so the
                            // empty-state check below still runs.
                            adapter.deleteIndexData(i);
                            if (data != null) {
                                try {
                                    data.remove(i);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        }
                    }
                    // Deleting the last remaining row switches back to the placeholder image.
                    if (adapter.getItemCount() == 0) {
                        no_pinglun.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public View IsFirstPosition() {
        // Depends on manager, which lazyLoad sets.
        return recyclerView.getChildAt(manager.findFirstVisibleItemPosition());
    }

    @Override
    public int listSize() {
        // Counts the fragment's own comment list, which loading, sending and deleting keep updated
        // alongside the adapter.
        return data.size();
    }

    /**
     * Posts a new comment to the current topic. The text is wrapped in a CommentContentBody and
     * serialized to JSON, and burn is sent as the string "true" or "false".
     */
    public void loadData(String Content, boolean burn) {
        fContent = Content;
        // The flag is saved in a field because the success callback later uses it to decide which
        // counter to increment.
        isBurnable = burn;
        CommentContentBody commentContentBody = new CommentContentBody(fContent);
        Gson gson = new GsonBuilder().create();
        Builders.Any.U sendCommentIon = getAuthoriedIon("http://api.example:8011/umiclient/topics/comments").
                setBodyParameter("topicId", post.getId() + "")
                .setBodyParameter("comment", gson.toJson(commentContentBody))
                .setBodyParameter("burnable", isBurnable + "");
        sendCommentIon.asJsonObject().setCallback(new JsonResponseCallback(getActivity()) {
            @Override
            @RequiresApi(api = 23)
            public void onSuccess(JsonObject result) {
                Type commentType = new TypeToken<Comment>() {
                }.getType();
                JsonResponse<Comment> response = new JsonResponse<>(result, commentType);
                if (response.isSuccess()) {
                    no_pinglun.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    Comment comment = response.getData();
                    // When no adapter exists yet, for example because the topic had no comments,
                    // the new comment becomes a one-item list that backs a fresh adapter.
                    if (adapter == null) {
                        ArrayList<Comment> tempData = new ArrayList<Comment>();
                        tempData.add(comment);
                        post.setComments(tempData);
                        data = post.getComments();
                        adapter = new RecyclerAdapter(post.getComments(), getActivity());
                        recyclerView.setAdapter(adapter);
                    } else {
                        // Otherwise the comment is inserted at index 0 of both data and the
                        // adapter, so the newest comment shows at the top.
                        data.add(0, comment);
                        adapter.addFirstData(comment);
                    }
                    // Increments only the counter for this comment's kind, then rebuilds the tab
                    // with the sum. Example: ordinary 3 and burnable 1 with a new burnable comment
                    // become 3 and 2, and the tab reads 5.
                    if (isBurnable) {
                        post.setBurnableCommentsNum(post.getBurnableCommentsNum() + 1);
                        postDetailActivity.title_list.clear();
                        postDetailActivity.title_list.add("评论 " + (post.getBurnableCommentsNum() + post.getCommentsNum()));
                        postDetailActivity.tab_fragment_title.removeAllTabs();
                        postDetailActivity.tab_fragment_title.addTab(postDetailActivity.tab_fragment_title.newTab().setText(postDetailActivity.title_list.get(0)));
                    } else {
                        post.setCommentsNum(post.getCommentsNum() + 1);
                        postDetailActivity.title_list.clear();
                        postDetailActivity.title_list.add("评论 " + (post.getCommentsNum() + post.getBurnableCommentsNum()));
                        postDetailActivity.tab_fragment_title.removeAllTabs();
                        postDetailActivity.tab_fragment_title.addTab(postDetailActivity.tab_fragment_title.newTab().setText(postDetailActivity.title_list.get(0)));
                    }


                }
            }
        });
    }
}
