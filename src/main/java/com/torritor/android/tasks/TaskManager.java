/*
 * Runs each added task's doLoading on a pooled worker thread, then posts the listener callback to
 * the main looper with the result code and the task's result and extra data. The cached pool
 * starts threads as needed, so tasks added close together can run at the same time, in no fixed
 * order.
 */
package com.torritor.android.tasks;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs queued tasks on worker threads and hands each result to its listener on the main thread.
 */
public class TaskManager {
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void addTask(final int requestCode, final AsyncTask.IAsyncTask task, final TaskFinishListener listener) {
        executor.execute(() -> {
            final int resultCode = task.doLoading();
            // getResultData and getExtraData are read on the main thread after doLoading has
            // returned, so the task must still hold those values at that point.
            handler.post(() -> listener.onTaskFinish(requestCode, resultCode, task.getResultData(), task.getExtraData()));
        });
    }

    public interface TaskFinishListener {
        void onTaskFinish(int requestCode, int resultCode, Intent data, Object extraData);
    }

    public static class AsyncTask {
        public interface IAsyncTask {
            int doLoading();

            Intent getResultData();

            Object getExtraData();
        }

        public static class ResultCode {
            public static final int OK = 0;
            public static final int FAILED = 1;
        }
    }
}
