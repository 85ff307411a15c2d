package com.torritor.umi.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Hub between MineActivity/NoticeActivity and the fragments registered with it.
 */
public class MineController {
    private static final MineController instance = new MineController();
    private final List<OnMineListener> listeners = new ArrayList<>();

    public static MineController getInstance() {
        return instance;
    }

    public void register(OnMineListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unregister(OnMineListener listener) {
        listeners.remove(listener);
    }

    /** MineActivity refreshed; position is the page shown. */
    public void notifyListeners(int position) {
        for (OnMineListener l : new ArrayList<>(listeners)) l.onMineListener(position);
    }

    /** NoticeActivity switched to tab index. */
    public void notifyListener(int index) {
        for (OnMineListener l : new ArrayList<>(listeners)) l.onMineListene(index);
    }
}
