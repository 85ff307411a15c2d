/*
 * Shows the users the current account has blocked, as a single page fetched once when the screen
 * opens. initView sets up the header and an XListView with paging turned off. initData starts the
 * request, then builds the adapter over an empty list. When the response arrives, the callback
 * swaps in the server's list through the adapter. Refresh gestures only stop their indicators and
 * fetch nothing.
 */
package com.torritor.umi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torritor.enjoy.widget.XListView;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.AsyncTaskActivity;
import com.torritor.umi.adapter.BlackListAdapter;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.model.JsonResponseCallback;
import com.torritor.umi.model.User;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class BlackListActivity extends AsyncTaskActivity
{
    private XListView xlv;
    private View line_header;
    private TextView title_tv;
    private ImageView title_left_btn;
    private RelativeLayout rl_none;
    private ArrayList<User> mData;
    private BlackListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);

        initView();
        initData();
    }

    private void initView()
    {
        xlv = (XListView) findViewById(R.id.xlv);
        title_left_btn = (ImageView) findViewById(R.id.title_left_btn);
        title_tv = (TextView) findViewById(R.id.title_tv);
        line_header = findViewById(R.id.line_header);
        rl_none = (RelativeLayout) findViewById(R.id.rl_none);

        title_tv.setVisibility(View.VISIBLE);
        title_left_btn.setVisibility(View.VISIBLE);
        // Hides the header divider line on this screen.
        line_header.setVisibility(View.GONE);
        title_left_btn.setImageResource(R.drawable.bt_back);
        title_tv.setText(R.string.black_list);
        title_left_btn.setOnClickListener(this);
        // 这个页面不需要加载更多
        xlv.setPullLoadEnable(false);
        xlv.showFooter(false);
        // Both callbacks only end their indicator and reload nothing, so a pull-to-refresh leaves
        // the rows as they were.
        xlv.setXListViewListener(new XListView.IXListViewListener()
        {
            @Override
            public void onRefresh()
            {

                xlv.stopRefresh();
            }

            @Override
            public void onLoadMore()
            {

                xlv.stopLoadMore();
            }
        });

    }

    @Override
    public void onClick(View view)
    {

        // Only the back button is wired to this listener.
        switch (view.getId())
        {

            case R.id.title_left_btn:
                finish();
                break;
            default:
                break;
        }
    }

    private void initData()
    {
        // Starts with an empty list, so the adapter created below has data to bind before the
        // response comes back.
        mData = new ArrayList<User>();
        showProgressBar();
        // Fetches page 0 with up to 50 entries; blocked users beyond that are not requested.
        getAuthoriedIon("http://www.service-host.example/umiclient/users/blocks?page=0&size=50")
                .asJsonObject().setCallback(new JsonResponseCallback(this)
        {
            @Override
            public void onSuccess(JsonObject jsonObject)
            {
                hideProgressBar();
                Type listType = new TypeToken<ArrayList<User>>()
                {
                }.getType();
                JsonResponse<ArrayList<User>> data = new JsonResponse<>(jsonObject, listType);
                if (data.isSuccess())
                {
                    // Replaces mData and hands it to the adapter, which is assigned at the end of
                    // this method, right after the request is issued.
                    mData = data.getData();
                    adapter.setData(mData);
                }
            }
        });
        // The adapter is created over the still-empty list, so the screen shows no rows until the
        // callback fills it.
        adapter = new BlackListAdapter(BlackListActivity.this, mData);
        xlv.setAdapter(adapter);
    }

    /**
     * This override and the lifecycle overrides below only delegate to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

}
