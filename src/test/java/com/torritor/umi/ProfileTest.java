/*
 * Drives the app's profile screens under Robolectric and checks each result both on screen and on
 * the backend. Host.server() is called once for the whole class, not per test, so each test
 * registers phone numbers that no other test uses. The helpers form two layers. account, get,
 * post, user and photos call the backend with a user's token. open, started, deliver, menu,
 * confirm and texts steer screens, dialogs and intents. A typical test seeds users, follows, posts
 * or photos, signs in, and opens the profile tab or another user's profile. It then taps views and
 * polls with Host.await until the screen and the backend agree. Started screens are read in order
 * from the application's queue of started intents, so every click that starts a screen is followed
 * by started() before the next one is read.
 */
package com.torritor.umi;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torritor.umi.activity.EditInformationActivity;
import com.torritor.umi.activity.FollowingActivity;
import com.torritor.umi.activity.MineActivity;
import com.torritor.umi.activity.PhotoViewActivity;
import com.torritor.umi.adapter.MinePhotoAdapter;
import com.torritor.umi.fragment.MineGridFragment;
import com.torritor.umi.fragment.MinePostsFragment;
import com.torritor.umi.model.User;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.lasque.tusdk.geev2.impl.components.TuAlbumActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Form body shared by every account. It ends with an empty nickname= so callers append the
     * nickname and any further fields. For example, DETAILS + "Yun&signature=hello" sends nickname
     * Yun plus signature hello.
     */
    static final String DETAILS = "gender=0&age=25&birthday=2001-05-01&country=中国&city=北京&avatar=a.png&nickname=";

    /**
     * Runs once, before the first test of the class, so all tests share whatever Host.server()
     * sets up.
     */
    @BeforeClass
    public static void backend() throws Exception {
        Host.server();
    }

    /** Registers a phone number and fills in its profile; returns the token and the user. */
    static JsonObject account(String phone, String details) throws Exception {
        // Registers with a fixed password. The returned object carries the token that token()
        // reads.
        JsonObject data = Host.register(phone, "abc123");
        // Stores the data part of the details reply under user, which is where id() and profileOf
        // look for the user.
        data.add("user", Host.call("POST", "users/detail", token(data), details).get("data"));
        return data;
    }

    static String token(JsonObject data) {
        // Reads token.access_token from the register reply. If either part is missing, the call
        // fails with an exception.
        return data.getAsJsonObject("token").get("access_token").getAsString();
    }

    static String id(JsonObject data) {
        return data.getAsJsonObject("user").get("id").getAsString();
    }

    /**
     * Returns the whole reply, not just data, so callers can read total or data as they need. No
     * body is sent.
     */
    static JsonObject get(JsonObject who, String path) throws Exception {
        return Host.call("GET", path, token(who), null);
    }

    static void post(JsonObject who, String path, String form) throws Exception {
        // Fails the test unless the reply has success set to true. The rest of the reply is
        // dropped.
        assertTrue(Host.call("POST", path, token(who), form).get("success").getAsBoolean());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Intent started() {
        // Removes and returns the oldest started intent that has not yet been read, or null when
        // none is left. Each call consumes one intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static <A extends Activity> A open(Class<A> type, Intent intent) {
        // Checks that the intent targets this class before building the activity. setup() then
        // takes the activity through create, start and resume.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Signs in, starts the app and opens tab 4 ("我"); waits for the header to load. */
    static MineActivity myProfile(JsonObject data) throws Exception {
        // Sign-in comes first so that the launched app opens as this user.
        Host.signIn(data);
        return profileTab();
    }

    static MineActivity profileTab() throws Exception {
        // Launches the app, switches to the fifth tab (index 4) and takes the activity that tab
        // hosts as the profile screen.
        TabActivity main = (TabActivity) Start.launch();
        main.getTabHost().setCurrentTab(4);
        return loaded((MineActivity) main.getLocalActivityManager().getCurrentActivity());
    }

    static MineActivity loaded(final MineActivity mine) throws Exception {
        // Treats the header as loaded once the signature view has any text. An empty signature
        // still shows placeholder text, so this also works for users without one. Polls for up to
        // 10000 ms.
        assertTrue(Host.await(() -> mine.findViewById(R.id.tv_sign) != null && text(mine, R.id.tv_sign).length() > 0, 10000));
        return mine;
    }

    /** Hands an activity's result to the screen that asked for it (under Robolectric a tab's screen has no parent). */
    static void deliver(Activity screen, int requestCode, int resultCode, Intent data) {
        // Calls Activity's non-public dispatchActivityResult through reflection. With a null who,
        // the framework hands the result to the activity's own result handling, using these codes.
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "dispatchActivityResult",
                ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, requestCode), ClassParameter.from(int.class, resultCode),
                ClassParameter.from(Intent.class, data), ClassParameter.from(String.class, "test"));
    }

    /** Taps the row of the open ActionDialog that shows this text. */
    static void menu(String name) {
        // Each row is built fresh with getView because the dialog's list is never laid out. The
        // first row whose visible texts contain the name is clicked, and any later matches are
        // ignored.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_menu);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(name)) {
                row.performClick();
                return;
            }
        }
        // Reached only when no row matches. The message lists what the list view itself yields.
        throw new AssertionError("no menu row " + name + " in " + texts(list));
    }

    /** The texts of a view tree, shown on screen or not (rows of a list that is not laid out). */
    static java.util.List<String> texts(View v) {
        java.util.List<String> out = new java.util.ArrayList<>();
        // Checks only a TextView's own visibility, so a visible view inside a hidden parent is
        // still collected. The walk is depth-first, parents before children.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.addAll(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return out;
    }

    static String dialogText() {
        // Gathers every visible text in the latest dialog's window into one list string, so
        // callers can test for a phrase with contains.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }

    static File png(String name) throws Exception {
        // Writes into the app's cache directory. Calling again with the same name overwrites the
        // file.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The picture is a blank 20 by 20 bitmap compressed as PNG. None of the tests look at
            // its pixels.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    static boolean stored(String key) throws Exception {
        // Asks the image host for the key and counts only status 200 as stored. Any other status
        // returns false, while a connection error throws.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://images.example/" + key).openConnection();
        return c.getResponseCode() == 200;
    }

    /** The device's media store, holding the pictures a test puts on the device. */
    public static class Pictures extends android.content.ContentProvider {
        /**
         * picker sets this before registering the provider. query reads it on every call, so it
         * must be set by then.
         */
        static String[] paths;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its uri, selection or order, gets one DATA column with one row
            // per path, in the order picker set them.
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) c.addRow(new Object[]{path});
            return c;
        }

        /**
         * The remaining operations do nothing: there is no type, inserts return no uri, and zero
         * rows are changed.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static void confirm() {
        // Clicks the positive button of the latest dialog. Tests call this right after an action
        // that opens a confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.my_alert_dialog_positive).performClick();
    }

    static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    static int image(View v) {
        // Returns the resource id the image's drawable was made from. Tests compare it with
        // R.drawable ids to tell icon states apart.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    static <F> F fragment(MineActivity mine, Class<F> type) {
        // Returns the first fragment of the requested type among those the activity's fragment
        // manager holds.
        for (Object f : mine.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type);
    }

    /** The rows of a list that the user sees (header and footer rows left out). */
    static android.widget.ListAdapter rows(ListView list) {
        android.widget.ListAdapter a = list.getAdapter();
        // Unwraps the header and footer wrapper so that getCount and getView see only data rows. A
        // list without headers or footers keeps its own adapter.
        return a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static View row(ListView list, int i) {
        // Builds a new view for data row i on each call. A view taken earlier is not updated, so
        // tests call row again after a change.
        return rows(list).getView(i, null, list);
    }

    static JsonObject user(JsonObject viewer, JsonObject of) throws Exception {
        // Returns the detail of of as seen by viewer. Tests read its following, block and see
        // flags as viewer's relation to of.
        return get(viewer, "users/detail?userId=" + id(of)).getAsJsonObject("data");
    }

    /** Another user's profile as the adapters open it (not myself, the user of the row). */
    static MineActivity profileOf(JsonObject of) throws Exception {
        // Opens the profile directly, the way an adapter does: isYourself is false and the User is
        // parsed with Gson from the account's stored user object.
        return loaded(open(MineActivity.class, new Intent(RuntimeEnvironment.getApplication(), MineActivity.class)
                .putExtra("isYourself", false).putExtra("User", new com.google.gson.Gson().fromJson(of.get("user"), User.class))));
    }

    static void addPhotos(JsonObject who, String paths) throws Exception {
        // All paths go in one comma-separated path field. For example, five paths create five
        // album photos in one call.
        post(who, "userPhoto/createUserPhoto", "path=" + paths);
    }

    static TuAlbumActivity picker(String... names) throws Exception {
        Pictures.paths = new String[names.length];
        // Each name becomes a PNG in the cache directory, and the fake media store returns these
        // paths.
        for (int i = 0; i < names.length; i++) Pictures.paths[i] = png(names[i]).getPath();
        // Registering under the media store authority makes the picker's image query reach
        // Pictures.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        // The next started intent must be the album picker, so the click that opens it has to come
        // just before this call.
        return open(TuAlbumActivity.class, started());
    }

    static GridView grid(TuAlbumActivity picker) {
        // Takes the first child of the first child of the content view, which ties this helper to
        // the picker's layout. The tests click the second child of this grid's parent as the done
        // button.
        return (GridView) ((android.view.ViewGroup) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    static JsonObject photos(JsonObject who) throws Exception {
        // Returns the full reply: total holds the count and data holds the stored photo rows.
        return get(who, "userPhoto/getUserPhotos?userId=" + id(who));
    }

    static CropImageActivity cropper(MineActivity mine) {
        // Tapping the cover must open a dialog containing the change-cover text. Confirming it
        // starts the crop screen, which is then opened from the queued intent.
        mine.findViewById(R.id.iv_bg).performClick();
        assertTrue(dialogText().contains("更换封面"));
        confirm();
        return open(CropImageActivity.class, started());
    }

    @Test
    public void myProfileShowsHeaderAndRefreshesOnPull() throws Exception {
        JsonObject me = account("13901000001", DETAILS + "Yun&signature=hello");
        JsonObject fan = account("13901000002", DETAILS + "Fan");
        MineActivity mine = myProfile(me);
        assertEquals("Yun", text(mine, R.id.frag_uc_nickname_tv));
        // age=25 from DETAILS is shown as 25 with a suffix.
        assertEquals("25岁", text(mine, R.id.tv_age));
        assertEquals("hello", text(mine, R.id.tv_sign));
        assertEquals("中国-北京", text(mine, R.id.tv_location));
        assertEquals("0", text(mine, R.id.tv_fans_num));
        // gender=0 in DETAILS shows the icon_man2 drawable.
        assertEquals(R.drawable.icon_man2, image(mine.findViewById(R.id.iv_gender)));
        final View noPosts = fragment(mine, MinePostsFragment.class).getView().findViewById(R.id.no_mine_photo);
        // The posts tab starts empty, so its no-posts view must be shown before the pull.
        assertTrue(Host.await(() -> shown(noPosts), 10000));
        // These three changes happen on the backend only: a new fan, a cleared signature and a new
        // post. The screen can show them only after a refresh.
        post(fan, "users/follow", "followUserId=" + id(me));
        post(me, "users/detail", "signature=");
        post(me, "topics/create", "description=later&topicType=1&photos=p.png&anonymous=false");
        View header = mine.findViewById(R.id.appbar_layout);
        int[] at = new int[2];
        // The gesture starts 100 pixels right of and below the header's top-left corner in window
        // coordinates, so it begins on the header.
        header.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        View root = mine.getWindow().getDecorView().getRootView();
        float x = at[0] + 100, y = at[1] + 100;
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves of 30 pixels, 1 ms apart, drag the finger 600 pixels down. The up event
        // ends at that same point at t + 30.
        for (int i = 1; i <= 20; i++) root.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, y + 30 * i, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + 600, 0));
        assertTrue(Host.await(() -> "1".equals(text(mine, R.id.tv_fans_num)), 10000));
        // A cleared signature is shown as placeholder text, not as an empty view.
        assertEquals("您还没填写个性签名...", text(mine, R.id.tv_sign));
        assertTrue(Host.await(() -> !shown(noPosts), 10000)); // the open tab reloads too
    }

    @Test
    public void editResultUpdatesHeader() throws Exception {
        JsonObject me = account("13901000003", DETAILS + "Old");
        MineActivity mine = myProfile(me);
        // The edit button starts the edit screen, which is then built from the queued intent.
        mine.findViewById(R.id.iv_edit).performClick();
        EditInformationActivity edit = open(EditInformationActivity.class, started());
        ((EditText) edit.findViewById(R.id.et_name)).setText("New");
        ((EditText) edit.findViewById(R.id.et_sign)).setText("changed");
        // Taps tv_women, then tv_main. tv_main opens a confirmation, and once that is accepted the
        // edit screen must finish by itself.
        edit.findViewById(R.id.tv_women).performClick();
        edit.findViewById(R.id.tv_main).performClick();
        confirm();
        assertTrue(Host.await(edit::isFinishing, 10000));
        // The edit screen reports result code 500. deliver passes it to the profile screen with
        // request code 111, and the header then updates without any wait.
        assertEquals(500, shadowOf(edit).getResultCode());
        deliver(mine, 111, 500, shadowOf(edit).getResultIntent());
        assertEquals("New", text(mine, R.id.frag_uc_nickname_tv));
        assertEquals("changed", text(mine, R.id.tv_sign));
        assertEquals(R.drawable.me_icon_woman, image(mine.findViewById(R.id.iv_gender)));
        // Checks that the new nickname reached the backend as well, not just the header.
        assertEquals("New", get(me, "users/detail?userId=" + id(me)).getAsJsonObject("data").get("nickname").getAsString());
    }

    @Test
    public void coverChangeUploadsAndShowsAfterRestart() throws Exception {
        JsonObject me = account("13901000004", DETAILS + "Cover");
        MineActivity mine = myProfile(me);
        // First round: the crop screen's own picker request is cancelled, and the result the crop
        // screen then sets is passed back to the profile screen.
        CropImageActivity crop = cropper(mine);
        Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
        shadowOf(crop).receiveResult(pick, Activity.RESULT_CANCELED, null); // the user backs out of the picker
        deliver(mine, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // After the cancel, the backend holds no cover: backImgs is either absent or JSON null.
        assertTrue(user(me, me).get("backImgs") == null || user(me, me).get("backImgs").isJsonNull());
        crop = cropper(mine);
        pick = shadowOf(crop).getNextStartedActivityForResult().intent;
        // Second round: the picker returns the file URI of a fresh PNG. The crop screen must
        // finish by itself after this.
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("cover.png"))));
        assertTrue(crop.isFinishing());
        deliver(mine, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // Polls until the backend records a cover name. The test then checks the name's prefix and
        // that the key, user id plus a dash plus the name, can be fetched from the image host.
        assertTrue(Host.await(() -> user(me, me).has("backImgs") && !user(me, me).get("backImgs").isJsonNull(), 10000));
        String cover = user(me, me).get("backImgs").getAsString();
        assertTrue(cover.startsWith("beijingcropped_"));
        assertTrue(stored(id(me) + "-" + cover));
        while (started() != null) ; // the picker's request is done with
        ReflectionHelpers.setField(MyApplication.getInstance(), "currentUser", null); // a restart keeps only the preferences
        // The relaunched tab builds its cover from the backend data. The cover view's tag holds
        // the URL made from the user id and the cover name.
        MineActivity again = profileTab();
        assertEquals("http://images.example/" + id(me) + "-" + cover, again.findViewById(R.id.iv_bg).getTag());
    }

    @Test
    public void postsTabListsMyTopicsAndDeletingTheLastShowsEmpty() throws Exception {
        JsonObject me = account("13901000005", DETAILS + "Poster");
        // The post is created before the screen opens, so the first load alone must list it.
        post(me, "topics/create", "description=first&topicType=1&photos=p1.png&anonymous=false");
        MineActivity mine = myProfile(me);
        final ListView list = (ListView) mine.findViewById(R.id.xlv_hot);
        // Waits for exactly one data row; header and footer rows are not counted.
        assertTrue(Host.await(() -> list.getAdapter() != null && rows(list).getCount() == 1, 10000));
        View row = row(list, 0);
        assertTrue(texts(row).contains("first"));
        // The row's more button opens the action menu. Choosing delete opens a confirmation, which
        // confirm() accepts.
        row.findViewById(R.id.iv_more).performClick();
        menu("删除");
        confirm();
        final View empty = fragment(mine, MinePostsFragment.class).getView().findViewById(R.id.no_mine_photo);
        assertTrue(Host.await(() -> shown(empty), 10000));
        assertFalse(shown(list));
        // The backend agrees: the user's topic total is now zero.
        assertEquals(0, get(me, "topics/userTopics?page=0&size=10").get("total").getAsInt());
    }

    @Test
    public void albumAddsPhotosThroughPickerThenViewsAndDeletesOne() throws Exception {
        JsonObject me = account("13901000006", DETAILS + "Album");
        MineActivity mine = myProfile(me);
        final MineGridFragment album = fragment(mine, MineGridFragment.class);
        // With no photos, the album shows the own-profile empty view, and tapping that view starts
        // the picker.
        assertTrue(Host.await(() -> shown(album.no_mine_photo), 10000));
        album.no_mine_photo.performClick();
        // The fake media store offers two pictures, a.png and b.png, in that order.
        TuAlbumActivity picker = picker("a.png", "b.png");
        GridView grid = grid(picker);
        assertEquals(2, grid.getCount());
        // Checks grid cells 0 and 1. The done button is then the second child of the grid's
        // parent.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        assertTrue(texts(picker.getWindow().getDecorView()).contains("完成"));
        ((android.view.ViewGroup) grid.getParent()).getChildAt(1).performClick();
        // Two photos make three cells, the extra one being the add cell. An id above zero on the
        // first item shows that it carries a backend id.
        assertTrue(Host.await(() -> photos(me).get("total").getAsInt() == 2 && album.gv_album.getAdapter() != null
                && album.gv_album.getAdapter().getCount() == 3 && ((MinePhotoAdapter) album.gv_album.getAdapter()).getData().get(0).getId() > 0, 10000));
        // The first stored photo's content is its key on the image host, and that key must become
        // fetchable.
        final String key = photos(me).getAsJsonArray("data").get(0).getAsJsonObject().get("content").getAsString();
        assertTrue(Host.await(() -> stored(key), 10000));
        // Taps the image in a freshly built first cell. The viewer it starts gets just that
        // photo's URL, and its pager has one page.
        View cell = album.gv_album.getAdapter().getView(0, null, album.gv_album).findViewById(R.id.siv);
        cell.performClick();
        PhotoViewActivity view = open(PhotoViewActivity.class, started());
        assertEquals(Arrays.asList("http://images.example/" + key), view.getIntent().getStringArrayListExtra("ParcelList"));
        assertEquals(1, ((android.support.v4.view.ViewPager) view.findViewById(R.id.view_pager_photo)).getAdapter().getCount());
        // A long press on the same cell offers delete. After confirming, the backend count drops
        // to one and the key can no longer be fetched.
        cell.performLongClick();
        menu("删除");
        confirm();
        assertTrue(Host.await(() -> photos(me).get("total").getAsInt() == 1 && !stored(key), 10000));
        // One photo plus the add cell leaves two cells.
        assertEquals(2, album.gv_album.getAdapter().getCount());
    }

    @Test
    public void followingListPagesUnfollowsAndOpensAProfile() throws Exception {
        JsonObject me = account("13901000010", DETAILS + "Many");
        // Registers 21 more users, phones 13901000011 to 13901000031 with nicknames F11 to F31,
        // and follows each of them in that order.
        for (int i = 11; i <= 31; i++) post(me, "users/follow", "followUserId=" + id(account("139010000" + i, DETAILS + "F" + i)));
        MineActivity mine = myProfile(me);
        assertEquals("21", text(mine, R.id.tv_follow_num));
        mine.findViewById(R.id.tv_follow).performClick();
        FollowingActivity following = open(FollowingActivity.class, started());
        final ListView list = (ListView) following.findViewById(R.id.xlv_following);
        // The first page holds 20 rows. The 21st row comes only after the footer is clicked.
        assertTrue(Host.await(() -> list.getAdapter() != null && rows(list).getCount() == 20, 10000));
        assertEquals("我的关注", text(following, R.id.title_tv));
        ((View) ReflectionHelpers.getField(list, "footer")).performClick();
        // Clicking the list's private footer field loads the second page, which has one row.
        assertTrue(Host.await(() -> rows(list).getCount() == 21, 10000));
        assertFalse(((View) ReflectionHelpers.getField(list, "footer")).isShown()); // the last page is in
        View first = row(list, 0);
        // The first row is F11, the first user followed.
        assertEquals("F11", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        // Unfollowing asks for confirmation. Afterwards the same row shows the follow icon and the
        // backend count is 20.
        first.findViewById(R.id.iv_follow).performClick();
        confirm();
        assertTrue(Host.await(() -> image(row(list, 0).findViewById(R.id.iv_follow)) == R.drawable.button_follow, 10000));
        assertEquals(20, get(me, "users/following?userId=" + id(me)).get("total").getAsInt());
        // Following again needs no dialog and brings the count back to 21.
        row(list, 0).findViewById(R.id.iv_follow).performClick();
        assertTrue(Host.await(() -> get(me, "users/following?userId=" + id(me)).get("total").getAsInt() == 21, 10000));
        // Tapping the second row's avatar opens that user, F12, as someone else's profile.
        row(list, 1).findViewById(R.id.iv_avatar).performClick();
        Intent profile = started();
        assertFalse(profile.getBooleanExtra("isYourself", true));
        MineActivity other = loaded(open(MineActivity.class, profile));
        assertEquals("F12", text(other, R.id.frag_uc_nickname_tv));
    }

    @Test
    public void otherProfileFromAPostFollowsBlocksHidesAndMessages() throws Exception {
        JsonObject me = account("13901000040", DETAILS + "Me");
        JsonObject her = account("13901000041", DETAILS + "Her&signature=hi");
        post(her, "topics/create", "description=herpost&topicType=1&photos=h.png&anonymous=false");
        Host.signIn(me);
        TabActivity main = (TabActivity) Start.launch();
        // The screen the app opens on holds the feed list xlv_post. The test expects the feed's
        // first row to be her post.
        final ListView feed = (ListView) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.xlv_post);
        assertTrue(Host.await(() -> feed.getAdapter() != null && rows(feed).getCount() > 0, 10000));
        row(feed, 0).findViewById(R.id.iv_avatar).performClick();
        final MineActivity other = loaded(open(MineActivity.class, started()));
        assertEquals("Her", text(other, R.id.frag_uc_nickname_tv));
        // On another user's profile, the edit button shows the message label instead.
        assertEquals("私信", text(other, R.id.iv_edit));
        final ListView posts = (ListView) other.findViewById(R.id.xlv_hot);
        assertTrue(Host.await(() -> posts.getAdapter() != null && rows(posts).getCount() == 1, 10000));

        // Each action below starts with a tap on the avatar, which opens the action menu. Follow
        // takes effect without a dialog and raises her fan count to 1.
        other.findViewById(R.id.uc_avater).performClick();
        menu("关注");
        assertTrue(Host.await(() -> user(me, her).get("following").getAsBoolean(), 10000));
        assertTrue(Host.await(() -> "1".equals(text(other, R.id.tv_fans_num)), 10000));
        other.findViewById(R.id.uc_avater).performClick();
        // Unfollow asks for confirmation with the given text, and her fan count goes back to 0.
        menu("取消关注");
        assertTrue(dialogText().contains("确定取消关注吗？"));
        confirm();
        assertTrue(Host.await(() -> !user(me, her).get("following").getAsBoolean() && "0".equals(text(other, R.id.tv_fans_num)), 10000));

        other.findViewById(R.id.uc_avater).performClick();
        // Block and unblock use a different dialog, accepted through dialog_textview_ok, and each
        // ends with its own toast.
        menu("拉黑");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_textview_ok).performClick();
        assertTrue(Host.await(() -> user(me, her).get("block").getAsBoolean(), 10000));
        assertTrue(Host.await(() -> "已拉黑".equals(ShadowToast.getTextOfLatestToast()), 10000));
        other.findViewById(R.id.uc_avater).performClick();
        menu("取消拉黑");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_textview_ok).performClick();
        assertTrue(Host.await(() -> !user(me, her).get("block").getAsBoolean() && "已取消拉黑".equals(ShadowToast.getTextOfLatestToast()), 10000));

        other.findViewById(R.id.uc_avater).performClick();
        // Hiding her posts sets see for me and removes herpost from my topic list.
        menu("不看TA的帖子");
        confirm();
        assertTrue(Host.await(() -> user(me, her).get("see").getAsBoolean(), 10000));
        assertFalse(get(me, "topics/list").toString().contains("herpost"));
        assertTrue(Host.await(() -> ((User) ReflectionHelpers.getField(other, "user")).isSee(), 10000)); // the reply has arrived
        other.findViewById(R.id.uc_avater).performClick();
        menu("看TA的帖子");
        confirm();
        assertTrue(Host.await(() -> !user(me, her).get("see").getAsBoolean(), 10000));

        // The message button starts a conversation screen keyed by her phone number, with her
        // nickname as the title.
        other.findViewById(R.id.iv_edit).performClick();
        Intent chat = started();
        assertEquals("io.rong.imkit.ConversationActivity", chat.getComponent().getClassName());
        assertEquals("13901000041", chat.getStringExtra("targetId"));
        assertEquals("Her", chat.getStringExtra("title"));
    }

    @Test
    public void emptyListsShowMineOrTheirImage() throws Exception {
        JsonObject me = account("13901000032", DETAILS + "Lone");
        JsonObject her = account("13901000033", DETAILS + "Shy");
        MineActivity mine = myProfile(me);
        // My own empty fan list shows iv_null with the no_fans_mine image and the own-list title.
        mine.findViewById(R.id.tv_fans).performClick();
        final FollowingActivity fans = open(FollowingActivity.class, started());
        assertTrue(Host.await(() -> shown(fans.findViewById(R.id.iv_null)), 10000));
        assertEquals("我的粉丝", text(fans, R.id.title_tv));
        assertEquals(R.drawable.no_fans_mine, image(fans.findViewById(R.id.iv_null)));
        // Her profile, viewed by me, uses the other-user empty views for both album and posts, and
        // keeps the own-profile empty view hidden.
        MineActivity other = profileOf(her);
        final MineGridFragment album = fragment(other, MineGridFragment.class);
        final View posts = fragment(other, MinePostsFragment.class).getView().findViewById(R.id.no_other_photo);
        assertTrue(Host.await(() -> shown(album.no_other_photo) && shown(posts), 10000));
        assertFalse(shown(album.no_mine_photo));
        // Her following list is also empty and shows the no_other_follow image.
        other.findViewById(R.id.tv_follow).performClick();
        final FollowingActivity hers = open(FollowingActivity.class, started());
        assertTrue(Host.await(() -> shown(hers.findViewById(R.id.iv_null)), 10000));
        assertEquals("TA的关注", text(hers, R.id.title_tv));
        assertEquals(R.drawable.no_other_follow, image(hers.findViewById(R.id.iv_null)));
    }

    @Test
    public void albumHoldsSixPhotosAtMost() throws Exception {
        final JsonObject me = account("13901000050", DETAILS + "Six");
        // Five photos are seeded by path, so the grid shows 6 cells: the five photos plus the add
        // cell at index 5.
        addPhotos(me, "/sd/1.png,/sd/2.png,/sd/3.png,/sd/4.png,/sd/5.png");
        MineActivity mine = myProfile(me);
        final MineGridFragment album = fragment(mine, MineGridFragment.class);
        assertTrue(Host.await(() -> album.gv_album.getAdapter() != null && album.gv_album.getAdapter().getCount() == 6, 10000));
        album.gv_album.getAdapter().getView(5, null, album.gv_album).findViewById(R.id.siv).performClick(); // the "+" cell
        TuAlbumActivity picker = picker("c.png", "d.png");
        GridView grid = grid(picker);
        // Both pictures are tapped, but only one stays checked, because 6 - 5 = 1 slot is left.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        assertEquals(1, grid.getCheckedItemCount());
        ((android.view.ViewGroup) grid.getParent()).getChildAt(1).performClick();
        // Six photos fill the album: the backend total is 6 and all 6 grid cells are photos, with
        // no add cell left.
        assertTrue(Host.await(() -> photos(me).get("total").getAsInt() == 6 && album.gv_album.getAdapter().getCount() == 6
                && ((MinePhotoAdapter) album.gv_album.getAdapter()).getData().size() == 6, 10000));
    }

    @Test
    public void othersProfileLeavesOutAnonymousPostsAndOffersNoAdding() throws Exception {
        JsonObject me = account("13901000060", DETAILS + "Viewer");
        JsonObject her = account("13901000061", DETAILS + "Owner");
        post(her, "topics/create", "description=open&topicType=1&photos=o.png&anonymous=false");
        // She has one public post, one anonymous post and one album photo.
        post(her, "topics/create", "description=secret&topicType=1&photos=s.png&anonymous=true");
        addPhotos(her, "/sd/h.png");
        Host.signIn(me);
        MineActivity other = profileOf(her);
        final ListView posts = (ListView) other.findViewById(R.id.xlv_hot);
        final MineGridFragment album = fragment(other, MineGridFragment.class);
        assertTrue(Host.await(() -> posts.getAdapter() != null && album.gv_album.getAdapter() != null, 10000));
        // The viewer sees only the public post.
        assertEquals(1, rows(posts).getCount());
        assertTrue(texts(row(posts, 0)).contains("open"));
        // Her one photo plus an add cell makes 2 cells, but for another user the add cell's image
        // stays hidden.
        assertEquals(2, album.gv_album.getAdapter().getCount());
        assertFalse(shown(album.gv_album.getAdapter().getView(1, null, album.gv_album).findViewById(R.id.siv)));
        assertEquals(2, get(her, "topics/userTopics?page=0&size=10").get("total").getAsInt()); // the owner sees both
    }

    @Test
    public void blockingEndsBothFollowsAndEmptiesTheirProfile() throws Exception {
        JsonObject me = account("13901000070", DETAILS + "Blocker");
        JsonObject her = account("13901000071", DETAILS + "Blocked");
        // The follows are mutual, so before blocking her fan count is 1 (me).
        post(me, "users/follow", "followUserId=" + id(her));
        post(her, "users/follow", "followUserId=" + id(me));
        post(her, "topics/create", "description=hers&topicType=1&photos=b.png&anonymous=false");
        Host.signIn(me);
        MineActivity other = profileOf(her);
        assertEquals("1", text(other, R.id.tv_fans_num));
        other.findViewById(R.id.uc_avater).performClick();
        menu("拉黑");
        // Block asks for confirmation in a dialog whose text mentions blocking.
        assertTrue(dialogText().contains("拉黑"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_textview_ok).performClick();
        assertTrue(Host.await(() -> user(me, her).get("block").getAsBoolean(), 10000));
        // Blocking ends the follow in both directions: afterwards neither user follows the other.
        assertFalse(user(me, her).get("following").getAsBoolean());
        assertFalse(user(her, me).get("following").getAsBoolean());
        // A freshly opened profile of her shows the empty posts view and 0 fans.
        MineActivity again = profileOf(her);
        final View empty = fragment(again, MinePostsFragment.class).getView().findViewById(R.id.no_other_photo);
        assertTrue(Host.await(() -> shown(empty), 10000));
        assertEquals("0", text(again, R.id.tv_fans_num));
    }

    @Test
    public void theirFansShowMyFollowStateAndCancelKeepsIt() throws Exception {
        JsonObject me = account("13901000080", DETAILS + "Watcher");
        JsonObject her = account("13901000081", DETAILS + "Star");
        JsonObject a = account("13901000082", DETAILS + "FanA");
        JsonObject b = account("13901000083", DETAILS + "FanB");
        for (JsonObject fan : new JsonObject[]{a, b, me}) post(fan, "users/follow", "followUserId=" + id(her));
        post(me, "users/follow", "followUserId=" + id(a));
        Host.signIn(me);
        profileOf(her).findViewById(R.id.tv_fans).performClick();
        FollowingActivity fans = open(FollowingActivity.class, started());
        final ListView list = (ListView) fans.findViewById(R.id.xlv_following);
        assertTrue(Host.await(() -> list.getAdapter() != null && rows(list).getCount() == 3, 10000));
        assertEquals("TA的粉丝", text(fans, R.id.title_tv));
        assertEquals("Watcher", ((TextView) row(list, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(R.drawable.button_unfollow, image(row(list, 1).findViewById(R.id.iv_follow)));
        assertEquals(R.drawable.button_follow, image(row(list, 2).findViewById(R.id.iv_follow)));
        row(list, 1).findViewById(R.id.iv_follow).performClick();
        // Cancelling the unfollow dialog with its negative button must leave the follow in place.
        // The half-second wait lets any request from the tap finish before the check.
        ShadowDialog.getLatestDialog().findViewById(R.id.my_alert_dialog_negative).performClick();
        Host.await(() -> false, 500);
        assertTrue(user(me, a).get("following").getAsBoolean());
        // This view comes from a fresh row call, so the tap acts on the current first row, which
        // is me.
        row(list, 0).findViewById(R.id.iv_avatar).performClick(); // my own row opens nothing
        assertEquals(null, started());
    }
    /** My following list: a next page that came back empty keeps the rows, and a failed pull ends its spinner so the next pull works. */
    @Test
    public void followingListKeepsRowsOnEmptyPageAndPullsAgainAfterFailure() throws Exception {
        JsonObject me = account("13901000090", DETAILS + "Keeper");
        String[] ids = new String[21];
        // Creates 21 followed users, phones 13901000110 to 13901000130 with nicknames K0 to K20.
        // ids keeps their ids so that two of them can be unfollowed later.
        for (int i = 0; i < 21; i++) post(me, "users/follow", "followUserId=" + (ids[i] = id(account("139010001" + (10 + i), DETAILS + "K" + i))));
        myProfile(me).findViewById(R.id.tv_follow).performClick();
        FollowingActivity following = open(FollowingActivity.class, started());
        final ListView list = (ListView) following.findViewById(R.id.xlv_following);
        // The first page shows 20 rows.
        assertTrue(Host.await(() -> list.getAdapter() != null && rows(list).getCount() == 20, 10000));
        post(me, "users/unfollow", "followUserId=" + ids[0]);
        post(me, "users/unfollow", "followUserId=" + ids[1]); // 19 left: the second page is empty
        ((View) ReflectionHelpers.getField(list, "footer")).performClick();
        // After the empty next page has loaded, the 20 rows on screen stay and the list remains
        // shown.
        Host.await(() -> false, 1500);
        assertTrue(list.isShown());
        assertEquals(20, rows(list).getCount());

        try {
            // The finally block turns offline mode back off even if the pull throws, so the pulls
            // that follow run online.
            FindTest.offline(true);
            FindTest.pull(list);
            Host.await(() -> false, 1500); // the request fails
        } finally {
            FindTest.offline(false);
        }
        // A second pull, now online, must still start after the failed one, and it replaces the
        // rows with the 19 the backend now holds.
        FindTest.pull(list);
        assertTrue(Host.await(() -> rows(list).getCount() == 19, 10000));
    }
}
