/*
 * Shows a paged list of type 1 messages fetched from the server, with a placeholder image instead
 * of the list when there are none. onCreateView binds the views in initView and loads page 0
 * through initData2. The scroll listener then raises current_page and calls initData2 again near
 * the list's end, with isLoading and isLoadMore holding back overlapping or needless requests. A
 * long press opens a popup that deletes one message or every message of the type, and both delete
 * callbacks edit the shared messages list and push it to the adapter. Between attach and detach
 * the fragment is registered with MineController, whose action 2 marks the type as read.
 */
package com.torritor.umi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.builder.Builders;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.BaseActivity;
import com.torritor.umi.adapter.NoticeGuanZhuAdapter;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.model.JsonResponseCallback;
import com.torritor.umi.model.Message;
import com.torritor.umi.util.TastyToast;
import com.torritor.umi.widget.MineController;
import com.torritor.umi.widget.OnMineListener;
import com.torritor.umi.widget.PopupList;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GuanZhuFragment extends BaseFragment implements OnMineListener {
    private ListView xlv;
    private ImageView no_mine_photo;
    private ArrayList<Message> messages;
    private NoticeGuanZhuAdapter guanzhuAdapter;
    /**
     * Number of pages computed from the server total; it stays 0 until the first successful
     * response, which keeps onScroll from paging before then.
     */
    private int totalpage;
    private final int PAGE_SIZE = 100;
    private int current_page;
    private View view;
    /**
     * Starts true so the first scroll check may page; each response sets it to false once the last
     * page has arrived.
     */
    private boolean isLoadMore = true;
    /**
     * Set before each request and cleared in onCompleted, so onScroll cannot start a second
     * request while one is in flight.
     */
    private boolean isLoading;
    private List<String> popupMenuItemList;
    /**
     * Screen coordinates of the latest touch on the list, recorded by the touch listener so the
     * long-press popup opens where the finger is.
     */
    private float mRawX;
    private float mRawY;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Lets MineController deliver onMineListene actions here; onDetach undoes it so a detached
        // fragment gets no callbacks.
        MineController.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MineController.getInstance().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_guan_zhu, container, false);
        initView(view);
        initData2();
        return view;
    }

    private void initData2() {
        isLoading = true;
        getAuthoriedIon("http://api.example:8011/umiclient/messages/byType?type=1&page=" + current_page + "&size=" + PAGE_SIZE).asJsonObject().setCallback(new JsonResponseCallback(getActivity()) {
            @Override
            public void onSuccess(JsonObject result) {
                Type type = new TypeToken<ArrayList<Message>>() {
                }.getType();
                JsonResponse<ArrayList<Message>> response;
                response = new JsonResponse<>(result, type);
                if (response.isSuccess()) {
                    // An empty total and an empty page both mean there is nothing to show, so the
                    // placeholder replaces the list.
                    if (response.getTotal() == 0 && (response.getData().size() == 0)) {
                        no_mine_photo.setVisibility(View.VISIBLE);
                        xlv.setVisibility(View.GONE);
                    } else {
                        // Rounds the page count up: a total of 250 gives 250 % 100 = 50 > 0, so
                        // 250 / 100 + 1 = 3 pages, while a total of 200 gives exactly 2.
                        int temp = Integer.parseInt((response.getTotal() + "")) % PAGE_SIZE;
                        totalpage = temp > 0 ? (Integer.parseInt((response.getTotal() + "")) / PAGE_SIZE + 1) : (Integer.parseInt((response.getTotal() + "")) / PAGE_SIZE);
                        // current_page counts from zero, so with 3 pages the response for
                        // current_page 2 is the last one and stops further paging.
                        if (totalpage == (current_page + 1)) {
                            isLoadMore = false;
                        } else {
                            isLoadMore = true;
                        }
                        no_mine_photo.setVisibility(View.GONE);
                        xlv.setVisibility(View.VISIBLE);
                        // Page 0 replaces the list and later pages append to it, so a reload from
                        // page 0 drops stale rows.
                        if (current_page == 0) {
                            messages = response.getData();
                        } else {
                            messages.addAll(response.getData());
                        }
                        if (messages.size() > 0) {
                            no_mine_photo.setVisibility(View.GONE);
                            xlv.setVisibility(View.VISIBLE);
                            if (current_page == 0) {
                                // The adapter is built once with the list and reused afterwards;
                                // on later page-0 loads it is cleared and refilled.
                                if (guanzhuAdapter == null) {
                                    guanzhuAdapter = new NoticeGuanZhuAdapter((BaseActivity) getActivity(), messages);
                                } else {
                                    guanzhuAdapter.clear();
                                    guanzhuAdapter.setData(response.getData());
                                }
                                xlv.setAdapter(guanzhuAdapter);
                            } else {
                                // Later pages hand the adapter the whole accumulated list, not
                                // just the new page.
                                guanzhuAdapter.setData(messages);
                            }
                        } else {
                            no_mine_photo.setVisibility(View.VISIBLE);
                            xlv.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // onCompleted receives both the result and any exception, so isLoading is cleared
                // here rather than in onSuccess, and paging is not left blocked after a failure.
                isLoading = false;
                super.onCompleted(e, result);
            }
        });
    }

    /**
     * Asks the server to mark every type 1 message as read; nothing on screen changes afterwards.
     */
    private void markRead() {
        Builders.Any.U builder = getAuthoriedIon("http://api.example:8011/umiclient/messages/markReadByType")
                .setBodyParameter("messageType", "1");

        builder.asJsonObject().setCallback(new JsonResponseCallback(getActivity()) {
            @Override
            public void onSuccess(JsonObject result) {
                JsonResponse response = new JsonResponse(result);
                if (response.isSuccess()) {
                }
            }
        });
    }

    private void initView(View view) {
        xlv = (ListView) view.findViewById(R.id.xlv);
        no_mine_photo = (ImageView) view.findViewById(R.id.no_mine_photo);
        // Resets the list and the page counter, so a recreated view starts paging from page 0.
        messages = new ArrayList<>();
        current_page = 0;
        xlv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    default:
                        break;
                }
            }

            /**
             * firstVisibleItem:当前第一个可见的item的位置
             * visibleItemCount: 当前页面可以看到ITEM数量
             * totalItemCount: 总共的ITEM的数量
             */
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fetches the next page when fewer than six rows remain below the visible ones:
                // with 100 rows, first visible 90 and 6 visible, 96 > 94 triggers a load of the
                // next page.
                if (isLoadMore && !isLoading && firstVisibleItem + visibleItemCount > totalItemCount - 6 && current_page < totalpage) {
                    current_page++;
                    initData2();
                }
            }
        });
        // The order matters: onPopupListClick treats index 0 as delete-one and any other index as
        // delete-all.
        popupMenuItemList = new ArrayList<>();
        popupMenuItemList.add("删除");
        popupMenuItemList.add("全部删除");

        xlv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mRawX = event.getRawX();
                mRawY = event.getRawY();
                // Returning false leaves the event to the list, so scrolling and long-clicks still
                // work.
                return false;
            }
        });
        xlv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                PopupList popupList = new PopupList(view.getContext());
                popupList.showPopupListWindow(view, position, mRawX, mRawY, popupMenuItemList, new PopupList.PopupListListener() {
                    @Override
                    public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
                        // Lets the popup open for every row.
                        return true;
                    }

                    @Override
                    public void onPopupListClick(View contextView, int contextPosition, int position) {
                        // position is the chosen popup item, and contextPosition is the
                        // long-pressed row used to index messages.
                        if (position == 0) {
                            Message chat = messages.get(contextPosition);
                            deleteMessages(chat);
                            // The toast appears as soon as the request is sent, before the server
                            // answers.
                            TastyToast.makeText(MyApplication.getInstance().getApplicationContext(), "已删除", TastyToast.LENGTH_SHORT, 1);
                        } else {
                            deleteGuanzhuMessages();
                        }
                    }
                });
                // Consuming the long-click keeps a normal item click from following it.
                return true;
            }
        });
    }

    /**
     * Deletes one message on the server. On success the message is removed locally only if its
     * type code is 1, and the adapter's count then decides between the list and the placeholder.
     */
    private void deleteMessages(Message chat) {
        Builders.Any.U builder = getAuthoriedIon("http://api.example:8011/umiclient/messages/delete")
                .setBodyParameter("messageId", chat.getId() + "");

        builder.asJsonObject().setCallback(new JsonResponseCallback(getActivity()) {
            @Override
            public void onSuccess(JsonObject result) {
                JsonResponse response = new JsonResponse(result);
                if (response.isSuccess()) {
                    if (chat.getMessageType().getCode().intValue() == 1) {
                        messages.remove(chat);
                        guanzhuAdapter.setData(messages);
                        if (guanzhuAdapter.getCount() == 0) {
                            xlv.setVisibility(View.GONE);
                            no_mine_photo.setVisibility(View.VISIBLE);
                        } else {
                            xlv.setVisibility(View.VISIBLE);
                            no_mine_photo.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    private void deleteGuanzhuMessages() {
        // With nothing loaded there is nothing to clear, so no request is sent.
        if (messages.size() == 0) {
            return;
        }
        Builders.Any.U builder = getAuthoriedIon("http://api.example:8011/umiclient/messages/deleteForType")
                .setBodyParameter("messageType", "1");

        builder.asJsonObject().setCallback(new JsonResponseCallback(getActivity()) {
            @Override
            public void onSuccess(JsonObject result) {
                JsonResponse response = new JsonResponse(result);
                if (response.isSuccess()) {
                    TastyToast.makeText(MyApplication.getInstance().getApplicationContext(), "已清空", TastyToast.LENGTH_SHORT, 1);
                    // A fresh empty list replaces the shared one, so later pages or deletes start
                    // from empty.
                    messages = new ArrayList<>();
                    guanzhuAdapter.setData(messages);
                    xlv.setVisibility(View.GONE);
                    no_mine_photo.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onMineListener(int type) {

    }

    @Override
    public void onMineDelListener(long id, int position) {

    }

    @Override
    public void onMineListene(int action) {
        // Only action 2 is handled here; other actions are ignored.
        if (action == 2) {
            markRead();
        }
    }
}
