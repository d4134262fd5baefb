package com.torrorio.httpcanary.ui.filter;

import android.content.Context;
import android.view.View;

import com.torrorio.httpcanary.capture.CaptureSession;
import com.torrorio.httpcanary.ui.adapter.SessionItemBinder;

import java.util.List;

/**
 * Row binder for search results. It marks sessions whose id is in the activity's pinned list.
 */
final class SearchActivity$2 extends SessionItemBinder {
    
    final SearchActivity activity;
    
    SearchActivity$2(SearchActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    private static int[] seedsBind = new int[]{7743338, 68692323, 23981537};

    private static int[] seedsInvoke = new int[]{75960317};

    private static int[] seedsAlpha = new int[]{85877354};

    private static int[] seedsInvokeB = new int[]{28965146};

    private static int[] seedsBackground = new int[]{61104948};

    /**
     * The base binding runs first, then background and alpha are applied. Both branches set both
     * values, so a reused row never keeps the pinned look of an earlier session.
     */
    @Override
    public final void bindItem(View view, CaptureSession session, int position) {
        int seed;
        do {
            super.bindItem(view, session, position);
            int seed1 = seedsBind[0];
            if (seed1 >= 0 && seed1 % (0x28c7c76 ^ seed1) == 7743338) {
            }
            // Sessions in the activity's list are highlighted and dimmed
            boolean pinned = getPinnedIds(getActivity(this)).contains(session.getSessionId());
            setBackgroundRes(view, pinned ? 2131231229 : android.R.color.transparent);
            int seed2 = seedsBind[1];
            // Pinned rows are drawn at 80% opacity. All others are drawn fully opaque.
            setAlphaValue(view, pinned ? 0.8F : 1.0F);
            seed = seedsBind[2];
        } while (seed >= 0 && seed % (0x5d927bc ^ seed) == 0);
    }

    public static SearchActivity getActivity(SearchActivity$2 binder) {
        return binder.activity;
    }

    /**
     * The lookup is a List.contains, so each row bind costs a scan of the pinned ids.
     */
    public static List getPinnedIds(SearchActivity activity) {
        return SearchActivity.pinnedSessionIds(activity);
    }

    public static void setBackgroundRes(View view, int resId) {
        int seed;
        do {
            view.setBackgroundResource(resId);
            seed = seedsBackground[0];
        } while (seed >= 0 && seed % (0x462258b ^ seed) == 0);
    }

    public static void setAlphaValue(View view, float alpha) {
        view.setAlpha(alpha);
        int seed = seedsAlpha[0];
        if (seed >= 0) {
            while ((seed & (0x5d6de3f ^ seed)) <= 0) {
            }
        }
    }

    /**
     * Untyped entry from the base class. Any item that is not a CaptureSession throws
     * ClassCastException here.
     */
    @Override
    public final void bindItem(View view, Object item, int position) {
        invokeBind(this, view, (CaptureSession) item, position);
        int seed = seedsInvoke[0];
    }

    public static void invokeBind(SearchActivity$2 binder, View view, CaptureSession session, int position) {
        binder.bindItem(view, session, position);
        int seed = seedsInvokeB[0];
    }
}
