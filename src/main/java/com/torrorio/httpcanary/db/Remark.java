package com.torrorio.httpcanary.db;

import com.torrorio.httpcanary.App;

/**
 * A user's label for records: key is the value of CaptureRecord.unique() it applies to.
 */
public class Remark {

    public String key;
    public String remark;
    public long timestamp;

    public Remark() {
    }

    /** Returns the remark stored for this key, or null when there is none. */
    public static String getRemark(String key) {
        Remark remark = key == null ? null : App.getInstance().daoSession.getRemarkDao().load(key);
        return remark != null ? remark.remark : null;
    }

}
