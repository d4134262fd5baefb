package com.torrorio.httpcanary.widget;

import android.view.View;

public interface OnItemClickListener {
    /**
     * Called with the clicked view and its position.
     */
    void onItemClick(View view, int position);
}
