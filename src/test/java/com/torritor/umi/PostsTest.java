/*
 * Robolectric tests that drive the app's post feed, new-post, detail, comment and burning-post
 * screens against a backend that is started once for the whole class. Each test uses helpers in a
 * fixed order: `user` registers accounts and signs one of them in, `post` uploads a photo and
 * creates a topic, and `feed` hides every user not listed in `ours`, launches the app and waits
 * for the feed list. The helpers `adapter`, `feedList`, `resultToFeed` and `openDetail` all read
 * the static `PostsActivity.instance`, so they work only after `feed` has returned. Server data
 * outlives each test, so each test uses its own phone numbers, and before each test `ours` is
 * cleared and leftover EventBus subscribers are removed.
 */
package com.torritor.umi;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.torritor.umi.activity.BiaojiActivity;
import com.torritor.umi.activity.LocationActivity;
import com.torritor.umi.activity.MainActivity;
import com.torritor.umi.activity.JvbaoActivity;
import com.torritor.umi.activity.PostDetailActivity;
import com.torritor.umi.activity.NewPostActivity;
import com.torritor.umi.activity.PhotoViewActivity;
import com.torritor.umi.activity.PostsActivity;
import com.torritor.umi.adapter.PostsAdapter;
import com.torritor.umi.model.Topic;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lasque.tusdk.geev2.impl.components.TuAlbumActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fixed screen size and density give every test the same viewport, so the number of laid-out
 * rows that `getChildAt` indexes into is the same from run to run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PostsTest {
    /**
     * Runs once before all tests. The server's users and topics therefore stay across tests, which
     * is why each test registers fresh phone numbers and filters its feed through `ours`.
     */
    @BeforeClass
    public static void backend() throws Exception {
        Host.server();
    }

    /** The users of the running test; the server serves the whole test JVM. */
    static final List<String> ours = new ArrayList<>();

    /**
     * Runs before each test, so every test starts with an empty `ours` and no stale EventBus
     * receivers.
     */
    @Before
    public void newTest() {
        // Once this is cleared, `feed` hides the topics of every user registered by earlier tests.
        ours.clear();
        // the screens of earlier tests were never destroyed: they leave the bus as a closed app's would
        java.util.Map<Object, ?> subscribers = ReflectionHelpers.getField(org.greenrobot.eventbus.EventBus.getDefault(), "typesBySubscriber");
        // The keys are copied into a new list first because `unregister` removes entries from the
        // same map; iterating the live key set while removing from it would throw a
        // ConcurrentModificationException.
        for (Object o : new ArrayList<>(subscribers.keySet())) org.greenrobot.eventbus.EventBus.getDefault().unregister(o);
    }

    /** A registered user with a finished profile: {token, id}; signed in on the device when asked. */
    static String[] user(String phone, String nick, boolean signIn) throws Exception {
        // Every test account uses the same password. The returned object carries the token, and
        // `user` then adds the profile to it under "user" so that `signIn` receives both.
        JsonObject data = Host.register(phone, "abc123");
        String token = data.getAsJsonObject("token").get("access_token").getAsString();
        // The nickname and the fixed gender and age complete the profile. The server's answer
        // replaces the user entry, so the id read below is the one the server stored.
        data.add("user", Host.call("POST", "users/detail", token, "nickname=" + nick + "&gender=1&age=22").get("data"));
        // Accounts created with `signIn` false act only as authors or friends on the server and
        // are never the device user. Only the signed-in account's token is later read by `feed`.
        if (signIn) Host.signIn(data);
        // Recording the id keeps this user's topics visible in `feed`. Index 0 of the result is
        // the access token and index 1 is the user id, which the tests pass as followUserId or
        // markUserIds.
        ours.add(data.getAsJsonObject("user").get("id").getAsString());
        return new String[]{token, data.getAsJsonObject("user").get("id").getAsString()};
    }

    /** A photo topic posted as the app does: the object put in the store, then topics/create. */
    static long post(String token, String description, String extra) throws Exception {
        // `System.nanoTime` makes each object key distinct, so repeated posts in one test, such as
        // the twelve in the paging test, never overwrite each other's photo.
        String key = "k" + System.nanoTime() + ".png";
        HttpURLConnection c = (HttpURLConnection) new URL("http://oss.example/" + key).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        // A three-byte body is enough, because the tests only check that the stored object can be
        // fetched again.
        c.getOutputStream().write(new byte[]{1, 2, 3});
        // The upload must succeed before topics/create refers to the key. Otherwise the topic
        // would point at a photo that does not exist.
        assertEquals(200, c.getResponseCode());
        // `extra` is appended unchanged, so callers pass ready-made pairs with a leading
        // ampersand, for example "&aliveTime=15" or "&markUserIds=<id>". The new topic's id is
        // returned for later server checks.
        return Host.call("POST", "topics/create", token, "topicType=1&anonymous=false&photos=" + key
                + "&description=" + description + extra).getAsJsonObject("data").get("id").getAsLong();
    }

    /** The signed-in user's feed, where the topics of other tests' users are hidden (users/unSeeItsTopics). */
    static PostsActivity feed() throws Exception {
        // The token belongs to the device's signed-in user, so a test must call `user(..., true)`
        // before `feed`.
        String token = MyApplication.getAccessToken();
        // An empty search key with a page size of 10000 fetches all known users in one page.
        for (com.google.gson.JsonElement u : Host.call("GET", "users/search?qKey=&page=0&size=10000", token, null).getAsJsonArray("data")) {
            String id = u.getAsJsonObject().get("id").getAsString();
            // Every user not created by the current test is blocked, so this test's feed contains
            // only its own authors' topics, in the order the server returns them.
            if (!ours.contains(id)) Host.call("POST", "users/unSeeItsTopics", token, "blockUserId=" + id);
        }
        Activity main = Start.launch();
        assertTrue(main instanceof MainActivity);
        // Waits up to 10 s until the feed tab exists and its list has an adapter. `adapter()`
        // returns null before that point, which lets the condition poll it without throwing.
        assertTrue(Host.await(() -> PostsActivity.instance != null && adapter() != null, 10000));
        return PostsActivity.instance;
    }

    /**
     * The list adds a header or footer, so `getAdapter` returns a HeaderViewListAdapter. The
     * feed's own adapter is unwrapped from it; the result is null while no adapter is set.
     */
    static PostsAdapter adapter() {
        ListView list = (ListView) PostsActivity.instance.findViewById(R.id.xlv_post);
        return list.getAdapter() == null ? null : (PostsAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void feedNewestFirstPagesAndHidesTabBar() throws Exception {
        // The author follows the signed-in user further down, which produces the single notice
        // that is read later from tv_notice_num.
        String[] author = user("13900700001", "Ann", false);
        for (int i = 1; i <= 12; i++) post(author[0], "p" + i, "");
        String[] me = user("13900700002", "Bob", true);
        Host.call("POST", "users/follow", author[0], "followUserId=" + me[1]);
        PostsActivity feed = feed();
        // Twelve topics exist, but the first page holds 10, newest first: p12 down to p3.
        assertEquals(10, adapter().getCount());
        assertEquals("p12", adapter().getItem(0).getDescription());
        ListView list = (ListView) feed.findViewById(R.id.xlv_post);
        // Selecting row 9, the last one loaded, reaches the end of the list and triggers the next
        // page. That page brings the remaining 2 topics, for a total of 12.
        list.setSelection(9);
        assertTrue(Host.await(() -> adapter().getCount() == 12, 10000));
        View tabs = MainActivity.instance.findViewById(R.id.rl_tabs);
        // An await whose condition is never true serves as a fixed 500 ms pause, so the tab bar
        // can finish reacting to the scroll before its visibility is read.
        Host.await(() -> false, 500);
        assertEquals(View.GONE, tabs.getVisibility());
        assertEquals("1", ((TextView) feed.findViewById(R.id.tv_notice_num)).getText().toString());
        // The new topic exists only on the server until the list is back at the top and pulled to
        // refresh.
        post(author[0], "p13", "");
        list.setSelection(0);
        Host.await(() -> false, 300);
        pull(feed.findViewById(R.id.refreshLayout));
        assertTrue(Host.await(() -> "p13".equals(adapter().getItem(0).getDescription()), 10000));
        Host.await(() -> false, 500);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // A refresh replaces the list with the first page again: p13 down to p4, so the count
        // drops from 12 to 10 and the tab bar shows again.
        assertEquals(10, adapter().getCount());
    }

    /** A finger pulling the view down from its top. */
    static void pull(View v) {
        // All four events share one down time, and their event times are 50 ms apart, so the list
        // sees a single gesture lasting 150 ms.
        long t = android.os.SystemClock.uptimeMillis();
        // The finger goes down at y=20, moves to 80 and then to 700, and lifts at 700. That is a
        // 680 px downward drag at x=100, starting near the top of the view.
        float[] ys = {20, 80, 700, 700};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
    }

    /** The view showing this text (the first found), or null. */
    static View find(View v, String text) {
        // Depth-first search, checking each view before its children, so the first match in layout
        // order wins; the text must match exactly.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Clicks the text in the latest dialog. */
    static void tapInDialog(String text) throws Exception {
        // A short pause lets a dialog that was posted to the looper appear before the latest one
        // is read.
        Host.await(() -> false, 200);
        Dialog d = ShadowDialog.getLatestDialog();
        View v = find(d.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        // Running the main looper lets work posted by the click, such as opening the next dialog
        // or sending a request, start before the caller continues.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when no toast has been shown.
     */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        String s = ShadowToast.getTextOfLatestToast();
        // For a toast built with a custom view, the shadow has no text, so the text is read from
        // that view, which must be a TextView.
        return s != null ? s : ((TextView) t.getView()).getText().toString();
    }

    /**
     * Gives the Robolectric shadow of any activity, so tests can read its started-for-result
     * intents and inject results.
     */
    static org.robolectric.shadows.ShadowActivity sh(Activity a) {
        return org.robolectric.shadow.api.Shadow.extract(a);
    }

    /**
     * Each call takes the next intent the app started from the application's queue and consumes
     * it. Calls must therefore follow the order in which the app started activities.
     */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Checks that the intent targets `type`, then builds that activity with the intent and brings
     * it through setup. The new screen is not linked to the one that started it, so results must
     * be passed back by hand.
     */
    static <A extends Activity> A open(Class<A> type, Intent intent) {
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The device's media store: the pictures it lists to the album. */
    public static class Media extends ContentProvider {
        /**
         * Absolute paths of the files written by `devicePictures`. The list is static, so it holds
         * only the pictures of the latest call.
         */
        static final List<String> pictures = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The URI, selection, arguments and sort order are ignored. Every query returns all
         * pictures in insertion order, one row each, holding the path as that row's single value.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(projection);
            for (String p : pictures) c.addRow(new Object[]{p});
            return c;
        }

        /**
         * The media store is read-only: the type is unknown, and insert, delete and update change
         * nothing and report nothing done.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Replaces the device's pictures with `n` new ones. The album can hold more than a post
     * accepts, which is how the photo test exercises the five-picture limit with six pictures.
     */
    static void devicePictures(int n) throws Exception {
        Media.pictures.clear();
        for (int i = 0; i < n; i++) {
            File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pic" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Each picture is a small 8×8 ARGB bitmap saved as a real PNG, so the album can
                // decode it.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Media.pictures.add(f.getAbsolutePath());
        }
        // Registers `Media` under the MediaStore authority, so the album's queries of the media
        // store reach the list above.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /** The device's decoder reads the recorded 2 s video (Robolectric has none): its size and its middle frame. */
    static void decodes(String video) {
        // These values must be registered under the exact recorded path before the recorder's
        // result is delivered, because the new-post flow reads them as soon as it gets the path.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "96");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "96");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The frame time is in microseconds: 1,000,000 µs is 1 s, the middle of the 2000 ms
        // duration set just above.
        ShadowMediaMetadataRetriever.addFrame(video, 1000000, Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
    }

    /**
     * Sends a plain request and returns its HTTP status code. The tests use it to check that
     * uploaded photos, videos and covers can be fetched.
     */
    static int status(String url) throws Exception {
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    @Test
    public void newPhotoPostTopsTheFeed() throws Exception {
        // The signed-in user follows this friend, which puts the friend on the list of users who
        // can be marked in the post.
        String[] friend = user("13900700011", "Cat", false);
        String[] me = user("13900700012", "Dan", true);
        Host.call("POST", "users/follow", me[0], "followUserId=" + friend[1]);
        devicePictures(6);
        feed();
        // The post button opens a chooser dialog, and the album choice leads to the new-post
        // screen.
        MainActivity.instance.findViewById(R.id.iv_post).performClick();
        tapInDialog("相册");
        NewPostActivity newPost = open(NewPostActivity.class, next());
        // Sending with no picture selected only shows the toast and leaves the screen open.
        newPost.findViewById(R.id.tv_right_btn).performClick();
        assertEquals("请选择图片", toast());
        GridView grid = (GridView) newPost.findViewById(R.id.gv_album);
        // Cell 0 is the add cell, which opens the album.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.siv).performClick();
        TuAlbumActivity album = open(TuAlbumActivity.class, next());
        GridView pictures = (GridView) ((ViewGroup) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Six pictures are clicked but only five stay checked, which shows the album's selection
        // limit.
        for (int i = 0; i < 6; i++) pictures.performItemClick(null, i, i);
        assertEquals(5, pictures.getCheckedItemCount());
        find(album.getWindow().getDecorView(), "完成").performClick();
        // With five photos there are five cells and no add cell. After one photo is deleted below,
        // the count is still five: four photos plus the add cell returning.
        assertEquals(5, grid.getAdapter().getCount());
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.siv).performClick();
        PhotoViewActivity view = open(PhotoViewActivity.class, next());
        view.finish();
        grid.getAdapter().getView(4, null, grid).findViewById(R.id.icon_del).performClick();
        assertEquals(5, grid.getAdapter().getCount()); // four photos and the add cell
        EditText et = (EditText) newPost.findViewById(R.id.et);
        // The typed text is 6 + 151 = 157 characters; the field keeps the first 150, and the
        // counter shows that length against the maximum.
        char[] longText = new char[151];
        Arrays.fill(longText, 'x');
        et.setText("hello " + new String(longText));
        assertEquals(150, et.getText().length());
        assertEquals("150/150", ((TextView) newPost.findViewById(R.id.tv_desc_num)).getText().toString());
        et.setText("my first post");
        newPost.findViewById(R.id.iv_niming).performClick();
        newPost.findViewById(R.id.tv_add).performClick();
        // The place picker is started for a result, so its intent is taken from the new-post
        // screen's for-result queue rather than from `next()`.
        Intent toPlace = shadowOf(newPost).getNextStartedActivityForResult().intent;
        LocationActivity place = open(LocationActivity.class, toPlace);
        ListView places = (ListView) place.findViewById(R.id.place_list);
        // The wait is for more than one entry, and entry 1 is picked, so a real place is chosen
        // rather than whatever sits first. Its shown name is read back later to compare with the
        // topic's address.
        assertTrue(Host.await(() -> places.getAdapter().getCount() > 1, 5000));
        places.performItemClick(places.getAdapter().getView(1, null, places), 1, 1);
        place.findViewById(R.id.tv_right_btn).performClick();
        // The two screens were built separately, so the picker's result code and intent are handed
        // to the new-post screen through `receiveResult`.
        shadowOf(newPost).receiveResult(toPlace, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
        String placeName = ((TextView) newPost.findViewById(R.id.tv_add)).getText().toString();
        newPost.findViewById(R.id.l_biaoji).performClick();
        Intent toMark = shadowOf(newPost).getNextStartedActivityForResult().intent;
        BiaojiActivity mark = open(BiaojiActivity.class, toMark);
        ListView marks = (ListView) mark.findViewById(R.id.xlv);
        // The mark list holds one user, the followed friend. A search on the prefix of that
        // friend's nickname must still find exactly that one user.
        assertTrue(Host.await(() -> marks.getAdapter().getCount() == 1, 5000));
        ((EditText) mark.findViewById(R.id.et_search)).setText("Ca");
        mark.findViewById(R.id.tv_search).performClick();
        assertTrue(Host.await(() -> marks.getAdapter().getCount() == 1, 5000));
        marks.getAdapter().getView(0, null, marks).findViewById(R.id.iv_choose).performClick();
        mark.findViewById(R.id.tv_right_btn).performClick();
        shadowOf(newPost).receiveResult(toMark, shadowOf(mark).getResultCode(), shadowOf(mark).getResultIntent());
        assertEquals("1", ((TextView) newPost.findViewById(R.id.tv_biaoji_num)).getText().toString());
        // Sending closes the screen at once, while the upload continues in the background. The
        // feed then shows the one new topic, since the friend has posted nothing.
        newPost.findViewById(R.id.tv_right_btn).performClick();
        assertTrue(newPost.isFinishing());
        assertTrue(Host.await(() -> adapter().getCount() == 1, 15000));
        Topic top = adapter().getItem(0);
        assertEquals("my first post", top.getDescription());
        assertEquals(4, top.getPhotos().size());
        assertEquals(placeName, top.getDisplayAddress());
        assertEquals(friend[1], top.getMarkUserIds());
        assertTrue(top.isAnonymous());
        // Seen through the friend's token, the anonymous topic's author nickname is the anonymous
        // placeholder instead of the poster's name.
        assertEquals("匿名", topic(friend[0], top.getId()).getAsJsonObject("user").get("nickname").getAsString());
        for (com.torritor.enjoy.model.Photo photo : top.getPhotos()) assertEquals(200, status(photo.getPath()));
        JsonObject notices = Host.call("GET", "messages/byType?type=6", friend[0], null);
        // Marking the friend leaves exactly one message of the queried type in the friend's
        // messages.
        assertEquals(1, notices.getAsJsonArray("data").size());
    }

    @Test
    public void newVideoPostPlaysInTheFeed() throws Exception {
        String token = user("13900700021", "Eve", true)[0];
        feed();
        MainActivity main = MainActivity.instance;
        main.findViewById(R.id.iv_post).performClick();
        tapInDialog("拍摄");
        // The recorder is opened for a result from the main screen, so this intent is taken from
        // the main activity's for-result queue.
        Intent toRecorder = sh(main).getNextStartedActivityForResult().intent;
        Activity recorder = open(com.aliyun.demo.recorder.AliyunVideoRecorder.class, toRecorder);
        // Going back from the recorder without recording returns a result that the main screen
        // reports with the cancel toast.
        recorder.onBackPressed();
        sh(main).receiveResult(toRecorder, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        assertEquals("用户取消录制", toast());
        main.findViewById(R.id.iv_post).performClick();
        tapInDialog("拍摄");
        toRecorder = sh(main).getNextStartedActivityForResult().intent;
        recorder = open(com.aliyun.demo.recorder.AliyunVideoRecorder.class, toRecorder);
        find(recorder.getWindow().getDecorView(), "录制").performClick();
        Intent recorded = shadowOf(recorder).getResultIntent();
        // The decoder data is registered for the recorded file's path before the result is
        // delivered. Delivering the result first would make the new-post screen read a video
        // without size, duration or frame.
        decodes(recorded.getStringExtra("output_path"));
        sh(main).receiveResult(toRecorder, shadowOf(recorder).getResultCode(), recorded);
        NewPostActivity newPost = open(NewPostActivity.class, next());
        ((EditText) newPost.findViewById(R.id.et)).setText("my video");
        newPost.findViewById(R.id.tv_right_btn).performClick();
        // Publishing uploads the video and a cover. The waits allow 15 s, and both stored
        // addresses must answer 200.
        assertTrue(Host.await(() -> adapter().getCount() == 1, 15000));
        Topic top = adapter().getItem(0);
        assertEquals("my video", top.getDescription());
        assertEquals(200, status(top.getVideoUrl()));
        assertEquals(200, status(top.getCover()));
        ListView list = (ListView) PostsActivity.instance.findViewById(R.id.xlv_post);
        View row = list.getChildAt(0);
        // Tapping start counts one play on the topic, and the row's play-count text shows it.
        row.findViewById(R.id.start).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(Host.await(() -> "1次播放".equals(((TextView) row.findViewById(R.id.tv_play)).getText().toString()), 5000));
        // The dialog is confirmed only when it is an AlertDialog that is still showing, because an
        // earlier test in the same run may already have answered it.
        Dialog mobileData = ShadowDialog.getLatestDialog(); // asked once a run: playing on mobile data
        if (mobileData instanceof android.app.AlertDialog && mobileData.isShowing())
            ((android.app.AlertDialog) mobileData).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Host.await(() -> false, 1000);
        assertEquals(1, ((com.torritor.umi.widget.UingVideoPlayer) row.findViewById(R.id.video)).currentState); // preparing the served video
        // The server's clickNum rises to 1 for the single tap on start.
        assertEquals(1, Host.call("GET", "topics?topicId=" + top.getId(), token, null).getAsJsonObject("data").get("clickNum").getAsInt());
    }

    /**
     * Valid only after `feed`, since it reads the current feed activity.
     */
    static ListView feedList() {
        return (ListView) PostsActivity.instance.findViewById(R.id.xlv_post);
    }

    /** The feed row's comment count opens the post's detail. */
    static PostDetailActivity openDetail(int row) {
        // The child index is the position among the rows laid out on screen, which equals the
        // topic's index while the list is scrolled to the top.
        feedList().getChildAt(row).findViewById(R.id.tv_news).performClick();
        return open(PostDetailActivity.class, next());
    }

    /**
     * Reads the text of a TextView on the given screen, for example the detail's content or its
     * like count.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A finger tapping a child view of a RecyclerView row. */
    static void tap(View rv, View child) {
        // The tap is sent to the RecyclerView itself so that its item touch handling sees it,
        // rather than calling `performClick` on the child.
        int[] rvAt = new int[2], at = new int[2];
        rv.getLocationOnScreen(rvAt);
        child.getLocationOnScreen(at);
        // The child's screen position minus the list's, plus half the child's size, gives the
        // child's centre in list coordinates. For example, a list at (0,100) and an 80×20 child at
        // (40,300) give (80,210).
        float x = at[0] - rvAt[0] + child.getWidth() / 2f, y = at[1] - rvAt[1] + child.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The down and up events are 50 ms apart, short enough to count as a tap; the looper then
        // runs the work the tap posted.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void detailCountsLikesReportsAndReturnsToTheFeed() throws Exception {
        String[] author = user("13900700031", "Fay", false);
        long id = post(author[0], "look", "");
        String token = user("13900700032", "Gus", true)[0];
        feed();
        PostDetailActivity detail = openDetail(0);
        assertEquals("look", text(detail, R.id.text_content));
        assertEquals("Fay", text(detail, R.id.tv_name));
        ViewPager pager = (ViewPager) detail.findViewById(R.id.adv_pager);
        // The topic was posted with one photo, so the pager has one page. Tapping it raises the
        // view count shown on the screen.
        assertEquals(1, pager.getAdapter().getCount());
        pager.getChildAt(0).performClick();
        assertEquals("1次浏览", text(detail, R.id.tv_play));
        // Three taps toggle the like on, off and on again, and each state is checked against the
        // server: liked true, then likeNum 0. The later clickNum of 1 comes from the single photo
        // tap, not from the likes.
        detail.findViewById(R.id.tv_good).performClick();
        assertTrue(Host.await(() -> "1".equals(text(detail, R.id.tv_good)), 5000));
        assertTrue(topic(token, id).get("liked").getAsBoolean());
        detail.findViewById(R.id.tv_good).performClick();
        assertTrue(Host.await(() -> "0".equals(text(detail, R.id.tv_good)), 5000));
        assertEquals(0, topic(token, id).get("likeNum").getAsInt());
        detail.findViewById(R.id.tv_good).performClick();
        assertTrue(Host.await(() -> "1".equals(text(detail, R.id.tv_good)), 5000));
        assertEquals(1, topic(token, id).get("clickNum").getAsInt());

        detail.findViewById(R.id.iv_more).performClick();
        tapInDialog("举报");
        JvbaoActivity report = open(JvbaoActivity.class, next());
        // Reporting with no text only shows the toast. With text, the report screen shows the
        // success toast, closes, and the server records the report against the author's id.
        report.findViewById(R.id.tv_jvbao).performClick();
        assertEquals("请输入举报内容", toast());
        ((EditText) report.findViewById(R.id.et)).setText("spam");
        report.findViewById(R.id.tv_jvbao).performClick();
        assertTrue(Host.await(() -> "举报成功".equals(toast()), 5000));
        assertTrue(report.isFinishing());
        assertTrue(Host.server.reported(author[1], "spam"));

        detail.findViewById(R.id.title_left_btn).performClick();
        // Leaving the detail sets result code 102. `resultToFeed` hands that code to the feed,
        // which then shows the like count of 1 in its row.
        assertEquals(102, shadowOf(detail).getResultCode());
        resultToFeed(shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals("1", ((TextView) feedList().getChildAt(0).findViewById(R.id.tv_good)).getText().toString());
    }

    /** The detail's result reaches the feed as on a device: the tab host (an ActivityGroup) hands it to the tab that asked. */
    static void resultToFeed(int resultCode, Intent data) {
        // The feed tab's `onActivityResult` is called by reflection with request code 1001 and the
        // detail's result. This stands in for the tab host passing the result on, which does not
        // happen for screens built separately.
        ReflectionHelpers.callInstanceMethod(PostsActivity.instance, "onActivityResult", ReflectionHelpers.ClassParameter.from(int.class, 1001),
                ReflectionHelpers.ClassParameter.from(int.class, resultCode), ReflectionHelpers.ClassParameter.from(Intent.class, data));
        // Running the looper for 100 ms lets the feed redraw its row before the caller reads it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /**
     * Reads the topic as the given token's user sees it, so fields such as liked depend on whose
     * token is passed.
     */
    static JsonObject topic(String token, long id) throws Exception {
        return Host.call("GET", "topics?topicId=" + id, token, null).getAsJsonObject("data");
    }

    /**
     * The first tab's title carries the comment count. The tests wait on that text to know that a
     * sent or deleted comment has been applied.
     */
    static String tabTitle(PostDetailActivity d) {
        return d.tab_fragment_title.getTabAt(0).getText().toString();
    }

    /** The comment box at the bottom of the detail: opened, typed in and sent. */
    static void comment(PostDetailActivity d, String text) {
        d.findViewById(R.id.comment_layout).performClick();
        d.commentDiloag.getEtCommentConetnt().setText(text);
        d.commentDiloag.textView.performClick();
    }

    /**
     * Runs the looper for 100 ms first, so that adapter changes have been laid out before rows are
     * read.
     */
    static RecyclerView comments(PostDetailActivity d) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        return (RecyclerView) d.findViewById(R.id.id_listview);
    }

    /**
     * Uses the "total" field of the server's answer rather than the size of the returned page.
     */
    static int commentCount(String token, long id) throws Exception {
        return Host.call("GET", "topics/comments?topicId=" + id, token, null).get("total").getAsInt();
    }

    @Test
    public void commentsAddBurnReplyDeleteAndProfile() throws Exception {
        String[] author = user("13900700041", "Hal", false);
        long id = post(author[0], "talk", "");
        // The author adds one non-burning comment before the signed-in user opens the detail, so
        // the count starts at 1.
        Host.call("POST", "topics/comments", author[0], "topicId=" + id + "&comment={\"content\":\"first\"}&burnable=false");
        String token = user("13900700042", "Ivy", true)[0];
        feed();
        PostDetailActivity detail = openDetail(0);
        assertTrue(Host.await(() -> "评论 1".equals(tabTitle(detail)), 5000));
        comment(detail, "second");
        assertTrue(Host.await(() -> "评论 2".equals(tabTitle(detail)), 5000));
        // The burn switch is turned on before the second comment is sent, so only "burn me" is
        // burnable.
        detail.findViewById(R.id.fenshao).performClick();
        comment(detail, "burn me");
        assertTrue(Host.await(() -> "评论 3".equals(tabTitle(detail)), 5000));
        // The server lists comments newest first, so entry 0 is the comment just sent.
        JsonObject newest = Host.call("GET", "topics/comments?topicId=" + id, token, null).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("burn me", newest.get("content").getAsString());
        assertTrue(newest.get("burnable").getAsBoolean());
        RecyclerView list = comments(detail);
        assertEquals(3, list.getAdapter().getItemCount());
        // Row 0 is the newest comment, the burnable one, and its text is shown in red.
        assertEquals(android.graphics.Color.RED, ((TextView) list.getChildAt(0).findViewById(R.id.tv_content)).getCurrentTextColor());

        // Row 2 is the oldest comment, the author's. Tapping its name fills the comment box with a
        // reply prefix made of the author's nickname and a trailing space.
        View hers = list.getChildAt(2);
        tap(list, hers.findViewById(R.id.tv_name));
        assertEquals("@Hal ", detail.commentDiloag.getEtCommentConetnt().getText().toString());
        detail.commentDiloag.textView.performClick();
        assertTrue(Host.await(() -> "评论 4".equals(tabTitle(detail)), 5000));
        assertEquals(4, commentCount(token, id));

        // The reply just sent now sits at the top. Tapping its content and choosing delete lowers
        // the count from 4 to 3.
        tap(list, comments(detail).getChildAt(0).findViewById(R.id.tv_content));
        tapInDialog("删除");
        assertTrue(Host.await(() -> "评论 3".equals(tabTitle(detail)), 5000));
        assertEquals(3, commentCount(token, id));

        // The avatar of the author's comment opens a profile screen, and the intent carries the
        // author's User object under "User".
        tap(list, comments(detail).getChildAt(2).findViewById(R.id.iv_avatar));
        Intent profile = next();
        assertEquals(com.torritor.umi.activity.MineActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("Hal", ((com.torritor.umi.model.User) profile.getSerializableExtra("User")).getNickname());
    }

    @Test
    public void authorCardFollowsMessagesAndOpensHome() throws Exception {
        String[] author = user("13900700051", "Jo", false);
        post(author[0], "card", "");
        String token = user("13900700052", "Kim", true)[0];
        feed();
        PostDetailActivity detail = openDetail(0);
        // The avatar opens a card dialog. Its tv1 toggles following; unfollowing asks for
        // confirmation first, and each state is checked on the server.
        detail.findViewById(R.id.iv_avatar).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        TextView follow = (TextView) card.findViewById(R.id.tv1);
        follow.performClick();
        assertTrue(Host.await(() -> "已关注".equals(follow.getText().toString()), 5000));
        assertTrue(Host.call("GET", "users/detail?userId=" + author[1], token, null).getAsJsonObject("data").get("following").getAsBoolean());
        follow.performClick();
        tapInDialog("确定");
        assertTrue(Host.await(() -> "关注".equals(follow.getText().toString()), 5000));
        assertFalse(Host.call("GET", "users/detail?userId=" + author[1], token, null).getAsJsonObject("data").get("following").getAsBoolean());

        // Opening the chat creates a conversation whose target id is the author's registration
        // phone number rather than the user id returned by `user`.
        card.findViewById(R.id.tv3).performClick();
        Intent chat = next();
        Activity conversation = Robolectric.buildActivity(io.rong.imkit.ConversationActivity.class, chat).setup().get();
        // The input field is taken to be the first child of the send button's parent.
        View send = find(conversation.getWindow().getDecorView(), "发送");
        ((EditText) ((ViewGroup) send.getParent()).getChildAt(0)).setText("hello Jo");
        send.performClick();
        assertEquals("13900700051", io.rong.imkit.RongIM.getInstance().getConversationList().get(0).getTargetId());
        detail.findViewById(R.id.iv_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv4).performClick();
        Intent home = next();
        assertEquals(com.torritor.umi.activity.MineActivity.class.getName(), home.getComponent().getClassName());
        // The default here is true, so reading false shows that the intent explicitly sets the
        // extra to false for another user's home.
        assertFalse(home.getBooleanExtra("isYourself", true));
    }

    @Test
    public void myPostFromANoticeTakesCommentsAndIsDeleted() throws Exception {
        String[] me = user("13900700061", "Lu", true);
        String[] friend = user("13900700062", "Max", false);
        // Marking the signed-in user on the friend's topic sends that user a message. Its id is
        // then passed with the topic id, as when the detail is opened from that message.
        long id = post(friend[0], "see you", "&markUserIds=" + me[1]);
        long messageId = Host.call("GET", "messages/byType?type=6", me[0], null).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsLong();
        feed();
        Intent fromNotice = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class).putExtra("topicId", id).putExtra("messageId", messageId);
        PostDetailActivity marked = open(PostDetailActivity.class, fromNotice);
        assertTrue(Host.await(() -> marked.findViewById(R.id.text_content) != null && "see you".equals(text(marked, R.id.text_content)), 5000));
        // Opening the detail with a messageId makes the server mark that message as read, which is
        // awaited rather than assumed.
        assertTrue(Host.await(() -> Host.call("GET", "messages/byType?type=6", me[0], null).getAsJsonArray("data").get(0).getAsJsonObject().get("read").getAsBoolean(), 5000));
        marked.finish();

        long mine = post(me[0], "mine", "");
        // The new topic appears only after a pull to refresh. As the newest topic it becomes row
        // 0, ahead of the friend's.
        pull(PostsActivity.instance.findViewById(R.id.refreshLayout));
        assertTrue(Host.await(() -> adapter().getCount() == 2 && adapter().getItem(0).getId() == mine, 5000));
        PostDetailActivity detail = openDetail(0);
        assertTrue(Host.await(() -> "评论 0".equals(tabTitle(detail)), 5000));
        comment(detail, "one");
        assertTrue(Host.await(() -> "评论 1".equals(tabTitle(detail)), 5000));
        comment(detail, "two");
        assertTrue(Host.await(() -> "评论 2".equals(tabTitle(detail)), 5000));
        assertEquals(2, commentCount(me[0], mine));

        // Deleting one's own topic goes through the more menu and a confirmation. The detail then
        // closes with result code 101, and the feed, given that code, drops the topic and keeps
        // only the friend's.
        detail.findViewById(R.id.iv_more).performClick();
        tapInDialog("删除");
        tapInDialog("确定");
        assertTrue(Host.await(() -> detail.isFinishing(), 5000));
        assertEquals(101, shadowOf(detail).getResultCode());
        resultToFeed(101, shadowOf(detail).getResultIntent());
        assertTrue(Host.await(() -> adapter().getCount() == 1 && adapter().getItem(0).getId() == id, 10000));
        assertEquals(1, Host.call("GET", "topics/list?page=0&size=10", me[0], null).get("total").getAsInt());
    }

    @Test
    public void aBurningPostClosesItsDetail() throws Exception {
        String[] author = user("13900700071", "Ned", false);
        // A lifetime of 15 is passed with the topic; the detail is expected to close by itself
        // within the 20 s wait, with result code 103.
        post(author[0], "soon gone", "&aliveTime=15");
        user("13900700072", "Oda", true);
        feed();
        PostDetailActivity detail = openDetail(0);
        assertTrue(Host.await(() -> detail.isFinishing(), 20000));
        assertEquals(103, shadowOf(detail).getResultCode());
    }

    @Test
    public void feedRowActions() throws Exception {
        String[] author = user("13900700081", "Pia", false);
        long id = post(author[0], "row", "");
        String[] me = user("13900700082", "Quin", true);
        // The user's own topic is newest, so it is row 0 and the author's topic is row 1. The
        // like, follow and report actions below all act on row 1.
        post(me[0], "own", "");
        feed();
        ListView list = feedList();
        View row = list.getChildAt(1);
        row.findViewById(R.id.tv_good).performClick();
        assertTrue(Host.await(() -> adapter().getItem(1).isLiked(), 5000));
        assertEquals(1, topic(me[0], id).get("likeNum").getAsInt());
        // The adapter's item changes before the row is redrawn, so the looper runs for 100 ms
        // before the row's count is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals("1", ((TextView) list.getChildAt(1).findViewById(R.id.tv_good)).getText().toString());
        ((ViewPager) list.getChildAt(1).findViewById(R.id.adv_pager)).getChildAt(0).performClick();
        assertEquals("1次浏览", ((TextView) list.getChildAt(1).findViewById(R.id.tv_play)).getText().toString());
        // Tapping the row's photo opens the photo viewer with the photo paths in "ParcelList". The
        // first path equals the topic's first photo, and the view is counted on the server as
        // clickNum 1.
        assertEquals(adapter().getItem(1).getPhotos().get(0).getPath(), open(PhotoViewActivity.class, next()).getIntent().getStringArrayListExtra("ParcelList").get(0));
        assertTrue(Host.await(() -> topic(me[0], id).get("clickNum").getAsInt() == 1, 5000));

        list.getChildAt(1).findViewById(R.id.iv_more).performClick();
        tapInDialog("关注");
        assertTrue(Host.await(() -> adapter().getItem(1).getUser().isFollowing(), 5000));
        assertTrue(Host.call("GET", "users/detail?userId=" + author[1], me[0], null).getAsJsonObject("data").get("following").getAsBoolean());
        list.getChildAt(1).findViewById(R.id.iv_more).performClick();
        // Unfollowing from the row menu needs a confirmation, while following does not.
        tapInDialog("取消关注");
        tapInDialog("确定");
        assertTrue(Host.await(() -> !adapter().getItem(1).getUser().isFollowing(), 5000));
        assertFalse(Host.call("GET", "users/detail?userId=" + author[1], me[0], null).getAsJsonObject("data").get("following").getAsBoolean());

        list.getChildAt(1).findViewById(R.id.iv_more).performClick();
        tapInDialog("举报");
        JvbaoActivity report = open(JvbaoActivity.class, next());
        ((EditText) report.findViewById(R.id.et)).setText("rude");
        report.findViewById(R.id.tv_jvbao).performClick();
        assertTrue(Host.await(() -> "举报成功".equals(toast()), 5000));
        assertTrue(Host.server.reported(author[1], "rude"));

        // Row 0 is the user's own topic, so its menu offers delete. After confirmation only the
        // author's topic remains, both in the feed and on the server.
        list.getChildAt(0).findViewById(R.id.iv_more).performClick();
        tapInDialog("删除");
        tapInDialog("确定");
        assertTrue(Host.await(() -> adapter().getCount() == 1 && adapter().getItem(0).getId() == id, 10000));
        assertEquals(1, Host.call("GET", "topics/list?page=0&size=10", me[0], null).get("total").getAsInt());
    }

    @Test
    public void aVideoWithoutPlayUrlAsksPlayInfo() throws Exception {
        String[] author = user("13900700091", "Ray", false);
        // The video topic is created directly with a content key and a cover, without an upload,
        // so the feed item arrives with no video URL.
        Host.call("POST", "topics/create", author[0], "topicType=2&anonymous=false&content=vid91&cover=c91.png&description=v");
        user("13900700092", "Sue", true);
        feed();
        View row = feedList().getChildAt(0);
        assertEquals(null, adapter().getItem(0).getVideoUrl());
        row.findViewById(R.id.start).performClick();
        // Tapping start with no video URL makes the app request the play info. The play address
        // built from the content key is stored on the item, and one play is counted.
        assertTrue(Host.await(() -> "http://images.example/vid91".equals(adapter().getItem(0).getPlayUrls()), 5000));
        assertTrue(Host.await(() -> "1次播放".equals(((TextView) row.findViewById(R.id.tv_play)).getText().toString()), 5000));
    }

    @Test
    public void leavingANewPostAsksFirst() throws Exception {
        user("13900700101", "Tom", true);
        feed();
        // The new-post screen is built directly with topic type 1, skipping the chooser dialog.
        NewPostActivity newPost = Robolectric.buildActivity(NewPostActivity.class, new Intent().putExtra("topicType", 1)).setup().get();
        newPost.findViewById(R.id.title_left_btn).performClick();
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "你还没有发送哦~是否要退出？"));
        // Going back asks first. Choosing no keeps the screen open, and choosing ok closes it.
        tapInDialog(newPost.getString(R.string.no));
        assertFalse(newPost.isFinishing());
        newPost.findViewById(R.id.title_left_btn).performClick();
        tapInDialog(newPost.getString(R.string.ok));
        assertTrue(newPost.isFinishing());
    }

    /** A feed video shown fullscreen takes taps: its start asks the play address as the row's own does. */
    @Test
    public void fullscreenVideoTakesTaps() throws Exception {
        String[] author = user("13900700151", "Una", false);
        Host.call("POST", "topics/create", author[0], "topicType=2&anonymous=false&content=vid111&cover=c111.png&description=v");
        user("13900700152", "Val", true);
        feed();
        // The fullscreen player is found in the feed activity by the player library's fullscreen
        // id, and its own start button is tapped.
        feedList().getChildAt(0).findViewById(R.id.fullscreen).performClick();
        PostsActivity.instance.findViewById(fm.jiecao.jcvideoplayer_lib.JCVideoPlayer.FULLSCREEN_ID).findViewById(R.id.start).performClick();
        assertTrue(Host.await(() -> "http://images.example/vid111".equals(adapter().getItem(0).getPlayUrls()), 5000));
    }

    /** Runs the main looper, frames included, until the condition holds. */
    static boolean frames(java.util.concurrent.Callable<Boolean> condition, long millis) throws Exception {
        // Unlike a plain await, each poll first runs 20 ms of the main looper. Delayed posts and
        // frame callbacks, such as countdowns and redraws, therefore progress while the condition
        // is checked.
        return Host.await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            return condition.call();
        }, millis);
    }

    @Test
    public void recycledFeedRowsShowTheirOwnPost() throws Exception {
        String[] author = user("13900700111", "Uma", false);
        for (int i = 1; i <= 5; i++) post(author[0], "plain" + i, "");
        user("13900700112", "Vic", true);
        // The burning topic and then the anonymous one are created last, so the anonymous topic is
        // row 0 and the burning one is row 1.
        post(author[0], "burns", "&aliveTime=20");
        Host.call("POST", "topics/create", author[0], "topicType=1&anonymous=true&photos=kanon.png&description=anon");
        feed();
        ListView list = feedList();
        // The wait allows 40 s for the lifetime of 20 to run out, until row 1 shows its iv_video
        // marker.
        assertTrue(frames(() -> list.getChildCount() > 1 && list.getChildAt(1).findViewById(R.id.iv_video).getVisibility() == View.VISIBLE, 40000)); // burnt
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_addr).getVisibility()); // anonymous
        // Counts the rows of plain topics that are checked, so the final assertion can show that
        // at least one was seen.
        int rows = 0;
        // 40 steps of 300 px scroll through up to 12,000 px, far past the end of this short list.
        // The rows that showed the anonymous and burnt topics are reused for plain ones and must
        // show an address and no marker.
        for (int step = 0; step < 40; step++) { // down to the end: their rows come back for plain posts
            list.scrollListBy(300);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Rows without tv_addr, such as a footer, and rows of other topics are skipped.
                if (row.findViewById(R.id.tv_addr) == null || !((TextView) row.findViewById(R.id.tv_title)).getText().toString().startsWith("plain")) continue;
                assertEquals(View.VISIBLE, row.findViewById(R.id.tv_addr).getVisibility());
                assertEquals(View.GONE, row.findViewById(R.id.iv_video).getVisibility());
                rows++;
            }
        }
        assertTrue(rows > 0);
    }

    @Test
    public void postsOfALaterPageBurnAfterTheFirstPageBurnt() throws Exception {
        String[] author = user("13900700121", "Wes", false);
        // The order on the server is "later", then ten "stays", then ten "soon" topics. Newest
        // first, the first page is soon10 down to soon1.
        post(author[0], "later", "&aliveTime=50");
        for (int i = 1; i <= 10; i++) post(author[0], "stays" + i, "");
        user("13900700122", "Xia", true);
        for (int i = 1; i <= 10; i++) post(author[0], "soon" + i, "&aliveTime=20");
        feed();
        assertEquals("soon10", adapter().getItem(0).getDescription());
        // Waits until all ten topics of the first page have burnt on the device, polling with
        // frames so that their countdowns run.
        assertTrue(frames(() -> {
            for (int i = 0; i < 10; i++) if (!adapter().getItem(i).isFenshao()) return false;
            return true;
        }, 40000));
        // A fixed 1.5 s pause, so that the burnt topics have also been removed on the server
        // before the next page is requested.
        Host.await(() -> false, 1500); // gone on the server too
        feedList().setSelection(9);
        // With the ten burnt topics gone, the server has eleven left: stays10 to stays1, then
        // "later". Page 1 of size 10 starts at offset 10, which is "later" alone, so the list
        // grows from 10 to 11 items.
        assertTrue(frames(() -> adapter().getCount() == 11, 10000));
        assertEquals("later", adapter().getItem(10).getDescription());
        // The topic from the later page gets its own countdown and burns within the 50 s wait.
        assertTrue(frames(() -> adapter().getItem(10).isFenshao(), 50000));
    }

    @Test
    public void aBurningPostsPhotoOpensAtThePageShown() throws Exception {
        String[] author = user("13900700131", "Yul", false);
        post(author[0], "one", "&aliveTime=300");
        Host.call("POST", "topics/create", author[0], "topicType=1&anonymous=false&photos=kb1.png,kb2.png&description=two&aliveTime=300");
        user("13900700132", "Zoe", true);
        feed();
        org.robolectric.android.controller.ActivityController<com.torritor.umi.activity.FirePostActivity> screen =
                Robolectric.buildActivity(com.torritor.umi.activity.FirePostActivity.class).setup();
        Activity fire = screen.get();
        ListView list = (ListView) fire.findViewById(R.id.vg_post);
        assertTrue(frames(() -> list.getAdapter() != null && list.getChildCount() >= 2, 10000));
        ViewPager pager = null;
        // The row whose pager has two pages is the two-photo topic. Its second page is selected
        // and tapped, and the viewer must open with currentPosition 1.
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewPager p = (ViewPager) list.getChildAt(i).findViewById(R.id.adv_pager);
            if (p != null && p.getAdapter().getCount() == 2) pager = p;
        }
        assertNotNull(pager);
        pager.setCurrentItem(1, false);
        pager.getChildAt(1).performClick();
        assertEquals(1, open(PhotoViewActivity.class, next()).getIntent().getIntExtra("currentPosition", -1));
        // The countdown thread is read from the adapter before the screen is destroyed, so the
        // test can check afterwards that it stopped.
        Thread worker = ((com.torritor.umi.adapter.FirePostsAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).thread;
        screen.pause().stop().destroy(); // leaving the screen ends its countdowns
        // Waits up to 5 s for the thread to end after the screen is destroyed.
        worker.join(5000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void aLikeTheServerRefusesIsNotShown() throws Exception {
        String[] author = user("13900700141", "Abe", false);
        long id = post(author[0], "gone", "");
        user("13900700142", "Bea", true);
        feed();
        // The topic is deleted on the server after the feed has loaded it, so the row is still
        // shown while the like request fails.
        Host.call("POST", "topics/delete", author[0], "topicId=" + id);
        feedList().getChildAt(0).findViewById(R.id.tv_good).performClick();
        // A fixed 2 s pause for the server's answer, then 100 ms of looper time for any redraw,
        // before checking that the row shows neither a like nor a count change.
        Host.await(() -> false, 2000);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertFalse(adapter().getItem(0).isLiked());
        assertEquals("0", ((TextView) feedList().getChildAt(0).findViewById(R.id.tv_good)).getText().toString());
    }

    /** A notice's post deleted meanwhile: its empty detail comes back from another screen and leaves by back; a shown post's timer thread ends with its screen. */
    @Test
    public void detailOfADeletedPostReturnsAndLeaves() throws Exception {
        user("13900700161", "Ula", true);
        String[] friend = user("13900700162", "Vin", false);
        long gone = post(friend[0], "gone", ""), kept = post(friend[0], "kept", "");
        Host.call("POST", "topics/delete", friend[0], "topicId=" + gone);
        // The toast count is read before the detail is opened, so the wait below detects the toast
        // that comes after it.
        int toasts = ShadowToast.shownToastCount();
        ActivityController<PostDetailActivity> empty = Robolectric.buildActivity(PostDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class).putExtra("topicId", gone)).setup();
        assertTrue(Host.await(() -> ShadowToast.shownToastCount() > toasts, 10000)); // the server's answer: the post is gone
        // Pausing, stopping and then restarting up to resume stands in for returning from another
        // screen to the empty detail.
        empty.pause().stop().restart().start().resume();
        // A full back key press, down then up, must close the empty detail.
        empty.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        empty.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(empty.get().isFinishing());

        ActivityController<PostDetailActivity> shown = Robolectric.buildActivity(PostDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class).putExtra("topicId", kept)).setup();
        // The detail of an existing topic creates its timer thread only after the topic has
        // loaded, so the field is polled until it is set.
        assertTrue(Host.await(() -> ReflectionHelpers.getField(shown.get(), "handlerThread") != null, 10000));
        Thread timer = ReflectionHelpers.getField(shown.get(), "handlerThread");
        shown.pause().stop().destroy();
        // After the screen is destroyed, its timer thread must end within 5 s.
        timer.join(5000);
        assertFalse(timer.isAlive());
    }
}
