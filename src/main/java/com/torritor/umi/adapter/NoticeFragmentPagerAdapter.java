/*
 * Declares an empty adapter class with no fields, methods or supertype.
 */
package com.torritor.umi.adapter;

public class NoticeFragmentPagerAdapter  {

}
