/*
 * Keeps a stack of fragments inside R.id.hosted_fragment through its child FragmentManager. The
 * first fragment is shown on first creation. Later replaceFragment calls swap the content and can
 * push it onto the child back stack.
 */
package com.torritor.umi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torritor.umi.R;

/**
 * Holds a stack of content fragments in its child FragmentManager.
 */
public class HostFragment extends BackStackFragment {
    private Fragment fragment;

    public static HostFragment newInstance(Fragment fragment) {
        HostFragment hostFragment = new HostFragment();
        // Kept in a field rather than the arguments, so it is null after the system recreates this
        // fragment.
        hostFragment.fragment = fragment;
        return hostFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_host, container, false);
        // On restore, the child FragmentManager brings back its own fragments, so adding the first
        // one again would duplicate it.
        if (fragment != null && savedInstanceState == null) {
            replaceFragment(fragment, false);
        }
        return view;
    }

    public void replaceFragment(Fragment fragment, boolean addToBackstack) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction()
                .replace(R.id.hosted_fragment, fragment);
        if (addToBackstack) {
            // With a back-stack entry, popping returns to the previous content.
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }
}
