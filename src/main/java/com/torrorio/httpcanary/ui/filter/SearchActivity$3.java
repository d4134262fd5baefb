package com.torrorio.httpcanary.ui.filter;

import android.text.TextUtils;

import com.torrorio.httpcanary.parser.message.MatchHolder;
import com.torrorio.httpcanary.parser.message.MessageListener;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fed the parsed pieces of one message: name line, header lines and body chunks. It records
 * whether the search text occurs in any of them. The shared flag holds only the result of the most
 * recent piece checked. holder.matched is only ever set to true here, so one matching piece keeps
 * the message matched.
 */
final class SearchActivity$3 implements MessageListener {
    
    final SearchActivity activity;
    final boolean matchCase;
    final AtomicBoolean flag;
    final String searchText;
    final MatchHolder holder;
    
    SearchActivity$3(SearchActivity activity, boolean matchCase, AtomicBoolean flag, String searchText, MatchHolder holder) {
        super();
        this.activity = activity;
        this.matchCase = matchCase;
        this.flag = flag;
        this.searchText = searchText;
        this.holder = holder;
    }

    private static int[] seedsFlagA = new int[]{11194475};

    private static int[] seedsBodyA = new int[]{65342616, 24025257};

    private static int[] seedsHeaderA = new int[]{89318792};

    private static int[] seedsNameA = new int[]{33580619};

    private static int[] seedsStoreA = new int[]{85239983};

    private static int[] seedsStoreB = new int[]{2882221};

    private static int[] seedsStoreC = new int[]{88653461};

    public static boolean containsText(String text, CharSequence part) {
        return text.contains(part);
    }

    public static void storeMatchFlag(AtomicBoolean target, boolean value) {
        target.set(value);
        int seed = seedsStoreA[0];
        if (seed >= 0) {
            int rest;
            do {
                rest = seed % (0x4c12ca4 ^ seed);
                seed = 23699609;
            } while (rest != 23699609);
        }
    }

    /**
     * The many flag, holder and search-text getters below all return the same three captured
     * objects.
     */
    public static AtomicBoolean getMatchResult(SearchActivity$3 listener) {
        return listener.flag;
    }

    public static boolean isFlagSet(AtomicBoolean target) {
        return target.get();
    }

    public static MatchHolder getResultHolder(SearchActivity$3 listener) {
        return listener.holder;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a null line or name is skipped the same way
     * as an empty one.
     */
    public static boolean isBlankText(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static AtomicBoolean getCaseResult(SearchActivity$3 listener) {
        return listener.flag;
    }

    public static String getSearchText(SearchActivity$3 listener) {
        return listener.searchText;
    }

    public static boolean containsSequence(String text, CharSequence part) {
        return text.contains(part);
    }

    public static AtomicBoolean getLowerResult(SearchActivity$3 listener) {
        return listener.flag;
    }

    /**
     * Without match case, both the piece and the search text are lowercased with the default
     * locale. For example, "Content-Type" then contains "content".
     */
    public static String lowerCase(String text) {
        return text.toLowerCase();
    }

    public static String getSearchTextRaw(SearchActivity$3 listener) {
        return listener.searchText;
    }

    public static String lowerCaseForm(String text) {
        return text.toLowerCase();
    }

    public static boolean containsLowerCase(String text, CharSequence part) {
        return text.contains(part);
    }

    public static void storeCaseFlag(AtomicBoolean target, boolean value) {
        target.set(value);
        int seed = seedsStoreB[0];
        if (seed >= 0 && seed % (0x1e936be ^ seed) == 2882221) {
        }
    }

    public static AtomicBoolean getFoundResult(SearchActivity$3 listener) {
        return listener.flag;
    }

    public static boolean isFlagOn(AtomicBoolean target) {
        return target.get();
    }

    public static MatchHolder getOutcome(SearchActivity$3 listener) {
        return listener.holder;
    }

    public static String getSearchTextSource(SearchActivity$3 listener) {
        return listener.searchText;
    }

    public static boolean matchesBody(byte[] data, String text, boolean matchCase) {
        return SearchActivity.access$800(data, text, matchCase);
    }

    public static AtomicBoolean getOutputFlag(SearchActivity$3 listener) {
        return listener.flag;
    }

    public static void storeLengthFlag(AtomicBoolean target, boolean value) {
        target.set(value);
        int seed = seedsFlagA[0];
        if (seed >= 0) {
            int rest;
            do {
                rest = seed % (0x178af18 ^ seed);
                seed = 11194475;
            } while (rest != 11194475);
        }
    }

    public static MatchHolder getOutcomeRef(SearchActivity$3 listener) {
        return listener.holder;
    }

    public static AtomicBoolean getState(SearchActivity$3 listener) {
        return listener.flag;
    }

    public static void storeResultFlag(AtomicBoolean target, boolean value) {
        target.set(value);
        int seed = seedsStoreC[0];
        if (seed >= 0 && seed % (0x40db7a2 ^ seed) == 3447225) {
        }
    }

    public static boolean isEmptyText(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static AtomicBoolean getSeenFlag(SearchActivity$3 listener) {
        return listener.flag;
    }

    public static String getSearchTextCopy(SearchActivity$3 listener) {
        return listener.searchText;
    }

    public static boolean containsMatch(String text, CharSequence part) {
        return text.contains(part);
    }

    public static AtomicBoolean getOtherFlag(SearchActivity$3 listener) {
        return listener.flag;
    }

    public static String lowerCaseCopy(String text) {
        return text.toLowerCase();
    }

    public static String getSearchTextAlt(SearchActivity$3 listener) {
        return listener.searchText;
    }

    public static String lowerCaseSource(String text) {
        return text.toLowerCase();
    }

    /**
     * An empty chunk returns early and leaves both flag and holder unchanged. The byte comparison
     * is delegated to SearchActivity with the same matchCase setting.
     */
    @Override
    public final void onBodyChunk(boolean isClient, long timestamp, byte[] chunk) {
        if (chunk.length <= 0) {
            return;
        }
        if (matchesBody(chunk, getSearchTextSource(this), this.matchCase)) {
            storeLengthFlag(getOutputFlag(this), true);
            int seed = seedsBodyA[0];
            getOutcomeRef(this).matched = true;
            return;
        }
        // A miss clears only the flag. A match recorded in holder by an earlier piece stays set.
        storeResultFlag(getState(this), false);
        int seed = seedsBodyA[1];
        if (seed >= 0 && seed % (0x14fcf58 ^ seed) == 2173247) {
        }
    }

    /**
     * Completion callbacks carry nothing to search. Matching happens per chunk only.
     */
    @Override
    public final void onBodyDone(boolean isClient, long timestamp, byte[] data) { return; }

    @Override
    public final void onBodyEnd(boolean isClient, long timestamp, byte[] data) { return; }

    /**
     * An empty search text matches every non-empty line, because String.contains("") is true.
     */
    @Override
    public final void onHeaderLine(boolean isClient, long timestamp, int size, String line) {
        if (isEmptyText(line)) {
            return;
        }
        AtomicBoolean target;
        boolean found;
        if (this.matchCase) {
            target = getSeenFlag(this);
            found = containsMatch(line, getSearchTextCopy(this));
        } else {
            target = getOtherFlag(this);
            found = containsText(lowerCaseCopy(line), lowerCaseSource(getSearchTextAlt(this)));
        }
        storeMatchFlag(target, found);
        int seed = seedsHeaderA[0];
        if (seed >= 0) {
            int masked;
            do {
                masked = seed & (0x2741c75 ^ seed);
                seed = 84074888;
            } while (masked != 84074888);
        }
        // The holder is set from the flag just written, so it turns true exactly when this line
        // matched.
        if (isFlagSet(getMatchResult(this))) {
            getResultHolder(this).matched = true;
        }
    }

    /**
     * Same rules as header lines: skip empty names, compare case as chosen, and mark the holder
     * only on a hit.
     */
    @Override
    public final void onNameLine(boolean isClient, long timestamp, String name) {
        if (isBlankText(name)) {
            return;
        }
        AtomicBoolean target;
        boolean found;
        if (this.matchCase) {
            target = getCaseResult(this);
            found = containsSequence(name, getSearchText(this));
        } else {
            target = getLowerResult(this);
            found = containsLowerCase(lowerCase(name), lowerCaseForm(getSearchTextRaw(this)));
        }
        storeCaseFlag(target, found);
        int seed = seedsNameA[0];
        if (seed >= 0 && seed % (0x3c558af ^ seed) == 3876711) {
        }
        if (isFlagOn(getFoundResult(this))) {
            getOutcome(this).matched = true;
        }
    }
}
