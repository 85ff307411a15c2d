package com.torritor.umi.fragment;

import com.torritor.umi.activity.base.BaseActivity;

/**
 * Activity half of BackStackFragment: BACK first pops the nested fragment stacks.
 */
public class BackStackFragmentActivity extends BaseActivity {

    @Override
    public void onBackPressed() {
        if (!BackStackFragment.handleBackPressed(getSupportFragmentManager())) {
            super.onBackPressed();
        }
    }
}
