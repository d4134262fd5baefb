package com.torrorio.httpcanary.ui.filter;

import com.torrorio.httpcanary.parser.stream.ChunkListener;
import com.torrorio.httpcanary.parser.stream.ResultHolder;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Checks each streamed body buffer for the search text. The status line is not searched.
 */
final class SearchActivity$4 implements ChunkListener {
    
    final SearchActivity activity;
    final String searchText;
    final boolean matchCase;
    final AtomicBoolean flag;
    final ResultHolder holder;
    
    SearchActivity$4(SearchActivity activity, String searchText, boolean matchCase, AtomicBoolean flag, ResultHolder holder) {
        super();
        this.activity = activity;
        this.searchText = searchText;
        this.matchCase = matchCase;
        this.flag = flag;
        this.holder = holder;
    }

    private static int[] seedsLoopA = new int[]{77974982};

    private static int[] seedsStoreD = new int[]{11059428};

    private static int[] seedsBodyB = new int[]{28456203, 65447789};

    /**
     * An empty buffer never enters the loop, so flag and holder stay as they were. On a hit, both
     * the flag and holder.matched become true. On a miss, only the flag is cleared.
     */
    @Override
    public final void onBody(boolean isClient, long timestamp, byte[] data) {
        while (data.length > 0) {
            if (matchesBody(data, getSearchText(this), this.matchCase)) {
                storeFlag(getFlagHolder(this), true);
                int seed = seedsBodyB[0];
                if (seed >= 0 && (seed & (0x18121 ^ seed)) == 0) {
                    continue;
                }
                getOutcome(this).matched = true;
                return;
            }
            storeFlagLoop(getFlagState(this), false);
            int seed = seedsBodyB[1];
            if (seed < 0 || (seed & (0x2540b09 ^ seed)) != 0) {
                return;
            }
        }
    }

    public static String getSearchText(SearchActivity$4 listener) {
        return listener.searchText;
    }

    /**
     * Uses the same SearchActivity byte matcher as the message listener, so both paths apply the
     * same match-case rules.
     */
    public static boolean matchesBody(byte[] data, String text, boolean matchCase) {
        return SearchActivity.access$800(data, text, matchCase);
    }

    public static AtomicBoolean getFlagHolder(SearchActivity$4 listener) {
        return listener.flag;
    }

    public static void storeFlag(AtomicBoolean target, boolean value) {
        target.set(value);
        int seed = seedsStoreD[0];
        if (seed >= 0 && seed % (0x3c90c9b ^ seed) == 11059428) {
        }
    }

    public static ResultHolder getOutcome(SearchActivity$4 listener) {
        return listener.holder;
    }

    public static AtomicBoolean getFlagState(SearchActivity$4 listener) {
        return listener.flag;
    }

    public static void storeFlagLoop(AtomicBoolean target, boolean value) {
        int seed;
        do {
            target.set(value);
            seed = seedsLoopA[0];
        } while (seed >= 0 && seed % (0x1e589c4 ^ seed) == 0);
    }

    /**
     * The reason phrase and status code are ignored. Only body bytes count toward a match.
     */
    @Override
    public final void onStatus(String reason, int status) { return; }
}
