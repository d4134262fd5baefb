/*
 * List of distinct strings made through its Builder. The Builder collects names in a hash set, so
 * duplicates collapse and insertion order is not kept, and asList exposes a read-only view.
 */
package com.torrorio.httpcanary.ext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class StringList {

    public static final StringList EMPTY = new StringList(Collections.emptyList());
    final List<String> values;

    private StringList(Collection<String> values) {
        // Copying here means later appends to the builder do not change a list already built.
        this.values = new ArrayList<>(values);
    }

    public List<String> asList() {
        return Collections.unmodifiableList(values);
    }

    /** Each value once; an empty builder gives EMPTY. */
    public static final class Builder {

        final Set<String> names = new HashSet<>();

        public Builder append(String name) {
            names.add(name);
            return this;
        }

        public StringList build() {
            return names.isEmpty() ? EMPTY : new StringList(names);
        }
    }
}
