/*
 * Port variant of the filter list: it takes the port input screen's value extra as the new item
 * and titles the list with the port string.
 */
package com.torrorio.httpcanary.ui.filter;

import android.content.Intent;

import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.ui.common.CommonPortInputActivity;

public class FilterPortActivity extends FilterItemListActivity {
    @Override
    protected final String parseResult(Intent intent) {
        return intent.getStringExtra("value");
    }

    @Override
    protected final int getTitleRes() {
        return R.string.port;
    }

    @Override
    protected final Class<? extends BaseActivity> getInputActivityClass() {
        return CommonPortInputActivity.class;
    }
}
