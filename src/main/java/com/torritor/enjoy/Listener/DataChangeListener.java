/*
 * Fires a callback twice a second: a Timer thread posts an empty message every 500 ms, and the
 * handler, created on the constructing thread's Looper, calls the registered onDataChange with 0
 * if one is set.
 */
package com.torritor.enjoy.Listener;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class DataChangeListener
{
    Timer mTimer = new Timer();
    TimerTask task = new TimerTask()
    {
        @Override
        public void run()
        {
            Message message = new Message();
            handler.sendMessage(message);
        }
    };
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(monDataChange!=null)
            {
                monDataChange.dataChangeListening(0);
            }
            super.handleMessage(msg);
        }
    };

    onDataChange monDataChange = null;

    public interface onDataChange
    {
        void dataChangeListening(int datas);
    }

    public void run()
    {
        // First tick comes after 500 ms; scheduling the same TimerTask a second time throws
        // IllegalStateException.
        mTimer.schedule(task, 500, 500);
    }

    public void setOnDataChange(onDataChange dataChange)
    {
        monDataChange=dataChange;
    }
}
