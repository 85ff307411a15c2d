/*
 * Shows a full-screen dialog with three wheels, year, month and day, and reports the chosen date
 * in several forms. The year list runs from 1974 to a hundred years past the current year. The day
 * wheel's item list is swapped whenever a month or year scroll settles on a month of a different
 * length. Three index fields hold the last settled position of each wheel, and every getter reads
 * them. init must run after the layout is set in onCreate, and show then re-selects today's date
 * each time the dialog opens.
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日期选择器
 * 
 */
@SuppressLint("SimpleDateFormat")
public class DatePickerUtils extends Dialog {

    /**
     * The Activity supplies both the string-array resources and the context each ArrayWheelAdapter
     * is built with.
     */
    private Activity context;
    /**
     * Today's year, month and day as text, captured in init. initDate uses them to pre-select the
     * wheels.
     */
    private String year = "", month = "", day = "";
    private SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
    private SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
    private SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
    private WheelView yearView;
    private WheelView monthView;
    private WheelView dayView;

    private ArrayWheelAdapter<String> yearAdapter;
    private ArrayWheelAdapter<String> monthAdapter;
    private ArrayWheelAdapter<String> dayAdapter;

    // 最大年份
    private int max_Year;

    /**
     * These three indexes are written only when a wheel's scroll finishes, or by initDate and the
     * day-list swaps. A getter called during a scroll therefore sees the last settled position,
     * not the one on screen.
     */
    private int yearIndex;
    private int monthIndex;
    private int dayIndex;

    /**
     * Index 0 of yearList is this year, so a year's index is its value minus 1974; 1976 sits at
     * index 2.
     */
    private final int MIN_YEAR = 1974;

    private List<String> yearList;
    private String[] months;
    private String[] days;
    private List<String> monthList;
    private List<String> dayList;

    private TextView tv_cancel, tv_ok;

    private DbtnLinster ok_linster, cancle_linster;

    /**
     * When this listener is set, the OK click no longer dismisses the dialog; the listener has to
     * dismiss it if that is wanted.
     */
    public void setOk_linster(DbtnLinster linster) {
        this.ok_linster = linster;
    }

    public void setCancle_linster(DbtnLinster linster) {
        this.cancle_linster = linster;
    }

    public DatePickerUtils(Activity context) {
        // The dialog is styled with R.style.Dialog_Fullscreen from the app's resources.
        super(context, R.style.Dialog_Fullscreen);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before init, because init looks up the wheels and buttons with
        // findViewById.
        setContentView(R.layout.wheel_view_three);
        init();
    }

    /**
     * 初始化日期数据
     */
    public void init() {
        Date d = new Date();
        year = yearFormat.format(d);
        // The list takes both ends, so it holds (current year + 100) − 1974 + 1 entries.
        max_Year = Integer.parseInt(year)+100 ;//int型
        month = monthFormat.format(d);
        day = dayFormat.format(d);
        yearList = new ArrayList<String>();
        for (int i = MIN_YEAR; i <= max_Year; i++) {
            yearList.add(i + "");
        }
        months = context.getResources().getStringArray(R.array.months);
        // Starts with the current month's day list. The list is only replaced after a month or
        // year scroll finishes.
        int maxDay = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
        // getActualMaximum gives the length of the current month in the default calendar, 28 to
        // 31, and picks the matching day array.
        days = context.getResources().getStringArray(maxDay == 28 ? R.array.days_28
                : maxDay == 29 ? R.array.days_29 : maxDay == 30 ? R.array.days_30 : R.array.days_31);
        // Arrays.asList keeps these lists fixed-size views over the resource arrays. Their order
        // matches the adapters built from them, so a wheel index is also a list index.
        monthList = Arrays.asList(months);
        dayList = Arrays.asList(days);

        yearView = (WheelView) findViewById(R.id.year);
        monthView = (WheelView) findViewById(R.id.month);
        dayView = (WheelView) findViewById(R.id.day);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_ok = (TextView) findViewById(R.id.tv_ok);

        yearAdapter = new ArrayWheelAdapter<String>(context,
                yearList.toArray(new String[yearList.size()]));
        monthAdapter = new ArrayWheelAdapter<String>(context,
                monthList.toArray(new String[monthList.size()]));
        dayAdapter = new ArrayWheelAdapter<String>(context,
                dayList.toArray(new String[dayList.size()]));

        yearView.setViewAdapter(yearAdapter);// 设置年份适配器
        monthView.setViewAdapter(monthAdapter);// 设置月份适配器
        dayView.setViewAdapter(dayAdapter);// 设置天的适配器

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no OK listener set, OK just closes the dialog.
                if (ok_linster != null)
                    ok_linster.onClick(v);
                else
                    dismiss();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button follows the same rule as OK: the listener runs if one is set,
                // otherwise the dialog is dismissed.
                if (cancle_linster != null)
                    cancle_linster.onClick(v);
                else
                    dismiss();
            }
        });

        yearView.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                yearIndex = wheel.getCurrentItem();

                // The month comes from the stored monthIndex, the last settled month position, not
                // from a fresh read of the month wheel.
                String yearTxt = (String) yearAdapter.getItemText(yearIndex);
                String monthTxt = (String) monthAdapter.getItemText(monthIndex);
                int monTxtInt = Integer.parseInt(monthTxt);
                // Only February's length depends on the year, so a year change alters nothing for
                // any other month.
                if (monTxtInt == 2) {
                    if (isLeapYear(yearTxt)) {
                        // The adapter is rebuilt only when its length differs, so a year change
                        // between two leap years keeps the current day wheel untouched.
                        if (dayAdapter.items.length != 29) {
                            dayList = Arrays.asList(context.getResources()
                                    .getStringArray(R.array.days_29));
                            dayAdapter = new ArrayWheelAdapter<String>(context,
                                    dayList.toArray(new String[dayList.size()]));
                            dayView.setViewAdapter(dayAdapter);// 重新设置适配器
                            // Indexes 0 to 28 exist in a 29-day list; a stored index of 29 or 30
                            // (day 30 or 31) is moved to the first day.
                            if (dayIndex > 28) {
                                dayView.setCurrentItem(0);
                                dayIndex = 0;
                            } else {
                                dayView.setCurrentItem(dayIndex);
                            }
                        }

                    } else {
                        if (dayAdapter.items.length != 28) {
                            dayList = Arrays.asList(context.getResources()
                                    .getStringArray(R.array.days_28));
                            dayAdapter = new ArrayWheelAdapter<String>(context,
                                    dayList.toArray(new String[dayList.size()]));
                            dayView.setViewAdapter(dayAdapter);// 重新设置适配器
                            // With 28 days the last valid index is 27. Coming from March 31 (index
                            // 30), the day is reset to index 0.
                            if (dayIndex > 27) {
                                dayView.setCurrentItem(0);
                                dayIndex = 0;
                            } else {
                                dayView.setCurrentItem(dayIndex);
                            }
                        }

                    }
                }
            }
        });

        monthView.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                monthIndex = wheel.getCurrentItem();

                String yearTxt = (String) yearAdapter.getItemText(yearIndex);
                String monthTxt = (String) monthAdapter.getItemText(monthIndex);
                int monTxtInt = Integer.parseInt(monthTxt);
                // The month text is parsed as an integer, so each entry of R.array.months must be
                // numeric here.
                switch (monTxtInt) {
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    // Every shorter list fits inside 31 days, so the old dayIndex is restored
                    // without a range check.
                    if (dayAdapter.items.length != 31) {
                        dayList = Arrays.asList(context.getResources()
                                .getStringArray(R.array.days_31));
                        dayAdapter = new ArrayWheelAdapter<String>(context,
                                dayList.toArray(new String[dayList.size()]));
                        dayView.setViewAdapter(dayAdapter);// 重新设置适配器
                        dayView.setCurrentItem(dayIndex);
                    }
                    break;
                case 2:
                    if (isLeapYear(yearTxt)) {
                        if (dayAdapter.items.length != 29) {
                            dayList = Arrays.asList(context.getResources()
                                    .getStringArray(R.array.days_29));
                            dayAdapter = new ArrayWheelAdapter<String>(context,
                                    dayList.toArray(new String[dayList.size()]));
                            dayView.setViewAdapter(dayAdapter);// 重新设置适配器
                            if (dayIndex > 28) {
                                dayView.setCurrentItem(0);
                                dayIndex = 0;
                            } else {
                                dayView.setCurrentItem(dayIndex);
                            }
                        }

                    } else {
                        if (dayAdapter.items.length != 28) {
                            dayList = Arrays.asList(context.getResources()
                                    .getStringArray(R.array.days_28));
                            dayAdapter = new ArrayWheelAdapter<String>(context,
                                    dayList.toArray(new String[dayList.size()]));
                            dayView.setViewAdapter(dayAdapter);// 重新设置适配器
                            if (dayIndex > 27) {
                                dayView.setCurrentItem(0);
                                dayIndex = 0;
                            } else {
                                dayView.setCurrentItem(dayIndex);
                            }
                        }

                    }
                    break;
                // Months 4, 6, 9 and 11 fall here and get 30 days.
                default:
                    if (dayAdapter.items.length != 30) {
                        dayList = Arrays.asList(context.getResources()
                                .getStringArray(R.array.days_30));
                        dayAdapter = new ArrayWheelAdapter<String>(context,
                                dayList.toArray(new String[dayList.size()]));
                        dayView.setViewAdapter(dayAdapter);// 重新设置适配器
                        // Only index 30 (day 31) is out of range for 30 days and falls back to the
                        // first day.
                        if (dayIndex > 29) {
                            dayView.setCurrentItem(0);
                            dayIndex = 0;
                        } else {
                            dayView.setCurrentItem(dayIndex);
                        }
                    }
                    break;
                }

            }
        });
        dayView.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // The day wheel only records its index. Its list length is decided by the month
                // and year listeners.
                dayIndex = wheel.getCurrentItem();
            }
        });
    }

    /**
     * 设置indexView的数据，当前系统时间
     * 
     */
    private void initDate() {
        // indexOf returns -1 when today's text is not in a list, for example if the resource text
        // differs; each such wheel then falls back to index 0.
        yearIndex = yearList.indexOf(year);
        monthIndex = monthList.indexOf(month);
        dayIndex = dayList.indexOf(day);

        if (yearIndex == -1)
            yearIndex = 0;
        if (monthIndex == -1)
            monthIndex = 0;
        if (dayIndex == -1)
            dayIndex = 0;
        yearView.setCurrentItem(yearIndex);
        monthView.setCurrentItem(monthIndex);
        dayView.setCurrentItem(dayIndex);
    }

    @Override
    public void show() {
        // Dialog.show runs onCreate on the first call, which builds the lists and views. initDate
        // must come after it, since it reads those lists. Each show resets the wheels to today.
        super.show();
        initDate();
    }

    /**
     * 判断是否是闰年
     */
    public static boolean isLeapYear(String year) {
        // A non-numeric string makes parseInt throw NumberFormatException.
        int y = Integer.parseInt(year);
        // && binds tighter than ||, giving the Gregorian rule: 1900 is divisible by 100 but not
        // 400, so false; 2000 is divisible by 400, so true.
        if (y % 4 == 0 && y % 100 != 0 || y % 400 == 0)
            return true;
        else
            return false;
    }

    public String getYear() {
        String year = null;
        // Before onCreate has run the lists are null, and the getter returns null.
        if (yearList != null && yearList.size() > 0) {
            year = yearList.get(yearIndex);
        }
        return year;
    }

    public String getMonth() {
        String month = null;
        if (monthList != null && monthList.size() > 0) {
            month = monthList.get(monthIndex);
        }
        return month;
    }

    public String getDay() {
        String day = null;
        if (dayList != null && dayList.size() > 0) {
            day = dayList.get(dayIndex);
        }
        return day;
    }

    /**
     * 日期选择最多只能是当天，不能大于当天
     */
    public String getDate() {
        String str = null;
        if (yearList != null && yearList.size() > 0 && monthList != null
                && monthList.size() > 0 && dayList != null && dayList.size() > 0) {
            // The parts are joined with "-" exactly as the lists hold them, for example
            // "1976-05-09" when the entries are two-digit strings.
            str = yearList.get(yearIndex) + "-" + monthList.get(monthIndex)
                    + "-" + dayList.get(dayIndex);
        }
        if (str != null) {		
			try {
				// The parsed date is midnight of the chosen day. Today's date stays as chosen,
				// because its midnight is before now, while any later day is replaced by today.
				SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");		
				Date d1 = s.parse(str);
				Date d2 = new Date();
				boolean flag = d1.before(d2);
				if (!flag) {
					str = (s.format(d2));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
        return str;
    }
    
    public String getDate99() {
        String str = null;
        if (yearList != null && yearList.size() > 0 && monthList != null
                && monthList.size() > 0 && dayList != null && dayList.size() > 0) {
            // Unlike getDate, the joined string is returned as chosen, with no clamp to today.
            str = yearList.get(yearIndex) + "-" + monthList.get(monthIndex)
                    + "-" + dayList.get(dayIndex);
        }
        return str;
    }

    public long getValue() {
    	String str = null;
    	if (yearList != null && yearList.size() > 0 && monthList != null
    			&& monthList.size() > 0 && dayList != null && dayList.size() > 0) {
    		// The same date text is built and clamped to today as in getDate before conversion.
    		str = yearList.get(yearIndex) + "-" + monthList.get(monthIndex)
    				+ "-" + dayList.get(dayIndex);
    	}
		if (str != null) {
			try {
				SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
				Date d1 = s.parse(str);
				Date d2 = new Date();
				boolean flag = d1.before(d2);
				if (!flag) {
					str = (s.format(d2));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
        // str is still null here when the lists were never built, and that null is passed to the
        // converter.
        return Utils.transDateStringToLong5(str);
    }
    
    /**
     * 可以任意选择日期
     */
    public long getValue99() {
    	String str = null;
    	if (yearList != null && yearList.size() > 0 && monthList != null
    			&& monthList.size() > 0 && dayList != null && dayList.size() > 0) {
    		// No clamp is applied here, so a future date is converted as selected.
    		str = yearList.get(yearIndex) + "-" + monthList.get(monthIndex)
    				+ "-" + dayList.get(dayIndex);
    	}
        return Utils.transDateStringToLong5(str);
    }

    /**
     * 获取选择内容：开始时间，精确到天
     */
    public long getValue1() {
		String str = null;
		if (yearList != null && yearList.size() > 0 && monthList != null
				&& monthList.size() > 0 && dayList != null
				&& dayList.size() > 0) {

			String month = "";
			// The month entry is turned into two digits whether the list holds "01".."12" or
			// English month names. For example "March" and "03" both give "03".
			if (monthList.get(monthIndex).equals("01") || monthList.get(monthIndex).equals("January")) {
				month = "01";
			} else if (monthList.get(monthIndex).equals("02") || monthList.get(monthIndex).equals("February")) {
				month = "02";
			} else if (monthList.get(monthIndex).equals("03") || monthList.get(monthIndex).equals("March")) {
				month = "03";
			} else if (monthList.get(monthIndex).equals("04") || monthList.get(monthIndex).equals("April")) {
				month = "04";
			} else if (monthList.get(monthIndex).equals("05") || monthList.get(monthIndex).equals("May")) {
				month = "05";
			} else if (monthList.get(monthIndex).equals("06") || monthList.get(monthIndex).equals("June")) {
				month = "06";
			} else if (monthList.get(monthIndex).equals("07") || monthList.get(monthIndex).equals("July")) {
				month = "07";
			} else if (monthList.get(monthIndex).equals("08") || monthList.get(monthIndex).equals("August")) {
				month = "08";
			} else if (monthList.get(monthIndex).equals("09") || monthList.get(monthIndex).equals("September")) {
				month = "09";
			} else if (monthList.get(monthIndex).equals("10") || monthList.get(monthIndex).equals("October")) {
				month = "10";
			} else if (monthList.get(monthIndex).equals("11") || monthList.get(monthIndex).equals("November")) {
				month = "11";
			} else if (monthList.get(monthIndex).equals("12") || monthList.get(monthIndex).equals("December")) {
				month = "12";
			}
			
			// The normalised month goes into the string, so the date parses even when the wheel
			// shows month names.
			str = yearList.get(yearIndex) + "-" + month
					+ "-" + dayList.get(dayIndex);
		}
		if (str != null) {
			try {
				SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
				Date d1 = s.parse(str);
				Date d2 = new Date();
				// After clamping, a chosen future day becomes today, so the start of the range is
				// never later than today.
				boolean flag = d1.before(d2);
				if (!flag) {
					str = (s.format(d2));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		if(str != null){
			// A zero time is appended so the value marks the first second of the chosen day, for a
			// "yyyy-MM-dd HH:mm:ss" form.
			str += " 00:00:00";
		}
		return Utils.transDateStringToLong6(str);
	}
    
    /**
     * 获取选择内容：结束时间，精确到天，取当天的最后一秒
     */
    public long getValue2() {
    	String str = null;
		if (yearList != null && yearList.size() > 0 && monthList != null
				&& monthList.size() > 0 && dayList != null
				&& dayList.size() > 0) {
			
			String month = "";
			// The month is normalised the same way as in getValue1, so both ends of a range share
			// one month format.
			if (monthList.get(monthIndex).equals("01") || monthList.get(monthIndex).equals("January")) {
				month = "01";
			} else if (monthList.get(monthIndex).equals("02") || monthList.get(monthIndex).equals("February")) {
				month = "02";
			} else if (monthList.get(monthIndex).equals("03") || monthList.get(monthIndex).equals("March")) {
				month = "03";
			} else if (monthList.get(monthIndex).equals("04") || monthList.get(monthIndex).equals("April")) {
				month = "04";
			} else if (monthList.get(monthIndex).equals("05") || monthList.get(monthIndex).equals("May")) {
				month = "05";
			} else if (monthList.get(monthIndex).equals("06") || monthList.get(monthIndex).equals("June")) {
				month = "06";
			} else if (monthList.get(monthIndex).equals("07") || monthList.get(monthIndex).equals("July")) {
				month = "07";
			} else if (monthList.get(monthIndex).equals("08") || monthList.get(monthIndex).equals("August")) {
				month = "08";
			} else if (monthList.get(monthIndex).equals("09") || monthList.get(monthIndex).equals("September")) {
				month = "09";
			} else if (monthList.get(monthIndex).equals("10") || monthList.get(monthIndex).equals("October")) {
				month = "10";
			} else if (monthList.get(monthIndex).equals("11") || monthList.get(monthIndex).equals("November")) {
				month = "11";
			} else if (monthList.get(monthIndex).equals("12") || monthList.get(monthIndex).equals("December")) {
				month = "12";
			}
			
			str = yearList.get(yearIndex) + "-" + month
					+ "-" + dayList.get(dayIndex);
		}
		if (str != null) {
			try {
				SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
				Date d1 = s.parse(str);
				Date d2 = new Date();
				// The end date is clamped to today too, so a future choice gives today's last
				// second.
				boolean flag = d1.before(d2);
				if (!flag) {
					str = (s.format(d2));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		if(str != null){
			// The time 23:59:59 makes the value the last second of the chosen day, pairing with
			// getValue1's 00:00:00 start.
			str += " 23:59:59";
		}
		return Utils.transDateStringToLong6(str);
	}
}
