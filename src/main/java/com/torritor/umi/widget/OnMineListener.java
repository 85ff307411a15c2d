package com.torritor.umi.widget;

/**
 * Events MineController hands to the fragments of MineActivity and NoticeActivity.
 */
public interface OnMineListener {
    /** MineActivity was refreshed while the given page was shown. */
    void onMineListener(int position);

    /** NoticeActivity switched to the given tab. */
    void onMineListene(int position);

    void onMineDelListener(long id, int position);
}
