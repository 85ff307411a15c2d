/*
 * Lets the user pick a nearby place. onStart starts the shared location service; the first fix is
 * turned into a reverse geocode whose points of interest fill the list. onStop unregisters the
 * listener and stops the service, and onDestroy releases the GeoCoder. Tapping a row tells the
 * adapter its position and moves the tick image. The complete button copies the adapter's selected
 * place into an Address and returns it to the caller under result code 300. The SDK is initialized
 * in onCreate, ahead of GeoCoder.newInstance in initView.
 */
package com.torritor.umi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.service.LocationService;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.AsyncTaskActivity;
import com.torritor.umi.adapter.PlaceListAdapter;
import com.torritor.umi.model.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址列表展示
 *
 */
public class LocationActivity extends AsyncTaskActivity {

	public static final String LOG_TAG = "LocationActivity";
	ListView mListView;
	PlaceListAdapter mAdapter;
	GeoCoder mGeoCoder = null;
	List<PoiInfo> mInfoList;
	PoiInfo mCurentInfo;
	double mLantitude;
	double mLongtitude;
	LatLng mLoactionLatLng;
	ImageView mSelectImg;
	LocationService locationService;
	MyBDLocationListner locationListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化全局 bo，必须要有context,可以传application的context因为是全局的service
		SDKInitializer.initialize(MyApplication.getInstance());
		setContentView(R.layout.activity_location);
		initView();
	}

	private void initView() {
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(R.string.place);
		ImageView title_left_btn = (ImageView) findViewById(R.id.title_left_btn);
		title_left_btn.setVisibility(View.VISIBLE);
		title_left_btn.setImageResource(R.drawable.bt_back);
		title_left_btn.setOnClickListener(this);
		TextView tv_right_btn = (TextView) findViewById(R.id.tv_right_btn);
		tv_right_btn.setText(R.string.lsq_edit_button_complete);
		tv_right_btn.setVisibility(View.VISIBLE);
		tv_right_btn.setOnClickListener(this);
		mInfoList = new ArrayList<PoiInfo>();
		mGeoCoder = GeoCoder.newInstance();
		mGeoCoder.setOnGetGeoCodeResultListener(GeoListener);
		mListView = (ListView) findViewById(R.id.place_list);
		mListView.setOnItemClickListener(itemClickListener);
		mAdapter = new PlaceListAdapter(getLayoutInflater(), mInfoList);
		mListView.setAdapter(mAdapter);
		// A detached placeholder, so the first row click has an earlier image to reset; after that
		// each click resets the previous tick and keeps the tapped row's image.
		mSelectImg = new ImageView(this);
	}
	
	OnGetGeoCoderResultListener GeoListener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result != null) {
				if (result.error != SearchResult.ERRORNO.NO_ERROR) {
				}
			}
		}

		@Override
		public void onGetReverseGeoCodeResult(
				ReverseGeoCodeResult result) {
			if (result != null) {
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					// The list is cleared first, so each successful reverse geocode replaces
					// earlier results instead of adding to them.
					mInfoList.clear();
					List<PoiInfo> infoList = result.getPoiList();
					if (infoList != null) {
						mInfoList.addAll(infoList);
					} else {
						// When no point list comes back, a single entry is built from the plain
						// address and location with an empty name, so after success the list
						// always has at least one row.
						mCurentInfo = new PoiInfo();
						mCurentInfo.address = result.getAddress();
						mCurentInfo.location = result.getLocation();
						mCurentInfo.name = "";
						mInfoList.add(mCurentInfo);
					}
					mAdapter.notifyDataSetChanged();
					hideProgressBar();
				}
			}
		}
	};
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The adapter is told the tapped position before the images change; getSelectedAddr
			// reads the selection back when the complete button is pressed.
			mAdapter.setNotifyTip(position);
			PoiInfo info = (PoiInfo) mAdapter.getItem(position);
			LatLng loactionLatLng = info.location;
			mSelectImg.setBackgroundResource(R.drawable.list_icon_selected_nor);
			// The tick is looked up inside the tapped row, and the image reset on the previous
			// line was the previously selected row's tick.
			mSelectImg = (ImageView) view.findViewById(R.id.place_select);
			mSelectImg.setBackgroundResource(R.drawable.xuanzhong);
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		startLocation();
	}
	
	private void startLocation(){
		// The location service is the application-wide instance; a new listener is registered on
		// each onStart and kept in locationListener, so onStop can unregister that same listener.
		locationService = MyApplication.getInstance().locationService;
		//注册监听
		locationService.registerListener(locationListener = new MyBDLocationListner());
		locationService.setLocationOption(locationService.getDefaultLocationClientOption());		
		locationService.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		//注销监听，停止定位服务
		locationService.unregisterListener(locationListener);
		locationService.stop();
	}
	
	private class MyBDLocationListner extends BDAbstractLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (null != location) {
				//Receive Location
				mLantitude = location.getLatitude();
				mLongtitude =location.getLongitude();
				final LatLng currentLatLng = new LatLng(mLantitude, mLongtitude);
				mLoactionLatLng = new LatLng(mLantitude, mLongtitude);	
				// 反Geo搜索
				mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption()
						.location(currentLatLng));
				// Stopping after the first non-null fix means only one reverse geocode is started
				// per onStart; onStop calls stop again.
				locationService.stop();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.tv_right_btn:
			// The selected point's coordinates, address and name are copied into an Address; the
			// name is "" when the row came from the fallback entry.
			PoiInfo poiInfo = mAdapter.getSelectedAddr();
			Address address = new Address();
			address.setLat(poiInfo.location.latitude);
			address.setLng(poiInfo.location.longitude);
			address.setAddress(poiInfo.address);
			address.setBuildingName(poiInfo.name);
			//将得到的地址传给前一个界面
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("address", address);
			intent.putExtras(bundle);
			// The caller reads the result under code 300 and takes the Address from the "address"
			// extra.
			setResult(300, intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mGeoCoder.destroy();
	}
	
}
