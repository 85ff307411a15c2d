/*
 * Shows the user's comment notices in a paged list, and shows an image in its place when there are
 * none. onCreateView builds the list and its listeners, then asks for page 0. Scrolling near the
 * end raises current_page and requests the next page. Each reply is turned into Chat rows and
 * added to the chats list handed to the adapter. The isLoading flag is set before a request and
 * cleared in onCompleted, so scrolling cannot start a second request while one is pending. A long
 * press opens a popup menu placed at the last touch point, which deletes one notice or all comment
 * notices (type 2) on the server and then from the list.
 */
package com.torritor.umi.fragment;

import android.annotation.SuppressLint;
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
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.BaseActivity;
import com.torritor.umi.adapter.NowPinlunAdapter;
import com.torritor.umi.model.Chat;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.model.JsonResponseCallback;
import com.torritor.umi.model.Message;
import com.torritor.umi.widget.PopupList;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 评论fragment
 */

@SuppressLint("ValidFragment")
public class PingLunFragment extends BaseFragment {
    /**
     * Bundle key under which getInstance stores the page name in the fragment arguments.
     */
    private static final String PAGE_NAME_KEY = "PAGE_NAME_KEY";
    private View view;
    private ListView lv_pinlun;
    private ImageView no_mine_photo;
    private ArrayList<Chat> chats;
    private NowPinlunAdapter nowpinlunAdapter;
    /**
     * Page count derived from the server's total; it stays 0 until the first reply, so the scroll
     * listener cannot page before then.
     */
    private int totalpage;
    /**
     * Zero-based number of the page last requested; it is sent as the page query parameter.
     */
    private int current_page;
    private final int PAGE_SIZE = 10;
    /**
     * Set to false once the reply for the last page has arrived, which stops scroll-driven paging.
     */
    private boolean isLoadMore = true;
    private boolean isLoading;
    /**
     * Screen coordinates of the last touch on the list, kept so the long-press popup can be placed
     * where the finger is.
     */
    private float mRawX;
    private float mRawY;
    /**
     * Popup menu labels; their order matters because index 0 deletes one notice and any other
     * index deletes all of them.
     */
    private List<String> popupMenuItemList;

    public PingLunFragment() {
    }

    /**
     * Builds the fragment with the page name put into its arguments rather than into a constructor
     * parameter.
     */
    public static PingLunFragment getInstance(String pageName) {
        Bundle args = new Bundle();
        args.putString(PAGE_NAME_KEY, pageName);
        PingLunFragment pageFragment = new PingLunFragment();
        pageFragment.setArguments(args);
        return pageFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_ping_lun, container, false);
        // The list, chats and adapter must exist before requestData runs, because its callback
        // writes to all three.
        initListView(view);
        requestData();
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void initListView(View view) {
        lv_pinlun = (ListView) view.findViewById(R.id.lv_pinglun);
        no_mine_photo = (ImageView) view.findViewById(R.id.no_mine_photo);
        chats = new ArrayList<Chat>();
        current_page = 0;
        // The adapter is given the same chats list that processData and addData later fill.
        nowpinlunAdapter = new NowPinlunAdapter((BaseActivity) getActivity(), chats);
        lv_pinlun.setAdapter(nowpinlunAdapter);
        lv_pinlun.setOnScrollListener(new AbsListView.OnScrollListener() {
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

                // Loads the next page when the visible rows reach into the last six rows: with 30
                // rows, first visible 20 and 5 visible, 25 > 24 triggers it.
                if (isLoadMore && !isLoading)
                    if (firstVisibleItem + visibleItemCount > totalItemCount - 6) {
                        // Pages are zero-based, so with totalpage 3 the pages requested are 0, 1
                        // and 2.
                        if (current_page < totalpage) {
                            // The counter is raised before the request so the URL carries the new
                            // page number.
                            current_page++;
                            requestData();
                        }
                    }
            }
        });


        // Labels mean "delete" and "delete all".
        popupMenuItemList = new ArrayList<>();
        popupMenuItemList.add("删除");
        popupMenuItemList.add("全部删除");

        lv_pinlun.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                mRawX = event.getRawX();
                mRawY = event.getRawY();
                // Returning false lets the touch go on to the list, so scrolling and long clicks
                // still work; only the coordinates are recorded.
                return false;
            }
        });

        lv_pinlun.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                PopupList popupList = new PopupList(view.getContext());
                // The popup is placed at the coordinates recorded by the touch listener.
                popupList.showPopupListWindow(view, position, mRawX, mRawY, popupMenuItemList, new PopupList.PopupListListener() {
                    @Override
                    public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
                        return true;
                    }

                    @Override
                    public void onPopupListClick(View contextView, int contextPosition, int position) {
                        // Menu index 0 deletes the pressed notice; any other index clears every
                        // comment notice.
                        if (position == 0) {
                            // contextPosition is the pressed row, used as an index into chats. The
                            // toast appears as soon as the request is sent, before the server
                            // answers.
                            Chat chat = chats.get(contextPosition);
                            deleteMessages(chat);
                            Toast.makeText(contextView.getContext(), "已删除", Toast.LENGTH_SHORT).show();
                        } else {
                            // 2 is the same type value that processData and addData give to every
                            // Chat.
                            deleteForType(2);
                            Toast.makeText(contextView.getContext(), "已清空", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                return true;
            }
        });

    }

    /**
     * 评论
     */
    private void requestData() {
        String url = "http://api.example:8011/umiclient/messages/commList";
        // Builds a URL such as commList?page=1&size=10.
        StringBuffer sb = new StringBuffer();
        sb.append(url);
        sb.append("?page=");
        sb.append(current_page);
        sb.append("&size=");
        sb.append(PAGE_SIZE);
        url = sb.toString();
        // Blocks further scroll-triggered loads until onCompleted clears the flag.
        isLoading = true;
        getAuthoriedIon(url).asJsonObject().setCallback(new JsonResponseCallback(getActivity()) {
            @Override
            public void onSuccess(JsonObject result) {
                // The TypeToken tells JsonResponse to parse the data field as a list of Message.
                final Type type = new TypeToken<List<Message>>() {
                }.getType();
                JsonResponse<ArrayList<Message>> response = new JsonResponse<ArrayList<Message>>(result, type);
                if (response.isSuccess()) {

                    List<Message> pinglunNotices = response.getData();

                    if (pinglunNotices != null) {
                        // A total of 0 with an empty page shows the empty image and drops the
                        // adapter reference.
                        if (response.getTotal() == 0 && response.getData().size() == 0) {
                            nowpinlunAdapter = null;
                            lv_pinlun.setVisibility(View.GONE);
                            no_mine_photo.setVisibility(View.VISIBLE);
                        } else {
                            lv_pinlun.setVisibility(View.VISIBLE);
                            no_mine_photo.setVisibility(View.GONE);
                            // Rounds the total up to whole pages: a total of 23 gives 23 % 10 = 3,
                            // so totalpage = 2 + 1 = 3, while 20 gives exactly 2.
                            int temp = Integer.parseInt(response.getTotal() + "") % PAGE_SIZE;
                            totalpage = temp > 0 ? Integer.parseInt(response.getTotal() + "") / PAGE_SIZE + 1 : Integer.parseInt(response.getTotal() + "") / PAGE_SIZE;
                            // Paging stops on the last page: with totalpage 3, the reply for page
                            // 2 sets isLoadMore to false.
                            if (totalpage == current_page + 1) {
                                isLoadMore = false;
                            } else {
                                isLoadMore = true;
                            }
                            if (response.getData().size() > 0) {
                                lv_pinlun.setVisibility(View.VISIBLE);
                                no_mine_photo.setVisibility(View.GONE);
                                // Page 0 replaces the list contents; later pages are appended.
                                if (current_page == 0) {
                                    processData(response.getData());
                                } else {
                                    addData(response.getData());
                                }
                            } else {
                                lv_pinlun.setVisibility(View.GONE);
                                no_mine_photo.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        nowpinlunAdapter = null;
                        lv_pinlun.setVisibility(View.GONE);
                        no_mine_photo.setVisibility(View.VISIBLE);
                    }


                }
            }

            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // Cleared on success and on failure alike, so a failed request does not block
                // later loads.
                isLoading = false;
                super.onCompleted(e, result);
            }
        });
    }


    /**
     * Replaces the contents of chats with one Chat of type 2 per message, then hands the list to
     * the adapter. It relies on each message having a sender and an extra map. An empty or null
     * page shows the empty image instead.
     */
    private void processData(List<Message> pinglunNotices) {

        if (pinglunNotices != null && pinglunNotices.size() > 0) {
            lv_pinlun.setVisibility(View.VISIBLE);
            no_mine_photo.setVisibility(View.GONE);
            chats.clear();
            for (Message comment : pinglunNotices) {
                Chat chat = new Chat();
                chat.setType(2);
                chat.setId(comment.getId());
                chat.setAvatar(comment.getFromUser().getAvatarUrl());
                chat.setName(comment.getFromUser().getNickname());
                chat.setFromUser(comment.getFromUser());
                // The cover path is optional; without it the Chat gets no image.
                String path_middle = (String) comment.getExtra().get("cover");
                if (path_middle != null) {
                    chat.setImage("http://images.example/" + path_middle);
                }
                chat.setTime(comment.getInterval());
                chat.setContent(comment.getContent());
                // The linked item's id is kept as a string target id.
                chat.setTargetId(comment.getLinkId() + "");
                chat.setRead(comment.isRead());
                chats.add(chat);
            }
            nowpinlunAdapter.setData(chats);
        } else {
            lv_pinlun.setVisibility(View.GONE);
            no_mine_photo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps a later page the same way as processData, but appends to chats without clearing it, so
     * earlier pages stay in the list.
     */
    private void addData(List<Message> pinglunNotices) {
        if (pinglunNotices != null && pinglunNotices.size() > 0) {
            lv_pinlun.setVisibility(View.VISIBLE);
            no_mine_photo.setVisibility(View.GONE);
            for (Message comment : pinglunNotices) {
                Chat chat = new Chat();
                chat.setType(2);
                chat.setId(comment.getId());
                chat.setAvatar(comment.getFromUser().getAvatarUrl());
                chat.setName(comment.getFromUser().getNickname());
                chat.setFromUser(comment.getFromUser());
                String path_middle = (String) comment.getExtra().get("cover");
                if (path_middle != null) {
                    chat.setImage("http://images.example/" + path_middle);
                }
                chat.setTime(comment.getInterval());
                chat.setContent(comment.getContent());
                chat.setTargetId(comment.getLinkId() + "");
                chat.setRead(comment.isRead());
                chats.add(chat);
            }
            nowpinlunAdapter.setData(chats); // chats is the adapter's list: the page is added to it
        } else {
            lv_pinlun.setVisibility(View.GONE);
            no_mine_photo.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Asks the server to delete one message by id. Only after a successful reply does it remove
     * that Chat from chats and refresh the adapter, then switch to the empty image if no rows
     * remain.
     */
    private void deleteMessages(final Chat chat) {
        String url = "http://api.example:8011/umiclient/messages/delete";
        getAuthoriedIon(url)
                .setBodyParameter("messageId", chat.getId() + "")
                .asJsonObject()
                .setCallback(new JsonResponseCallback(getActivity()) {
                    @Override
                    public void onSuccess(JsonObject result) {
                        final JsonResponse response = new JsonResponse(result);
                        if (response.isSuccess()) {
                            // Rows built by this fragment always have type 2, so this check passes
                            // for them.
                            if (chat.getType() == 2) {
                                chats.remove(chat);
                                nowpinlunAdapter.setData(chats);
                                if (nowpinlunAdapter.getCount() == 0) {
                                    lv_pinlun.setVisibility(View.GONE);
                                    no_mine_photo.setVisibility(View.VISIBLE);
                                } else {
                                    lv_pinlun.setVisibility(View.VISIBLE);
                                    no_mine_photo.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                });
    }


    /**
     * Asks the server to delete every message of the given type. On success with type 2 it empties
     * chats, notifies the adapter, and lets the adapter's count decide which view shows.
     */
    private void deleteForType(final Integer messageType) {
        String url = "http://api.example:8011/umiclient/messages/deleteForType";
        getAuthoriedIon(url)
                .setBodyParameter("messageType", messageType + "")
                .asJsonObject()
                .setCallback(new JsonResponseCallback(getActivity()) {
                    @Override
                    public void onSuccess(JsonObject result) {
                        final JsonResponse response = new JsonResponse(result);
                        if (response.isSuccess()) {
                            if (messageType == 2) {
                                //清除所有评论消息
                                chats.clear();
                                nowpinlunAdapter.notifyDataSetChanged();
                                if (nowpinlunAdapter.getCount() == 0) {
                                    lv_pinlun.setVisibility(View.GONE);
                                    no_mine_photo.setVisibility(View.VISIBLE);
                                } else {
                                    lv_pinlun.setVisibility(View.VISIBLE);
                                    no_mine_photo.setVisibility(View.GONE);
                                }
                            }


                        }
                    }
                });

    }

}
