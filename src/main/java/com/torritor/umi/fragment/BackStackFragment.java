/*
 * Lets nested fragments consume the Back key. handleBackPressed offers the press to each visible
 * BackStackFragment in a manager, and each of those first offers it to its own children, then pops
 * its own child back stack. A call returns true as soon as some fragment handles the press.
 */
package com.torritor.umi.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

public abstract class BackStackFragment extends android.support.v4.app.Fragment {

    public static boolean handleBackPressed(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        if (fragments == null) {
            return false;
        }

        for (Fragment frag: fragments) {
            if (frag != null && frag.isVisible() && frag instanceof BackStackFragment)
               if (((BackStackFragment) frag).onBackPressed()) {
                   return true;
               }
        }
        return false;
    }

    /**
     * The deepest fragments get the press first through the recursive call. Only if none of them
     * handles it does a fragment visible to the user pop one entry from its own child stack.
     */
    protected boolean onBackPressed() {
        FragmentManager fm = getChildFragmentManager();
        if (handleBackPressed(fm)) {
            return true;
        }

        if (this.getUserVisibleHint()) {
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
                return true;
            }
        }

        return false;
    }

}
