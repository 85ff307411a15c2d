// Stand-in for TuSDK's FilterManager (org.lasque.tusdk.core.seles.tusdk): the stand-in editor has no filters.
package org.lasque.tusdk.core.seles.tusdk;

public class FilterManager {
    private static final FilterManager SHARED = new FilterManager();

    public interface FilterManagerDelegate {
        void onFilterManagerInited(FilterManager manager);
    }

    public static FilterManager shared() {
        return SHARED;
    }
}
