// Stand-in for TuSDK GEE 2's component factory (org.lasque.tusdk.geev2).
package org.lasque.tusdk.geev2;

import android.app.Activity;

import org.lasque.tusdk.geev2.impl.components.TuRichEditComponent;
import org.lasque.tusdk.modules.components.TuSdkComponent;

public class TuSdkGeeV2 {
    public static TuRichEditComponent richEditCommponent(Activity activity, TuSdkComponent.TuSdkComponentDelegate delegate) {
        return new TuRichEditComponent(activity, delegate);
    }
}
