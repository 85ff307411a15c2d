package com.torritor.umi.widget;

import android.os.AsyncTask;
import android.widget.ListView;

/**
 * Steps a ListView from the given first position back to the top, one row every {@code time} ms.
 */
public class GoTopTask extends AsyncTask<Integer, Integer, Void> {
    private final int time;
    private final ListView listView;

    public GoTopTask(int time, ListView listView) {
        this.time = time;
        this.listView = listView;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        for (int i = params.length > 0 ? params[0] : 0; i >= 0 && !isCancelled(); i--) {
            publishProgress(i);
            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        listView.setSelection(values[0]);
    }
}
