/*
 * A date dialog built on a single wheel. The year wheel is filled from three resource strings,
 * while the month and day entries come from string arrays. onCreate builds everything in init(),
 * show() then selects the entries that match today, and a scroll on the year wheel updates
 * yearIndex. The get* methods read the shared index fields to return the chosen entries, and the
 * getValue* methods turn them into a "yyyy-MM-dd" string before passing it to Utils for conversion
 * to a long.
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
public class AlarmPickerUtils extends Dialog {
	private WheelView yearView;
	private TextView tv_ok;
	private TextView tv_cancel;
	private ArrayWheelAdapter<String> yearAdapter;
	private ArrayWheelAdapter<String> monthAdapter;
	private ArrayWheelAdapter<String> dayAdapter;
	private String year = "";
	private String month = "";
	private String day = "";
	private SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
	private SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
	private SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
	/**
	 * Positions into yearList, monthList and dayList that all getters read. Only initDate sets
	 * monthIndex and dayIndex, while yearIndex also follows the year wheel after scrolling.
	 */
	private int yearIndex, monthIndex, dayIndex;
	private List<String> yearList, dayList, monthList;
	private final int MIN_YEAR = 1974;
	private int max_Year;
	private String[] months, days;
	/**
	 * Optional button callbacks. When one is set it replaces the default dismiss, so the caller
	 * must close the dialog itself.
	 */
	private DbtnLinster ok_linster, cancle_linster;
	private Activity context;

	public AlarmPickerUtils(Activity context) {
		// The dialog uses the Dialog_Fullscreen style. The Activity is kept because init() needs
		// it for resources and adapters.
		super(context, R.style.Dialog_Fullscreen);
		this.context = context;
	}

	public void setOk_linster(DbtnLinster ok_linster) {
		this.ok_linster = ok_linster;
	}

	public void setCancle_linster(DbtnLinster cancle_linster) {
		this.cancle_linster = cancle_linster;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wheel_view_four);
		init();
	}

	/**
	 * Runs from onCreate, so the views looked up here exist only after setContentView. It captures
	 * today's year, month and day as strings so that initDate can match them against the lists.
	 */
	public void init() {
		Date date = new Date();
		year = yearFormat.format(date);
		max_Year = Integer.parseInt(year) + 100;
		month = monthFormat.format(date);
		day = dayFormat.format(date);
		yearList = new ArrayList<String>();
		yearList.add(context.getResources().getString(R.string.ggggggg));
		yearList.add(context.getResources().getString(R.string.ddddddd));
		yearList.add(context.getResources().getString(R.string.ttttttttttt));
		months = context.getResources().getStringArray(
				R.array.months);
		days = context.getResources().getStringArray(R.array.days_31);
		// Arrays.asList gives fixed-size lists backed by the resource arrays, so these lists
		// cannot be added to later.
		monthList = Arrays.asList(months);
		dayList = Arrays.asList(days);
		yearView = (WheelView) findViewById(R.id.year);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		yearAdapter = new ArrayWheelAdapter<String>(context,
				yearList.toArray(new String[yearList.size()]));
		monthAdapter = new ArrayWheelAdapter<String>(context,
				monthList.toArray(new String[monthList.size()]));
		dayAdapter = new ArrayWheelAdapter<String>(context,
				dayList.toArray(new String[dayList.size()]));

		// Only the year wheel receives an adapter here; monthAdapter and dayAdapter are used only
		// for text lookup and item counts.
		yearView.setViewAdapter(yearAdapter);
		tv_ok.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ok_linster != null) {
					ok_linster.onClick(v);
				} else {
					AlarmPickerUtils.this.dismiss();
				}
			}
		});
		tv_cancel.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cancle_linster != null) {
					cancle_linster.onClick(v);
				} else {
					AlarmPickerUtils.this.dismiss();
				}

			}

		});
		yearView.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// The index is stored so that getYear, getDate and the getValue methods report the
				// entry left showing when scrolling stops.
				yearIndex = wheel.getCurrentItem();
				String year = (String) yearAdapter.getItemText(yearIndex);
				String month = (String) monthAdapter.getItemText(monthIndex);
				// When the current month entry parses to 2, the 31-entry day list is swapped for
				// the days_29 array. The length check means this happens only once rather than on
				// every scroll. This requires the month text to be numeric for parseInt.
				if (Integer.parseInt(month) == 2
						&& dayAdapter.items.length != 29) {
					dayList = Arrays.asList(context.getResources()
							.getStringArray(R.array.days_29));
					dayAdapter = new ArrayWheelAdapter<String>(context,
							dayList.toArray(new String[dayList.size()]));
				}
			}
		});
	}

	private void initDate() {
		// Each indexOf returns -1 when today's string is absent from the list, for example a year
		// list holding only three resource strings. In that case the code falls back to the first
		// entry.
		yearIndex = yearList.indexOf(year);
		monthIndex = monthList.indexOf(month);
		dayIndex = dayList.indexOf(day);
		if (yearIndex == -1) {
			yearIndex = 0;
		}
		if (monthIndex == -1) {
			monthIndex = 0;
		}
		if (dayIndex == -1) {
			dayIndex = 0;
		}
		yearView.setCurrentItem(yearIndex);
	}

	@Override
	public void show() {
		super.show();
		// The first super.show() triggers onCreate and so init(). Only after it do the lists and
		// yearView exist, which is why initDate must run after it and not before.
		initDate();
	}

	public static boolean isLeapYear(String str) {
		int year = Integer.parseInt(str);
		// Gregorian rule. For example, 1900 is divisible by 4 and by 100 but not by 400, giving
		// false, while 2000 passes the 400 test, giving true.
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}

	public String getYear() {
		// Each getter returns null when its list was never built (init not yet run) or is empty;
		// otherwise it returns the entry at the stored index.
		return yearList != null && yearList.size() > 0 ? yearList.get(yearIndex)
				: null;
	}

	public String getMonth() {
		return monthList != null && monthList.size() > 0 ? monthList
				.get(monthIndex) : null;
	}

	public String getDay() {
		return dayList != null && dayList.size() > 0 ? dayList.get(dayIndex)
				: null;
	}

	public String getDate() {
		// Unlike getYear, there is no null or empty check, so calling this before the dialog is
		// shown throws.
		return yearList.get(yearIndex);
	}

	public long getValue() {
		String date = null;
		// The date string is built only when all three lists hold entries; otherwise null is
		// passed on to Utils.
		if (yearList != null && yearList.size() > 0 && monthList != null
				&& monthList.size() > 0 && dayList != null
				&& dayList.size() > 0) {
			date = yearList.get(yearIndex) + "-" + monthList.get(monthIndex)
					+ "-" + dayList.get(dayIndex);
		}
		if (date != null) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// The parse and the before() result are not used, so the string passes unchanged
				// to transDateStringToLong5. A ParseException is only printed.
				Date d1 = sdf.parse(date);
				Date today = new Date();
				d1.before(today);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return Utils.transDateStringToLong5(date);
	}

	public long getValue1() {
		String date = null;
		if (yearList != null && yearList.size() > 0 && monthList != null
				&& monthList.size() > 0 && dayList != null
				&& dayList.size() > 0) {
			String monthString = "";
			// Accepts either a two-digit entry or an English month name and normalises it to two
			// digits. If no entry matches, monthString stays empty.
			if (monthList.get(monthIndex).equals("01") || monthList.get(monthIndex).equals("January")) {
				monthString = "01";
			} else if (monthList.get(monthIndex).equals("02") || monthList.get(monthIndex).equals("February")) {
				monthString = "02";
			} else if (monthList.get(monthIndex).equals("03") || monthList.get(monthIndex).equals("March")) {
				monthString = "03";
			} else if (monthList.get(monthIndex).equals("04") || monthList.get(monthIndex).equals("April")) {
				monthString = "04";
			} else if (monthList.get(monthIndex).equals("05") || monthList.get(monthIndex).equals("May")) {
				monthString = "05";
			} else if (monthList.get(monthIndex).equals("06") || monthList.get(monthIndex).equals("June")) {
				monthString = "06";
			} else if (monthList.get(monthIndex).equals("07") || monthList.get(monthIndex).equals("July")) {
				monthString = "07";
			} else if (monthList.get(monthIndex).equals("08") || monthList.get(monthIndex).equals("August")) {
				monthString = "08";
			} else if (monthList.get(monthIndex).equals("09") || monthList.get(monthIndex).equals("September")) {
				monthString = "09";
			} else if (monthList.get(monthIndex).equals("10") || monthList.get(monthIndex).equals("October")) {
				monthString = "10";
			} else if (monthList.get(monthIndex).equals("11") || monthList.get(monthIndex).equals("November")) {
				monthString = "11";
			} else if (monthList.get(monthIndex).equals("12") || monthList.get(monthIndex).equals("December")) {
				monthString = "12";
			} 

			date = yearList.get(yearIndex) + "-" + monthString	
					+ "-" + dayList.get(dayIndex);
		}
		if (date != null) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date d1 = sdf.parse(date);
				Date today = new Date();
				boolean flag = d1.before(today);
				// a date not before now is replaced by today
				if (!flag) {
					date = sdf.format(today);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if (date != null) {
			// Appending midnight gives the start of the chosen day, which is passed to
			// transDateStringToLong6.
			date = date + " 00:00:00";
		}
		return Utils.transDateStringToLong6(date);
	}

	/**
	 * Builds the date exactly as getValue1 does, with the same month mapping and the same clamp of
	 * future days to today.
	 */
	public long getValue2() {
		String date = null;
		if (yearList != null && yearList.size() > 0 && monthList != null
				&& monthList.size() > 0 && dayList != null
				&& dayList.size() > 0) {
			String monthString = "";
			if (monthList.get(monthIndex).equals("01") || monthList.get(monthIndex).equals("January")) {
				monthString = "01";
			} else if (monthList.get(monthIndex).equals("02") || monthList.get(monthIndex).equals("February")) {
				monthString = "02";
			} else if (monthList.get(monthIndex).equals("03") || monthList.get(monthIndex).equals("March")) {
				monthString = "03";
			} else if (monthList.get(monthIndex).equals("04") || monthList.get(monthIndex).equals("April")) {
				monthString = "04";
			} else if (monthList.get(monthIndex).equals("05") || monthList.get(monthIndex).equals("May")) {
				monthString = "05";
			} else if (monthList.get(monthIndex).equals("06") || monthList.get(monthIndex).equals("June")) {
				monthString = "06";
			} else if (monthList.get(monthIndex).equals("07") || monthList.get(monthIndex).equals("July")) {
				monthString = "07";
			} else if (monthList.get(monthIndex).equals("08") || monthList.get(monthIndex).equals("August")) {
				monthString = "08";
			} else if (monthList.get(monthIndex).equals("09") || monthList.get(monthIndex).equals("September")) {
				monthString = "09";
			} else if (monthList.get(monthIndex).equals("10") || monthList.get(monthIndex).equals("October")) {
				monthString = "10";
			} else if (monthList.get(monthIndex).equals("11") || monthList.get(monthIndex).equals("November")) {
				monthString = "11";
			} else if (monthList.get(monthIndex).equals("12") || monthList.get(monthIndex).equals("December")) {
				monthString = "12";
			} 

			date = yearList.get(yearIndex) + "-" + monthString	
					+ "-" + dayList.get(dayIndex);
		}
		if (date != null) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date d1 = sdf.parse(date);
				Date today = new Date();
				boolean flag = d1.before(today);
				// a date not before now is replaced by today
				if (!flag) {
					date = sdf.format(today);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if (date != null) {
			// Unlike getValue1, which appends 00:00:00, this returns the last second of the day,
			// so the two together bound a whole day.
			date = date + " 23:59:59";
		}
		return Utils.transDateStringToLong6(date);
	}

}
