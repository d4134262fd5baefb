package com.torrorio.httpcanary.model;

import com.torrorio.httpcanary.R;

/**
 * The orders the record list can be sorted in, each with the text the sort dialog shows.
 */
public enum SortType {
    TIMELINE(R.string.sort_type_timeline),
    SOURCE(R.string.sort_type_source),
    PROTOCOL(R.string.sort_type_protocol),
    SIZE(R.string.sort_type_size);

    private final int description;

    SortType(int description) {
        this.description = description;
    }

    /** A string resource id. */
    public int getDescription() {
        return description;
    }
}
