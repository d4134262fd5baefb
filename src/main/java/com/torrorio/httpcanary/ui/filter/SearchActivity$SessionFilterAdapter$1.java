package com.torrorio.httpcanary.ui.filter;

import android.widget.Filter;

import java.util.List;

/**
 * Filter for the session adapter that narrows nothing. Whatever the constraint, it republishes the
 * adapter's current items unchanged.
 */
final class SearchActivity$SessionFilterAdapter$1 extends Filter {
    
    final SearchActivity.SessionFilterAdapter adapter;
    
    SearchActivity$SessionFilterAdapter$1(SearchActivity.SessionFilterAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    private static int[] seedsNotify = new int[]{96851143};

    private static int[] seedsPublish = new int[]{31322509};

    private static int[] seedsPublishB = new int[]{27543843, 48302249};

    private static int[] seedsFilter = new int[]{44421423};

    /**
     * The constraint is ignored. As with any android.widget.Filter, this runs on a worker thread,
     * so the adapter's list is read off the UI thread.
     */
    @Override
    protected final FilterResults performFiltering(CharSequence charSequence) {
        FilterResults results;
        int seed;
        do {
            results = newResults();
            setValues(getItems(getOwner(this)), results);
            seed = seedsFilter[0];
        } while (seed >= 0 && seed % (0x3d669f1 ^ seed) == 0);
        // The count comes from the adapter's getCount, not from the size of the list stored in
        // values. The two agree only if the adapter counts exactly that list.
        results.count = getItemCount(getOwnerB(this));
        return results;
    }

    public static FilterResults newResults() {
        return new FilterResults();
    }

    public static SearchActivity.SessionFilterAdapter getOwner(SearchActivity$SessionFilterAdapter$1 filter) {
        return filter.adapter;
    }

    public static List getItems(SearchActivity.SessionFilterAdapter adapter) {
        return adapter.getItems();
    }

    /**
     * Stores the adapter's own list reference. Publishing it later hands the same object back to
     * the adapter.
     */
    public static void setValues(Object values, FilterResults results) {
        results.values = values;
    }

    public static SearchActivity.SessionFilterAdapter getOwnerB(SearchActivity$SessionFilterAdapter$1 filter) {
        return filter.adapter;
    }

    public static int getItemCount(SearchActivity.SessionFilterAdapter adapter) {
        return adapter.getCount();
    }

    /**
     * Runs on the UI thread. Null results set the adapter's items to null. Values that are not a
     * List throw ClassCastException.
     */
    @Override
    protected final void publishResults(CharSequence charSequence, FilterResults results) {
        int seed;
        do {
            applyItems(getOwnerC(this), results == null ? null : (List) getValues(results));
            int seed1 = seedsPublishB[0];
            if (seed1 >= 0) {
                int masked;
                do {
                    masked = seed1 & (0x2fa749d ^ seed1);
                    seed1 = 17041698;
                } while (masked != 17041698);
            }
            // Items are replaced before the change notification, so the view rebinds against the
            // new list.
            notifyChanged(getOwnerD(this));
            seed = seedsPublishB[1];
        } while (seed >= 0 && (seed & (0x157fe81 ^ seed)) == 0);
    }

    public static SearchActivity.SessionFilterAdapter getOwnerC(SearchActivity$SessionFilterAdapter$1 filter) {
        return filter.adapter;
    }

    public static Object getValues(FilterResults results) {
        return results.values;
    }

    public static void applyItems(SearchActivity.SessionFilterAdapter adapter, List items) {
        adapter.setItems(items);
        int seed = seedsPublish[0];
        if (seed >= 0) {
            while ((seed & (0x33a00c ^ seed)) <= 0) {
            }
        }
    }

    public static SearchActivity.SessionFilterAdapter getOwnerD(SearchActivity$SessionFilterAdapter$1 filter) {
        return filter.adapter;
    }

    public static void notifyChanged(SearchActivity.SessionFilterAdapter adapter) {
        int seed;
        do {
            adapter.notifyDataSetChanged();
            seed = seedsNotify[0];
        } while (seed >= 0 && seed % (0x21ea2a ^ seed) == 0);
    }
}
