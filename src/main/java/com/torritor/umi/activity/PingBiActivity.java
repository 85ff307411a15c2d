/*
 * Shows a paged list of users, 50 per page, in an XListView, with an empty-state image when the
 * first page has no users. initData requests currentPage; pull-to-refresh resets to page 0, and
 * load-more moves forward while pages remain. The callback works out totalPage from the response
 * total and enables load-more only when a later page exists. Page 0 data replaces or creates the
 * adapter, and later pages are appended. onCompleted stops both refresh and load-more indicators
 * after every request.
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
import com.torritor.umi.adapter.PingBiAdapter;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.model.JsonResponseCallback;
import com.torritor.umi.model.User;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PingBiActivity extends AsyncTaskActivity {
    private View line_header;
    private ImageView title_left_btn;
    private TextView title_tv;
    private PingBiAdapter adapter;
    private XListView xlv;
    /**
     * Zero-based page index sent in the query string.
     */
    private int currentPage;
    /**
     * Recomputed from the total on each successful response that is not an empty first page; it
     * stays 0 until then, so load-more does nothing before the first data arrives.
     */
    private int totalPage;
    final int PAGE_SIZE = 50;
    private RelativeLayout rl_none;
    private ImageView iv_null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ping_bi);
        initView();
        initData();
    }

    private void initView() {
        xlv = (XListView) findViewById(R.id.xlv);
        iv_null = (ImageView) findViewById(R.id.iv_null);
        title_left_btn = (ImageView) findViewById(R.id.title_left_btn);
        title_tv = (TextView) findViewById(R.id.title_tv);
        line_header = findViewById(R.id.line_header);
        rl_none = (RelativeLayout) findViewById(R.id.rl_none);
        title_tv.setVisibility(View.VISIBLE);
        title_left_btn.setVisibility(View.VISIBLE);
        line_header.setVisibility(View.GONE);
        title_left_btn.setImageResource(R.drawable.bt_back);
        title_tv.setText(R.string.uing_pingbi);
        title_left_btn.setOnClickListener(this);
        // Load-more stays off until a response shows that another page exists.
        xlv.setPullLoadEnable(false);
        xlv.showFooter(false);
        xlv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Back to the first page; its response replaces the adapter's data instead of
                // appending.
                currentPage = 0;
                initData();
            }

            @Override
            public void onLoadMore() {
                // Example: with totalPage 3 and currentPage 1, the page becomes 2 and is
                // requested.
                if (currentPage < totalPage) {
                    currentPage++;
                    initData();
                }
            }
        });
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

    private void initData() {
        {
            String url = "http://www.app.example:8011/umiclient/users/see?page=" + currentPage + "&size=" + PAGE_SIZE;
            getAuthoriedIon(url).asJsonObject().setCallback(
                    new JsonResponseCallback(this) {
                        @Override
                        public void onSuccess(JsonObject result) {
                            Type mType = new TypeToken<ArrayList<User>>(){}.getType();
                            JsonResponse<ArrayList<User>> response = new JsonResponse<>(result, mType);
                            if (response.isSuccess()) {
                                // Only an empty first page shows the empty image; an empty later
                                // page leaves the list as it is.
                                if(response.getData().size() == 0 && currentPage == 0){
                                    adapter = null;
                                    xlv.setVisibility(View.GONE);
                                    iv_null.setVisibility(View.VISIBLE);
                                }else {
                                    xlv.setVisibility(View.VISIBLE);
                                    iv_null.setVisibility(View.GONE);
                                    // Goes through a string so that whatever type getTotal returns
                                    // is parsed as an int.
                                    int temp = Integer.parseInt(response.getTotal() + "") % PAGE_SIZE;
                                    // Rounds up: a total of 120 leaves 20 over, giving 120 / 50 +
                                    // 1 = 3 pages, while a total of 100 gives exactly 2.
                                    totalPage = temp > 0 ? (Integer.parseInt(response.getTotal() + "") / PAGE_SIZE + 1) : Integer.parseInt(response.getTotal() + "") / PAGE_SIZE;
                                    //判断第二次下拉加载时否最后一页
                                    if (totalPage <= currentPage + 1) {
                                        // Example: totalPage 3 and currentPage 2 gives 3 <= 3, so
                                        // load-more is turned off on the last page.
                                        xlv.setPullLoadEnable(false);
                                    } else {
                                        xlv.setPullLoadEnable(true);
                                    }
                                    //刷新ListView
                                    if (response.getData().size() > 0) {
                                        if (currentPage == 0) {
                                            // Also stopped in onCompleted; doing it here ends the
                                            // spinner before the list is rebound.
                                            xlv.stopRefresh();
                                            //第一次刷新时adapter已存在
                                            //适配器存在时直接替换数据，再通知adapter刷新
                                            if (adapter != null) {
                                                adapter.setData(response.getData());
                                                adapter.notifyDataSetChanged();
                                                //第一次加载时adapter不存在
                                                //实例化adapter，为ListView设置adapter
                                            } else {
                                                // The first load, or a reload after an empty first
                                                // page cleared adapter, binds a new adapter to the
                                                // list.
                                                adapter = new PingBiAdapter(PingBiActivity.this, response.getData());
                                                xlv.setAdapter(adapter);
                                            }
                                            //查看更多
                                        } else {
                                            // Appending relies on the adapter created by the page
                                            // 0 response.
                                            xlv.stopLoadMore();
                                            adapter.addData(response.getData());
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            super.onCompleted(e, result);
                            xlv.stopRefresh();
                            xlv.stopLoadMore();
                        }
                    }
            );
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
