// Stand-in for TuSDK GEE 2's rich edit component (org.lasque.tusdk.geev2.impl.components): pick pictures in an album screen; the editor step hands them back unchanged.
package org.lasque.tusdk.geev2.impl.components;

import android.app.Activity;
import android.content.Intent;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.modules.components.TuSdkComponent;

public class TuRichEditComponent extends TuSdkComponent {
    /** The component whose album screen is open. */
    static TuRichEditComponent showing;

    private final Activity activity;
    private final TuSdkComponentDelegate delegate;
    private final Option option = new Option();
    boolean autoDismiss;

    public TuRichEditComponent(Activity activity, TuSdkComponentDelegate delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }

    /** One object answers the whole option chain (album, album list and editor options). */
    public Option componentOption() {
        return option;
    }

    public TuRichEditComponent setAutoDismissWhenCompleted(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    @Override
    public void showComponent() {
        showing = this;
        activity.startActivity(new Intent(activity, TuAlbumActivity.class));
    }

    int maxSelection() {
        return Math.min(option.maxSelection, option.maxEditImageCount);
    }

    void finished(TuSdkResult result) {
        delegate.onComponentFinished(result, null, null);
    }

    public static class Option {
        int maxSelection = Integer.MAX_VALUE, maxEditImageCount = Integer.MAX_VALUE;

        public Option albumMultipleComponentOption() {
            return this;
        }

        public Option albumListOption() {
            return this;
        }

        public Option editMultipleComponentOption() {
            return this;
        }

        public void setMaxSelection(int max) {
            maxSelection = max;
        }

        public void setMaxEditImageCount(int max) {
            maxEditImageCount = max;
        }
    }
}
