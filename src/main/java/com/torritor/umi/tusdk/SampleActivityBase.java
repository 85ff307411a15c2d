/*
 * Sample entry that adds an Activity class field to the base group and title; its showSample
 * override leaves the Activity untouched.
 */
package com.torritor.umi.tusdk;

import android.app.Activity;

import com.torritor.umi.tusdk.SampleGroup.GroupType;

/**
 * Activity 示例基类
 */
public class SampleActivityBase extends SampleBase
{

	/**
	 * Public and unset by the constructor, so it stays null until a caller assigns it.
	 */
	public Class<?> activityClazz;

	public SampleActivityBase(GroupType groupId, int titleResId) {
		super(groupId, titleResId);
	}

	@Override
	public void showSample(Activity context) {
		
	}

}
