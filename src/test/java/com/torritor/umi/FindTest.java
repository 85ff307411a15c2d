/*
 * Robolectric tests of the app's discover tab, run against the backend that Host reaches, with the
 * app launched for real in each test. The helpers do the setup through Host calls: they register
 * users with nicknames, create topics, and hide every other user's topics from the viewer. They
 * then launch the app on its second tab, type searches, and drag to pull. Two pieces of static
 * state are shared across tests: ids maps each token from user() to its user id, and main holds
 * the tab activity set by find() and used by back(). So user() must run before id() or only() is
 * used for a token, and find() must run before back(main).
 */
package com.torritor.umi;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torritor.umi.activity.FindActivity;
import com.torritor.umi.activity.MineActivity;
import com.torritor.umi.activity.PostDetailActivity;
import com.torritor.umi.dialog.MenuItem;
import com.torritor.umi.model.Topic;
import com.torritor.umi.widget.IconCenterEditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

@RunWith(RobolectricTestRunner.class)
public class FindTest {
    /**
     * Runs once before any test. offline() later calls Host.server() again to read its port.
     */
    @BeforeClass
    public static void backend() throws Exception {
        Host.server();
    }

    /**
     * Reads token.access_token from a register or sign-in response. A response without a token
     * object makes getAsJsonObject return null, and the chained call then throws.
     */
    static String token(JsonObject data) {
        return data.getAsJsonObject("token").get("access_token").getAsString();
    }

    /** A user with a nickname; signed in on this device if asked. Returns the token. */
    static String user(String phone, String nick, boolean signIn) throws Exception {
        // All test users share one password. The register response is kept and grows into the
        // record that Host.signIn and ids read.
        JsonObject data = Host.register(phone, "abc123");
        // The detail call's data replaces the "user" member, so the id stored below is the one
        // returned after the nickname, gender and age are set.
        data.add("user", Host.call("POST", "users/detail", token(data), "nickname=" + nick + "&gender=1&age=20").get("data"));
        if (signIn) Host.signIn(data);
        // Keyed by token, so id() can turn any token from this method into a user id. A token made
        // elsewhere gives null.
        ids.put(token(data), data.getAsJsonObject("user").get("id").getAsString());
        return token(data);
    }

    /**
     * Static, so entries from earlier tests stay for the whole class. The phone numbers differ per
     * test, so keys do not collide.
     */
    static final Map<String, String> ids = new HashMap<>();

    static String id(String token) {
        return ids.get(token);
    }

    /**
     * Creates an image topic (topicType=1 with one photo) and returns the server's new topic id
     * from data.id.
     */
    static long post(String token, String description) throws Exception {
        return Host.call("POST", "topics/create", token, "topicType=1&photos=p.jpg&description=" + description)
                .getAsJsonObject("data").get("id").getAsLong();
    }

    /** The viewer hides the topics of every user but those kept, so that other tests' topics stay out of the grid. */
    static void only(String viewer, String... kept) throws Exception {
        // Turns the kept tokens into user ids. A token not made by user() adds null here.
        List<String> keep = new ArrayList<>();
        for (String k : kept) keep.add(id(k));
        // An empty qKey lists users as the server returns them. Each listed id not in keep is
        // hidden from the viewer through unSeeItsTopics. With no kept tokens, as in
        // postDeletedInDetailLeavesTheList, every listed user is hidden.
        for (JsonElement u : Host.call("GET", "users/search?qKey=", viewer, null).getAsJsonArray("data")) {
            String uid = u.getAsJsonObject().get("id").getAsString();
            if (!keep.contains(uid)) Host.call("POST", "users/unSeeItsTopics", viewer, "blockUserId=" + uid);
        }
    }

    /**
     * Set by each find() call and overwritten by the next, so back(main) always targets the latest
     * launch.
     */
    static TabActivity main;

    /** The app started and the discover tab tapped; waits for the grid's first page. */
    static FindActivity find() throws Exception {
        // Launches the app and clicks the tab at index 1. The local activity manager then holds
        // that tab's activity as current, which is cast to FindActivity.
        main = (TabActivity) Start.launch();
        main.getTabWidget().getChildTabViewAt(1).performClick();
        FindActivity find = (FindActivity) main.getLocalActivityManager().getCurrentActivity();
        GridView grid = find.findViewById(R.id.gv_search);
        // Waits up to 10000 ms for an adapter with at least one item. Tests that read the grid
        // right after find(), such as the exact count of 2 in
        // blockedStayOutAndAnonymousShowsNoName, rely on this wait.
        assertTrue(Host.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 10000));
        // The condition is never true, so this is a fixed 800 ms pause. Its false result is
        // ignored.
        Host.await(() -> false, 800); // the next pages the grid asks for while it is not full
        return find;
    }

    /** Taps the search box, types and presses the keyboard's search key. */
    static void search(FindActivity find, String text) {
        IconCenterEditText et = find.findViewById(R.id.et_search);
        // Focus comes first, then the text. onEditorAction with IME_ACTION_SEARCH then runs the
        // box's editor-action handling just as the keyboard key would.
        et.requestFocus();
        et.setText(text);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Start.texts fills out from v. The tests check its result with contains.
        Start.texts(v, out);
        return out;
    }

    /** The topics the grid holds (its footer row left out). */
    static int topics(GridView grid) {
        int n = 0;
        // Footer rows give a null item, so only non-null items count. For example, 14 topics plus
        // a footer make getCount() 15 and the result 14.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) if (grid.getAdapter().getItem(i) != null) n++;
        return n;
    }

    /**
     * Robolectric's getNextStartedActivity removes the oldest started intent from its queue and
     * returns null when none is left. That is why each call here sees a new intent, and why
     * backStepsOutOfListAndSearchThenHome can assert null.
     */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        // A drag at x=100 from y=10 down to y=900, 890 pixels in all, with each move timed y
        // milliseconds after the down.
        int[] ys = {10, 60, 900};
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int y : ys) v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        // The up comes 1000 ms after the down, at the last y, and ends the gesture.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, ys[2], 0));
    }

    /** Job 1: the discover grid shows posts with their author and views, pages on, and a pull reloads it. */
    @Test
    public void discoverGridPagesAndRefreshes() throws Exception {
        // 13 image posts and one video give 14 topics, more than the first page of 12, so the grid
        // must ask for a second page.
        String ann = user("13900800001", "b8Ann", false);
        for (int i = 0; i < 13; i++) post(ann, "grid" + i);
        Host.call("POST", "topics/create", ann, "topicType=2&content=v.mp4&cover=v.jpg&description=clip");
        String me = user("13900800002", "Bo", true);
        // Only Ann's topics stay visible to Bo, so the counts below are exact.
        only(me, ann);
        FindActivity find = find();
        GridView grid = find.findViewById(R.id.gv_search);
        assertTrue(grid.isShown());
        assertTrue(Host.await(() -> topics(grid) == 14, 10000)); // both pages of 12
        List<String> shown = texts(grid);
        // The author's nickname and the zero view-count label appear. No post is anonymous, so the
        // anonymous label must be absent (next line).
        assertTrue(shown.contains("b8Ann") && shown.contains("0次浏览"));
        assertFalse(shown.contains("匿名"));
        int video = 0;
        while (!"clip".equals(((Topic) grid.getAdapter().getItem(video)).getDescription())) video++;
        // A null convertView makes the adapter build a fresh tile for the video's position.
        View tile = grid.getAdapter().getView(video, null, grid);
        // A video tile shows a play count in place of the view count, and its video icon is
        // visible.
        assertEquals("0次播放", ((TextView) tile.findViewById(R.id.tv_liulan)).getText().toString());
        assertEquals(View.VISIBLE, tile.findViewById(R.id.icon_video).getVisibility());

        // One more post after the page load, so only a reload can bring the grid to 15.
        post(ann, "fresh");
        pull(find.findViewById(R.id.refreshLayout));
        assertTrue(Host.await(() -> topics(grid) == 15, 10000));
        // The server's total with size=1 confirms that 15 topics are visible to this viewer.
        assertEquals(15, Host.call("GET", "topics/list?page=0&size=1", me, null).get("total").getAsInt());
    }

    /** Job 1: a tile opens the list at its post, a like there is kept, a double tap on the header goes to the top, back returns. */
    @Test
    public void tileOpensListWhereLikeIsKeptAndBackReturns() throws Exception {
        String cy = user("13900800003", "Cy", false);
        // Six topics fit in one page, so grid child 4 is adapter item 4, the fifth topic.
        for (int i = 0; i < 6; i++) post(cy, "list" + i);
        String me = user("13900800004", "Di", true);
        only(me, cy);
        FindActivity find = find();
        GridView grid = find.findViewById(R.id.gv_search);
        ListView list = find.findViewById(R.id.xlv_post);
        Topic topic = (Topic) grid.getAdapter().getItem(4);

        grid.getChildAt(4).findViewById(R.id.iv_round).performClick();
        // Fixed 300 ms pause before checking which view is shown.
        Host.await(() -> false, 300);
        assertTrue(list.isShown());
        assertFalse(grid.isShown());
        // The list opens scrolled so that the tapped topic is its first visible row.
        assertEquals(4, list.getFirstVisiblePosition());
        View row = list.getChildAt(0);
        assertTrue(texts(row).contains(topic.getDescription()));

        row.findViewById(R.id.tv_good).performClick();
        // Polls the like count on the first row until it reads "1". The server then confirms both
        // the count and this viewer's liked flag.
        assertTrue(Host.await(() -> "1".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_good)).getText().toString()), 10000));
        JsonObject kept = Host.call("GET", "topics?topicId=" + topic.getId(), me, null).getAsJsonObject("data");
        assertEquals(1, kept.get("likeNum").getAsInt());
        assertTrue(kept.get("liked").getAsBoolean());

        // Two clicks on the header make the double tap that scrolls the list back to position 0.
        find.findViewById(R.id.head).performClick();
        find.findViewById(R.id.head).performClick();
        assertTrue(Host.await(() -> list.getFirstVisiblePosition() == 0, 5000));

        // The title's left button closes the list and shows the grid again.
        find.findViewById(R.id.title_left_btn).performClick();
        assertTrue(grid.isShown());
        assertFalse(list.isShown());
    }

    /** Job 2: a keyword finds the posts whose text holds it; a tile opens the post's detail. */
    @Test
    public void searchPostsOpensDetail() throws Exception {
        String eve = user("13900800005", "b8Eve", false);
        post(eve, "b8kiwi pie");
        // Two of the three descriptions hold the keyword. Only jam's id is kept, to pick its tile
        // later.
        long jam = post(eve, "b8kiwi jam");
        post(eve, "plain bread");
        // No only() call here. The unusual keyword keeps other tests' topics out of the results.
        user("13900800006", "b8Fay", true);
        FindActivity find = find();

        search(find, "b8kiwi");
        GridView results = find.findViewById(R.id.gv_search2);
        assertTrue(Host.await(() -> topics(results) == 2, 10000));
        assertTrue(results.isShown());
        assertFalse(find.findViewById(R.id.gv_search).isShown());

        // The result order is not assumed, so the index is taken from whichever item has jam's id.
        int at = ((Topic) results.getAdapter().getItem(0)).getId() == jam ? 0 : 1;
        results.getChildAt(at).findViewById(R.id.siv).performClick();
        // The tap only records a start intent. Building the detail from that intent shows the page
        // it would open.
        Intent detail = started();
        assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(PostDetailActivity.class, detail).setup().get();
        assertEquals("b8kiwi jam", ((TextView) shown.findViewById(R.id.text_content)).getText().toString());
    }

    /** Job 3: a name finds users; follow, then unfollow after the confirm, both kept; the avatar opens the profile; cancel returns to the grid. */
    @Test
    public void searchUsersFollowUnfollowAndCancel() throws Exception {
        String gus = user("13900800007", "b8Gus", false);
        user("13900800008", "b8Hal", true);
        FindActivity find = find();
        find.findViewById(R.id.et_search).requestFocus();
        // Clicking tv_post switches the box to user search, as the user-name results and prompts
        // in these tests show.
        find.findViewById(R.id.tv_post).performClick();
        search(find, "b8Gus");
        ListView users = find.findViewById(R.id.xlv_search);
        assertTrue(Host.await(() -> texts(users).contains("b8Gus"), 10000));
        String gusId = id(gus);

        // Skips the list's header views to reach the first user row.
        View row = users.getChildAt(users.getHeaderViewsCount());
        row.findViewById(R.id.iv_follow).performClick();
        // The follower count in the row text reaches 1. The server check with the signed-in token
        // confirms the follow.
        assertTrue(Host.await(() -> texts(users).contains("1粉丝  0赞  -"), 10000));
        assertTrue(Host.call("GET", "users/detail?userId=" + gusId, MyApplication.getAccessToken(), null)
                .getAsJsonObject("data").get("following").getAsBoolean());

        users.getChildAt(users.getHeaderViewsCount()).findViewById(R.id.iv_follow).performClick();
        // The second tap does not unfollow at once; it opens a dialog, and the positive button
        // confirms.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.my_alert_dialog_positive).performClick();
        assertTrue(Host.await(() -> texts(users).contains("0粉丝  0赞  -"), 10000));
        assertFalse(Host.call("GET", "users/detail?userId=" + gusId, MyApplication.getAccessToken(), null)
                .getAsJsonObject("data").get("following").getAsBoolean());

        users.getChildAt(users.getHeaderViewsCount()).findViewById(R.id.iv_avatar).performClick();
        Intent profile = started();
        assertEquals(MineActivity.class.getName(), profile.getComponent().getClassName());
        // The default is true, so this passes only if the intent carries isYourself=false.
        assertFalse(profile.getBooleanExtra("isYourself", true));
        Activity mine = Robolectric.buildActivity(MineActivity.class, profile).setup().get();
        assertEquals("b8Gus", ((TextView) mine.findViewById(R.id.frag_uc_nickname_tv)).getText().toString());

        // The cancel button restores the grid, hides the results and the rl panel, and empties the
        // box.
        find.findViewById(R.id.iv_right_search).performClick();
        assertTrue(find.findViewById(R.id.gv_search).isShown());
        assertFalse(users.isShown());
        assertFalse(find.findViewById(R.id.rl).isShown());
        assertEquals("", ((TextView) find.findViewById(R.id.et_search)).getText().toString());
    }

    /** An empty search shows the code's message and asks nothing; a search without hits shows the empty image. */
    @Test
    public void emptyInputAndNoHits() throws Exception {
        user("13900800009", "b8Ivy", true);
        FindActivity find = find();
        search(find, "");
        // An empty post search shows this prompt, and no results view is awaited.
        assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());
        search(find, "b8nothing");
        assertTrue(Host.await(() -> find.findViewById(R.id.find_no_tiezi).isShown(), 10000));
        assertFalse(find.findViewById(R.id.gv_search2).isShown());

        // In user mode an empty search shows a different prompt, and no hits show their own empty
        // image.
        find.findViewById(R.id.tv_post).performClick();
        search(find, "");
        assertEquals("请输入要搜索的用户名", ShadowToast.getTextOfLatestToast());
        search(find, "b8nobody");
        assertTrue(Host.await(() -> find.findViewById(R.id.find_no_tmen).isShown(), 10000));
        assertFalse(find.findViewById(R.id.xlv_search).isShown());
    }

    /** A post deleted in its detail, opened from the list, leaves the list once the detail has finished. */
    @Test
    public void postDeletedInDetailLeavesTheList() throws Exception {
        String me = user("13900800010", "b8Jo", true);
        post(me, "keep");
        // Both posts belong to the viewer. The deleted one is picked by id because the order is
        // not assumed.
        long gone = post(me, "gone");
        only(me);
        FindActivity find = find();
        GridView grid = find.findViewById(R.id.gv_search);
        ListView list = find.findViewById(R.id.xlv_post);
        int at = ((Topic) grid.getAdapter().getItem(0)).getId() == gone ? 0 : 1;
        grid.getChildAt(at).findViewById(R.id.iv_round).performClick();
        assertTrue(Host.await(() -> list.getChildCount() > 0, 5000));
        // A tap on the row's tv_news opens the post detail, whose intent is taken below.
        list.getChildAt(0).findViewById(R.id.tv_news).performClick();

        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, started()).setup().get();
        detail.findViewById(R.id.iv_more).performClick();
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.lv_menu);
        // The first entry of the menu is the delete item. Its view is built and clicked, then the
        // confirm dialog's positive button is clicked.
        assertEquals("删除", ((MenuItem) menu.getAdapter().getItem(0)).getMenuName());
        menu.getAdapter().getView(0, null, menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.my_alert_dialog_positive).performClick();
        assertTrue(Host.await(detail::isFinishing, 10000));
        // After deleting, the detail finishes with result code 101.
        assertEquals(101, shadowOf(detail).getResultCode());
        // the system hands the detail's result back to the tab's screen that asked for it
        ReflectionHelpers.callInstanceMethod(find, "onActivityResult", from(int.class, 1001), from(int.class, 101),
                from(Intent.class, shadowOf(detail).getResultIntent()));
        // The list keeps only the surviving post, so the count is two: that post plus the footer.
        assertTrue(Host.await(() -> list.getAdapter().getCount() == 2, 10000)); // one post and the footer
        assertEquals("keep", ((Topic) list.getAdapter().getItem(0)).getDescription());
        // The server reports the removed topic as deleted.
        assertTrue(Host.call("GET", "topics/isDelete?topicId=" + gone, me, null).get("data").getAsBoolean());
    }

    /**
     * A full key press, down then up, sent to the tab activity, which passes it on to the current
     * tab.
     */
    static void back(TabActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** BACK leaves the post list for the grid, then the search for the grid, then goes to the home screen. */
    @Test
    public void backStepsOutOfListAndSearchThenHome() throws Exception {
        String kim = user("13900800011", "b8Kim", false);
        post(kim, "b8back");
        String me = user("13900800012", "b8Lu", true);
        only(me, kim);
        FindActivity find = find();
        GridView grid = find.findViewById(R.id.gv_search);
        grid.getChildAt(0).findViewById(R.id.iv_round).performClick();
        assertTrue(find.findViewById(R.id.xlv_post).isShown());
        back(main);
        // The first BACK only leaves the post list.
        assertTrue(grid.isShown());
        assertFalse(find.findViewById(R.id.xlv_post).isShown());

        search(find, "b8back");
        assertTrue(Host.await(() -> topics(find.findViewById(R.id.gv_search2)) == 1, 10000));
        // The second BACK closes the search and restores the grid, and no activity is started.
        back(main);
        assertTrue(grid.isShown());
        assertFalse(find.findViewById(R.id.gv_search2).isShown());
        assertFalse(find.findViewById(R.id.rl).isShown());
        assertNull(started());

        back(main);
        // The third BACK starts a home-screen intent, and the tab activity keeps running.
        Intent home = started();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    /** Posts of a blocked user stay out of the grid and the user out of the search; an anonymous post shows no name. */
    @Test
    public void blockedStayOutAndAnonymousShowsNoName() throws Exception {
        // Both nicknames start with "q8", so one search below can match both; only the block keeps
        // Ned out.
        String mo = user("13900800013", "q8Mo", false), ned = user("13900800014", "q8Ned", false);
        post(mo, "b8seen");
        // An anonymous topic by Mo. Its tile must show the anonymous label and not Mo's name.
        Host.call("POST", "topics/create", mo, "topicType=1&photos=a.jpg&anonymous=true&description=b8hidden");
        post(ned, "b8seen too");
        String me = user("13900800015", "Oz", true);
        only(me, mo, ned);
        // Ned is blocked after only(), so his topic stays out of the grid. The grid holds Mo's two
        // topics.
        Host.call("POST", "users/blocks", me, "followUserId=" + id(ned));
        FindActivity find = find();
        GridView grid = find.findViewById(R.id.gv_search);
        assertEquals(2, topics(grid));
        List<String> shown = texts(grid);
        assertTrue(shown.contains("q8Mo") && shown.contains("匿名"));
        assertFalse(shown.contains("q8Ned"));

        find.findViewById(R.id.et_search).requestFocus();
        find.findViewById(R.id.tv_post).performClick();
        search(find, "q8");
        ListView users = find.findViewById(R.id.xlv_search);
        assertTrue(Host.await(() -> texts(users).contains("q8Mo"), 10000));
        assertFalse(texts(users).contains("q8Ned"));
    }
    /** The network gone (true) or back (false): the proxy setting points at a closed port or at the server again. */
    static void offline(boolean gone) throws Exception {
        // Port 0 makes the system pick a free port. The socket closes when the try block ends, so
        // nothing listens on that port afterwards.
        try (ServerSocket closed = new ServerSocket(0)) {
            // Only the proxy port is switched. For the app's requests to go to the closed port,
            // they must go through the HTTP proxy system properties.
            System.setProperty("http.proxyPort", String.valueOf(gone ? closed.getLocalPort() : Host.server().port()));
        }
    }

    /** A failed discover pull or user search leaves the search tabs working. */
    @Test
    public void failedRequestsLeaveTheTabsWorking() throws Exception {
        String pat = user("13900800016", "b8Pat", false);
        post(pat, "b8fails");
        String me = user("13900800017", "b8Quin", true);
        only(me, pat);
        FindActivity find = find();
        try {
            // The pull's reload is sent to the closed port. A fixed 1500 ms pause lets it fail
            // before the network comes back.
            offline(true);
            pull(find.findViewById(R.id.refreshLayout));
            Host.await(() -> false, 1500); // the grid's request fails
            offline(false);
            find.findViewById(R.id.et_search).requestFocus();
            find.findViewById(R.id.tv_post).performClick();
            search(find, "b8Pat");
            ListView users = find.findViewById(R.id.xlv_search);
            assertTrue(Host.await(() -> texts(users).contains("b8Pat"), 10000));

            offline(true);
            search(find, "b8Quin");
            Host.await(() -> false, 1500); // the user search fails
            offline(false);
            ((TextView) find.findViewById(R.id.et_search)).setText("");
            find.findViewById(R.id.tv_user).performClick();
            search(find, "b8fails");
            GridView results = find.findViewById(R.id.gv_search2);
            assertTrue(Host.await(() -> results.getAdapter() != null && topics(results) == 1, 10000));
        } finally {
            offline(false);
        }
    }

    /** A tile tapped while a pull's first page is still on its way opens the list, which then shows the page. */
    @Test
    public void tileTappedDuringAPullOpensTheList() throws Exception {
        String ray = user("13900800018", "b8Ray", false);
        post(ray, "b8pull");
        String me = user("13900800019", "b8Sam", true);
        only(me, ray);
        FindActivity find = find();
        GridView grid = find.findViewById(R.id.gv_search);
        ListView list = find.findViewById(R.id.xlv_post);
        // The pull's reload is still in progress when the tile is tapped. The list must show the
        // topic once the page arrives.
        pull(find.findViewById(R.id.refreshLayout));
        grid.getChildAt(0).findViewById(R.id.iv_round).performClick();
        assertTrue(list.isShown());
        assertTrue(Host.await(() -> texts(list).contains("b8pull"), 10000));
    }
}
