/*
 * Lets the user pick from the users they follow and hands the chosen ids back to the screen that
 * opened it. onCreate builds the views, then loads the full following list from the server into
 * mData, which is bound to the adapter. The search button replaces that list with the server's
 * search results for the typed text. The adapter tracks which rows are selected. The complete
 * button reads that selection, packs the count and a comma-joined id string into a result Intent
 * with code 200, and closes the screen.
 */
package com.torritor.umi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.AsyncTaskActivity;
import com.torritor.umi.adapter.BiaojiAdapter;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.model.JsonResponseCallback;
import com.torritor.umi.model.User;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;

public class BiaojiActivity extends AsyncTaskActivity
{
    private ListView xlv;
    private TextView title_tv, tv_right_btn;
    private ImageView title_left_btn;
    private EditText et_search;
    private TextView tv_search;
    /**
     * Holds the list the adapter currently shows. Each server response replaces it with a new list
     * instead of adding to the old one.
     */
    private ArrayList<User> mData;
    private BiaojiAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registers this screen with the application singleton before the layout is set.
        MyApplication.getInstance().addActivity(this);

        setContentView(R.layout.activity_biaoji);

        initView();
        initData();
    }

    private void initData()
    {
        getFollowingUsers();
    }

    private void initView()
    {
        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(R.string.biaojiyonghu);

        title_left_btn = (ImageView) findViewById(R.id.title_left_btn);
        title_left_btn.setVisibility(View.VISIBLE);
        title_left_btn.setImageResource(R.drawable.bt_back);
        title_left_btn.setOnClickListener(this);

        tv_right_btn = (TextView) findViewById(R.id.tv_right_btn);
        tv_right_btn.setText(R.string.lsq_edit_button_complete);
        tv_right_btn.setVisibility(View.VISIBLE);
        tv_right_btn.setOnClickListener(this);

        xlv = (ListView) findViewById(R.id.xlv);

        et_search = (EditText) findViewById(R.id.et_search);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_search.setOnClickListener(this);

        // Starts empty, so the list shows no rows until the following-users request returns.
        mData = new ArrayList<User>();
        adapter = new BiaojiAdapter(BiaojiActivity.this, mData, 0);
        xlv.setAdapter(adapter);
    }

    @Override
    public void onClick(View view)
    {
        // Every clickable view shares this listener and is told apart by its view id; any other id
        // is ignored.
        switch (view.getId())
        {
            case R.id.tv_search:
            {
                searchFollowers();
                break;
            }

            case R.id.title_left_btn:
            {
                finish();
                break;
            }

            case R.id.tv_right_btn:
            {
                completeMark();
                break;
            }

            default:
                break;
        }
    }

    private void completeMark()
    {
        ArrayList<User> selectedUsers = adapter.getSelectedData();
        // Stops here when nothing is selected. This also keeps the trailing-comma removal below
        // from running on an empty builder.
        if (selectedUsers.size() == 0)
        {
            showToast("您还没有选择用户");
        } else
        {
            Intent intent = new Intent();

            // 添加用户个数
            intent.putExtra("markUserSize", selectedUsers.size());

            // 添加ids的拼接字符串
            StringBuilder sb = new StringBuilder();
            for (User user : selectedUsers)
            {
                sb.append(user.getId()).append(",");
            }
            // Drops the trailing comma: ids 3 and 7 build "3,7," and become "3,7". The size check
            // above guarantees there is at least one character to remove.
            sb.deleteCharAt(sb.length() - 1);

            intent.putExtra("markUserIds", sb.toString());
            // Result code 200 marks a confirmed selection, and the extras carry the count and the
            // joined ids.
            setResult(200, intent);

            finish();
        }

    }

    /**
     * 查找关注人列表
     */
    private void searchFollowers()
    {
        String qKey = et_search.getText().toString();
        try
        {
            // Encodes the query so that spaces and non-ASCII text are valid in the URL. If
            // encoding throws, the raw text is sent as typed.
            qKey = URLEncoder.encode(qKey, "UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        showProgressBar();
        // Requests the first page of at most 50 matching followed users; an empty search field
        // sends an empty qKey.
        getAuthoriedIon("http://www.service-host.example/umiclient/users/searchFollowingUsers?qKey=" + qKey + "&page=0&size=50").asJsonObject()
                .setCallback(new JsonResponseCallback(BiaojiActivity.this)
                {
                    @Override
                    public void onSuccess(JsonObject jsonObject)
                    {
                        hideProgressBar();
                        Type followingUsers = new TypeToken<ArrayList<User>>()
                        {
                        }.getType();
                        JsonResponse<ArrayList<User>> data = new JsonResponse<>(jsonObject, followingUsers);
                        if (data.isSuccess())
                        {
                            // Search results replace the whole current list rather than being
                            // appended to it.
                            mData = data.getData();
                            // An empty result still reaches setData, so the list is cleared as
                            // well as a no-data toast being shown.
                            if (mData.size() == 0)
                            {
                                showToast("无数据返回");
                            }
                            adapter.setData(mData);
                        }
                    }
                });
    }

    /**
     * 获取关注人列表
     */
    private void getFollowingUsers()
    {
        showProgressBar();
        // Loads the full following list once at startup, with no paging parameters. Its handler
        // mirrors the one in searchFollowers.
        getAuthoriedIon("http://www.service-host.example/umiclient/users/following").asJsonObject()
                .setCallback(new JsonResponseCallback(BiaojiActivity.this)
                {
                    @Override
                    public void onSuccess(JsonObject jsonObject)
                    {
                        hideProgressBar();
                        Type followingUsers = new TypeToken<ArrayList<User>>()
                        {
                        }.getType();
                        JsonResponse<ArrayList<User>> data = new JsonResponse<>(jsonObject, followingUsers);
                        // Only a response that JsonResponse reports as successful touches the
                        // list. Otherwise the progress bar is hidden and the current rows stay.
                        if (data.isSuccess())
                        {
                            mData = data.getData();
                            if (mData.size() == 0)
                            {
                                showToast("无数据返回");
                            }
                            adapter.setData(mData);
                        }
                    }
                });
    }

}
