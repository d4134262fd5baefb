package com.torrorio.httpcanary.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * A fragment that keeps its context and root view at hand.
 */
public class BaseFragment extends Fragment {

    protected Context context;
    protected View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
    }

    /** Called once the views are set up: the fragment's menu items join the activity's. */
    protected void initViews() {
        setHasOptionsMenu(true);
    }

    /** Runs the action on the UI thread, or drops it once the fragment has left its activity. */
    protected final void runOnUiThread(Runnable action) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }
}
