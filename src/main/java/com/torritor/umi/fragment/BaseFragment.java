/*
 * Base for fragments that mark the host window as secure and build Ion requests carrying an access
 * token.
 */
package com.torritor.umi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.torritor.umi.MyApplication;

public abstract class BaseFragment extends Fragment {

    public static Context context;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the host activity's window out of screenshots and non-secure displays.
        // It is added each time a fragment is created, and this class never clears it.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    public Builders.Any.B getAuthoriedIon(String url) {
        // Each request carries the current access token as a Bearer Authorization header, read
        // again on every call.
        return Ion.with(this).load(url).addHeader("Authorization", "Bearer " + MyApplication.getAccessToken());
    }
}
