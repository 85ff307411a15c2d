/*
 * Country and city picker. It loads the country list from the LocList.json asset with Gson, groups
 * the countries by the first character of their code, and shows the groups in alphabetical order
 * with a side-bar letter index. A search filters the groups by country name. The current position,
 * taken from the location service started in onStart and stopped in onStop, is shown in a label;
 * tapping that label returns the located address. Tapping a country without states returns it at
 * once. Otherwise SelectCity2Activity is opened with the states or cities passed through the
 * application's shared object, and its result with code 200 is forwarded unchanged.
 */
package com.torritor.umi.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.service.LocationService;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.torritor.android.util.StringUtils;
import com.torritor.enjoy.widget.ClearEditText;
import com.torritor.enjoy.widget.SideBar;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.AsyncTaskActivity;
import com.torritor.umi.adapter.SelectClassifyAdapter;
import com.torritor.umi.model.Address;
import com.torritor.umi.model.ClassifyItems;
import com.torritor.umi.model.CountryItem;
import com.torritor.umi.model.Item;
import com.torritor.umi.model.ManualLocation;
import com.torritor.umi.util.TastyToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//城市选择
public class SelectCityActivity extends AsyncTaskActivity implements SelectClassifyAdapter.Callback {


    private ClearEditText et_search;
    private TextView title_tv;
    private ImageView title_left_btn;
    private TextView tv_search, tv_loacation;
    private ListView lv;
    private SideBar sidrbar;
    private SelectClassifyAdapter adapter;//选择分类二级页面适配器
    /**
     * mData is what the adapter displays; originalData keeps every group, so an empty search can
     * restore the full list.
     */
    private ArrayList<ClassifyItems> mData = new ArrayList<ClassifyItems>();
    private ArrayList<ClassifyItems> originalData = new ArrayList<>();
    private ManualLocation manualLocation;
    /**
     * Set by searchCountry when any country name matches; cleared before each search started from
     * the search button.
     */
    private boolean flag = false;
    private LocationService locationService;
    private BDAbstractLocationListener locationListener;
    private String addressStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized with the application context before initView creates the
        // GeoCoder.
        SDKInitializer.initialize(MyApplication.getInstance());
        MyApplication.getInstance().addActivity(this);
        // Optional address text, shown in the location label until a location fix replaces it.
        addressStr = getIntent().getStringExtra("address");
        setContentView(R.layout.activity_select_city);
        initView();
        initData();
    }

    private void initData() {
        mData = new ArrayList<>();
        adapter = new SelectClassifyAdapter(this, mData, this);
        lv.setAdapter(adapter);
        Map<String, List<CountryItem>> map = readLocationData();
        List<String> keys = new ArrayList<>(map.keySet());
        // Keys are sorted in natural String order, e.g. "B", "A", "C" becomes "A", "B", "C", so
        // the groups appear alphabetically by the first character of the code.
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String lhs, String o) {
                return lhs.compareTo(o);
            }
        });
        originalData.clear();
        for (String key : keys) {
            ClassifyItems<CountryItem> cl = new ClassifyItems<CountryItem>();
            cl.setSortLetters(key);
            ArrayList<CountryItem> countryItems = (ArrayList<CountryItem>) map.get(key);
            cl.setList(countryItems);
            originalData.add(cl);

            // The countries inside each group are ordered by their full code.
            Collections.sort(countryItems, new Comparator<CountryItem>() {
                @Override
                public int compare(CountryItem lhs, CountryItem o) {
                    return lhs.getCode().compareTo(o.getCode());
                }
            });
            mData.add(cl);

        }

        // originalData now holds every group, and mData is reset to those same groups before the
        // adapter receives it.
        mData.clear();
        mData.addAll(originalData);
        adapter.setData(mData);
    }

    /**
     * Parses the asset into ManualLocation and groups its countryRegion list by the first
     * character of each code. For example, codes "AD", "AE" and "BR" give {"A": [AD, AE], "B":
     * [BR]}. Within a group the countries keep their file order here; initData sorts them
     * afterwards.
     */
    Map<String, List<CountryItem>> readLocationData() {
        AssetManager assets = getAssets();
        try {
            InputStream inputStream = assets.open("LocList.json");
            JsonReader reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
            manualLocation = new Gson().fromJson(reader, ManualLocation.class);

        } catch (IOException e) {
            e.printStackTrace();
        }
        List<CountryItem> countryItemList = manualLocation.countryRegion;
        Map<String, List<CountryItem>> countryMap = new HashMap<>();
        for (CountryItem countryItem : countryItemList) {
            String key = countryItem.getCode().substring(0, 1);
            List<CountryItem> countryList;
            if (countryMap.containsKey(key)) {
                countryList = countryMap.get(key);

            } else {
                countryList = new ArrayList<>();
                countryMap.put(key, countryList);
            }
            countryList.add(countryItem);

        }
        return countryMap;
    }

    @Override
    protected void onStart() {
        super.onStart();
        locationService = MyApplication.getInstance().locationService;
        // The listener is kept in a field so that onStop can unregister the same instance.
        locationService.registerListener(locationListener = new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Each fix replaces locatedAddress, which the location label's click handler
                // returns to the caller.
                locatedAddress = new Address();

                Double lat = bdLocation.getLatitude();
                locatedAddress.setLat(lat);
                Double lng = bdLocation.getLongitude();
                locatedAddress.setLng(lng);
                locatedAddress.setCountry(bdLocation.getCountry());
                locatedAddress.setCountryCode(bdLocation.getCountryCode());
                locatedAddress.setCity(bdLocation.getCity());
                locatedAddress.setCityCode(bdLocation.getCityCode());

                // The label joins country and city with "-" and drops a trailing "-", e.g. country
                // "X" with city "" shows "X". With a null city only the country is shown. The
                // service stops after the first fix that carries a country.
                if (bdLocation.getCountry() != null) {
                    if (locatedAddress.getCountry()!= null) {

                        if (locatedAddress.getCity() != null) {
                            String myaddress=locatedAddress.getCountry() +"-"+locatedAddress.getCity();
                            String txt = myaddress.substring(myaddress.length() - 1, myaddress.length());
                            if("-".equals(txt)){
                                txt=myaddress.substring(0,myaddress.length()-1);
                                tv_loacation.setText(txt);
                            }else{

                                tv_loacation.setText(myaddress);
                            }

                        }else {
                            tv_loacation.setText(locatedAddress.getCountry());
                        }
                    }
                    locationService.stop(); //停止定位服务
                }
            }
        });
        // Default options are applied and the service is started on every onStart; this pairs with
        // the stop in onStop.
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        locationService.start();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering here stops fixes that arrive after the activity is stopped from updating
        // the label.
        locationService.unregisterListener(locationListener);
        locationService.stop(); //停止定位服务
    }

    /**
     * 初始化
     */

    private void initView() {
        mGeoCoder = GeoCoder.newInstance();

        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_loacation = (TextView) findViewById(R.id.tv_loacation);
        // The passed-in address text is shown only when it is non-empty.
        if (addressStr != null && !addressStr.equals("")) {

            tv_loacation.setText(addressStr);
        }

        sidrbar = (SideBar) findViewById(R.id.sidrbar);
        title_tv = (TextView) findViewById(R.id.title_tv);
        et_search = (ClearEditText) findViewById(R.id.et_search);
        title_left_btn = (ImageView) findViewById(R.id.title_left_btn);
        title_left_btn.setImageResource(R.drawable.bt_back);
        title_left_btn.setVisibility(View.VISIBLE);
        lv = (ListView) findViewById(R.id.lv);
        title_tv.setText(R.string.select_city);
        tv_loacation.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        title_left_btn.setOnClickListener(this);
        sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (SelectCityActivity.this.adapter == null)
                    return;
                // The adapter maps the first character of the touched letter to a list position;
                // -1 means no section matches, and the list is left where it is.
                int section = adapter.getPositionForSection(s.charAt(0));
                if (section != -1) {
                    lv.setSelection(section);
                }
            }
        });
    }

    /**
     * 控件点击事件
     */

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                finish();
                break;
            case R.id.tv_loacation:
                // Without a location fix the activity closes without setting a result. Otherwise
                // the located Address goes back with code 200; the class set on the intent starts
                // nothing, and the intent only carries the result.
                if (locatedAddress == null || locatedAddress.equals("")) {

                    finish();
                } else {

                    Intent intent = new Intent(this, RegisterActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("address", locatedAddress);
                    intent.putExtras(bundle);
                    setResult(200, intent);

                    finish();
                }

                break;
            case R.id.tv_search:
                String txt = et_search.getText().toString();
                // flag is cleared so that the warning reflects only the search about to run.
                flag = false;
                searchCountry(txt);

                break;
        }
    }

    /**
     * An empty key restores every group and passes null letters to the side bar. Otherwise each
     * group is copied under the same letter, keeping only countries whose name contains the key
     * (String.contains, case-sensitive). Groups left empty are dropped, and the remaining letters,
     * upper-cased, become the side bar's letters. For example, "an" matching one name in group "A"
     * and none in "B" shows only group A, with side-bar letter "A".
     */
    private void searchCountry(String key) {
        mData.clear();
        if (StringUtils.isNullOrEmpty(key)) {
            mData.addAll(originalData);
            adapter.setData(mData);
            sidrbar.setSortLetters(null);
            sidrbar.invalidate();

            return;
        }
        originalData.addAll(mData);
        List<String> sortLetters = new ArrayList<>();
        for (ClassifyItems<CountryItem> classifyItems : originalData) {
            List<CountryItem> countryItems = classifyItems.getList();
            ClassifyItems<CountryItem> city = new ClassifyItems<>(classifyItems.getSortLetters(), new ArrayList<CountryItem>());
            for (CountryItem item : countryItems) {
                if (item.getName().contains(key)) {
                    city.getList().add(item);
                    flag = true;
                }
            }
            if (city.getList().size() > 0) {
                mData.add(city);
                sortLetters.add(city.getSortLetters().toUpperCase());
            }
        }

        // The warning appears when no name matched; the adapter still receives the empty list.
        if (!flag) {
            TastyToast.makeText(MyApplication.getInstance().getApplicationContext(), "请选择正确国家", TastyToast.LENGTH_SHORT, TastyToast.WARNING);
        }
        adapter.setData(mData);
        sidrbar.setSortLetters(sortLetters.toArray(new String[sortLetters.size()]));
        sidrbar.invalidate();
    }

    @Override
    public void adapterItemClick(View v, int parentPosition, int childPosition) {
        // The adapter's positions index into mData, which holds the filtered groups while a search
        // is active.
        ArrayList<Item> classifyItemses = mData.get(parentPosition).getList();
        CountryItem item = (CountryItem) classifyItemses.get(childPosition);
        Address address = new Address();
        address.setCountryCode(item.getCode());
        address.setCountry(item.getName());
        // A country without states is returned as a country-only address with code 200. Otherwise
        // SelectCity2Activity receives the address in the intent and the list through the shared
        // object. With more than one state it gets the whole state list; with exactly one it gets
        // that state's city list, so the second screen lists cities directly.
        if (item.state == null) {
            Intent intent = new Intent(this, RegisterActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("address", address);
            intent.putExtras(bundle);
            setResult(200, intent);

            finish();
        } else {

            Intent intent = new Intent(this, SelectCity2Activity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("address", address);
            intent.putExtras(bundle);

            if (item.getState().size() > 1) {
                MyApplication application = MyApplication.getInstance();
                application.setSharedObject(item.state);

            } else {
                MyApplication application = MyApplication.getInstance();
                application.setSharedObject(item.getState().get(0).city);

            }
            // Request code 200; the reply is handled in onActivityResult.
            startActivityForResult(intent, 200);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result with code 200 is passed unchanged to this activity's caller before finishing,
        // so a city chosen in the second screen goes back in one step.
        if (resultCode == 200) {
            Address parce = data.getParcelableExtra("address");
            setResult(resultCode, data);
            finish();
        }
    }

    /**
     * Stays null until the first location fix arrives; the location label's click handler tests
     * for that.
     */
    Address locatedAddress;
    GeoCoder mGeoCoder = null;

    @Override
    protected void onDestroy() {
        // Releases the GeoCoder created in initView.
        mGeoCoder.destroy();
        super.onDestroy();
    }
}
