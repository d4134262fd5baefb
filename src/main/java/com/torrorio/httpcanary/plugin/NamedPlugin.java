/*
 * Gives a ufc82 subclass a fixed id, supplied once at construction and returned by the final id().
 */
package com.torrorio.httpcanary.plugin;

import com.github.megatronking.netbare.http.ufc82;

public abstract class NamedPlugin extends ufc82 implements PluginInfo {

    private String mId;

    public NamedPlugin(String id) {
        mId = id;
    }

    @Override
    public final String id() {
        return mId;
    }

}
