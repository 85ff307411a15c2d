/*
 * Wraps an Android Dialog built from a layout that holds a message and two buttons, both hidden at
 * first. builder() must run before any setter or show(), because it inflates the views and creates
 * the dialog that those methods use. Each setter returns this so calls can chain. A button becomes
 * visible only when its setter is called. A click on it runs the given listener, if there is one,
 * and then dismisses the dialog.
 */
package com.torritor.umi.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torritor.umi.R;

/**
 * Confirm dialog: a message and up to two buttons; a button runs its listener and closes the dialog.
 */
public class MyAlertDialog {
    /**
     * Package-visible, so MineDialog can read its button label from it.
     */
    final Context context;
    private Dialog dialog;
    private TextView msg, negative, positive;

    public MyAlertDialog(Context context) {
        this.context = context;
    }

    public MyAlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.widget_my_alert_dialog, null);
        msg = (TextView) view.findViewById(R.id.my_alert_dialog_msg);
        negative = (TextView) view.findViewById(R.id.my_alert_dialog_negative);
        positive = (TextView) view.findViewById(R.id.my_alert_dialog_positive);
        negative.setVisibility(View.GONE);
        positive.setVisibility(View.GONE);
        dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        return this;
    }

    public MyAlertDialog setMsg(String text) {
        msg.setText(text);
        return this;
    }

    public MyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(positive, text, listener);
        return this;
    }

    public MyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(negative, text, listener);
        return this;
    }

    private void setButton(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the dialog is dismissed, and a null listener still
                // closes the dialog.
                if (listener != null) listener.onClick(v);
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
