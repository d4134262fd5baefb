package com.torrorio.httpcanary.model;

import com.torrorio.httpcanary.App;

/**
 * The published release as the update server describes it. Versions are "x.y.z"; below min an
 * upgrade is forced.
 */
public class Version {
    public String latest;
    public String min;
    public String url;
    public String md5;
    public String zh_notes;
    public String en_notes;
    public boolean discount;

    /** The same JSON the server sends. */
    @Override
    public String toString() {
        return App.getSharedState().toJson(this);
    }
}
