/*
 * Lists messages of type 6, fetched page by page from the server, and shows a placeholder image
 * when there are none. A long press lets the user delete one message or all messages of that type.
 * onCreateView binds the list and fires the first request, and the scroll listener asks for the
 * next page near the end of the list, guarded by isLoading and isLoadMore. requestData,
 * deleteMessages and deleteForType share atData and the adapter: the first page replaces atData
 * and later pages append to it. The delete calls remove from atData, push it back to the adapter
 * and switch between list and placeholder.
 */
package com.torritor.umi.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.BaseActivity;
import com.torritor.umi.adapter.AtleniAdapter;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.model.JsonResponseCallback;
import com.torritor.umi.model.Message;
import com.torritor.umi.util.TastyToast;
import com.torritor.umi.widget.PopupList;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AtFragment extends BaseFragment {

    public AtFragment() {
    }

    private View view;
    private ListView lv_at;
    private AtleniAdapter atleniAdapter;
    /**
     * Backing list for the adapter. It is replaced on page 0, appended to for later pages, and
     * shrunk by the delete callbacks.
     */
    private ArrayList<Message> atData;
    /**
     * Number of pages the server total spans, computed in requestData. It is 0 until the first
     * response arrives.
     */
    private int totalpage;
    private final int PAGE_SIZE = 100;
    /**
     * Zero-based index of the last page requested. The scroll listener increments it before each
     * further request.
     */
    private int current_page;

    private ImageView no_mine_photo;
    /**
     * Cleared once the last page has arrived, so scrolling stops requesting more.
     */
    private boolean isLoadMore = true;
    /**
     * Set while a request is in flight, so the scroll listener, which fires often, does not start
     * a second one.
     */
    private boolean isLoading;
    private List<String> popupMenuItemList;
    /**
     * Raw screen coordinates of the latest touch on the list, used to place the long-press popup.
     */
    private float mRawX;
    private float mRawY;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_at, container, false);
        initListView(view);
        requestData();
        return view;
    }


    public void initListView(View view) {
        lv_at = (ListView) view.findViewById(R.id.lv_at);
        no_mine_photo = (ImageView) view.findViewById(R.id.no_mine_photo);
        atData = new ArrayList<Message>();
        current_page = 0;
        lv_at.setOnScrollListener(new AbsListView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Every scroll state is ignored here; paging is driven from onScroll alone.
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:


                        break;
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:


                        break;

                    case OnScrollListener.SCROLL_STATE_FLING:

                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (isLoadMore == true && !isLoading) {

                    // Fires when the last visible row is within six rows of the end. For example,
                    // with 100 rows and 8 visible starting at row 90, 90 + 8 = 98 > 94.
                    if (firstVisibleItem + visibleItemCount > totalItemCount - 6) {
                        // current_page is advanced before the request, so requestData builds the
                        // URL for the next page.
                        if (current_page < totalpage) {
                            current_page++;
                            requestData();
                        }
                    }
                }
            }
        });


        popupMenuItemList = new ArrayList<>();
        popupMenuItemList.add("删除");
        popupMenuItemList.add("全部删除");

        lv_at.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mRawX = event.getRawX();
                mRawY = event.getRawY();

                // Returning false leaves the event to the list, so scrolling, clicks and long
                // clicks still work.
                return false;
            }
        });

        lv_at.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                PopupList popupList = new PopupList(view.getContext());
                popupList.showPopupListWindow(view, position, mRawX, mRawY, popupMenuItemList, new PopupList.PopupListListener() {

                    @Override
                    public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
                        return true;
                    }

                    @Override
                    public void onPopupListClick(View contextView, int contextPosition, int position) {
                        // Entry 0 deletes the long-pressed message; any other entry deletes every
                        // message of type 6. The toast appears at once, without waiting for the
                        // server reply.
                        if (position == 0) {
                            // position is the menu entry, contextPosition the long-clicked list item
                            Message chat = atData.get(contextPosition);
                            deleteMessages(chat);
                            TastyToast.makeText(MyApplication.getInstance().getApplicationContext(), "已删除", TastyToast.LENGTH_SHORT, 1);
                        } else {
                            deleteForType(6);
                            TastyToast.makeText(MyApplication.getInstance().getApplicationContext(), "已清空", TastyToast.LENGTH_SHORT, 1);
                        }
                    }
                });
                return true;
            }
        });

    }

    private void requestData() {
        // Set before the request and cleared in the overridden onCompleted, which resets the flag
        // before passing on to the base handling.
        isLoading = true;
        this.getAuthoriedIon("http://api.example:8011/umiclient/messages/byType?type=6&page=" + current_page + "&size=" + PAGE_SIZE).asJsonObject().setCallback(new JsonResponseCallback(getActivity()) {
            @Override
            public void onSuccess(JsonObject result) {
                Type tt = new TypeToken<ArrayList<Message>>() {
                }.getType();
                JsonResponse<ArrayList<Message>> resp = new JsonResponse<>(result, tt);
                if (resp.isSuccess()) {
                    // The placeholder is shown here only when the server reports a zero total and
                    // an empty page.
                    if (resp.getTotal() == 0 && resp.getData().size() == 0) {
                        no_mine_photo.setVisibility(View.VISIBLE);
                        lv_at.setVisibility(View.GONE);
                    } else {
                        // Ceiling division of the total by the page size. A total of 250 gives 250
                        // % 100 = 50 > 0, so 250 / 100 + 1 = 3 pages, while 200 gives exactly 2.
                        int temp = Integer.parseInt(resp.getTotal() + "") % PAGE_SIZE;
                        totalpage = temp > 0 ? (Integer.parseInt(resp.getTotal() + "") / PAGE_SIZE + 1) : Integer.parseInt(resp.getTotal() + "") / PAGE_SIZE;
                        // With 3 pages, the response for current_page 2 is the last one, so
                        // further loading is switched off.
                        if (totalpage == current_page + 1) {
                            isLoadMore = false;
                        } else {
                            isLoadMore = true;
                        }
                        no_mine_photo.setVisibility(View.GONE);
                        lv_at.setVisibility(View.VISIBLE);
                        // Page 0 replaces the list, so a reload starts fresh; later pages append
                        // to it.
                        if (current_page == 0) {
                            atData = resp.getData();
                        } else {
                            atData.addAll(resp.getData());
                        }
                        if (atData.size() > 0) {
                            no_mine_photo.setVisibility(View.GONE);
                            lv_at.setVisibility(View.VISIBLE);

                            // On page 0 the adapter is created once with atData. After that it is
                            // reused by clearing it and loading the new page, and it is attached
                            // to the list again.
                            if (current_page == 0) {
                                if (atleniAdapter == null) {
                                    atleniAdapter = new AtleniAdapter((BaseActivity) getActivity(), atData);
                                } else {
                                    atleniAdapter.clear();
                                    atleniAdapter.setData2(resp.getData());
                                }
                                lv_at.setAdapter(atleniAdapter);
                            } else {
                                atleniAdapter.setData(atData);
                            }
                        } else {
                            no_mine_photo.setVisibility(View.VISIBLE);
                            lv_at.setVisibility(View.GONE);
                        }

                    }
                }
            }

            @Override
            public void onCompleted(Exception e, JsonObject result) {
                isLoading = false;
                super.onCompleted(e, result);
            }
        });
    }

    private void deleteMessages(final Message chat) {
        this.getAuthoriedIon("http://api.example:8011/umiclient/messages/delete")
                .setBodyParameter("messageId", chat.getId() + "").asJsonObject().setCallback(new JsonResponseCallback(getActivity()) {
            @Override
            public void onSuccess(JsonObject result) {

                final JsonResponse resp = new JsonResponse(result);
                // On success, and only for a message with type code 6, the message is removed from
                // atData through ArrayList.remove(Object), which matches by equals. The adapter's
                // count then decides between showing the list and the placeholder.
                if (resp.isSuccess() && chat.getMessageType().getCode() == 6) {
                    atData.remove(chat);
                    atleniAdapter.setData(atData);
                    if (atleniAdapter.getCount() == 0) {
                        lv_at.setVisibility(View.GONE);
                        no_mine_photo.setVisibility(View.VISIBLE);
                    } else {
                        lv_at.setVisibility(View.VISIBLE);
                        no_mine_photo.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void deleteForType(final Integer messageType) {
        this.getAuthoriedIon("http://api.example:8011/umiclient/messages/deleteForType")
                .setBodyParameter("messageType", messageType + "").asJsonObject().setCallback(new JsonResponseCallback(getActivity()) {
            @Override
            public void onSuccess(JsonObject result) {

                final JsonResponse resp = new JsonResponse(result);
                // On success atData is emptied and handed to the adapter, and the adapter's count
                // then picks list or placeholder.
                if (resp.isSuccess() && messageType.intValue() == 6) {
                    atData.clear();
                    atleniAdapter.setData(atData);
                    if (atleniAdapter.getCount() == 0) {
                        lv_at.setVisibility(View.GONE);
                        no_mine_photo.setVisibility(View.VISIBLE);
                    } else {
                        lv_at.setVisibility(View.VISIBLE);
                        no_mine_photo.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
