/*
 * Shows one text in the noticedialog layout with the Dialog_Fullscreen2 style; setText stores it
 * and init, run from onCreate, copies it into tv_notice.
 */
package com.torritor.enjoy.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.torritor.umi.R;

@SuppressLint("DefaultLocale")
public class NoticeDialog extends Dialog
{
    TextView tv;
    /**
     * Empty by default, so init never passes null.
     */
    String text = "";
    Context context;

    public NoticeDialog(Context context)
    {
        super(context, R.style.Dialog_Fullscreen2);
        this.context = context;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.noticedialog);
        init();
    }

    public void init()
    {
        tv = (TextView) findViewById(R.id.tv_notice);

        // Applied only at creation; later setText calls do not change the view.
        tv.setText(text);
    }
}
