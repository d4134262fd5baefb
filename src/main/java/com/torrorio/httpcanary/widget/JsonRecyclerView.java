/*
 * A RecyclerView given a LinearLayoutManager at construction, which also stores a listener that
 * other code calls with the key of a clicked JSON item; SEPARATOR exposes the " : " string for
 * shared use.
 */
package com.torrorio.httpcanary.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class JsonRecyclerView extends RecyclerView {

    public static final String SEPARATOR = " : ";

    public JsonRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public OnJsonItemClickListener itemClickListener;

    public void setOnJsonItemClickListener(OnJsonItemClickListener l) {
        itemClickListener = l;
    }

    public interface OnJsonItemClickListener {
        void onJsonItemClick(String key);
    }
}
