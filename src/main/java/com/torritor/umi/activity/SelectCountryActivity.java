/*
 * Shows a country list grouped by sort letter, lets the user filter it by Chinese name, and
 * returns the chosen country to the caller as a result. onCreate builds the views first, then
 * initData attaches the adapter to mData and requests the country dictionary. Each key of the
 * response map becomes one ClassifyItems group in originalData. originalData stays the full copy
 * and mData is what the adapter shows: searchCountry rebuilds mData from originalData, and
 * adapterItemClick reads the chosen country out of mData. Touching a letter on the side bar
 * scrolls the list to that letter's first row.
 */
package com.torritor.umi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.torritor.android.util.StringUtils;
import com.torritor.enjoy.widget.ClearEditText;
import com.torritor.enjoy.widget.SideBar;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.AsyncTaskActivity;
import com.torritor.umi.adapter.SelectClassifyAdapter;
import com.torritor.umi.model.ClassifyItems;
import com.torritor.umi.model.Country;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.util.TastyToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SelectCountryActivity extends AsyncTaskActivity implements SelectClassifyAdapter.Callback {

    // UI references.
    private ClearEditText et_search;
    private TextView title_tv;
    private ImageView title_left_btn;
    private TextView tv_search;
    private SideBar sidrbar;
    private ListView lv;
    private SelectClassifyAdapter adapter;

    /**
     * Full grouped list as last loaded. Only initData fills it, and searches read it without
     * changing it, so an empty query can restore everything.
     */
    private ArrayList<ClassifyItems> originalData = new ArrayList<ClassifyItems>();
    /**
     * Groups currently shown. Positions the adapter passes to adapterItemClick index into this
     * list, not into originalData.
     */
    private ArrayList<ClassifyItems> mData = new ArrayList<ClassifyItems>();
    /**
     * 搜索是否匹配到结果
     */
    private boolean flag=false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_select_country);
        // Order matters: initData sets the adapter on lv, which initView looks up.
        initView();
        initData();
    }

    private void initData() {
        //获取数据源
        mData = new ArrayList<ClassifyItems>();
        // The adapter gets this activity as its Callback, which is how adapterItemClick receives
        // taps.
        adapter = new SelectClassifyAdapter(this, mData, this);
        lv.setAdapter(adapter);
        showProgressBar();
        Ion.with(this)
                .load("http://www.app-server.example:8011/umiclient/codes/countriesDict")
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject
                    result) {
                hideProgressBar();
                // The payload is a map from sort letter to that letter's countries. A TreeMap
                // keeps keys in natural order, so keys "b" and "a" yield group "a" before group
                // "b".
                Type jsonType = new
                        TypeToken<TreeMap<String,ArrayList<Country>>>() {
                        }.getType();
                JsonResponse<TreeMap<String,ArrayList<Country>>> response = new JsonResponse
                        <TreeMap<String,ArrayList<Country>>>(result, jsonType);
                if (response.isSuccess()) {
                    // Cleared before refilling so that a repeated load does not duplicate groups.
                    originalData.clear();
                    Map<String, ArrayList<Country>> map = response.getData();
                    for(String key :map.keySet()){
                        ClassifyItems<Country> cl = new ClassifyItems<Country>();
                        cl.setSortLetters(key);
                        ArrayList<Country> countries = map.get(key);
                        cl.setList(countries);
                        originalData.add(cl);
                    }
                    // mData is emptied and refilled in place, so it stays the same list object the
                    // adapter was built with.
                    mData.clear();
                    mData.addAll(originalData);
                    adapter.setData(mData);
                }else {
                    showNotice(response.getErrorDescription());
                }
            }
        });
    }







    private void initView() {
        tv_search = (TextView) findViewById(R.id.tv_search);
        sidrbar = (SideBar) findViewById(R.id.sidrbar);
        title_tv = (TextView) findViewById(R.id.title_tv);
        et_search = (ClearEditText) findViewById(R.id.et_search);
        title_left_btn = (ImageView) findViewById(R.id.title_left_btn);
        title_left_btn.setImageResource(R.drawable.bt_back);
        title_left_btn.setVisibility(View.VISIBLE);
        lv = (ListView) findViewById(R.id.lv);
        title_tv.setText(R.string.select_country);
        tv_search.setOnClickListener(this);
        title_left_btn.setOnClickListener(this);
        //设置右侧触摸监听
        sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                if (adapter != null) {
                    // Only the first character of the touched letter is used. A result of -1 means
                    // no group starts with it, and the list stays where it is.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        lv.setSelection(position);
                    }
                }

            }
        });
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                finish();
                break;
            case R.id.tv_search:
                String q = et_search.getText().toString();
                // The match flag is reset before each search, so a hit from an earlier search
                // cannot hide the warning.
                flag=false;
                searchCountry(q);
                break;
            default:
                break;

        }

    }

    /**
     * Rebuilds mData from originalData for query q. A null or empty query restores every group and
     * gives the side bar null letters. Otherwise each group is copied with only the countries
     * whose Chinese name contains q as a case-sensitive substring, and groups left empty are
     * dropped. The side bar then shows the surviving letters in upper case. For example, if only
     * two countries in group "a" match, mData holds one group "a" with those two and the side bar
     * shows ["A"].
     */
    private void searchCountry(String q) {
        mData.clear();
        if(StringUtils.isNullOrEmpty(q)){
            mData.addAll(originalData);
            adapter.setData(mData);
            sidrbar.setSortLetters(null);
            sidrbar.invalidate();
        }else {
            List<String> sortLetters = new ArrayList<String>();
            for(ClassifyItems<Country> item :originalData){
                List<Country> countryList= item.getList();
                // A new group with its own list is built, so filtering never removes countries
                // from originalData.
                ClassifyItems<Country> filterItem = new ClassifyItems<Country>(item.getSortLetters(),new ArrayList<Country>());
                for(Country country :countryList){
                    if(country.getChineseName().contains(q)){
                        filterItem.getList().add(country);
                        flag=true;
                    }

                }
                if(filterItem.getList().size()>0){
                    mData.add(filterItem);
                    sortLetters.add(filterItem.getSortLetters().toUpperCase());
                }
            }
            // The warning appears only when no country in any group matched. The list and side bar
            // are still updated and are left empty.
            if(!flag){
                TastyToast.makeText(MyApplication.getInstance().getApplicationContext(),"请选择正确国家",TastyToast.LENGTH_SHORT,TastyToast.WARNING);
            }
            adapter.setData(mData);
            sidrbar.setSortLetters(sortLetters.toArray(new String[sortLetters.size()]));
            sidrbar.invalidate();
        }
    }

    /**
     * parentPosition picks the group and childPosition picks the country inside it, both taken
     * from the currently filtered mData. The country's numeric code, Chinese name and dialing code
     * go back with result code 501, and the screen closes.
     */
    @Override
    public void adapterItemClick(View v, int parentPosition, int childPosition) {
        Intent intent = new Intent(this,RegisterActivity.class);
        ArrayList<Country> list = mData.get(parentPosition).getList();
        Country country = list.get(childPosition);
        intent.putExtra("id", country.getNumCode());
        intent.putExtra("name", country.getChineseName());
        intent.putExtra("dialingCode", country.getDialingCode());
        setResult(501, intent);
        finish();
    }
}
