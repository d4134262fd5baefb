package com.torrorio.httpcanary.parser.message;

/**
 * Set by a MessageListener once any piece of the message matched.
 */
public final class MatchHolder {
    public boolean matched;
}
