/*
 * Shows a four-tab notification screen: a ViewPager of four fragments kept in step with a custom
 * tab bar whose badge counts come from a messages request. onCreate builds the pager and the tab
 * bar, then calls requestData once. Its callback hands each successful response to processData,
 * which sets one dot count per tab. When the unread section holds data, processData also pushes
 * the first message's unread number to MainActivity and PostsActivity. The first such response,
 * while up is still false, starts a background loop that posts a handler message every second, and
 * each handled message calls requestData again, so polling goes on until onDestroy sets
 * stopThread.
 */
package com.torritor.umi.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ToxicBakery.viewpager.transforms.ScaleInOutTransformer;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.AsyncTaskActivity;
import com.torritor.umi.fragment.AtFragment;
import com.torritor.umi.fragment.GuanZhuFragment;
import com.torritor.umi.fragment.PingLunFragment;
import com.torritor.umi.fragment.ZanFragment;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.model.JsonResponseCallback;
import com.torritor.umi.widget.MineController;
import com.torritor.umi.widget.TabLayoutView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NoticeActivity extends AsyncTaskActivity {
    private TabLayoutView mTablayout;
    private ViewPager mViewPager;
    private MyPagerAdapter myPagerAdapter;
    /**
     * Overwritten on each response whose unread section is non-empty, from the first message of
     * that section.
     */
    boolean receiveAtMessage = true;
    /**
     * Gates the start of the polling thread in processData. The handler sets it after each tick,
     * and an empty unread section sets it too; nothing sets it back to false, so once it is true
     * no further thread is started.
     */
    Boolean up = false;
    /**
     * Loop condition of mRunnable; once onDestroy sets it, the loop exits after its current
     * one-second sleep.
     */
    boolean stopThread = false;
    /**
     * Index order here must match the fragment order in initFragments and the tab indices used in
     * processData: 0, 1, 2 and 3 are the PingLun, Zan, GuanZhu and At pages.
     */
    private String[] mTitles = {"评论", "点赞", "关注", "标记"};
    /**
     * Parallel to mTitles and mIconSelectIds, four entries each, in tab order.
     */
    private int[] mIconUnselectIds = {R.drawable.pl_pre, R.drawable.zan_pre, R.drawable.gz_pre, R.drawable.at_pre};
    private int[] mIconSelectIds = {R.drawable.pl_nor, R.drawable.zan_nor, R.drawable.gz_nor, R.drawable.at_nor};
    private ImageView title_left_btn;
    private TextView titlle_tv;
    /**
     * Runs on a background thread. It only sleeps and posts an empty message, so each request is
     * started from the handler's thread rather than from this one.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            while (!stopThread) {
                try {
                    Thread.sleep(1000);
                    mHandler.sendMessage(mHandler.obtainMessage());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Created while the activity is being constructed, so it is bound to the main thread's looper;
     * each message starts one more request and marks up.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            requestData();
            up = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; a window feature requested after the content is set
        // throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_notify);
        titlle_tv = (TextView) findViewById(R.id.title_tv);
        titlle_tv.setVisibility(View.VISIBLE);
        titlle_tv.setText(R.string.notify);
        title_left_btn = (ImageView) findViewById(R.id.title_left_btn);
        title_left_btn.setVisibility(View.VISIBLE);
        title_left_btn.setImageResource(R.drawable.bt_back);
        // The activity itself is the listener; onClick below closes the screen for this button.
        title_left_btn.setOnClickListener(this);
        mTablayout = (TabLayoutView) findViewById(R.id.main_tabview);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // Needs mViewPager, which is assigned on the line above.
        initFragments();
        mTablayout.setDataSource(mTitles, mIconUnselectIds, mIconSelectIds, 0);
        mTablayout.setImageStyle(30, 30);
        mTablayout.setTextStyle(14, R.color.kdddddd, R.color.black);
        mTablayout.initDatas();
        // First fetch of badge counts; any later fetch comes from the polling handler.
        requestData();
        mTablayout.setOnItemOnclickListener(new TabLayoutView.OnItemOnclickListener() {
            @Override
            public void onItemClick(int index) {
                // When the index differs from the current page, the pager's onPageSelected below
                // also runs, restyles the tab and notifies MineController with the same index.
                mViewPager.setCurrentItem(index, true);
                MineController.getInstance().notifyListener(index);
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swipes reach this listener as well, so the tab highlight and MineController
                // follow the pager whichever side started the change.
                mViewPager.setCurrentItem(position, false);
                mTablayout.setSelectStyle(position);
                MineController.getInstance().notifyListener(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * The order of adds fixes which tab index opens which fragment.
     */
    private void initFragments() {
        List<Fragment> fragmentPages = new ArrayList<>();
        fragmentPages.add(new PingLunFragment());
        fragmentPages.add(new ZanFragment());
        fragmentPages.add(new GuanZhuFragment());
        fragmentPages.add(new AtFragment());
        myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), fragmentPages);
        mViewPager.setAdapter(myPagerAdapter);
        // The first argument asks the pager to draw its pages in reverse order while the
        // transformer runs.
        mViewPager.setPageTransformer(true, new ScaleInOutTransformer());
    }

    /**
     * Clears all four tab badges; it is public and is not called in this file.
     */
    public void setDots() {
        mTablayout.setDotsCount(0, 0);
        mTablayout.setDotsCount(1, 0);
        mTablayout.setDotsCount(2, 0);
        mTablayout.setDotsCount(3, 0);
    }

    /**
     * Asks for messages with size 10; only responses that report success go on to processData.
     */
    private void requestData() {
        String url = "http://www.app.example:8011/umiclient/messages?size=10";
        getAuthoriedIon(url).asJsonObject().setCallback(
                new JsonResponseCallback(this) {
                    @Override
                    public void onSuccess(JsonObject result) {
                        // The anonymous TypeToken subclass keeps the full nested generic type, so
                        // parsing yields Integer keys and Message lists rather than raw maps.
                        Type mType = new TypeToken<Map<Integer, Map<Integer,
                                List<com.torritor.umi.model.Message>>>>() {
                        }.getType();
                        JsonResponse<Map<Integer, Map<Integer, List<com.torritor.umi.model.Message>>>> response =
                                new JsonResponse<>(result, mType);
                        if (response.isSuccess()) {
                            processData(response);
                        }
                    }
                }
        );
    }

    /**
     * Outer keys pick the sections: 2 feeds tab 0, 4 feeds tab 1, 1 feeds tab 2, 6 feeds tab 3,
     * and 100 is the unread section. A missing section sets that tab's dot to 0.
     */
    private void processData(JsonResponse<Map<Integer, Map<Integer, List<com.torritor.umi.model.Message>>>> response) {
        Map<Integer, Map<Integer, List<com.torritor.umi.model.Message>>> data = response.getData();
        Map<Integer, List<com.torritor.umi.model.Message>> pinglunNotices = data.get(2);
        Map<Integer, List<com.torritor.umi.model.Message>> zanNotices = data.get(4);
        Map<Integer, List<com.torritor.umi.model.Message>> guanzhuNotices = data.get(1);
        Map<Integer, List<com.torritor.umi.model.Message>> atNotices = data.get(6);

        // Only the first key of each map is used as the dot count
        if (pinglunNotices == null || pinglunNotices.size() == 0 || pinglunNotices.isEmpty())
            mTablayout.setDotsCount(0, 0);
        else {
            // Example: pinglunNotices {5: [...]} gives setDotsCount(0, 5), while {0: [...]} gives
            // 0. Which key comes first follows the map's iteration order.
            for (Integer i : pinglunNotices.keySet()) {
                if (i != 0) {
                    mTablayout.setDotsCount(0, i);
                } else
                    mTablayout.setDotsCount(0, 0);
                break;
            }
        }
        // Same rule for tab 1, fed by section 4.
        if (zanNotices == null || zanNotices.size() == 0 || zanNotices.isEmpty())
            mTablayout.setDotsCount(1, 0);
        else {
            for (Integer i : zanNotices.keySet()) {
                if (i != 0) {
                    mTablayout.setDotsCount(1, i);
                } else
                    mTablayout.setDotsCount(1, 0);
                break;
            }
        }
        // Same rule for tab 2, fed by section 1.
        if (guanzhuNotices == null || guanzhuNotices.size() == 0 || guanzhuNotices.isEmpty())
            mTablayout.setDotsCount(2, 0);
        else {
            for (Integer i : guanzhuNotices.keySet()) {
                if (i != 0) {
                    mTablayout.setDotsCount(2, i);

                } else
                    mTablayout.setDotsCount(2, 0);
                break;
            }
        }
        // Same rule for tab 3, fed by section 6.
        if (atNotices == null || atNotices.size() == 0 || atNotices.isEmpty())
            mTablayout.setDotsCount(3, 0);
        else {
            for (Integer i : atNotices.keySet()) {
                if (i != 0) {
                    mTablayout.setDotsCount(3, i);

                } else
                    mTablayout.setDotsCount(3, 0);
                break;
            }
        }
        // The unread section drives the counts shown on the other two activities and decides
        // whether polling starts.
        Map<Integer, List<com.torritor.umi.model.Message>> unreadMessages = data.get(100);
        List<com.torritor.umi.model.Message> mess = null;
        if (unreadMessages == null || unreadMessages.size() == 0 || unreadMessages.isEmpty()) {
            up = true;
        } else {
            // Unlike the tab sections, this keeps the list of the last key iterated, not the
            // first.
            for (Integer i : unreadMessages.keySet()) {
                mess = unreadMessages.get(i);
            }
            // Starts the polling loop only while up is false.
            if (!up) {
                new Thread(mRunnable).start();
            }
            // Requires the chosen list to hold at least one message, since get(0) throws on an
            // empty list.
            com.torritor.umi.model.Message message = mess.get(0);
            receiveAtMessage = message.isReceiveAtMsg();
            // Writes through static instance fields, so both MainActivity and PostsActivity must
            // exist when a response arrives.
            MainActivity.instance.changeNotificationNum(message.getUnreadNum(), true);
            PostsActivity.instance.changeNotificationNum(message.getUnreadNum(), true);
        }
    }

    /**
     * Holds the four fragments built once in initFragments; getItem returns those same instances
     * rather than creating new ones.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        private FragmentManager fragmentManager;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragments = fragmentList;
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            case R.id.title_left_btn:
                finish();
                break;
            default:
                break;

        }
    }

    @Override
    protected void onDestroy() {
        // Lets the polling loop end after its current sleep; it is set before the superclass
        // teardown runs.
        stopThread = true;
        super.onDestroy();
    }
}
