/*
 * Shows a full-screen dialog with a single wheel whose two entries come from string resources,
 * plus OK and cancel buttons, and turns the stored selection into a long through Utils. onCreate
 * inflates the layout and calls init, which builds the year, month and day lists and their
 * adapters from resources. show then runs initDate, which points each index at the current year,
 * month and day strings, or at 0 when a string is not found. The shared index fields are read by
 * the getters and by the three getValue methods, which assemble a yyyy-MM-dd string. Scrolling the
 * wheel updates yearIndex and may swap in a 29-entry day list.
 */
package com.torritor.enjoy.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torritor.enjoy.widget.DbtnLinster;
import com.torritor.enjoy.widget.OnWheelScrollListener;
import com.torritor.enjoy.widget.WheelView;
import com.torritor.enjoy.widget.adapters.ArrayWheelAdapter;
import com.torritor.umi.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class RtfPickerUtils extends Dialog {

	/**
	 * 滚动的项数-年
	 */
	private WheelView yearView;

	/**
	 * Built in init, so they stay null until onCreate has run; getYear, getMonth and getDay check
	 * for that and return null.
	 */
	private List<String> yearList;
	private List<String> monthList;
	private List<String> dayList;
	/**
	 * 当前年的索引
	 */
	private int yearIndex;
	/**
	 * 当前月的索引
	 */
	private int monthIndex;
	/**
	 * 当前日的索引
	 */
	private int dayIndex;
	/**
	 * 默认选择年
	 */
	private String year = "";
	/**
	 * 默认选择月
	 */
	private String month = "";
	/**
	 * 默认选择日
	 */
	private String day = "";
	/**
	 * 所有滚动的选项
	 */
	private String[] days;
	private String[] months;
	
	private TextView tv_cancel,tv_ok;
	/**
	 * These formatters use the default locale and time zone; init uses them to produce a
	 * four-digit year and two-digit month and day strings, which initDate then looks up in the
	 * lists.
	 */
	private SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
	private SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
	private SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
	private ArrayWheelAdapter<String> monthAdapter;
	private ArrayWheelAdapter<String> dayAdapter;
	private ArrayWheelAdapter<String> yearAdapter;
	/**
	 * 可选择的最大年份
	 */
	private int max_Year;
	private final int MIN_YEAR = 1974;

	private Activity context;
	private DbtnLinster cancle_linster;//取消回调接口
	private DbtnLinster ok_linster;//确定回调接口
	
	/**
	 * Applies the Dialog_Fullscreen theme and keeps the Activity for resource lookups and adapter
	 * construction.
	 */
	public RtfPickerUtils(Activity context) {
		super(context,R.style.Dialog_Fullscreen);
		this.context = context;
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

	/**
	 * Dialog.show calls this on first display, so the layout and every list exist before show goes
	 * on to initDate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wheel_view_four);
		init();
	}
	
	/**
	 * Must run after setContentView, because it looks up the wheel and the buttons in the inflated
	 * layout. Only the year wheel gets an adapter; the month and day adapters are built so that
	 * the scroll listener can read the month text and check the day count.
	 */
	public void init(){
		Date date = new Date();
		// 当前年
		year = yearFormat.format(date);
		max_Year = Integer.parseInt(year) + 100;
		// 当前月
		month = monthFormat.format(date);
		// 当前日
		day = dayFormat.format(date);
		
		yearList = new ArrayList<String>();
		yearList.add(context.getResources().getString(R.string.daoxu));
		yearList.add(context.getResources().getString(R.string.zhengxu));
		
		// Arrays.asList wraps the resource arrays as fixed-size lists, so a later change replaces
		// the whole list instead of editing it.
		months = context.getResources().getStringArray(R.array.months);
		days = context.getResources().getStringArray(R.array.days_31);
		monthList = Arrays.asList(months);
		dayList = Arrays.asList(days);
		
		yearView = (WheelView)findViewById(R.id.year);
		tv_cancel = (TextView)findViewById(R.id.tv_cancel);
		tv_ok = (TextView)findViewById(R.id.tv_ok);

		yearAdapter = new ArrayWheelAdapter<String>(context, yearList.toArray(new String[yearList.size()]));
		monthAdapter = new ArrayWheelAdapter<String>(context, monthList.toArray(new String[monthList.size()]));
		dayAdapter = new ArrayWheelAdapter<String>(context, dayList.toArray(new String[dayList.size()]));

		yearView.setViewAdapter(yearAdapter);

		// With a listener set, the click is forwarded and the dialog stays open, so the listener
		// must dismiss it itself; without one the button just closes the dialog.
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
		// Same rule as OK: the click is forwarded if a listener is set, otherwise the dialog is
		// dismissed.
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
		
		/**
		 * 修改年份显示
		 */
		yearView.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}
			// Runs when the wheel stops and records the new position in yearIndex, which getYear
			// and getDate read. The month text at monthIndex, which initDate set, is parsed as a
			// number, so an entry such as "02" makes the day list be replaced.
			public void onScrollingFinished(WheelView wheel) {
				yearIndex = wheel.getCurrentItem();
				String yearItem = (String) yearAdapter.getItemText(yearIndex);
				String monthItem = (String) monthAdapter.getItemText(monthIndex);
				/**
				 * 修改日期的最大天数
				 */
				if(Integer.parseInt(monthItem)==2) { // 二月份 
					// The length test skips the rebuild when the day adapter already has 29 items,
					// so repeated scrolls don't reload the resource; the new list becomes the one
					// the getters and getValue methods read.
					if(dayAdapter.items.length != 29){ 
						dayList = Arrays.asList(context.getResources().getStringArray(R.array.days_29));
						dayAdapter = new ArrayWheelAdapter<String>(context, dayList.toArray(new String[dayList.size()]));
					}
				}
			}
		});
	}
	
	/**
	 * 初始化数据
	 */
	private void initDate(){
		 // Looks up each current-date string in its list; a miss gives -1, which is clamped to the
		 // first entry so that the getters never index with -1.
		 yearIndex = yearList.indexOf(year);
		 monthIndex = monthList.indexOf(month);
		 dayIndex = dayList.indexOf(day);
		 if(yearIndex==-1) yearIndex = 0;
		 if(monthIndex==-1) monthIndex = 0;
		 if(dayIndex==-1) dayIndex = 0;
		 yearView.setCurrentItem(yearIndex);
	}
	
	/**
	 * initDate runs after super.show because show triggers onCreate on first display; calling it
	 * earlier would find yearList and yearView still null.
	 */
	@Override
	public void show() {
		super.show();
		initDate();
	}

	/**
	 * 判断是否是闰年
	 * @param str
	 * @return
	 */
	public static boolean isLeapYear(String str) {
		// && binds tighter than ||, so this is (divisible by 4 and not by 100) or divisible by
		// 400: 4 gives true, 100 gives false, 400 gives true. Text that is not a number makes
		// parseInt throw NumberFormatException.
		int year = Integer.parseInt(str);
		return year % 4 == 0
				&& year % 100 != 0 || year % 400 == 0;
	}

	/**
	 * Returns the yearList entry at yearIndex, or null when init has not run or the list is empty.
	 */
	public String getYear() {
		String year = null;
		if (yearList!=null&&yearList.size()>0) {
			year = yearList.get(yearIndex);
		}
		return year;
	}

	public String getMonth() {
		String month = null;
		if (monthList!=null&&monthList.size()>0) {
			month = monthList.get(monthIndex);
		}
		return month;
	}
	
	public String getDay() {
		String day = null;
		if (dayList!=null&&dayList.size()>0) {
			day = dayList.get(dayIndex);
		}
		return day;
	}
	/**
	 * Returns the same entry as getYear but without the null check, so it throws if called before
	 * onCreate.
	 */
	public String getDate(){
		return yearList.get(yearIndex);
	}
	/**
	 * The string takes the year field, which init sets to the current four-digit year, and the
	 * month and day entries at their indices, so "05" and "09" give year + "-05-09". If any list
	 * is missing or empty, date stays null and null is passed to Utils.
	 */
	public long getValue() {
		String date = null;
		if (yearList!=null&&yearList.size()>0 && monthList!=null&&monthList.size()>0&&dayList!=null&&dayList.size()>0) {
			date = year + "-" + monthList.get(monthIndex) + "-" + dayList.get(dayIndex);
		}
		if(date != null){
			try {
				java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd");
		        Date d1 = sdf.parse(date);
		        Date today = new Date();
		        d1.before(today);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return Utils.transDateStringToLong5(date);
	}
	/**
	 * Like getValue, but it first normalises the month entry, which may be a two-digit number or
	 * an English month name, to two digits ("March" and "03" both give "03"). It then caps the
	 * date at today and appends midnight, so the string names the start of the chosen day.
	 */
	public long getValue1() {
		String date = null;
		String month = "";
		if (yearList!=null&&yearList.size()>0 && monthList!=null&&monthList.size()>0&&dayList!=null&&dayList.size()>0) {
			
			// If no case matches, month stays empty and nothing goes between the two dashes of the
			// built string.
			if (monthList.get(monthIndex).equals("01")||monthList.get(monthIndex).equals("January")) {
				month = "01";
			} else if (monthList.get(monthIndex).equals("02")||monthList.get(monthIndex).equals("February")) {
				month = "02";
			} else if (monthList.get(monthIndex).equals("03")||monthList.get(monthIndex).equals("March")) {
				month = "03";
			} else if (monthList.get(monthIndex).equals("04")||monthList.get(monthIndex).equals("April")) {
				month = "04";
			} else if (monthList.get(monthIndex).equals("05")||monthList.get(monthIndex).equals("May")) {
				month = "05";
			} else if (monthList.get(monthIndex).equals("06")||monthList.get(monthIndex).equals("June")) {
				month = "06";
			} else if (monthList.get(monthIndex).equals("07")||monthList.get(monthIndex).equals("July")) {
				month = "07";
			} else if (monthList.get(monthIndex).equals("08")||monthList.get(monthIndex).equals("August")) {
				month = "08";
			} else if (monthList.get(monthIndex).equals("09")||monthList.get(monthIndex).equals("September")) {
				month = "09";
			} else if (monthList.get(monthIndex).equals("10")||monthList.get(monthIndex).equals("October")) {
				month = "10";
			} else if (monthList.get(monthIndex).equals("11")||monthList.get(monthIndex).equals("November")) {
				month = "11";
			} else if (monthList.get(monthIndex).equals("12")||monthList.get(monthIndex).equals("December")) {
				month = "12";
			}
			
			date = year + "-" + month + "-" + dayList.get(dayIndex);
		}
		// 当前时间不能小于选择日子
		if(date != null){
			// The parsed date is midnight of the chosen day while today is the current instant, so
			// a day equal to today is before now and is kept; only a later day fails the test and
			// is replaced by today's date in the same pattern.
			try {
				java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd");
		        Date d1 = sdf.parse(date);
		        Date today = new Date();
		        boolean flag = d1.before(today);
		        if(!flag){
		        	date = sdf.format(today);
		        }
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// The suffix is appended only when a date was built, so a null date reaches Utils as null.
		if(date!=null) {
			date += " 00:00:00";
		}
		return Utils.transDateStringToLong6(date);
	}
	
	/**
	 * Same steps as getValue1, but the time is 23:59:59, so together the two give the first and
	 * last second of the chosen day, or of today when a later day was picked.
	 */
	public long getValue2() {
		String date = null;
		String month = "";
		if (yearList!=null&&yearList.size()>0 && monthList!=null&&monthList.size()>0&&dayList!=null&&dayList.size()>0) {

			if (monthList.get(monthIndex).equals("01")||monthList.get(monthIndex).equals("January")) {
				month = "01";
			} else if (monthList.get(monthIndex).equals("02")||monthList.get(monthIndex).equals("February")) {
				month = "02";
			} else if (monthList.get(monthIndex).equals("03")||monthList.get(monthIndex).equals("March")) {
				month = "03";
			} else if (monthList.get(monthIndex).equals("04")||monthList.get(monthIndex).equals("April")) {
				month = "04";
			} else if (monthList.get(monthIndex).equals("05")||monthList.get(monthIndex).equals("May")) {
				month = "05";
			} else if (monthList.get(monthIndex).equals("06")||monthList.get(monthIndex).equals("June")) {
				month = "06";
			} else if (monthList.get(monthIndex).equals("07")||monthList.get(monthIndex).equals("July")) {
				month = "07";
			} else if (monthList.get(monthIndex).equals("08")||monthList.get(monthIndex).equals("August")) {
				month = "08";
			} else if (monthList.get(monthIndex).equals("09")||monthList.get(monthIndex).equals("September")) {
				month = "09";
			} else if (monthList.get(monthIndex).equals("10")||monthList.get(monthIndex).equals("October")) {
				month = "10";
			} else if (monthList.get(monthIndex).equals("11")||monthList.get(monthIndex).equals("November")) {
				month = "11";
			} else if (monthList.get(monthIndex).equals("12")||monthList.get(monthIndex).equals("December")) {
				month = "12";
			}

			date = year + "-" + month + "-" + dayList.get(dayIndex);
		}
		// 当前时间不能小于选择日子
		if(date != null){
			try {
				java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd");
				Date d1 = sdf.parse(date);
				Date today = new Date();
				boolean flag = d1.before(today);
				if(!flag){
					date = sdf.format(today);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if(date!=null) {
			date += " 23:59:59";
		}
		return Utils.transDateStringToLong6(date);
	}
}
