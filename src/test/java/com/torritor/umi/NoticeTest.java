package com.torritor.umi;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torritor.umi.activity.MainActivity;
import com.torritor.umi.activity.MessageActivity;
import com.torritor.umi.activity.MineActivity;
import com.torritor.umi.activity.NoticeActivity;
import com.torritor.umi.activity.PostDetailActivity;
import com.torritor.umi.activity.PostsActivity;
import com.torritor.umi.fragment.AtFragment;
import com.torritor.umi.fragment.GuanZhuFragment;
import com.torritor.umi.fragment.PingLunFragment;
import com.torritor.umi.fragment.ZanFragment;
import com.torritor.umi.model.Topic;
import com.torritor.umi.model.User;

import io.rong.imkit.ConversationActivity;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    /**
     * Held so that close can destroy the notice screen; a test that tears the screen down itself
     * sets this to null.
     */
    private ActivityController<NoticeActivity> screen;
    /**
     * The main screen's controller, paused and resumed around other screens so that coming back
     * can be checked.
     */
    private ActivityController<MainActivity> main;
    /**
     * Access tokens for me and for Lan, used to call the server as either user.
     */
    private String mine, other;
    /**
     * My id, Lan's id and my post's id, which later requests and intent checks compare against.
     */
    private long myId, otherId, topic;

    @BeforeClass
    public static void backend() throws Exception {
        Host.server();
    }

    @After
    public void close() {
        // screen is null when no notice screen was opened or the test already destroyed it.
        if (screen != null) screen.destroy(); // ends its polling thread
    }

    /** Me (139009nnnn1) with a post, and Lan (139009nnnn2) who likes it, comments on it, follows me and marks me. */
    private void twoUsers(int n) throws Exception {
        // For n = 1 the numbers are "139009" + "0001" + "1" = 13900900011 for me and 13900900012
        // for Lan, so each n gets its own pair of users.
        JsonObject me = Host.register(String.format("139009%04d1", n), "abc123"), lan = Host.register(String.format("139009%04d2", n), "abc123");
        mine = me.getAsJsonObject("token").get("access_token").getAsString();
        other = lan.getAsJsonObject("token").get("access_token").getAsString();
        myId = me.getAsJsonObject("user").get("id").getAsLong();
        otherId = lan.getAsJsonObject("user").get("id").getAsLong();
        Host.call("POST", "users/detail", mine, "nickname=Me" + n + "&gender=1&age=22");
        Host.call("POST", "users/detail", other, "nickname=Lan" + n + "&gender=2&age=21");
        topic = Host.call("POST", "topics/create", mine, "description=d&topicType=1&photos=a.jpg&anonymous=false")
                .getAsJsonObject("data").get("id").getAsLong();
        // Lan's like, comment, follow and marking post give one notice to each of the four tabs,
        // so every dot starts at 1 and the feed count at 4.
        Host.call("POST", "topics/like", other, "topicId=" + topic);
        Host.call("POST", "topics/comments", other, "topicId=" + topic + "&comment=nice&burnable=false");
        Host.call("POST", "users/follow", other, "followUserId=" + myId);
        Host.call("POST", "topics/create", other, "description=x&topicType=1&photos=b.jpg&anonymous=false&markUserIds=" + myId);
        // Signing in last makes me the app's current user; Lan's token stays only in other.
        Host.signIn(me);
    }

    /** The feed's notices button, as on the home tab of the main screen. */
    private NoticeActivity openNotices() throws Exception {
        // setup takes MainActivity through resume, and PostsActivity.instance is then read as its
        // feed tab.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        PostsActivity.instance.findViewById(R.id.tv_notice).performClick();
        // The click only queues an intent, so NoticeActivity is built from it and receives
        // whatever the feed put there.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        screen = Robolectric.buildActivity(NoticeActivity.class, next).setup();
        return screen.get();
    }

    private static TextView dot(NoticeActivity notice, int tab) {
        // Each child of main_tabview is a tab group whose second child is the dot; the tests use
        // tab 0 for comments, 1 for likes, 2 for follows and 3 for marks.
        return (TextView) ((ViewGroup) ((ViewGroup) notice.findViewById(R.id.main_tabview)).getChildAt(tab)).getChildAt(1);
    }

    private static void tab(NoticeActivity notice, int tab) {
        ((ViewGroup) notice.findViewById(R.id.main_tabview)).getChildAt(tab).performClick();
    }

    /**
     * Fragments get their views and load their lists after the screen is set up, so this waits
     * until a fragment of the given type shows at least one row.
     */
    private static ListView list(NoticeActivity notice, Class<? extends Fragment> type, int id) throws Exception {
        final ListView[] lv = new ListView[1];
        assertTrue(Host.await(() -> {
            for (Fragment f : notice.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.getView() != null) lv[0] = f.getView().findViewById(id);
            return lv[0] != null && lv[0].getChildCount() > 0;
        }, 10000));
        return lv[0];
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Long-press a row and pick an entry of the menu ("删除" 0, "全部删除" 1). */
    private static void menu(ListView lv, int row, int entry) {
        // The long press opens a popup whose content view holds the menu entries in order, and the
        // application's latest popup window is taken as that one.
        lv.getChildAt(row).performLongClick();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(entry).performClick();
    }

    private JsonArray notices(int type) throws Exception {
        // Asks the server for up to 100 of my notices of one type, regardless of what the screen
        // shows; the tests use 1 for follows, 2 for comments, 4 for likes and 6 for marks.
        return Host.call("GET", "messages/byType?type=" + type + "&page=0&size=100", mine, null).getAsJsonArray("data");
    }

    private static Intent started(Class<?> screen) throws Exception {
        final Intent[] next = new Intent[1];
        // The intent is kept from inside the lambda because each getNextStartedActivity call
        // removes it from the queue.
        assertTrue(Host.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000));
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** The feed's notices button: each of Lan's acts in its own tab with its dot, and the unread total on the feed. */
    @Test
    public void noticesShowInTheirTabsWithDotsAndCounts() throws Exception {
        twoUsers(1);
        NoticeActivity notice = openNotices();
        // Each of the four dots must reach 1, one for each act in twoUsers.
        for (int i = 0; i < 4; i++) {
            final TextView dot = dot(notice, i);
            assertTrue(Host.await(() -> dot.isShown() && "1".equals(dot.getText().toString()), 10000));
        }
        TextView badge = PostsActivity.instance.findViewById(R.id.tv_notice_num);
        // The feed's count is the unread total of the four kinds: 1 + 1 + 1 + 1 = 4.
        assertEquals("4", badge.getText().toString());
        assertEquals("Lan1", text(list(notice, PingLunFragment.class, R.id.lv_pinglun).getChildAt(0), R.id.tv_name));
        assertEquals("赞了你", text(list(notice, ZanFragment.class, R.id.xlv).getChildAt(0), R.id.tv_content));
        // Tabs 2 and 3 are clicked before their lists are read, while tabs 0 and 1 are read as the
        // screen opened.
        tab(notice, 2);
        assertEquals("Lan1", text(list(notice, GuanZhuFragment.class, R.id.xlv).getChildAt(0), R.id.tv_name));
        tab(notice, 3);
        assertEquals("标记了你", text(list(notice, AtFragment.class, R.id.lv_at).getChildAt(0), R.id.tv_content));
        // a new comment arrives while the screen is open: the polling shows it on the comments tab and the feed's
        // count (4: the follow notice was read when its tab showed)
        Host.call("POST", "topics/comments", other, "topicId=" + topic + "&comment=again&burnable=false");
        assertTrue(Host.await(() -> "2".equals(dot(notice, 0).getText().toString()) && "4".equals(badge.getText().toString()), 10000));
    }

    /** A row marks the post's comment notices read and opens the post; long-press deletes one, then all. */
    @Test
    public void commentNoticeOpensThePostAndDeletes() throws Exception {
        twoUsers(2);
        // A second comment on the same post gives two comment notices, both about topic.
        Host.call("POST", "topics/comments", other, "topicId=" + topic + "&comment=again&burnable=false");
        NoticeActivity notice = openNotices();
        ListView lv = list(notice, PingLunFragment.class, R.id.lv_pinglun);
        assertEquals(2, lv.getCount());
        // Clicking the newest comment row passes the whole Topic as the serializable "post" extra.
        lv.getChildAt(0).performClick();
        Intent detail = started(PostDetailActivity.class);
        assertEquals(topic, (long) ((Topic) detail.getSerializableExtra("post")).getId());
        // The detail screen is built from the started intent before the read flags are checked,
        // and both notices end up read though only one row was clicked.
        Robolectric.buildActivity(PostDetailActivity.class, detail).setup();
        assertTrue(Host.await(() -> notices(2).get(0).getAsJsonObject().get("read").getAsBoolean()
                && notices(2).get(1).getAsJsonObject().get("read").getAsBoolean(), 10000)); // both are of this post
        // Entry 0 removes only the pressed row: the list drops to one and the server keeps one.
        menu(lv, 0, 0);
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.await(() -> lv.getCount() == 1, 10000));
        assertEquals(1, notices(2).size());
        menu(lv, 0, 1);
        assertEquals("已清空", ShadowToast.getTextOfLatestToast());
        // After clearing, the list view is hidden rather than left showing as empty.
        assertTrue(Host.await(() -> lv.getVisibility() == View.GONE, 10000));
        assertEquals(0, notices(2).size());
    }

    /** Showing the likes tab marks them read; rows open the post or the liker's profile; a mark notice opens its post. */
    @Test
    public void likeAndMarkNoticesReadOpenAndDelete() throws Exception {
        twoUsers(3);
        NoticeActivity notice = openNotices();
        tab(notice, 1); // showing the likes tab marks them read
        assertTrue(Host.await(() -> notices(4).get(0).getAsJsonObject().get("read").getAsBoolean(), 10000));
        // The dot hides once the read state has reached the screen.
        assertTrue(Host.await(() -> !dot(notice, 1).isShown(), 10000));
        ListView likes = list(notice, ZanFragment.class, R.id.xlv);
        likes.getChildAt(0).performClick();
        // A like row passes the post by its id as topicId, unlike a comment row, which passes the
        // whole Topic.
        assertEquals(topic, started(PostDetailActivity.class).getLongExtra("topicId", 0));
        // The avatar inside a row takes its own click and opens the liker's profile with the User
        // as an extra.
        likes.getChildAt(0).findViewById(R.id.iv_avatar).performClick();
        Intent profile = started(MineActivity.class);
        assertEquals("Lan3", ((User) profile.getSerializableExtra("User")).getNickname());
        menu(likes, 0, 0);
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        // There is only one like, so deleting it empties and hides the list.
        assertTrue(Host.await(() -> likes.getVisibility() == View.GONE, 10000));
        assertEquals(0, notices(4).size());

        tab(notice, 3);
        ListView marks = list(notice, AtFragment.class, R.id.lv_at);
        // The mark notice's id is read before the click so that the intent's messageId can be
        // compared with it.
        long markId = notices(6).get(0).getAsJsonObject().get("id").getAsLong();
        marks.getChildAt(0).performClick();
        Intent detail = started(PostDetailActivity.class);
        assertEquals(markId, detail.getLongExtra("messageId", 0));
        // Here too the notice is checked as read only after the detail screen has been built.
        Robolectric.buildActivity(PostDetailActivity.class, detail).setup();
        assertTrue(Host.await(() -> notices(6).get(0).getAsJsonObject().get("read").getAsBoolean(), 10000));
        menu(marks, 0, 1);
        assertEquals("已清空", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.await(() -> marks.getVisibility() == View.GONE, 10000));
        assertEquals(0, notices(6).size());
    }

    private boolean following() throws Exception {
        return Host.call("GET", "users/detail?userId=" + otherId, mine, null).getAsJsonObject("data").get("following").getAsBoolean();
    }

    private static int image(View row) {
        // The follow icon is identified by the drawable resource it was made from: button_follow
        // before following back, button_unfollow after.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_follow)).getDrawable()).getCreatedFromResId();
    }

    /** Follow back, unfollow after the confirmation, open the follower's profile, delete one and all. */
    @Test
    public void followNoticeFollowsBackUnfollowsOpensAndDeletes() throws Exception {
        twoUsers(4);
        // Unfollowing first lets Lan follow again, so the tab has two rows and deleting one can be
        // told apart from clearing all.
        Host.call("POST", "users/unfollow", other, "followUserId=" + myId);
        Host.call("POST", "users/follow", other, "followUserId=" + myId); // a second follow notice
        NoticeActivity notice = openNotices();
        tab(notice, 2);
        ListView follows = list(notice, GuanZhuFragment.class, R.id.xlv);
        assertTrue(Host.await(() -> notices(1).get(0).getAsJsonObject().get("read").getAsBoolean(), 10000));
        assertEquals(R.drawable.button_follow, image(follows.getChildAt(0)));
        // The first click follows back at once, without a dialog.
        follows.getChildAt(0).findViewById(R.id.iv_follow).performClick();
        assertTrue(Host.await(() -> image(follows.getChildAt(0)) == R.drawable.button_unfollow, 10000));
        assertTrue(following());
        // The second click asks for confirmation, and the positive button of the latest dialog
        // performs the unfollow.
        follows.getChildAt(0).findViewById(R.id.iv_follow).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.my_alert_dialog_positive).performClick();
        assertTrue(Host.await(() -> image(follows.getChildAt(0)) == R.drawable.button_follow, 10000));
        assertFalse(following());
        follows.getChildAt(0).findViewById(R.id.iv_avatar).performClick();
        // The User's id is a string, so it is parsed before comparing it with otherId.
        assertEquals(otherId, Long.parseLong(((User) started(MineActivity.class).getSerializableExtra("User")).getId()));
        menu(follows, 0, 0);
        assertTrue(Host.await(() -> follows.getCount() == 1, 10000));
        assertEquals(1, notices(1).size());
        menu(follows, 0, 1);
        assertTrue(Host.await(() -> follows.getVisibility() == View.GONE, 10000));
        assertEquals("已清空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, notices(1).size());
    }

    /** Comment notices come 10 a page; scrolling near the end loads the next page onto the list. */
    @Test
    public void commentNoticesPageOn() throws Exception {
        twoUsers(5);
        // Ten more comments on top of the one from twoUsers make 11 notices: a first page of 10
        // and a second page of 1.
        for (int i = 0; i < 10; i++) Host.call("POST", "topics/comments", other, "topicId=" + topic + "&comment=c" + i + "&burnable=false");
        ListView lv = list(openNotices(), PingLunFragment.class, R.id.lv_pinglun);
        // Selecting row 9, the last of the first page, counts as scrolling near the end and asks
        // for page two; the count becomes 11 when it joins.
        lv.setSelection(9);
        assertTrue(Host.await(() -> lv.getCount() == 11, 10000));
        // Row 10 has to be on screen before it can be long-pressed, because menu works on child
        // views, not adapter positions.
        lv.setSelection(10);
        assertTrue(Host.await(() -> lv.getLastVisiblePosition() == 10, 10000));
        menu(lv, lv.getChildCount() - 1, 0); // the oldest, from the second page
        assertTrue(Host.await(() -> lv.getCount() == 10, 10000));
        JsonArray left = notices(2);
        assertEquals(10, left.size());
        // The deleted row was the "nice" comment from twoUsers, so none of the ten left may carry
        // that text.
        for (JsonElement n : left) assertFalse("nice".equals(n.getAsJsonObject().get("content").getAsString()));
    }

    /** A notice of a post that is gone (burned or deleted) says so and opens nothing. */
    @Test
    public void burnedPostIsNotOpened() throws Exception {
        twoUsers(6);
        // The post is deleted while its notices remain on the server, still pointing at it.
        Host.call("POST", "topics/delete", mine, "topicId=" + topic);
        NoticeActivity notice = openNotices();
        list(notice, PingLunFragment.class, R.id.lv_pinglun).getChildAt(0).performClick();
        assertTrue(Host.await(() -> "该帖子已焚烧".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Resetting the toasts keeps the second wait from being met by the first toast.
        ShadowToast.reset();
        list(notice, ZanFragment.class, R.id.xlv).getChildAt(0).performClick();
        assertTrue(Host.await(() -> "该帖子已焚烧".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Neither click started an activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Adds up the unread counts of every RongIM conversation, counting a null list as 0.
     */
    private static int unread() {
        int n = 0;
        if (RongIM.getInstance().getConversationList() != null)
            for (Conversation c : RongIM.getInstance().getConversationList()) n += c.getUnreadMessageCount();
        return n;
    }

    /** The chats tab's row of a partner, or null. */
    private static View chat(ListView lv, String name) {
        // Rows are matched by their nickname TextView, and rows without tv_name are skipped.
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView t = lv.getChildAt(i).findViewById(R.id.tv_name);
            if (t != null && name.equals(t.getText().toString())) return lv.getChildAt(i);
        }
        return null;
    }

    /** Every partner's profile has arrived. */
    private static boolean named(ListView lv) {
        // An empty name means that partner's profile has not come back yet; rows without tv_name
        // count as named.
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView t = lv.getChildAt(i).findViewById(R.id.tv_name);
            if (t != null && t.getText().length() == 0) return false;
        }
        return true;
    }

    private static void search(MessageActivity chats, String key) {
        EditText box = chats.findViewById(R.id.et_search);
        box.requestFocus();
        shadowOf(chats).setCurrentFocus(box); // Robolectric keeps the activity's focus apart from its window's
        box.setText(key);
        // onEditorAction with IME_ACTION_SEARCH runs the box's search as the keyboard's search key
        // would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Chats tab: the partner's nickname and the last message, a search by nickname, a row opens the chat, the tab badge. */
    @Test
    public void chatsListPartnersSearchOpenAndCountUnread() throws Exception {
        twoUsers(7);
        // The target id is Lan's number from twoUsers(7): "139009" + "0007" + "2" = 13900900072.
        RongIM.getInstance().onReceived(Conversation.ConversationType.PRIVATE, "13900900072", "你好"); // Lan writes to me
        main = Robolectric.buildActivity(MainActivity.class).setup();
        TextView badge = main.get().tv_status;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the badge's listener is set half a second on
        // The badge must match the summed unread count, including whatever other conversations
        // add.
        assertTrue(Host.await(() -> badge.isShown() && ("" + unread()).equals(badge.getText().toString()), 10000));
        main.get().getTabWidget().getChildTabViewAt(3).performClick();
        MessageActivity chats = MessageActivity.getObj();
        ListView lv = chats.findViewById(R.id.xlv);
        assertTrue(Host.await(() -> chat(lv, "Lan7") != null && named(lv), 10000));
        assertEquals("你好", text(chat(lv, "Lan7"), R.id.tv_content));
        // The time cell must show the current time as formatted by the screen's own
        // transLongToDateString.
        assertEquals(MessageActivity.transLongToDateString(System.currentTimeMillis()), text(chat(lv, "Lan7"), R.id.tv_time));

        // "an7" is part of "Lan7", so the search matches part of a nickname, and every named row
        // left must contain it.
        search(chats, "an7");
        assertTrue(Host.await(() -> lv.getChildCount() > 0 && chat(lv, "Lan7") != null, 10000));
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView t = lv.getChildAt(i).findViewById(R.id.tv_name);
            assertTrue(t == null || t.getText().toString().contains("an7"));
        }
        search(chats, "nobody7");
        // A search with no match shows its toast without any wait.
        assertEquals("没有搜索结果", ShadowToast.getTextOfLatestToast());

        // An empty key brings the full list back.
        search(chats, "");
        assertTrue(Host.await(() -> chat(lv, "Lan7") != null, 10000));
        chat(lv, "Lan7").performClick();
        Intent open = started(ConversationActivity.class);
        assertEquals("13900900072", open.getStringExtra("targetId"));
        Robolectric.buildActivity(ConversationActivity.class, open).setup(); // reading it clears its unread count
        // If other conversations still hold unread messages the badge shows their sum; otherwise
        // it hides.
        assertTrue(Host.await(() -> unread() > 0 ? ("" + unread()).equals(badge.getText().toString()) : !badge.isShown(), 10000));
    }

    /** A chat started from a profile while the chats tab is open shows on it when the user comes back. */
    @Test
    public void chatStartedFromProfileJoinsTheList() throws Exception {
        twoUsers(8);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().getTabWidget().getChildTabViewAt(3).performClick();
        ListView lv = MessageActivity.getObj().findViewById(R.id.xlv);
        // The profile intent is built as for another user: isYourself is false and the User is
        // Lan's detail from the server.
        Intent profile = new Intent().putExtra("isYourself", false).putExtra("User",
                new Gson().fromJson(Host.call("GET", "users/detail?userId=" + otherId, mine, null).get("data"), User.class));
        // main is paused while the profile and chat screens run, so that its later resume counts
        // as coming back to the chats tab.
        main.pause();
        // iv_edit on another user's profile starts a chat with that user.
        Robolectric.buildActivity(MineActivity.class, profile).setup().get().findViewById(R.id.iv_edit).performClick();
        ActivityController<ConversationActivity> talk = Robolectric.buildActivity(ConversationActivity.class, started(ConversationActivity.class)).setup();
        // The send bar is the last child of the content's first child; its first child is the text
        // box and its second the send button.
        ViewGroup bar = (ViewGroup) ((ViewGroup) talk.get().findViewById(android.R.id.content)).getChildAt(0);
        bar = (ViewGroup) bar.getChildAt(bar.getChildCount() - 1);
        ((EditText) bar.getChildAt(0)).setText("见面吧");
        bar.getChildAt(1).performClick();
        // The chat screen is torn down fully before main resumes, so the list has to pick up the
        // new chat on resume.
        talk.pause().stop().destroy();
        main.resume();
        assertTrue(Host.await(() -> chat(lv, "Lan8") != null, 10000));
        assertEquals("见面吧", text(chat(lv, "Lan8"), R.id.tv_content));
    }

    /** Only a like: the other tabs show their empty image; reading it hides its dot, and back on the feed the count goes. */
    @Test
    public void readingTheLastNoticeClearsTheCounts() throws Exception {
        // These are the numbers twoUsers(9) would give, "139009" + "0009" + "1" or "2". These
        // users have no profiles, and the only act is a like, so only the likes tab has a notice.
        JsonObject me = Host.register("13900900091", "abc123"), lan = Host.register("13900900092", "abc123");
        mine = me.getAsJsonObject("token").get("access_token").getAsString();
        topic = Host.call("POST", "topics/create", mine, "description=d&topicType=1&photos=a.jpg&anonymous=false")
                .getAsJsonObject("data").get("id").getAsLong();
        Host.call("POST", "topics/like", lan.getAsJsonObject("token").get("access_token").getAsString(), "topicId=" + topic);
        Host.signIn(me);
        NoticeActivity notice = openNotices();
        TextView badge = PostsActivity.instance.findViewById(R.id.tv_notice_num);
        assertTrue(Host.await(() -> dot(notice, 1).isShown() && "1".equals(badge.getText().toString()), 10000));
        // The comments tab has no notice, so its dot stays hidden and its fragment shows the
        // no_mine_photo image.
        assertFalse(dot(notice, 0).isShown());
        for (Fragment f : notice.getSupportFragmentManager().getFragments())
            if (f instanceof PingLunFragment) assertTrue(Host.await(() -> f.getView().findViewById(R.id.no_mine_photo).isShown(), 10000));
        tab(notice, 1);
        assertTrue(Host.await(() -> !dot(notice, 1).isShown(), 10000));
        // The title's left button finishes the notice screen; the controller is then torn down and
        // screen set to null so that close does not destroy it a second time.
        notice.findViewById(R.id.title_left_btn).performClick();
        assertTrue(notice.isFinishing());
        screen.pause().stop().destroy();
        screen = null;
        main.pause().resume(); // the feed shows again
        // With the only notice read, the feed's count hides.
        assertTrue(Host.await(() -> !badge.isShown(), 10000));
    }

    /** Scrolls to the end and once more before the next page can arrive: it is asked once and joins the list. */
    private static void pageOn(ListView lv, int count) throws Exception {
        // Idling between the two selections lets the first page request go out, so the second
        // scroll near the end falls while that request is still in flight.
        lv.setSelection(lv.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        lv.setSelection(lv.getCount() - 2);
        assertTrue(Host.await(() -> lv.getCount() == count, 10000));
        Host.await(() -> false, 1000); // a page past the end, if asked, comes now
        // The list stays visible and holds exactly count rows, with nothing added twice.
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals(count, lv.getCount());
    }

    /** Comment notices, 10 a page: moving on again while the second page is on its way keeps the list whole. */
    @Test
    public void commentNoticesAskEachPageOnce() throws Exception {
        twoUsers(10);
        for (int i = 0; i < 10; i++) Host.call("POST", "topics/comments", other, "topicId=" + topic + "&comment=c" + i + "&burnable=false");
        // Eleven comment notices: a first page of 10, then a second page of 1.
        pageOn(list(openNotices(), PingLunFragment.class, R.id.lv_pinglun), 11);
    }

    /** Deletes the top row of a tab showing two pages: that notice alone goes, the rest stay. */
    private void deleteNewest(ListView lv, int type) throws Exception {
        // Scrolling back to the top makes row 0 a child view again, so it can be long-pressed.
        lv.setSelection(0);
        assertTrue(Host.await(() -> lv.getFirstVisiblePosition() == 0, 10000));
        // The newest notice's id is read from the server before the delete, to check that this
        // notice goes and not another.
        long newest = notices(type).get(0).getAsJsonObject().get("id").getAsLong();
        menu(lv, 0, 0);
        // 101 rows less the deleted one leaves 100.
        assertTrue(Host.await(() -> lv.getCount() == 100, 10000));
        assertTrue(Host.await(() -> notices(type).get(0).getAsJsonObject().get("id").getAsLong() != newest, 10000));
        // The server's total for the type drops to 100 as well.
        assertEquals(100, Host.call("GET", "messages/byType?type=" + type + "&page=0&size=100", mine, null).get("total").getAsInt());
    }

    /** 101 likes, follows and marks, 100 a page: the second page joins the first, a delete takes the row's own
     *  notice, and a tab whose view was let go shows its list again. */
    @Test
    public void secondPagesDeleteTheirOwnRowsAndComeBack() throws Exception {
        twoUsers(11);
        // Each pass unlikes then likes, unfollows then follows, and marks me in a new post; with
        // the acts from twoUsers that makes 101 notices each of likes, follows and marks.
        for (int i = 0; i < 100; i++) {
            Host.call("POST", "topics/unlike", other, "topicId=" + topic);
            Host.call("POST", "topics/like", other, "topicId=" + topic);
            Host.call("POST", "users/unfollow", other, "followUserId=" + myId);
            Host.call("POST", "users/follow", other, "followUserId=" + myId);
            Host.call("POST", "topics/create", other, "description=x&topicType=1&photos=b.jpg&anonymous=false&markUserIds=" + myId);
        }
        NoticeActivity notice = openNotices();
        tab(notice, 1);
        ListView likes = list(notice, ZanFragment.class, R.id.xlv);
        // Pages hold 100, so the second page brings the 101st notice.
        pageOn(likes, 101);
        deleteNewest(likes, 4);
        tab(notice, 2);
        ListView follows = list(notice, GuanZhuFragment.class, R.id.xlv);
        pageOn(follows, 101);
        deleteNewest(follows, 1);
        tab(notice, 3);
        ListView marks = list(notice, AtFragment.class, R.id.lv_at);
        pageOn(marks, 101);
        deleteNewest(marks, 6);
        tab(notice, 0); // the views of the tabs two away are let go
        tab(notice, 2);
        // The recreated view lists 100 rows again, and the deleted notice is still gone.
        assertEquals(100, list(notice, GuanZhuFragment.class, R.id.xlv).getCount());
        tab(notice, 1);
        assertEquals(100, list(notice, ZanFragment.class, R.id.xlv).getCount());
        tab(notice, 3);
        ListView again = list(notice, AtFragment.class, R.id.lv_at);
        assertEquals(100, again.getCount());
        // Clearing all from a view that was recreated still empties and hides the list.
        menu(again, 0, 1);
        assertTrue(Host.await(() -> again.getVisibility() == View.GONE && again.getCount() == 0, 10000));
    }

    /** Chats tab: a search typed while the partners' profiles still arrive, and the search button beside the box. */
    @Test
    public void chatsSearchWhileProfilesArriveAndByButton() throws Exception {
        twoUsers(12);
        // Kai is a third user with a profile; conversations from Lan ("139009" + "0012" + "2") and
        // from Kai mean two profiles must be fetched.
        JsonObject kai = Host.register("13900900123", "abc123");
        Host.call("POST", "users/detail", kai.getAsJsonObject("token").get("access_token").getAsString(), "nickname=Kai12&gender=1&age=30");
        RongIM.getInstance().onReceived(Conversation.ConversationType.PRIVATE, "13900900122", "hi");
        RongIM.getInstance().onReceived(Conversation.ConversationType.PRIVATE, "13900900123", "yo");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().getTabWidget().getChildTabViewAt(3).performClick();
        MessageActivity chats = MessageActivity.getObj();
        ListView lv = chats.findViewById(R.id.xlv);
        // the profile replies one at a time: the search goes as soon as the first has come
        long end = System.currentTimeMillis() + 10000;
        // Tasks are run one at a time instead of idling the whole queue, so the loop can stop
        // between the two profile replies; it sleeps only while the queue is empty.
        while (!firstNamed(chats) && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(firstNamed(chats));
        // "12" is part of both nicknames, so both rows must show, and be named once the late
        // profile arrives.
        search(chats, "12");
        assertTrue(Host.await(() -> chat(lv, "Lan12") != null && chat(lv, "Kai12") != null && named(lv), 10000));

        ((EditText) chats.findViewById(R.id.et_search)).setText("Kai12");
        // The button beside the box searches the typed text, and "Kai12" leaves only Kai's row.
        chats.findViewById(R.id.tv_search).performClick();
        assertTrue(Host.await(() -> chat(lv, "Kai12") != null && chat(lv, "Lan12") == null, 10000));
    }

    /** Some partner's profile has arrived and some other's not yet. */
    private static boolean firstNamed(MessageActivity chats) {
        boolean named = false, unnamed = false;
        // The adapter's items are read rather than the rows, because an item exists before its
        // profile arrives and shows a null name until then.
        for (int i = 0; i < chats.adapter.getCount(); i++) {
            if (chats.adapter.getItem(i).getName() == null) unnamed = true;
            else named = true;
        }
        return named && unnamed;
    }
}
