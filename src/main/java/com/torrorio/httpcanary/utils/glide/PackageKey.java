/*
 * Glide model naming one installed package; equality and hash depend only on packageName, null
 * included, so keys with the same name share one cached icon.
 */
package com.torrorio.httpcanary.utils.glide;

import java.util.Objects;

public class PackageKey {
    public final String packageName;

    public PackageKey(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PackageKey)) return false;
        PackageKey that = (PackageKey) o;
        return Objects.equals(packageName, that.packageName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(packageName);
    }
}
