package com.torrorio.httpcanary.ui.filter;

import android.content.Intent;

import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.ui.common.CommonHostInputActivity;

/**
 * host filter list. New entries come from CommonHostInputActivity and are read back from its
 * "value" extra.
 */
public class FilterHostActivity extends FilterItemListActivity {
    @Override
    protected final String parseResult(Intent intent) {
        return intent.getStringExtra("value");
    }

    @Override
    protected final int getTitleRes() {
        return R.string.host;
    }

    @Override
    protected final Class<? extends BaseActivity> getInputActivityClass() {
        return CommonHostInputActivity.class;
    }
}
