/*
 * Shows the RongIM conversation list as a chat list that can be searched by peer nickname.
 * initData runs on every resume and on refresh. It rebuilds chat_list with one row per
 * conversation, holding a date string and a text summary of the latest message, and then calls
 * getUser once per peer. Each server reply fills in that peer's id, avatar and nickname, copies
 * all of chat_list into chat_list_search and rebinds the adapter to the full list. searchFollowers
 * filters chat_list_search by nickname into chat_list_search2, and static references let other
 * code reach the live instance.
 */
package com.torritor.umi.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.torritor.enjoy.util.GsonUtil;
import com.torritor.enjoy.widget.XListView;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.AsyncTaskActivity;
import com.torritor.umi.adapter.MessageAdapter;
import com.torritor.umi.model.Chat;
import com.torritor.umi.model.JsonResponseCallback;
import com.torritor.umi.model.UserInfo;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageActivity extends AsyncTaskActivity {

    private TextView title_tv, tv;
    private XListView xlv;
    public MessageAdapter adapter;
    private List<Conversation> conversation_list;
    private List<Chat> chat_list, chat_list_search, chat_list_search2;
    private RelativeLayout rl_search;
    private EditText et_search;
    private TextView tv_search;
    private String search;

    private ImageView iv;

    /**
     * Set in onCreate and never cleared here, so getObj returns the most recently created
     * instance, or null before any onCreate has run.
     */
    private static MessageActivity messageActivity;

    public static MessageActivity getObj() {
        return messageActivity;
    }

    /**
     * Rebuilds the whole list and re-requests every peer profile, the same work onResume does.
     */
    public void refresh() {
        initData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        getSwipeBackLayout().setEnableGesture(false);
        messageActivity = this;
        conversation_list = new ArrayList<>();
        chat_list = new ArrayList<>();
        chat_list_search = new ArrayList<>();
        chat_list_search2 = new ArrayList<>();
        adapter = new MessageAdapter(this);
        initView();
        instance = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData(); // each time the tab shows: chats started or received elsewhere join the list
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Assigned the same object as messageActivity, at the end of onCreate after the views exist.
     */
    public static MessageActivity instance;

    /**
     * Clears all three lists first, so repeated calls never stack rows. A null list from RongIM
     * switches to the empty-state views tv and iv. A non-null list, even an empty one, shows the
     * search bar and the list view instead.
     */
    private void initData() {
        chat_list.clear();
        chat_list_search.clear();
        chat_list_search2.clear();
        conversation_list = RongIM.getInstance().getConversationList();
        if (conversation_list == null) {
            rl_search.setVisibility(View.GONE);
            xlv.setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);
            iv.setVisibility(View.VISIBLE);
        } else {
            rl_search.setVisibility(View.VISIBLE);
            xlv.setVisibility(View.VISIBLE);
            tv.setVisibility(View.GONE);
            iv.setVisibility(View.GONE);
            // Row i always describes conversation i, which the second loop relies on. Latest
            // messages that are not text, image or voice leave the row's content unset.
            for (int i = 0; i < conversation_list.size(); i++) {
                Chat chat = new Chat();
                chat.setTime(transLongToDateString(conversation_list.get(i).getSentTime()));
                MessageContent m = conversation_list.get(i).getLatestMessage();
                if (m instanceof TextMessage) {
                    TextMessage textMessage = (TextMessage) m;
                    chat.setContent(textMessage.getContent());
                }
                if (m instanceof ImageMessage) {
                    chat.setContent("[图片]");
                }
                if (m instanceof VoiceMessage) {
                    chat.setContent("[语音]");
                }

                chat_list.add(chat);
            }
            // The target id is stored before getUser is called because the reply finds its row by
            // comparing getTargetId with the requested id. One request goes out per conversation,
            // and replies may arrive in any order.
            for (int i = 0; i < conversation_list.size(); i++) {
                chat_list.get(i).setTargetId(conversation_list.get(i).getTargetId());
                getUser(conversation_list.get(i).getTargetId());
            }
        }
    }

    private void initView() {
        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(R.string.message);
        tv = (TextView) findViewById(R.id.tv);
        iv = (ImageView) findViewById(R.id.iv);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_search = (TextView) findViewById(R.id.tv_search);
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        tv_search.setOnClickListener(this);
        xlv = (XListView) findViewById(R.id.xlv);
        xlv.setPullRefreshEnable(false);
        xlv.setPullLoadEnable(false);
        // The keyboard's search action hides the soft keyboard and runs the same search as tapping
        // tv_search. Returning true consumes that action, while any other action returns false and
        // keeps its default handling.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) et_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    searchFollowers();
                    return true;
                }
                return false;
            }
        });
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_search.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                finish();
                break;
            case R.id.tv_search:
                searchFollowers();
                break;
        }
    }

    /**
     * An empty key reloads everything through initData. Otherwise the filter runs over
     * chat_list_search, which stays empty until at least one getUser reply has arrived; in that
     * case only a no-results toast is shown. Matching is a case-sensitive substring test on the
     * nickname, and rows with no name are skipped. For example, "an" matches "Diane" but not
     * "ANNA".
     */
    private void searchFollowers() {
        chat_list_search2.clear();
        String key = et_search.getText().toString();
        if (key == null || key.length() == 0) {
            initData();
        } else {
            if (chat_list_search == null || chat_list_search.size() == 0) {
                chat_list_search.clear();
                chat_list_search2.clear();
                Toast.makeText(context, "没有搜索结果", Toast.LENGTH_SHORT).show();
            } else {
                for (Chat c : chat_list_search) {
                    if (c.getName() != null && c.getName().indexOf(key) != -1) {
                        chat_list_search2.add(c);
                    }
                }
                if (chat_list_search2 == null || chat_list_search2.size() == 0) {
                    // With no matches the adapter is emptied, so rows from an earlier result do
                    // not stay on screen.
                    adapter.clear();
                    adapter.notifyThis();
                    Toast.makeText(context, "没有搜索结果", Toast.LENGTH_SHORT).show();
                } else {
                    adapter.setData(chat_list_search2);
                    xlv.setAdapter(adapter);
                }
            }
        }
    }

    /**
     * Fetches one peer's profile. On success, every row whose target id equals targetId gets that
     * user's id, avatar and nickname. chat_list_search is then replaced by a copy of all of
     * chat_list and the adapter is bound to the full list. Each reply therefore redraws the
     * complete list, including rows still waiting for their profile, and replaces any filtered
     * result on screen.
     */
    private void getUser(final String targetId) {
        getAuthoriedIon("http://api.example:8011/umiclient/chats/userInfo?userId=" + targetId)
                .asJsonObject().setCallback(new JsonResponseCallback(this) {
            @Override
            public void onSuccess(JsonObject result) {
                UserInfo userInfo = GsonUtil.parseJsonToBean(result.toString(), UserInfo.class);
                for (int i = 0; i < chat_list.size(); i++) {
                    if (chat_list.get(i).getTargetId().equals(targetId)) {
                        // String concatenation turns the numeric id into the String that Chat
                        // stores.
                        chat_list.get(i).setUserId("" + userInfo.getData().getId());
                        chat_list.get(i).setAvatar(userInfo.getData().getAvatar());
                        chat_list.get(i).setName(userInfo.getData().getNickname());
                        chat_list_search.add(chat_list.get(i));
                    }
                }
                System.out.print("");
                chat_list_search.clear();
                chat_list_search.addAll(chat_list);
                adapter.setData(chat_list);
                xlv.setAdapter(adapter);
            }
        });
    }

    /**
     * Formats epoch milliseconds as year-month-day in the device's default time zone and drops the
     * time of day. For example, 0 gives 1970-01-01 when the zone is UTC. A new formatter is made
     * on each call.
     */
    public static String transLongToDateString(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(time);
        String timeString = sdf.format(date);
        return timeString;
    }


}
