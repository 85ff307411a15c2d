package com.torritor.umi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Comment input ("@nickname " mentions are typed into it); the back key while it is open asks the
 * owner to close the comment popup.
 */
public class AtEditText extends EditText {
    private OnCamcelDialogImp onCamcelDialogImp;

    public interface OnCamcelDialogImp {
        void onCancelDialog();
    }

    public AtEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCamcelDialogImp(OnCamcelDialogImp imp) {
        this.onCamcelDialogImp = imp;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && onCamcelDialogImp != null) {
            onCamcelDialogImp.onCancelDialog();
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
