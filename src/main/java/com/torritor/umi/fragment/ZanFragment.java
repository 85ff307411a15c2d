/*
 * Shows the user's like notices (message type 4) in a paged list of up to 100 per page, and shows
 * an image when there are none. onCreateView wires the list, then initData2 loads page 0.
 * Scrolling near the end raises current_page and loads the next page, which is appended to
 * messages. A long press opens a popup at the last touch point that deletes one notice, or all
 * type-4 notices, on the server and then locally. The fragment is registered with MineController
 * while it is attached, and a callback with type 1 marks every type-4 message read on the server.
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
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.BaseActivity;
import com.torritor.umi.adapter.ZanleyouAdapter;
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

public class ZanFragment extends BaseFragment implements OnMineListener {
    private View view;
    private ListView xlv;
    private ImageView no_mine_photo;
    /**
     * List shown by the adapter; page 0 replaces it with the reply's list, and clearing all
     * replaces it with a new empty list.
     */
    private ArrayList<Message> messages;
    private ZanleyouAdapter adapter;
    private int totalpage;
    private int current_page;
    /**
     * Page size of 100, so one request usually covers most notices.
     */
    private final int PAGE_SIZE = 100;
    private boolean isLoadMore = true;
    /**
     * True while a page request is pending; it keeps the scroll listener from firing a second one.
     */
    private boolean isLoading;
    private float mRawX;
    private float mRawY;
    private List<String> popupMenuItemList;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration here is paired with unregister in onDetach, so MineController calls back
        // only while the fragment is attached.
        MineController.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MineController.getInstance().unregister(this);
    }

    public ZanFragment() {
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_zan, container, false);
        initView(view);
        // initView must run first, because the reply handler writes to xlv, no_mine_photo and
        // messages.
        initData2();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initData2() {
        String url = "";
        StringBuffer sb = new StringBuffer();
        // Builds a URL such as byType?type=4&page=0&size=100.
        sb.append("http://api.example:8011/umiclient/messages/byType");
        sb.append("?type=");
        sb.append(4);
        sb.append("&page=");
        sb.append(current_page);
        sb.append("&size=");
        sb.append(PAGE_SIZE);
        url = sb.toString();
        isLoading = true;
        getAuthoriedIon(url).asJsonObject().setCallback(new JsonResponseCallback(getActivity()) {
            @Override
            public void onSuccess(JsonObject result) {
                final Type type = new TypeToken<ArrayList<Message>>() {
                }.getType();
                JsonResponse<ArrayList<Message>> response = new JsonResponse<ArrayList<Message>>(result, type);
                if (response.isSuccess()) {
                    // A total of 0 with an empty page shows the empty image; the data list is
                    // assumed to be non-null here.
                    if (response.getTotal() == 0 && response.getData().size() == 0) {
                        no_mine_photo.setVisibility(View.VISIBLE);
                        xlv.setVisibility(View.GONE);

                    } else {
                        no_mine_photo.setVisibility(View.GONE);
                        xlv.setVisibility(View.VISIBLE);
                        // Rounds the total up to whole pages: a total of 250 gives 250 % 100 = 50,
                        // so totalpage = 2 + 1 = 3.
                        int temp = Integer.parseInt(response.getTotal() + "") % PAGE_SIZE;
                        totalpage = temp > 0 ? Integer.parseInt(response.getTotal() + "") / PAGE_SIZE + 1 : Integer.parseInt(response.getTotal() + "") / PAGE_SIZE;
                        // Zero-based pages: with totalpage 3, the reply for page 2 stops further
                        // paging.
                        if (totalpage == current_page + 1) {
                            isLoadMore = false;
                        } else {
                            isLoadMore = true;
                        }
                        // Page 0 takes the reply's list itself as messages; later pages are
                        // appended to it.
                        if (current_page == 0) {
                            messages = response.getData();
                        } else {
                            messages.addAll(response.getData());
                        }
                        if (messages.size() > 0) {
                            no_mine_photo.setVisibility(View.GONE);
                            xlv.setVisibility(View.VISIBLE);
                            if (current_page == 0) {
                                // The adapter is created on the first load. A later reload of page
                                // 0 clears it and refills it, and it is set on the list again each
                                // time.
                                if (adapter == null) {
                                    adapter = new ZanleyouAdapter((BaseActivity) getActivity(), messages);
                                } else {
                                    adapter.clear();
                                    adapter.setData(response.getData());
                                }
                                xlv.setAdapter(adapter);
                            } else {
                                // Later pages pass the whole accumulated list to the adapter.
                                adapter.setData(messages);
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
                // Cleared whether the request succeeded or failed, so paging can resume.
                isLoading = false;
                super.onCompleted(e, result);
            }
        });
    }

    /**
     * Tells the server to mark every type-4 message read; the reply is only checked for success.
     */
    private void markRead() {
        String url = "http://api.example:8011/umiclient/messages/markReadByType";
        getAuthoriedIon(url)
                .setBodyParameter("messageType", 4 + "")
                .asJsonObject()
                .setCallback(new JsonResponseCallback(getActivity()) {
                    @Override
                    public void onSuccess(JsonObject result) {
                        final JsonResponse response = new JsonResponse(result);
                        if (response.isSuccess()) {

                        }
                    }
                });
    }

    private void initView(View view) {
        xlv = (ListView) view.findViewById(R.id.xlv);
        no_mine_photo = (ImageView) view.findViewById(R.id.no_mine_photo);
        // Starts empty so a long press or clear-all has a list to use before the first reply
        // arrives.
        messages = new ArrayList<Message>();
        current_page = 0;
        popupMenuItemList = new ArrayList<>();
        popupMenuItemList.add("删除");
        popupMenuItemList.add("全部删除");

        xlv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                mRawX = event.getRawX();
                mRawY = event.getRawY();
                // Returning false lets the touch reach the list; only the position is recorded for
                // placing the popup.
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
                        return true;
                    }

                    @Override
                    public void onPopupListClick(View contextView, int contextPosition, int position) {
                        // Index 0 deletes one notice and shows its toast at once; any other index
                        // clears all notices, and that toast appears only after the server
                        // confirms.
                        if (position==0) {
                            // contextPosition is the pressed row, used as an index into messages.
                            Message message = messages.get(contextPosition);
                            deleteMessages(message);
                            TastyToast.makeText(MyApplication.getInstance().getApplicationContext(), "已删除", TastyToast.LENGTH_SHORT, 1);
                        }else{
                            deleteZanLeYouMessages();
                        }
                    }
                });
                return true;
            }
        });

        /**
         * xlv 添加监听滑动
         */

        xlv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Loads the next page once the visible rows reach into the last six rows, while
                // paging is allowed and no request is pending.
                if (isLoadMore && !isLoading)
                    if (firstVisibleItem + visibleItemCount > totalItemCount - 6) {
                        if (current_page < totalpage) {
                            current_page++;
                            initData2();
                        }
                    }
            }
        });

    }

    /**
     * Deletes one message on the server by id. On success it removes the message locally only if
     * its type code is 4, then refreshes the adapter and toggles the empty image.
     */
    private void deleteMessages(final Message message) {
        String url = "http://api.example:8011/umiclient/messages/delete";
        getAuthoriedIon(url)
                .setBodyParameter("messageId", message.getId() + "")
                .asJsonObject()
                .setCallback(new JsonResponseCallback(getActivity()) {
                    @Override
                    public void onSuccess(JsonObject result) {
                        final JsonResponse response = new JsonResponse(result);
                        if (response.isSuccess()) {
                            if (message.getMessageType().getCode() == 4) {

                                messages.remove(message);
                                adapter.setData(messages);
                                if (adapter.getCount() == 0) {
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



    private void deleteZanLeYouMessages() {
        // Sends no request when the list is already empty.
        if (messages.size()!=0){
            String url = "http://api.example:8011/umiclient/messages/deleteForType";
            getAuthoriedIon(url)
                    .setBodyParameter("messageType", 4 + "")
                    .asJsonObject()
                    .setCallback(new JsonResponseCallback(getActivity()) {
                        @Override
                        public void onSuccess(JsonObject result) {
                            final JsonResponse response = new JsonResponse(result);
                            if (response.isSuccess()) {

                                    TastyToast.makeText(MyApplication.getInstance().getApplicationContext(), "已清空", TastyToast.LENGTH_SHORT, 1);
                                    // A fresh list replaces messages instead of clearing the old
                                    // one, and the adapter is given that new list.
                                    messages = new ArrayList<Message>();
                                    adapter.setData(messages);
                                    xlv.setVisibility(View.GONE);
                                    no_mine_photo.setVisibility(View.VISIBLE);
                            }
                        }
                    });

        }
    }


    @Override
    public void onMineListener(int type) {

    }

    @Override
    public void onMineDelListener(long targetID,int type) {

    }

    /**
     * Only type 1 triggers markRead; other values do nothing here.
     */
    @Override
    public void onMineListene(int type) {
        if (type == 1) {
            markRead();
        }

    }


}
