/*
 * The same pager as MyFragmentPagerAdapter, but it takes the tab titles as a List and converts
 * them to an array.
 */
package com.torritor.umi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class PostDetailAdapter extends MyFragmentPagerAdapter {

    public PostDetailAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm, fragments, titles.toArray(new String[0]));
    }
}
