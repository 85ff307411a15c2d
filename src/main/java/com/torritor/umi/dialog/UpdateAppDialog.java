package com.torritor.umi.dialog;

import android.content.Context;

import com.torritor.enjoy.dialog.MyDialog;

/**
 * "New version" confirm dialog: the app's MyDialog (title, tip, OK/Cancel).
 */
public class UpdateAppDialog extends MyDialog {
    public UpdateAppDialog(Context context) {
        super(context);
    }
}
