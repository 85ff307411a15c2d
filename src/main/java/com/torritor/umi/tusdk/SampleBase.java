/*
 * Abstract base for sample entries, each holding a group and a title string resource id;
 * subclasses define what showSample does with the given Activity.
 */
package com.torritor.umi.tusdk;

import android.app.Activity;

import com.torritor.umi.tusdk.SampleGroup.GroupType;

import org.lasque.tusdk.modules.components.TuSdkHelperComponent;

/**
 * 示例基类
 *
 */
public abstract class SampleBase
{
	/**
	 * Both fields are public and mutable after construction.
	 */
	public GroupType groupId;
	public int titleResId;

	/**
	 * componentHelper stays null until assigned.
	 */
	public SampleBase(GroupType groupId, int titleResId)
	{
		this.groupId = groupId;
		this.titleResId = titleResId;
	}

	/**
	 * 显示示例
	 *
	 * @param context 当前 Activity
	 */
	public abstract void showSample(Activity context);

	public TuSdkHelperComponent componentHelper;
}
