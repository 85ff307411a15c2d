/*
 * Builds a two-button dialog in the CustomDialog style from layout mydialog. Callers set title,
 * prompt and listeners first; onCreate inflates the layout, then init shows a non-empty title and
 * prompt and routes each button click to its stored listener.
 */
package com.torritor.enjoy.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torritor.enjoy.widget.DbtnLinster;
import com.torritor.umi.R;

@SuppressLint("DefaultLocale")
public class MyDialog extends Dialog
{
    TextView title, prompt, bt_ok, bt_cancle;
    Context context;
    DbtnLinster ok_linster, cancle_linster;
    String bt_ok_text, bt_cancle_text, promptText, titleText;

    public MyDialog(Context context)
    {
        super(context, R.style.CustomDialog);
        this.context = context;
    }

    /**
     * These fields are read only in init during onCreate, so changes after the dialog is first
     * created do not reach the views.
     */
    public void setText(String title, String prompt)
    {
        this.titleText = title;
        this.promptText = prompt;
    }

    public void setTitText(String title)
    {
        this.titleText = title;
    }

    public void setBt_ok_text(String bt_ok_text)
    {
        this.bt_ok_text = bt_ok_text;
    }

    public void setBt_cancle_text(String bt_cancle_text)
    {
        this.bt_cancle_text = bt_cancle_text;
    }

    public void setOk_linster(DbtnLinster ok_linster)
    {
        this.ok_linster = ok_linster;
    }

    public void setCancle_linster(DbtnLinster cancle_linster)
    {
        this.cancle_linster = cancle_linster;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mydialog);
        init();
    }

    @SuppressLint("DefaultLocale")
    public void init()
    {
        // Lookups must follow setContentView, which onCreate does before calling init.
        prompt = (TextView) findViewById(R.id.dialog_textview_edt_dialog_TextView);
        title = (TextView) findViewById(R.id.dialog_textview_title);
        bt_ok = (TextView) findViewById(R.id.dialog_textview_ok);
        bt_cancle = (TextView) findViewById(R.id.dialog_textview_cancle);
        // Null or empty text leaves the view with the text and visibility the layout gives it.
        if (promptText != null && !promptText.equals(""))
        {
            prompt.setText(promptText);
            prompt.setVisibility(View.VISIBLE);
        }
        if (titleText != null && !titleText.equals(""))
        {
            title.setText(titleText);
            title.setVisibility(View.VISIBLE);
        }
        bt_ok.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The listener must be set before the user taps; a null one throws
                // NullPointerException here.
                ok_linster.onClick(v);
            }
        });
        bt_cancle.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Same rule applies to the cancel listener.
                cancle_linster.onClick(v);
            }
        });
    }
}
