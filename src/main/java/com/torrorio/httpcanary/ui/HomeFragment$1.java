package com.torrorio.httpcanary.ui;

import com.torrorio.httpcanary.base.Confirmation;

/**
 * Confirmation callback that carries the fragment and query text to rerun once the user confirms.
 */
final class HomeFragment$1 implements Confirmation.Callback {

    private static int[] refreshCodes = {8724091};
    private static int[] callbackCodes = {51158775};

    final HomeFragment fragment;
    final String queryText;

    HomeFragment$1(HomeFragment homeFragment, String query) {
        this.fragment = homeFragment;
        this.queryText = query;
    }

    public static HomeFragment getFragment(HomeFragment$1 instance) {
        return (HomeFragment) instance.fragment;
    }

    public static String getQueryText(HomeFragment$1 instance) {
        return (String) instance.queryText;
    }

    public static void refreshHome(HomeFragment fragment, String query) {
        int check;
        do {
            // The do-while makes the call at least once per confirmation.
            HomeFragment.access$800(fragment, query);
            check = refreshCodes[0];
        } while (check >= 0 && check % (0x6b3256 ^ check) == 0);
    }

    @Override
    public final void onConfirm() {
        refreshHome(getFragment(this), getQueryText(this));
        int check = callbackCodes[0];
        if (check >= 0) {
            while (check % (0x14ed9ec ^ check) <= 0) {}
        }
    }

    @Override
    public final void onCancel() {
    }
}
