/*
 * TextView that every 30 seconds looks up the remaining seconds for its position in a
 * TimeViewModel list. It shows them as hours, as minutes or as a closing message, and hides itself
 * when no time is left. setList and setPosition supply the data that the periodic run reads.
 */
package com.torritor.enjoy.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.torritor.umi.model.TimeViewModel;

import java.util.ArrayList;

@SuppressLint("AppCompatCustomView")
public class TimeView extends TextView implements Runnable {

	long seconds ;
	long minute;
	long hour;

	private ArrayList<TimeViewModel> list;

	private int position;

	public void setList(ArrayList<TimeViewModel> list) {
		this.list = list;
	}

	public TimeView(Context context) {
		this(context, null);
	}

	public TimeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public void setPosition(int position){
		this.position=position;
	}
	public TimeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Starts the 30-second loop at construction; if the list is still null or empty when run
		// fires, it returns before reposting and the loop stops for good.
		postDelayed(this, 30 * 1000);
	}

	@Override
	public void run() {
		if (list == null || list.size() == 0) {
			return;
		}

		String time = "0";
		for (int i = 0; i < list.size(); i++) {
			// The first entry whose index equals position wins; with no match, time stays "0" and
			// the view is hidden.
			if (position == list.get(i).getIndex()) {
				time=list.get(i).getTime()+"";
				break;
			}
		}

		if (Long.parseLong(time) > 0) {
			seconds = Long.parseLong(time);
			this.setVisibility(View.VISIBLE);
			
			// E.g. 7200 s shows "2h", 90 s shows "1m", and 45 s gives minute 0 and the closing
			// message.
			if(Long.parseLong(time)>= 60 * 60){
				hour=seconds/(60*60);
				this.setText(hour+"h");
			}else if(Long.parseLong(time)>0&&Long.parseLong(time)<60*60){
				minute = seconds  / (60 );
				if (minute < 0) {
					this.setVisibility(View.GONE);
				} else if (minute == 0) {
					this.setText("即将焚烧...");
				} else {
					this.setText(minute + "m");
				}
			}else{
				this.setVisibility(View.GONE);
			}
			
		} else {
			this.setVisibility(View.GONE);
		}

		if (!"(0)".equals(time)) {
			postDelayed(this, 30 * 1000);
		}

	}
}
