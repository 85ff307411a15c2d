/*
 * PopupWindow that inflates the comment bar layout and exposes its input, burn icon and send text
 * as public fields for the caller to wire up.
 */
package com.torritor.umi.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torritor.umi.R;

/**
 * Comment bar shown at the bottom above the keyboard: the input, the burn toggle and the send button.
 */
public class CommentDiloag extends PopupWindow {
    public AtEditText editext;
    public ImageView fenshao;
    public TextView textView;

    public CommentDiloag(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.widget_comment_diloag, null);
        editext = (AtEditText) view.findViewById(R.id.comment_diloag_edit);
        fenshao = (ImageView) view.findViewById(R.id.comment_diloag_fenshao);
        textView = (TextView) view.findViewById(R.id.comment_diloag_send);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the AtEditText inside can take focus and receive keyboard input; without
        // this the keyboard would not open for it.
        setFocusable(true);
        setOutsideTouchable(true);
        // A non-null background is what lets outside touches dismiss the popup on older Android
        // versions.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With INPUT_METHOD_NEEDED and ADJUST_RESIZE, the soft keyboard opens with the popup and
        // pushes the bar up above it instead of covering it.
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public AtEditText getEtCommentConetnt() {
        return editext;
    }
}
