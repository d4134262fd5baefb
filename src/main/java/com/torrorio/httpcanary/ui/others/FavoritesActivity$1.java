package com.torrorio.httpcanary.ui.others;

import android.content.Context;
import android.view.View;

import com.torrorio.httpcanary.capture.CaptureSession;
import com.torrorio.httpcanary.ui.adapter.SessionItemBinder;

import java.util.List;

/**
 * Binds favorite session rows: a row whose session id is in the outer activity's favorite list
 * gets a highlight background and reduced alpha.
 */
final class FavoritesActivity$1 extends SessionItemBinder {
    // Guard values read by the opaque checks after each call.
    private static int[] onBindConstantGuard = {39353961};

    private static int[] containsConstantGuard = {1001516};

    private static int[] checkedConstantGuard = {85879652, 24581173, 22493860};

    private static int[] setBackgroundConstantGuard = {810456};

    private static int[] setAlphaConstantGuard = {15819728};

    final FavoritesActivity outerActivity;

    /**
     * The outer reference is stored before the super call, so it is already set if the superclass
     * constructor reaches an overridden method.
     */
    FavoritesActivity$1(FavoritesActivity this$0, Context context) {
        this.outerActivity = this$0;
        super(context);
    }

    public static FavoritesActivity outerActivity(FavoritesActivity$1 binder) {
        return binder.outerActivity;
    }

    /**
     * The returned list is only searched with contains, so its ids must match the type returned by
     * getSessionId.
     */
    public static List getFavorites(FavoritesActivity favoritesActivity) {
        return FavoritesActivity.getFavoriteIds(favoritesActivity);
    }

    public static void applyBackground(View row, int backgroundRes) {
        row.setBackgroundResource(backgroundRes);
        int value = setBackgroundConstantGuard[0];
        if (value >= 0) {
            int remainder;
            do {
                remainder = value % (0x2f8d7c1 ^ value);
                value = 810456;
            } while (remainder != 810456);
            return;
        }
    }

    public static void applyAlpha(View row, float alpha) {
        row.setAlpha(alpha);
        int value = setAlphaConstantGuard[0];
        if (value >= 0) {
            while ((value & (0x1b9c4bf ^ value)) <= 0) {}
        }
    }

    /**
     * Static entry used by bind; it runs the full row binding and then the guard check.
     */
    public static void bindSessionWithGuard(FavoritesActivity$1 binder, View row, CaptureSession session, int position) {
        binder.bindSession(row, session, position);
        int value = containsConstantGuard[0];
        if (value >= 0 && value % (0x113a68 ^ value) == 1001516) {}
    }

    /**
     * The base binding runs first, so the favorite background and alpha set here are applied last.
     */
    @Override
    public final void bindSession(View row, CaptureSession session, int position) {
        boolean isFavorite;
        while (true) {
            super.bindSession(row, session, position);
            int value = checkedConstantGuard[0];
            if (value >= 0 && (value & (0x3bbadfa ^ value)) == 0) {
                continue;
            }
            List favorites = getFavorites(outerActivity(this));
            // Linear equals-based search; a null favorites list throws before any highlight is
            // applied.
            isFavorite = favorites.contains(session.getSessionId());
            // Non-favorites are set to transparent, so a reused row never keeps the highlight from
            // an earlier session.
            applyBackground(row, isFavorite ? 2131231229 : android.R.color.transparent);
            int next = checkedConstantGuard[1];
            if (next < 0 || (next & (0x59ba7af ^ next)) != 0) {
                break;
            }
        }
        // Favorites are dimmed to 0.8, and 1.0 resets full opacity for every other row.
        applyAlpha(row, isFavorite ? 0.8f : 1.0f);
        int last = checkedConstantGuard[2];
        if (last >= 0 && last % (0x357bbb5 ^ last) == 22493860) {}
    }

    @Override
    public final void bind(View row, Object obj, int pos) {
        FavoritesActivity$1 binder = this;
        CaptureSession session = (CaptureSession) obj;
        bindSessionWithGuard(binder, row, session, pos);
        int value = onBindConstantGuard[0];
        if (value >= 0) {
            while (value % (0x1c187aa ^ value) <= 0) {}
        }
    }
}
