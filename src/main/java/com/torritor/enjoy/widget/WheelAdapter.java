package com.torritor.enjoy.widget;

/**
 * 滚轮 adapter接口
 */
public interface WheelAdapter {

	/**
	 * 获取条目数目
	 * 
	 * @return 条目
	 */
	public int getItemsCount();

	/**
	 * 获取条目内容
	 * 
	 * @param index
	 *            条目索引
	 * @return 条目内容
	 */
	public String getItem(int index);

	/**
	 * 获取条目字符串的最大长度
	 * 
	 * @return 最大的条目字符串长度
	 */
	public int getMaximumLength();
}
