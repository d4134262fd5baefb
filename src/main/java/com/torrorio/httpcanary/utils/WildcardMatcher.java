package com.torrorio.httpcanary.utils;

public final class WildcardMatcher {

    private static final char ESCAPE_CHAR = '\\';
    private static final char MULTIPLE_ONE = '*';
    private static final char SINGLE_ONE = '?';

    public static boolean matches(String path, String matcher) {
        return matchAt(path, matcher, 0, 0);
    }

    private static boolean matchAt(String path, String matcher, int pathIdx, int matchIdx) {
        char c;

        int matcherLength = matcher.length();
        if (matcherLength == 1 && matcher.charAt(0) == MULTIPLE_ONE) {
            return true;
        }

        int pathLength = path.length();

        // set after an escape character: the next matcher character is compared literally
        boolean matched = false;
        while (pathIdx < pathLength) {
            if (matchIdx >= matcherLength) {
                return false;
            }

            char m = matcher.charAt(matchIdx);
            if (!matched) {
                if (m == ESCAPE_CHAR) {
                    matched = true;
                    ++matchIdx;
                    continue;
                }

                if (m == SINGLE_ONE) {
                    ++pathIdx;
                    ++matchIdx;
                    continue;
                }

                if (m == MULTIPLE_ONE) {
                    c = ++matchIdx < matcherLength ? matcher.charAt(matchIdx) : '\u0000';
                    if (c == MULTIPLE_ONE) {
                        continue;
                    }

                    for (int t = path.length(); t >= pathIdx; --t) {
                        if (matchAt(path, matcher, t, matchIdx)) {
                            return true;
                        }
                    }
                    return false;
                }
            } else {
                matched = false;
            }

            if (m != path.charAt(pathIdx)) {
                return false;
            }
            ++pathIdx;
            ++matchIdx;
        }

        while (matchIdx < matcherLength && matcher.charAt(matchIdx) == MULTIPLE_ONE) {
            ++matchIdx;
        }

        return matchIdx >= matcherLength;
    }
}
