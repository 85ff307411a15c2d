/*
 * Shows a full-screen dialog with two linked wheels for picking a province and then one of its
 * cities, from the Province list passed to the constructor. init fills the province wheel from
 * every Province and the city wheel from the first province's cities. Scrolling the province wheel
 * rebuilds the city array and adapter for the new province and resets the city position to 0;
 * scrolling the city wheel only updates the city index and name. proIndex and cityIndex are
 * positions in that list, which getCityId and getProvinceId use to return ids. OK and cancel
 * forward to optional listeners or else dismiss.
 */
package com.torritor.enjoy.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torritor.enjoy.model.Province;
import com.torritor.enjoy.widget.DbtnLinster;
import com.torritor.enjoy.widget.OnWheelScrollListener;
import com.torritor.enjoy.widget.WheelView;
import com.torritor.enjoy.widget.adapters.ArrayWheelAdapter;
import com.torritor.umi.R;

import java.util.ArrayList;

// 两个滚轮
@SuppressLint("SetJavaScriptEnabled")
public class TwoCityDialog extends Dialog   {

	/**
	 * Names of the current selection: they start as the first province and its first city and are
	 * updated each time a wheel stops.
	 */
	protected String mCurrentProviceName;
	protected String mCurrentCityName;
	
	private WheelView mViewProvince;
    private WheelView mViewCity;
    private TextView tv_cancel,tv_ok;
    private int proIndex;
    private int cityIndex;
    
    private String[] pros;
	private String[] citys;
    private ArrayWheelAdapter<String> proAdapter;
	private ArrayWheelAdapter<String> citythAdapter;
	/**
	 * Replaced by the constructor argument; it must hold at least one province whose city list is
	 * not empty, since init reads element 0 of both without checks.
	 */
	public ArrayList<Province> data = new ArrayList<Province>();
	
	private Activity context;
	private DbtnLinster cancle_linster;//取消回调接口
	private DbtnLinster ok_linster;//确定回调接口
	
	public TwoCityDialog(Activity context,ArrayList<Province> provinces) {
		super(context,R.style.Dialog_Fullscreen);
		this.context = context;
		this.data = provinces;
	} 
	
	private void setUpData() {
        // 设置可见条目数量
        mViewProvince.setVisibleItems(7);
        mViewCity.setVisibleItems(7);
    }
	
	/**
     * 获取当前显示的名称
     */
    public String getCity1() {
        return mCurrentProviceName;
    }
    public String getCity2() {
        return mCurrentCityName;
    }
    
	/**
	 * 设置确定按钮回调
	 * @param ok_linster
	 */
	public void setOk_linster(DbtnLinster ok_linster) {
		this.ok_linster = ok_linster;
	}

	/**
	 * 设置取消按钮回调
	 * @param cancle_linster
	 */
	public void setCancle_linster(DbtnLinster cancle_linster) {
		this.cancle_linster = cancle_linster;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_city_select);
		init();
		// setUpData runs after init because it uses the wheel views that init looks up.
		setUpData();
	}
	
	public void init(){
		tv_ok = (TextView)findViewById(R.id.tv_ok);
		tv_cancel = (TextView)findViewById(R.id.tv_cancel);
		mViewProvince = (WheelView) findViewById(R.id.id_province);
        mViewCity = (WheelView) findViewById(R.id.id_city);
        
		// If a listener is set, the click is forwarded and the dialog stays open; otherwise the
		// button dismisses it. Cancel follows the same rule.
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ok_linster != null){
					ok_linster.onClick(v);
				}else{
					dismiss();
				}
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cancle_linster != null){
					cancle_linster.onClick(v);
				}else{
					dismiss();
				}
			}
		});

		// 初始化省份数据
		pros = new String[data.size()];
		for (int j = 0; j < data.size(); j++) {
			pros[j] = data.get(j).getProvince();
		}

		// The city wheel starts with the first province's cities, matching proIndex and cityIndex
		// at their default of 0.
		citys = new String[data.get(0).getList().size()];
		for (int j = 0; j < data.get(0).getList().size(); j++) {
			citys[j] = data.get(0).getList().get(j).getCity();
		}
		mCurrentProviceName = pros[0];
		mCurrentCityName = citys[0];
		
        proAdapter = new ArrayWheelAdapter<String>(context, pros);
        citythAdapter = new ArrayWheelAdapter<String>(context, citys);
        
        mViewProvince.setViewAdapter(proAdapter);
        mViewCity.setViewAdapter(citythAdapter);
        
        mViewProvince.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}
			public void onScrollingFinished(WheelView wheel) {
				proIndex = wheel.getCurrentItem();
				mCurrentProviceName = pros[proIndex];
				// The city index and name are reset to the first city of the new province; a
				// province with an empty city list makes citys[0] throw.
				cityIndex = 0;
				
				citys = new String[data.get(proIndex).getList().size()];
				for (int j = 0; j < data.get(proIndex).getList().size(); j++) {
					citys[j] = data.get(proIndex).getList().get(j).getCity();
				}
				mCurrentCityName = citys[0];
				
				citythAdapter = new ArrayWheelAdapter<String>(context, citys);
		        mViewCity.setViewAdapter(citythAdapter);
			}
		});
        
        mViewCity.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}
			public void onScrollingFinished(WheelView wheel) {
				// cityIndex indexes citys, which holds the current province's cities because the
				// province listener rebuilds it.
				cityIndex = wheel.getCurrentItem();
				mCurrentCityName = citys[cityIndex];
			}
		});
        
	}
	

	/**
	 * Looks up the city id in data at proIndex and then cityIndex, the positions recorded when
	 * each wheel last stopped.
	 */
	public long getCityId() {
		return data.get(proIndex).getList().get(cityIndex).getCid();
	}
	
	public String getProvince() {
		return mCurrentProviceName;
	}

	public String getCity() {
		return mCurrentCityName;
	}
	/**
	 * Returns the province id at proIndex, which is the first province until the province wheel
	 * has been scrolled.
	 */
	public long getProvinceId() {
		return data.get(proIndex).getPid();
	}
}
