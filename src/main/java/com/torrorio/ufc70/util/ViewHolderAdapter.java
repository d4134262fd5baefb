package com.torrorio.ufc70.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list adapter over its own copy of the items. A row's layout comes from getLayoutResId, is
 * inflated once and reused, and is filled by bindView. The changing methods don't notify: callers
 * call notifyDataSetChanged.
 */
public abstract class ViewHolderAdapter<T> extends BaseAdapter {

    /** The context given, e.g. the activity. */
    protected final Context context;
    protected final Context appContext;
    private final List<T> items = new ArrayList<>();

    public ViewHolderAdapter(Context context) {
        this.context = context;
        this.appContext = context.getApplicationContext();
    }

    public ViewHolderAdapter(Context context, T[] items) {
        this(context, Arrays.asList(items));
    }

    public ViewHolderAdapter(Context context, List<T> items) {
        this(context);
        if (items != null) {
            this.items.addAll(items);
        }
    }

    protected abstract int getLayoutResId(int position);

    protected abstract void bindView(View view, T item, int position);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(getLayoutResId(position), parent, false);
        }
        bindView(view, getItem(position), position);
        return view;
    }

    /** The adapter's own list: changes to it show after notifyDataSetChanged. */
    public List<T> getItems() {
        return items;
    }

    /** Shows these items instead of the current ones; null clears. */
    public void replaceAll(List<T> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
    }

    public void add(T item) {
        items.add(item);
    }

    public void insert(T item, int position) {
        items.add(position, item);
    }

    public T removeAt(int position) {
        return items.remove(position);
    }

    public boolean remove(T item) {
        return items.remove(item);
    }

    public void clear() {
        items.clear();
    }

    /** The view with this id inside a row, looked up once per row view and then kept. */
    @SuppressWarnings("unchecked")
    public static <V extends View> V findCachedView(View row, int id) {
        SparseArray<View> cache = (SparseArray<View>) row.getTag();
        if (cache == null) {
            cache = new SparseArray<>();
            row.setTag(cache);
        }
        View view = cache.get(id);
        if (view == null) {
            view = row.findViewById(id);
            cache.put(id, view);
        }
        return (V) view;
    }
}
