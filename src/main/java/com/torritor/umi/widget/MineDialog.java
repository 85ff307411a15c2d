/*
 * Narrows MyAlertDialog to one confirm button: builder and setMsg are overridden only so that
 * chained calls keep returning MineDialog, and the button label comes from the commit string
 * resource.
 */
package com.torritor.umi.widget;

import android.content.Context;
import android.view.View;

import com.torritor.umi.R;

/**
 * One-button variant of MyAlertDialog: the message names the action, the button confirms it.
 */
public class MineDialog extends MyAlertDialog {
    public MineDialog(Context context) {
        super(context);
    }

    @Override
    public MineDialog builder() {
        super.builder();
        return this;
    }

    @Override
    public MineDialog setMsg(String text) {
        super.setMsg(text);
        return this;
    }

    public MineDialog setPositiveButton(View.OnClickListener listener) {
        super.setPositiveButton(context.getString(R.string.commit), listener);
        return this;
    }
}
