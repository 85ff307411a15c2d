// Stand-in for TuSDK's TuSdkComponent (org.lasque.tusdk.modules.components): a screen flow that reports its result to a delegate.
package org.lasque.tusdk.modules.components;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;

public abstract class TuSdkComponent {
    public interface TuSdkComponentDelegate {
        void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment);
    }

    public abstract void showComponent();
}
